/*
 * Handles WebView download requests by passing the URL to a DownloadHelper created together with
 * the listener, as long as external storage is mounted. Otherwise it shows a centered toast asking
 * for an SD card.
 */
package com.mellelor.qt.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

public class MyWebViewDownLoadListener implements DownloadListener {

    private Activity context;
    private WebView webView;
    private DownloadHelper downloadHelper;

    public MyWebViewDownLoadListener(Activity context, WebView webView) {
        this.context = context;
        this.webView = webView;
        // Creating the helper binds the download service, so constructing this listener starts
        // that binding.
        this.downloadHelper = new DownloadHelper(context, webView);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast t = Toast.makeText(context, "需要SD卡。", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        } else {
            Log.e("MyWebViewDownLoadListener", url);
            // Before the service has bound, downloadApk returns false and the request goes no
            // further.
            downloadHelper.downloadApk(url);
        }
    }
}
