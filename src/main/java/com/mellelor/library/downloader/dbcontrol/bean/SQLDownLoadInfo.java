/*
 * Mutable record of one download that DownLoadManager fills in and its download thread updates
 * while main-thread listeners read it.
 */
package com.mellelor.library.downloader.dbcontrol.bean;

/**
 * 一个下载任务的数据
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String fileName;
    private String filePath;
    /**
     * Total bytes expected; -1 when the server sent no length, replaced by the real file length
     * after a successful rename.
     */
    private long fileSize;
    /**
     * Bytes in the .part file so far, starting at the resumed offset rather than zero.
     */
    private long downloadSize;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
