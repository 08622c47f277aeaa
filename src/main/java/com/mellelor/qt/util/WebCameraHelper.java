/*
 * Shared single instance that answers a WebView file chooser with one image. showOptions lets the
 * user choose the camera or the gallery, and the host activity forwards its onActivityResult here.
 * deliver then hands the resulting Uri to whichever upload callback the page host left in the
 * public fields. The callbacks and the camera Uri are shared state that deliver clears after each
 * answer, so one chooser is served at a time.
 */
package com.mellelor.qt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

/**
 * 网页选择文件：拍照或从相册选取，结果交给页面等待的回调
 */
public class WebCameraHelper {
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_GALLERY = 2;
    private static final WebCameraHelper INSTANCE = new WebCameraHelper();

    /**
     * Set by the page host before showOptions; when both fields are set, only the array form is
     * answered.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    private Uri cameraUri;

    public static WebCameraHelper getInstance() {
        return INSTANCE;
    }

    public void showOptions(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "相册"}, (dialog, which) -> {
                    if (which == 0) {
                        takePhoto(activity);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        activity.startActivityForResult(intent, TYPE_GALLERY);
                    }
                })
                // 取消选择时也要回调页面，否则页面会一直等待
                .setOnCancelListener(dialog -> deliver(null))
                .show();
    }

    private void takePhoto(Activity activity) {
        // The empty MediaStore row gives the camera app a place to write the photo. Its Uri is
        // kept because the camera result is taken from this field rather than from the returned
        // intent.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, TYPE_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != TYPE_CAMERA && requestCode != TYPE_GALLERY) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled activity leaves uri null, which is still delivered so the page stops
            // waiting; for the gallery, the picked item is the returned intent's data.
            uri = requestCode == TYPE_CAMERA ? cameraUri : intent == null ? null : intent.getData();
        }
        deliver(uri);
    }

    private void deliver(Uri uri) {
        if (mUploadCallbackAboveL != null) {
            // When nothing was picked, the array callback gets null rather than an empty array.
            mUploadCallbackAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
        }
        // Cleared after each answer, so a later result finds no callback and delivers nothing.
        mUploadCallbackAboveL = null;
        mUploadMessage = null;
        cameraUri = null;
    }
}
