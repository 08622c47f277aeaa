/*
 * Builds the download folder path from the external storage root; DownLoadManager places every
 * target file there.
 */
package com.mellelor.library.downloader.dbcontrol;

import android.os.Environment;

public final class FileHelper {

    private FileHelper() {
    }

    /**
     * 下载文件夹：外部存储下的 44755game
     */
    public static String getBaseFilePath() {
        return Environment.getExternalStorageDirectory() + "/44755game";
    }
}
