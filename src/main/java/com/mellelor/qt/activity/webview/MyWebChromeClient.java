/*
 * Sends WebView file-picker requests to the shared WebCameraHelper: each variant stores the page's
 * callback in the helper and then asks it to show its options for the host activity. It also
 * answers app-cache quota requests by granting twice the space asked for.
 */
package com.mellelor.qt.activity.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.mellelor.qt.util.WebCameraHelper;

/**
 *  WebChromeClient相关方法
 */
public class MyWebChromeClient extends WebChromeClient {
    private Activity context;

    public MyWebChromeClient(Activity context) {
        this.context = context;
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // For example, a request needing 5 MB is granted a 10 MB quota; the total already used is
        // not taken into account.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    /**
     * Both openFileChooser variants fill the single-Uri callback, while onShowFileChooser fills
     * the array callback.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
        WebCameraHelper.getInstance().showOptions(context);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
        WebCameraHelper.getInstance().showOptions(context);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathCallback;
        WebCameraHelper.getInstance().showOptions(context);
        // Returning true tells the WebView that the callback will be answered later, through the
        // helper.
        return true;
    }
}
