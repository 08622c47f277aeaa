/*
 * Snapshot of one task built by DownLoadManager.getAllTask; later download progress does not
 * update it.
 */
package com.mellelor.library.downloader;

/**
 * 下载任务的展示信息
 */
public class TaskInfo {
    private String taskID;
    private String fileName;
    private long fileSize;
    private long downFileSize;
    private boolean isOnDownloading;

    public TaskInfo(String taskID, String fileName) {
        this.taskID = taskID;
        this.fileName = fileName;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public void setOnDownloading(boolean onDownloading) {
        isOnDownloading = onDownloading;
    }

    /**
     * @return 下载进度（百分比）
     */
    public int getProgress() {
        // A zero or -1 unknown size gives 0, avoiding division by zero.
        if (fileSize <= 0) {
            return 0;
        }
        // Integer division truncates: 4000 of 10000 bytes gives 40, and 9999 of 10000 gives 99
        // until the last byte arrives.
        return (int) (downFileSize * 100 / fileSize);
    }
}
