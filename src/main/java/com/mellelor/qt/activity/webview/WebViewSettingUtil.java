/*
 * Configures a WebView with JavaScript and DOM storage on, plus the app's chrome client and
 * download listener bound to the given activity.
 */
package com.mellelor.qt.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebViewSettingUtil {

    private WebViewSettingUtil() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebView(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接留在本 WebView 中打开
        webView.setWebViewClient(new WebViewClient());
        // Each call replaces the clients and listener previously set on this view.
        webView.setWebChromeClient(new MyWebChromeClient(activity));
        webView.setDownloadListener(new MyWebViewDownLoadListener(activity, webView));
    }
}
