package com.mellelor.qt.activity.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.WebView;

import com.mellelor.library.easy.EasyLog;
import com.mellelor.qt.service.DownLoadService;

public class DownloadHelper {
    private WebView mWebView;
    private Activity mContextActivity;

    private DownLoadService.DownloadBinder mDownloadBinder;

    public DownloadHelper(Activity context, WebView webView) {
        this.mContextActivity = context;
        this.mWebView = webView;

        DownLoadService.bindService(context.getApplicationContext(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mDownloadBinder = (DownLoadService.DownloadBinder) iBinder;
                mDownloadBinder.start(mContextActivity);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, new DownLoadService.OnDownloadNotifyListener() {
            @Override
            public void onProgressChanged(final String progressJson) {
                EasyLog.Companion.getDEFAULT().d("WebView downloadProgressChanged传递到JS下载进度数据："+progressJson);
                mContextActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // escape for the single-quoted JS string literal
                        String escapedJson = progressJson == null ? null
                                : progressJson.replace("\\", "\\\\").replace("'", "\\'");
                        mWebView.loadUrl("javascript:downloadProgressChanged('" + escapedJson + "')");
                    }
                });
            }
        });
    }

    public boolean downloadApk(String url) {
        if (mDownloadBinder == null) {
            return false;
        }
        return mDownloadBinder.downloadApk(url);
    }
}
