/*
 * Install result that JSHook sends to the page: the APK file name and "success" or "fail".
 */
package com.mellelor.qt.activity.webview.entity;

public class ToJsInstallInfoBean {
    public String apkName;
    public String installStatus;
}
