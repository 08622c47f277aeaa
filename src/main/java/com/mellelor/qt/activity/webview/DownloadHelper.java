/*
 * Connects a WebView to DownLoadService. The constructor binds the service with a connection and a
 * progress listener; once connected, it starts the binder for the activity and relays each
 * progress JSON to the page's downloadProgressChanged function on the UI thread. An
 * application-wide lifecycle callback unbinds the service and removes the listener when the owning
 * activity is destroyed. downloadApk works only after the connection has arrived.
 */
package com.mellelor.qt.activity.webview;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;

import com.mellelor.library.easy.EasyLog;
import com.mellelor.qt.service.DownLoadService;

public class DownloadHelper {
    private WebView mWebView;
    private Activity mContextActivity;

    /**
     * Null until onServiceConnected runs, which is why downloadApk checks it first.
     */
    private DownLoadService.DownloadBinder mDownloadBinder;
    /**
     * The connection and listener are kept in fields so the same objects can be handed to
     * unbindService on destroy.
     */
    private ServiceConnection mServiceConnection;
    private DownLoadService.OnDownloadNotifyListener mOnDownloadNotifyListener;

    public DownloadHelper(Activity context, WebView webView) {
        this.mContextActivity = context;
        this.mWebView = webView;

        DownLoadService.bindService(context.getApplicationContext(), mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mDownloadBinder = (DownLoadService.DownloadBinder) iBinder;
                mDownloadBinder.start(mContextActivity);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, mOnDownloadNotifyListener = new DownLoadService.OnDownloadNotifyListener() {
            @Override
            public void onProgressChanged(final String progressJson) {
                EasyLog.Companion.getDEFAULT().d("WebView downloadProgressChanged传递到JS下载进度数据："+progressJson);
                mContextActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // escape for the single-quoted JS string literal
                        String escapedJson = progressJson == null ? null
                                : progressJson.replace("\\", "\\\\").replace("'", "\\'");
                        // A null progress string stays null, and concatenation turns it into the
                        // text null inside the quotes.
                        mWebView.loadUrl("javascript:downloadProgressChanged('" + escapedJson + "')");
                    }
                });
            }
        });
        // Registered on the Application so the helper learns when its activity is destroyed; the
        // callback unregisters itself when that happens.
        context.getApplication().registerActivityLifecycleCallbacks(new ReleaseOnDestroy());
    }

    /**
     * 页面销毁时解绑下载服务并移除它的进度监听
     */
    private class ReleaseOnDestroy implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityDestroyed(Activity activity) {
            // The callback sees every activity in the app, so it acts only on the activity that
            // owns this helper.
            if (activity == mContextActivity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                DownLoadService.unbindService(activity.getApplicationContext(), mServiceConnection, mOnDownloadNotifyListener);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Returns false while the service is not yet bound; otherwise it returns the binder's own
     * result.
     */
    public boolean downloadApk(String url) {
        if (mDownloadBinder == null) {
            return false;
        }
        return mDownloadBinder.downloadApk(url);
    }
}
