/*
 * Stand-in for the Weibo SDK (can't be had here): the share result, told to the activity.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
