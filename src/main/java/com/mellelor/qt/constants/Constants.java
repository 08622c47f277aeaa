/*
 * Shared configuration strings: server endpoints, ad slot ids, share app ids and Weibo auth
 * settings. Interface fields are implicitly public static final, and APKS_PATH_DIR is computed
 * once, when the interface is initialised, from the external storage directory. SCOPE is one
 * comma-separated string with no spaces.
 */
package com.mellelor.qt.constants;

import android.os.Environment;

public interface Constants {

    String APKS_PATH_DIR = Environment.getExternalStorageDirectory() + "/gameboxgame/";
    String GET_WEBVIEW_URL = "http://m.gamebox.example/gamebox_app/init";  //获取webview地址
    String AD_BANNER_ID = "YOUR_AD_BANNER_ID";  //穿山甲 banner id
    String AD_REWARD_VIDEO_ID = "YOUR_AD_REWARD_VIDEO_ID";  //穿山甲 视频广告 id
    String AD_NOTIFY2SERVER = "http://api.gamebox.example/cpgame/advert_sdk";
    String CHECK_UPDATE_URL = "http://m.gamebox.example/app_version/check_upgrade";
    String WX_APP_ID = "YOUR_WX_APP_ID";
    String WB_APP_KEY = "YOUR_WB_APP_KEY";
    String REDIRECT_URL = "http://www.sina.com";
    /**
     * 微博授权时所用scope
     */
    String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

    String H5_POST_URL = "http://m.gamebox.example/download_gamebox/android_report";

}
