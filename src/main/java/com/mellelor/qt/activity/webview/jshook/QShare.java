/*
 * Exposes qq_share to page JavaScript, forwarding a link, title, summary and image URL to the
 * Tencent SDK's share-to-QQ call with the stored activity.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.tauth.Tencent;

/**
 * 页面调用的 QQ 分享
 */
public class QShare {
    private final Activity context;
    private final Tencent mTencent;

    public QShare(Activity activity) {
        this.context = activity;
        // One Tencent instance is created per QShare and reused for every share.
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    @JavascriptInterface
    @SuppressLint({"JavascriptInterface"})
    public void qq_share(String webUrl, String title, String content, String photoUrl) {
        // All four arguments are logged concatenated at error level before sharing.
        Log.e("qq_share", webUrl + title + content + photoUrl);
        Bundle params = new Bundle();
        params.putString(Tencent.SHARE_TARGET_URL, webUrl);
        params.putString(Tencent.SHARE_TITLE, title);
        params.putString(Tencent.SHARE_SUMMARY, content);
        params.putString(Tencent.SHARE_IMAGE_URL, photoUrl);
        mTencent.shareToQQ(context, params);
    }
}
