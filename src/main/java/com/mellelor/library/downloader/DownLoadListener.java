/*
 * Receives each download task's lifecycle events; DownLoadManager posts them through its
 * main-looper Handler with the task's shared info object.
 */
package com.mellelor.library.downloader;

import com.mellelor.library.downloader.dbcontrol.bean.SQLDownLoadInfo;

/**
 * 下载任务的回调，均在主线程调用
 */
public interface DownLoadListener {
    void onStart(SQLDownLoadInfo taskInfo);

    void onProgress(SQLDownLoadInfo taskInfo, boolean isRefreshUI);

    void onStop(SQLDownLoadInfo taskInfo, boolean isRefreshUI);

    void onSuccess(SQLDownLoadInfo taskInfo);

    void onError(SQLDownLoadInfo taskInfo);
}
