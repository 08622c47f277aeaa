/*
 * Lets the page store package name, uid, game id and game name through Utils.sp_put, returning
 * nothing.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mellelor.qt.util.Utils;

public class PKName {

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void status(final String pk, final String uid, final String gameId, final String game_name) {
        Log.i("status=:", "dao");
        // Readers must use these exact keys: pk_name, uid, game_id and game_name.
        Utils.sp_put("pk_name",pk);
        Utils.sp_put("uid",uid);
        Utils.sp_put("game_id",gameId);
        Utils.sp_put("game_name",game_name);
    }


}
