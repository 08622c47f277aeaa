/*
 * Shares a page to Weibo through the Weibo SDK when page JavaScript calls wb_share. The
 * constructor installs the SDK with the app key, redirect URL and scope from Constants and
 * registers a share handler, so the handler is ready before any share. wb_share stores its four
 * arguments in fields. getTextObj and getImageObj then read those fields to build one message
 * carrying both text and an image, and each call overwrites the previous values.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.mellelor.qt.constants.Constants;
import com.mellelor.qt.util.ImageUtil;

public class WbShare {
    private String weburl_wb;
    private String title_wb;
    private String content_wb;
    private String photoUrl_wb;
    private WbShareHandler shareHandler;
    private Activity context;

    public WbShare(Activity activity) {
        this.context = activity;
        initWeiBo();
    }

    @JavascriptInterface
    @SuppressLint({"JavascriptInterface"})
    public void wb_share(String webUrl, String title, String content, String photoUrl) {
        Log.e("wb_share", webUrl + title + content + photoUrl);
        weburl_wb = webUrl;
        title_wb = title;
        content_wb = content;
        photoUrl_wb = photoUrl;

        // Both flags are true, so every share from JavaScript carries text and an image.
        sendMessageToWb(true, true);
    }

    private void initWeiBo() {
        /**
         * 初始化微博的分享SDK
         */
        WbSdk.install(context, new AuthInfo(context, Constants.WB_APP_KEY,
                Constants.REDIRECT_URL, Constants.SCOPE));
        shareHandler = new WbShareHandler(context);
        shareHandler.registerApp();
    }

    /**
     * 发送消息到微博
     */
    private void sendMessageToWb(boolean hasText, boolean hasImage) {
        sendMultiMessage(hasText, hasImage);
    }

    /**
     * 发送消息到微博
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage) {
        // A part is attached only when its flag is set.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj(context);
        }

        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 创建文本消息对象。
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Content and URL are joined with no separator: content "abc" and URL "xyz" give the text
        // "abcxyz".
        textObject.text = content_wb + weburl_wb;
        textObject.title = title_wb;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Context context) {
        ImageObject imageObject = new ImageObject();
        //设置图片
        Bitmap bitmap = ImageUtil.returnBitmap(photoUrl_wb);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
}
