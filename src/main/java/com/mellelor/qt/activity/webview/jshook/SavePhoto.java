/*
 * Saves a page-supplied base64 image to the gallery: ImageUtil decodes it to a Bitmap, then stores
 * it with the held Context.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.mellelor.qt.util.ImageUtil;

public class SavePhoto {

    private Context context;

    public SavePhoto(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void savep(final String base64) {
        // Runs on the bridge thread, and no result is reported to the page.
        Bitmap bitmap = ImageUtil.returnBitmap(base64);
        ImageUtil.saveImageToGallery(bitmap,context);
    }


}
