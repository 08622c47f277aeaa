/*
 * Carries install results to a JSHook. getInstallIntent serializes an InstallInfo to JSON as an
 * extra on an ACTION_INSTALL_STATUS_CHANGE intent, and getFilter matches that action for
 * registration. onReceive parses the JSON back and passes the apk path to the hook, choosing the
 * success or failure call by isInstall2BackSuccess. The hook is fixed at construction, so each
 * registered receiver reports to the hook it was built with.
 */
package com.mellelor.qt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.mellelor.library.dw.util.JsonUtils;
import com.mellelor.qt.activity.webview.jshook.JSHook;

public class JsHookInstallReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_STATUS_CHANGE = "action_install_status_change";
    private static final String KEY_JSON = "key_json";

    public static Intent getInstallIntent(Context context, InstallInfo installInfo) {
        Intent intent = new Intent(ACTION_INSTALL_STATUS_CHANGE);
        intent.putExtra(KEY_JSON, JsonUtils.toJson(installInfo));
        return intent;
    }

    public static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INSTALL_STATUS_CHANGE);
        return intentFilter;
    }

    JSHook jsHook;

    public JsHookInstallReceiver(JSHook jsHook) {
        this.jsHook = jsHook;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra(KEY_JSON);

        // A missing or empty extra, or JSON that parses to null, ends handling without calling the
        // hook.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        InstallInfo installInfo = JsonUtils.object(json, InstallInfo.class);
        if (installInfo == null) {
            return;
        }

        if (installInfo.isInstall2BackSuccess) {
            jsHook.check2NotifyJsInstallInfoByPath(installInfo.apkPath);
        } else {
            jsHook.notifyJsInstallFailed(installInfo.apkPath);
        }
    }

    /**
     * Holder that round-trips through the KEY_JSON extra; isInstall2BackSuccess decides which hook
     * method receives apkPath.
     */
    public static class InstallInfo {
        public String apkPath;
        public boolean isInstall2BackSuccess;
    }
}
