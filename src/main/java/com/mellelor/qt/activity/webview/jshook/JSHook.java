/*
 * Main JavaScript bridge for the web page. The page calls jsCallAndroid with a command and a data
 * string. Answers go back through callJs, which runs the page's onAndroidCallJs(cmd, json) with
 * both arguments escaped. Bridge methods are called on a WebView background thread, so each callJs
 * call and the reload are posted to the UI thread first. Install requests resolve a file name
 * against the downloader's base folder, refuse paths outside it, and report "success" or "fail"
 * under cmd_install.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.library.downloader.installapk.InstallUtils;
import com.mellelor.library.dw.util.AppTools;
import com.mellelor.library.dw.util.JsonUtils;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.NewWebPageActivity;
import com.mellelor.qt.activity.StActivity;
import com.mellelor.qt.activity.webview.DownloadHelper;
import com.mellelor.qt.activity.webview.entity.ToJsInstallInfoBean;
import com.mellelor.qt.bean.SPEntity;
import com.mellelor.qt.util.Utils;

import java.io.File;
import java.io.IOException;

public class JSHook {
    /**
     * Command names are shared with the page. This one and CMD_INSTALL are also sent back as the
     * first argument of onAndroidCallJs, so they must match the page's strings exactly.
     */
    private final String CMD_QUERY_SHARE_FROM_SDK = "cmd_query_share_from_sdk";


    private final String CMD_DOWNLOAD = "cmd_download";
    private final String CMD_INSTALL = "cmd_install";
    private final String CMD_OPEN_APK = "cmd_open_apk";
    private final String CMD_NEW_PAGE = "cmd_new_page";
    private final String CMD_CLOSE_PAGE = "cmd_close_page";
    private final String CMD_AD_VIDEO_SHOW = "cmd_ad_video_show";

    private Activity mContextActivity;
    private WebView mWebView;
    /**
     * Passed in by the constructor and only read back by qid().
     */
    private String qid;
    private DownloadHelper downloadHelper;

    public JSHook(Activity context, WebView mWebView, String qid) {
        this.mContextActivity = context;
        this.qid = qid;
        this.mWebView = mWebView;
        downloadHelper = new DownloadHelper(context, mWebView);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void javaMethod(String parame) {
    }


    /**
     * Dispatches on cmd, and an empty or unknown command does nothing. What data means depends on
     * the command: DownloadHelper handles it for a download, it is an APK file name for an
     * install, it goes to startAppSafe for open, and to NewWebPageActivity.build for a new page.
     */
    @JavascriptInterface
    @SuppressLint({"JavascriptInterface"})
    public void jsCallAndroid(String cmd, String data) {


        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        if (CMD_DOWNLOAD.equals(cmd)) {
            if (downloadHelper != null) {
                downloadHelper.downloadApk(data);
            }
        } else if (CMD_INSTALL.equals(cmd)) {
            final String baseFilePath = FileHelper.getBaseFilePath();
            // data is joined to the base folder as a relative name: base "/sd/dl" with "game.apk"
            // gives "/sd/dl/game.apk". A name like "../x.apk" resolves outside the folder and gets
            // a fail report before any install is attempted.
            final String apkPath = baseFilePath + "/" + data;
            if (!isInsideBaseFolder(baseFilePath + "/", apkPath)) {
                notifyJsInstallFailed(apkPath);
                return;
            }
            InstallUtils.installAPK(mContextActivity, apkPath, new InstallUtils.InstallCallBack() {

                @Override
                public void onSuccess() {
                    // Success from the installer is rechecked against the device, so the page
                    // hears "success" only if the APK's package is really installed.
                    check2NotifyJsInstallInfoByPath(apkPath);
                }

                @Override
                public void onFail(Exception e) {
                    notifyJsInstallFailed(apkPath);
                }
            });
        } else if (CMD_OPEN_APK.equals(cmd)) {
            AppTools.startAppSafe(mContextActivity, data);
        } else if (CMD_NEW_PAGE.equals(cmd)) {
            Intent intent = NewWebPageActivity.build(mContextActivity, data);
            mContextActivity.startActivity(intent);
        } else if (CMD_CLOSE_PAGE.equals(cmd)) {
            mContextActivity.finish();
        } else if (CMD_AD_VIDEO_SHOW.equals(cmd)) {
            mContextActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        } else if (CMD_QUERY_SHARE_FROM_SDK.equals(cmd)) {
            mContextActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reply goes out only when a saved share bean exists. Otherwise the page
                    // gets no answer to this query.
                    SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
                    if (spEntity.messageShare2BoxInfoBean != null) {
                        callJs(CMD_QUERY_SHARE_FROM_SDK, JsonUtils.toJson(spEntity.messageShare2BoxInfoBean));
                    }
                }
            });
        }

    }


    /**
     * apkName is the text after the last '/', so "/sd/dl/game.apk" gives "game.apk", and a path
     * with no '/' is sent whole. Delivery is posted to the UI thread because this runs from the
     * bridge thread or from install callbacks.
     */
    public void notifyJsInstallFailed(String apkPath) {

        final ToJsInstallInfoBean toJsInstallInfoBean = new ToJsInstallInfoBean();
        toJsInstallInfoBean.apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
        toJsInstallInfoBean.installStatus = "fail";
        mContextActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callJs(CMD_INSTALL, JsonUtils.toJson(toJsInstallInfoBean));
            }
        });
    }

    /**
     * The installed check runs on the caller's thread before the new thread starts. The thread
     * only builds the bean and posts callJs to the UI thread.
     */
    public void check2NotifyJsInstallInfoByPath(final String apkPath) {

        final boolean isInstalled = Utils.isInstalledApkByPath(mContextActivity, apkPath);
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ToJsInstallInfoBean toJsInstallInfoBean = new ToJsInstallInfoBean();
                toJsInstallInfoBean.apkName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
                toJsInstallInfoBean.installStatus = isInstalled ? "success" : "fail";

                if (mContextActivity == null) return;
                mContextActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callJs(CMD_INSTALL, JsonUtils.toJson(toJsInstallInfoBean));
                    }
                });

            }
        }.start();
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check. The
     * trailing separator stops "/sd/dl2/a.apk" from passing for base "/sd/dl", and the length test
     * demands something below the base. An IOException counts as outside.
     */
    private static boolean isInsideBaseFolder(String baseFolder, String path) {
        try {
            String base = new File(baseFolder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Calls loadUrl, so it must run on the UI thread; every caller in this class posts to it
     * first.
     */
    private void callJs(String cmd, String json) {
        mWebView.loadUrl("javascript:onAndroidCallJs('" + escapeJsString(cmd) + "','" + escapeJsString(json) + "')");
    }

    // 转义后可安全放入单引号包围的 JS 字符串
    static String escapeJsString(String value) {
        // A null value comes back as null, which string concatenation then writes as the text null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added later for quotes and breaks
        // are not doubled again: a'b\c becomes a\'b\\c. U+2028 and U+2029 are escaped because
        // JavaScript can treat them as line terminators.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }


    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void showAndroid(final String url) {
        // Opens the URL with ACTION_VIEW. If no app can handle it, the exception is printed and
        // the page is not told.
        mContextActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mContextActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void vxloginAndroid(final String url) {
        // The url is only printed. wxLogin runs on the UI thread because it may show a Toast.
        mContextActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                System.out.println("微信登录"+url);
                wxLogin();
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void reload() {
        mContextActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
                Log.e("TAGTAGTAG", "reload");

            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String qid() {
        return qid;
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void newUrl(String url) {
        // Starts StActivity with the url under the "fileName" extra, directly from the bridge
        // thread.
        Intent intent;
        Log.e("newUrl", url);
        intent = new Intent(mContextActivity, StActivity.class);
        intent.putExtra("fileName", url);
        mContextActivity.startActivity(intent);

    }
    public void wxLogin() {
        // Registers the app id, then sends an auth request with scope snsapi_userinfo only when
        // WeChat is installed; otherwise it shows a Toast. The reply is not read in this method.
        IWXAPI api = WXAPIFactory.createWXAPI(mContextActivity,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (api != null && api.isWXAppInstalled()) {
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        } else {
            Toast.makeText(mContextActivity, "用户未安装微信",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
