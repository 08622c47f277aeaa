/*
 * Inflates the subclass layout, runs initPage, then watches connectivity broadcasts until
 * destroyed. The receiver compares each broadcast with the last known state and calls
 * onNetworkChange2ReloadWebView only on a change from disconnected to connected.
 */
package com.mellelor.qt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * 页面基类：设置布局、初始化页面，网络恢复时通知子类重新加载
 */
public abstract class BaseActivity extends Activity {
    /**
     * Last connectivity state seen; updated on every broadcast, so repeated connected broadcasts
     * trigger no reload.
     */
    private boolean networkConnected;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = isNetworkConnected(context);
            if (connected && !networkConnected) {
                onNetworkChange2ReloadWebView();
            }
            networkConnected = connected;
        }
    };

    public abstract int getLayoutId();

    public abstract void initPage(Bundle savedInstanceState);

    /**
     * 网络从断开恢复为可用时调用
     */
    public void onNetworkChange2ReloadWebView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initPage so subclasses can look up views there.
        setContentView(getLayoutId());
        initPage(savedInstanceState);
        // Recorded just before registering, so an immediate broadcast reporting the same state
        // triggers no reload.
        networkConnected = isNetworkConnected(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
