/*
 * Reads this app's package name and installed version name from the package manager.
 */
package com.mellelor.library.dw.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SystemInfoUtils {

    private SystemInfoUtils() {
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string instead of throwing when the package lookup fails.
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
