/*
 * Launches another installed app by package name through its launcher intent, turning each failure
 * into false.
 */
package com.mellelor.library.dw.util;

import android.content.Context;
import android.content.Intent;

public final class AppTools {

    private AppTools() {
    }

    /**
     * 打开已安装的应用；未安装或无法启动时返回 false
     */
    public static boolean startAppSafe(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The package manager returns null when the package is absent or has no launchable
        // activity.
        if (intent == null) {
            return false;
        }
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
