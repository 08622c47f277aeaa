/*
 * Talks to the server through xUtils POST requests whose bodies ServerCallback parses as JSON.
 * initWebViewFromServer stores the page URL and package name list in SPEntity and shows the URL.
 * checkUpdate sends the installed version name and, when the server reports an update, asks the
 * user before binding DownLoadService to fetch the APK. The view passed in must also be an
 * Activity for checkUpdate.
 */
package com.mellelor.qt.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mellelor.library.dw.util.SystemInfoUtils;
import com.mellelor.library.easy.EasyLog;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.view.IMainView;
import com.mellelor.qt.bean.SPEntity;
import com.mellelor.qt.constants.Constants;
import com.mellelor.qt.service.DownLoadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：从服务器取页面地址与游戏包名，检查更新
 */
public class MainPresenter {
    private final IMainView view;

    public MainPresenter(IMainView view) {
        this.view = view;
    }

    public void initWebViewFromServer() {
        x.http().post(new RequestParams(Constants.GET_WEBVIEW_URL), new ServerCallback() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // A missing webview_url throws JSONException, which ServerCallback logs, so
                // nothing is saved or shown.
                String url = json.getString("webview_url");
                List<String> packageNames = new ArrayList<>();
                // package_names is optional; when absent, an empty list is stored, replacing any
                // earlier list.
                JSONArray array = json.optJSONArray("package_names");
                for (int i = 0; array != null && i < array.length(); i++) {
                    packageNames.add(array.getString(i));
                }
                // Loading first keeps SPEntity's other fields, since commit writes every public
                // field back.
                SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
                spEntity.webView_url = url;
                spEntity.packageNameList = packageNames;
                spEntity.commit();
                view.showWebViewUrlInfo(url);
            }
        });
    }

    public void checkUpdate() {
        final Activity activity = (Activity) view;
        RequestParams params = new RequestParams(Constants.CHECK_UPDATE_URL);
        params.addBodyParameter("version", SystemInfoUtils.getAppVersionName(activity));
        x.http().post(params, new ServerCallback() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // A missing or false update flag ends here, as does a finishing activity, so no
                // dialog is built for a closing page.
                if (!json.optBoolean("update") || activity.isFinishing()) {
                    return;
                }
                final String apkUrl = json.getString("apk_url");
                new AlertDialog.Builder(activity)
                        .setTitle("发现新版本")
                        .setMessage("新版本 " + json.optString("version") + "，是否更新？")
                        .setPositiveButton("更新", (dialog, which) -> downloadUpdate(activity, apkUrl))
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    private static void downloadUpdate(final Activity activity, final String apkUrl) {
        // The application context, not the activity, owns this binding.
        DownLoadService.bindService(activity.getApplicationContext(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DownLoadService.DownloadBinder binder = (DownLoadService.DownloadBinder) service;
                binder.start(activity);
                binder.downloadApk(apkUrl);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, null);
    }

    /**
     * Adapts xUtils' string callback: onSuccess parses the body and calls onJson, while parse
     * errors and request errors are only logged through the default EasyLog, so callers get no
     * failure signal.
     */
    private abstract static class ServerCallback implements Callback.CommonCallback<String> {
        abstract void onJson(JSONObject json) throws JSONException;

        @Override
        public void onSuccess(String result) {
            try {
                onJson(new JSONObject(result));
            } catch (JSONException e) {
                // For example, a plain-text body fails in the JSONObject constructor and is logged
                // together with the raw body.
                EasyLog.Companion.getDEFAULT().e("服务器返回无法解析：" + result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            EasyLog.Companion.getDEFAULT().e("请求服务器失败：" + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
