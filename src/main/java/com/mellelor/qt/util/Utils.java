/*
 * Static helpers grouped in one class. They read the TUIGUANG_ID manifest meta-data, do typed get
 * and put on the app's "config" SharedPreferences file, and turn APK files and installed packages
 * into ToJsPackageItemBean entries. A few small conversions for lists, bitmaps and transaction
 * strings sit beside them. The preference helpers reach the file through MyApp.getContext, so they
 * work only after that context is available.
 */
package com.mellelor.qt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.qt.MyApp;
import com.mellelor.qt.activity.webview.entity.ToJsPackageItemBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Utils {
    private static final String SP_NAME = "config";

    private Utils() {
    }

    /**
     * 推广渠道号，来自 AndroidManifest 的 meta-data TUIGUANG_ID
     */
    public static String getTuiguangID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A non-string meta-data value, such as a number, comes back as its text; a missing
            // bundle or key gives an empty string, as does the lookup failure below.
            Object value = info.metaData == null ? null : info.metaData.get("TUIGUANG_ID");
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 读取配置，类型由默认值决定
     */
    public static Object sp_get(String key, Object defaultObject) {
        SharedPreferences sp = preferences();
        // The runtime type of the default picks the getter: sp_get(key, 0) reads an int and
        // sp_get(key, 0L) reads a long. A null default or any other type falls through to
        // getString with the default's String.valueOf text. Reading a key that was stored under a
        // different type throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public static void sp_put(String key, Object object) {
        SharedPreferences.Editor editor = preferences().edit();
        // The same type dispatch as sp_get, so a value should be read back with a default of the
        // type it was written with; any other object is stored as its string form.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : String.valueOf(object));
        }
        // commit writes synchronously on the calling thread before it returns.
        editor.commit();
    }

    private static SharedPreferences preferences() {
        return MyApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static PackageInfo getPkgInfoFromPath(Context context, File apkFile) {
        return context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
    }

    /**
     * 该 APK 文件的包是否已安装
     */
    public static boolean isInstalledApkByPath(Context context, String apkPath) {
        // Matches on the archive's package name only, with no version check, so any installed
        // version of that package counts.
        PackageInfo archive = getPkgInfoFromPath(context, new File(apkPath));
        if (archive == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(archive.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载文件夹中可解析的 APK
     */
    public static List<ToJsPackageItemBean> getLocalDownloadedApksBeanList(Context context) {
        List<ToJsPackageItemBean> list = new ArrayList<>();
        // listFiles gives null when the folder is missing or can't be read, and the result is then
        // an empty list.
        File[] files = new File(FileHelper.getBaseFilePath()).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // Only names ending in .apk are parsed, and files the package manager can't parse are
            // skipped.
            PackageInfo info = file.getName().endsWith(".apk") ? getPkgInfoFromPath(context, file) : null;
            if (info != null) {
                list.add(toBean(info, ToJsPackageItemBean.LocalStatus.DOWNLOADED_NOT_INSTALL));
            }
        }
        return list;
    }

    public static List<ToJsPackageItemBean> getInstalledApksBeanList(Context context) {
        List<ToJsPackageItemBean> list = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.add(toBean(info, ToJsPackageItemBean.LocalStatus.INSTALLED));
        }
        return list;
    }

    private static ToJsPackageItemBean toBean(PackageInfo info, String localStatus) {
        ToJsPackageItemBean bean = new ToJsPackageItemBean();
        bean.packageName = info.packageName;
        bean.versionName = info.versionName;
        bean.versionCode = info.versionCode;
        bean.localStatus = localStatus;
        return bean;
    }

    public static String listToString(List<String> list) {
        return list == null ? "" : String.join(",", list);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The PNG is written at quality 100 before any recycle, because a recycled bitmap can no
        // longer be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static String buildTransaction(String type) {
        // Appends the current milliseconds to the type; a null type gives the digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
