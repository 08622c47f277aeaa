/*
 * Runs the runtime permission flow for one activity. setInitData finds which of the given
 * permissions are not yet granted, then either answers at once through the PermissionsTo callback
 * or asks the system. The activity must forward its onRequestPermissionsResult here so that the
 * answer reaches the same callback. The pending flag links the two calls, and destroy keeps the
 * activity and callback until a pending answer has arrived.
 */
package com.mellelor.qt.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态申请权限
 */
public class DynamicPermissions {
    /**
     * Tags the system request, so results for any other request code passed to
     * onRequestPermissionsResult are ignored.
     */
    private static final int REQUEST_CODE = 0x1001;

    public interface PermissionsTo {
        /** 所需权限已全部授予 */
        void hasAuthorizeinit(Context context);

        /** 系统版本无需动态授权 */
        void noAuthorizeinit(Context context);

        /** 用户授予了全部权限 */
        void authorizeinitSuccess(Context context);

        /** 用户拒绝了某项权限 */
        void authorizeinitFail(Context context);
    }

    private Activity activity;
    private PermissionsTo callback;
    private boolean pending;
    private boolean destroyed;

    public void setInitData(Activity activity, String[] permissions, PermissionsTo callback) {
        this.activity = activity;
        this.callback = callback;
        this.destroyed = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.noAuthorizeinit(activity);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasAuthorizeinit(activity);
            return;
        }
        // Set before the request so that the result handler will accept the answer; only the
        // permissions not yet granted are asked for.
        pending = true;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || !pending || callback == null) {
            return;
        }
        pending = false;
        // Starts true only when results exist, so an empty array counts as a refusal; a single
        // denied entry then turns it false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.authorizeinitSuccess(activity);
        } else {
            callback.authorizeinitFail(activity);
        }
        // destroy was called while the request was open, so the references are dropped only now,
        // after the callback has run.
        if (destroyed) {
            release();
        }
    }

    /**
     * 释放引用；仍在等待用户答复时，答复送达后再释放
     */
    public void destroy() {
        destroyed = true;
        if (!pending) {
            release();
        }
    }

    private void release() {
        activity = null;
        callback = null;
    }
}
