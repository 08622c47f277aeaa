/*
 * A nested interface groups the ad callback type codes, the strings "1" to "3".
 */
package com.mellelor.qt.constants;

public class ServerConstants {

    public interface AD_NOTIFY_TYPE{
        String ON_AD_SHOW = "1";  // 广告展示回调
        String ON_AD_VIDEO_BAR_CLICK = "2"; // 点击
        String ON_VIDEO_COMPLETE = "3"; // 视频看完回调
    }
}
