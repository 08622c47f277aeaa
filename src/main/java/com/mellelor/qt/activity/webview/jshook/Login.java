/*
 * Gives the page the saved account list as JSON from UserAccountDao. Saving, updating and deleting
 * an account are not written to the DAO here; the name, password and flag are handed to
 * UserAccountReceiver's send methods.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.mellelor.library.dw.util.JsonUtils;
import com.mellelor.qt.db.UserAccountDao;
import com.mellelor.qt.db.UserEntity;
import com.mellelor.qt.receiver.UserAccountReceiver;

import java.util.List;

public class Login {
    private Activity contextActivity;

    public Login(Activity contextActivity) {
        this.contextActivity = contextActivity;

    }


    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String getUserList() {
        // Every stored user, serialized as one JSON array.
        List<UserEntity> list = UserAccountDao.queryAll(contextActivity);
        return JsonUtils.toJson(list);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void saveOrUpdateUser(String name, String pwd, int remain_password) {
        // remain_password is passed through unchanged. Any storage happens in UserAccountReceiver,
        // not in this class.
        UserAccountReceiver.sendSaveInfo2AllCpAndBox(contextActivity, name, pwd, remain_password);

    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void deleteUserByName(String name) {
        UserAccountReceiver.sendDeleteInfo2AllCpAndBox(contextActivity, name);
    }


}
