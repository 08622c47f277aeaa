/*
 * Plain mutable holder pairing a file name with an integer progress value.
 */
package com.mellelor.library.downloader;

/**
 * 传给页面的下载进度项
 */
public class DownloadTaskItemBean {
    public String fileName;
    public int progress;
}
