/*
 * Bridges page JavaScript to sharing and cookie clearing. The two share hooks turn an image
 * address into a Bitmap with ImageUtil.returnBitmap and hand it, with Constants.WX_APP_ID, to
 * WxShareUtils; clearcookie empties the WebView cookie store.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mellelor.qt.constants.Constants;
import com.mellelor.qt.util.ImageUtil;
import com.mellelor.qt.util.WxShareUtils;

public class Share {

    private Activity mContextActivity;
    private WebView mWebView;
    public Share(Activity activity, WebView webView) {
       this.mContextActivity = activity;
       this.mWebView = webView;
    }

    /**
     * JavaScript interface methods run on a WebView-owned background thread rather than the main
     * thread.
     */
    @JavascriptInterface
    @SuppressLint({"JavascriptInterface"})
    public void to_Share(String webUrl, String title, String content, String photoUrl, String type) {
        Bitmap bitmap = ImageUtil.returnBitmap(photoUrl);
        Log.i("share", webUrl + "---" + title + "---" + content + "---" + photoUrl);
        WxShareUtils.shareWeb(mContextActivity, Constants.WX_APP_ID, webUrl, title, content, bitmap, type);
    }

    @JavascriptInterface
    @SuppressLint({"JavascriptInterface"})
    public void to_ShareP(String url, String type) {
        Log.i("share", url + type);
        Bitmap bp = ImageUtil.returnBitmap(url);
        WxShareUtils.shareWebP(mContextActivity, Constants.WX_APP_ID, bp, type);
    }

    @JavascriptInterface
    @SuppressLint({"JavascriptInterface"})
    public void clearcookie() {
        // createInstance must run before getInstance, which throws if no instance exists;
        // removeAllCookie then clears every cookie the WebView holds.
        CookieSyncManager.createInstance(mContextActivity);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
    }

}
