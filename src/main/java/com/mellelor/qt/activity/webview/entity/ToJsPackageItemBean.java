/*
 * Describes one package for the page: its name, version name and code, and its local status, which
 * the bridge code sets to one of the LocalStatus strings.
 */
package com.mellelor.qt.activity.webview.entity;

public class ToJsPackageItemBean {

    public String packageName;
    public String versionName;
    public int versionCode;
    public String localStatus;//本机状态: 安装状态1.未下载2.已下载未安装3.已安装

    /**
     * The exact strings that go into localStatus and reach JavaScript, so the page must compare
     * against these same values.
     */
    public interface LocalStatus {
        String NOT_DOWNLOAD = "not_download";
        String DOWNLOADED_NOT_INSTALL = "downloaded_not_install";
        String INSTALLED = "installed";
    }

    @Override
    public String toString() {
        return "ToJsPackageItemBean{" +
                "packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", localStatus='" + localStatus + '\'' +
                '}';
    }
}
