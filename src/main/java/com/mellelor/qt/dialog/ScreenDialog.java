/*
 * Shows at most one dialog with the screen layout at a time, keeping it in a static field.
 */
package com.mellelor.qt.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.mellelor.qt.R;

/**
 * 显示账号密码、供截屏保存的对话框
 */
public final class ScreenDialog {
    public static Dialog dialog;

    private ScreenDialog() {
    }

    public static void showDialog(Activity activity) {
        // Dismissing first keeps an earlier dialog from staying on screen.
        disDialog();
        dialog = new Dialog(activity);
        // No-title must be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_screen);
        dialog.show();
    }

    public static void disDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
