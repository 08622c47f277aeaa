/*
 * Static image helpers. returnBitmap turns either an http(s) address or base64 text into a Bitmap
 * and gives null on any failure it handles. saveImageToGallery writes a Bitmap as a PNG into the
 * shared MediaStore images collection and returns the content Uri of the new entry.
 */
package com.mellelor.qt.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * 取得图片：http(s) 地址从网络下载，其他内容按 base64 数据（可带 data:image/...;base64, 前缀）解码
     *
     * @return 图片，失败时为 null
     */
    public static Bitmap returnBitmap(String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = null;
            try {
                // The download runs on the calling thread and blocks until the stream ends;
                // decodeStream gives null if the bytes are not an image.
                connection = (HttpURLConnection) new URL(source).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                Log.e("ImageUtil", "download failed: " + source, e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        try {
            // Everything after the first comma is decoded, so a data: prefix is dropped; with no
            // comma, indexOf gives -1 and the whole string is decoded. Invalid base64 throws
            // IllegalArgumentException, and decodeByteArray gives null for bytes that are not an
            // image.
            byte[] bytes = Base64.decode(source.substring(source.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 以 PNG 保存到系统相册
     */
    public static Uri saveImageToGallery(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // The current time in milliseconds keeps the names of separate saves apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        // The gallery row is created first and the pixels are written into it afterwards; a null
        // Uri means the provider refused the row and nothing was written.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return uri;
        } catch (IOException e) {
            Log.e("ImageUtil", "save failed", e);
            return null;
        }
    }
}
