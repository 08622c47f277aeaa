/*
 * Hands an APK file to the system package installer through a VIEW intent and reports the outcome
 * through an optional callback.
 */
package com.mellelor.library.downloader.installapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

public final class InstallUtils {

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    private InstallUtils() {
    }

    /**
     * 把 APK 交给系统安装器；文件不存在或安装器无法启动时回调 onFail
     */
    public static void installAPK(Context context, String filePath, InstallCallBack callBack) {
        File apk = new File(filePath);
        // A null context is reported as FileNotFoundException too, the same as a missing file.
        if (context == null || !apk.isFile()) {
            if (callBack != null) {
                callBack.onFail(new FileNotFoundException(filePath));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            if (callBack != null) {
                callBack.onFail(e);
            }
            return;
        }
        // onSuccess only means the installer activity was launched, not that installation
        // finished.
        if (callBack != null) {
            callBack.onSuccess();
        }
    }
}
