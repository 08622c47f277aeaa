/*
 * Reports whether the activity's window has a display cutout, as read from the decor view's root
 * window insets.
 */
package com.mellelor.qt.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public final class ScreenAdapterUtil {

    private ScreenAdapterUtil() {
    }

    /**
     * 是否为刘海屏（有显示屏切口）
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // The root insets are null while the view is not attached, and this method then answers
        // false.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
