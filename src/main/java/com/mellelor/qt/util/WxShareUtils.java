/*
 * Shares a web page or an image to WeChat through its open SDK and picks chat or Moments from a
 * tag string. Each method creates an API object for the given app id and shows a toast and returns
 * when WeChat is not installed. Otherwise it builds one media message and sends one request. With
 * any tag other than the two constants, the request's scene is left unset.
 */
package com.mellelor.qt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareUtils {
    private static String wechatFriend = "wechatFriend";
    private static String wechatTimeline = "wechatTimeline";



    /**
     * sharePlatformIconTag must not be null, because equals is called on it. The caller's bitmap
     * is only used as the thumbnail and is not recycled here.
     */
    public static void shareWeb(Context context, String shareKeyWXApp, String url, String title
            , String description, Bitmap bitmap, String sharePlatformIconTag) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, shareKeyWXApp);

        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "用户未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(bitmap);///设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;

        if (sharePlatformIconTag.equals(wechatFriend)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;//发送到微信好友
        } else if (sharePlatformIconTag.equals(wechatTimeline)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//发送到微信朋友圈
        }

        api.sendReq(req);

    }


    /**
     * 微信分享图片
     *
     * @param context               context
     * @param shareKeyWXApp         shareKeyWXApp
     * @param bitmap                bitmap
     * @param sharePlatformIconTag  sharePlatformIconTag
     */
    public static void shareWebP(Context context, String shareKeyWXApp, Bitmap bitmap, String sharePlatformIconTag) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, shareKeyWXApp);

        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "用户未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        //初始化 WXImageObject 和 WXMediaMessage 对象
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
        // Recycles the caller's bitmap once the image object and thumbnail are built, so the
        // caller must not use it after this call.
        bitmap.recycle();
        //构造一个Req
        SendMessageToWX.Req req_img = new SendMessageToWX.Req();
        req_img.transaction = Utils.buildTransaction("img");
        req_img.message = msg;

        if (sharePlatformIconTag.equals(wechatFriend)) {
            req_img.scene = SendMessageToWX.Req.WXSceneSession;//发送到微信好友
        } else if (sharePlatformIconTag.equals(wechatTimeline)) {
            req_img.scene = SendMessageToWX.Req.WXSceneTimeline;//发送到微信朋友圈
        }
        //调用api接口，发送数据到微信
        api.sendReq(req_img);
    }
}
