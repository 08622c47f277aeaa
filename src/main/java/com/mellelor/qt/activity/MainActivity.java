/*
 * Main screen: a full-screen WebView whose start URL comes from MainPresenter, with a splash
 * ImageView that is hidden two seconds after loadUrl is called. initViews exposes ten JavaScript
 * bridge objects to the page and registers a receiver that is given the JSHook. The OAID callback
 * stores the device id in SPEntity, and onNewIntent passes a "name" extra into the page's getCode
 * function. The lifecycle methods pause and resume the WebView and the MediaPlayer. A double back
 * press sends the task to the background, and after that every onResume reloads the home URL.
 */
package com.mellelor.qt.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mellelor.library.easy.EasyLog;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.R;
import com.mellelor.qt.activity.view.IMainView;
import com.mellelor.qt.activity.webview.WebViewSettingUtil;
import com.mellelor.qt.activity.webview.jshook.GetVersion;
import com.mellelor.qt.activity.webview.jshook.IsAvilible;
import com.mellelor.qt.activity.webview.jshook.JSHook;
import com.mellelor.qt.activity.webview.jshook.Login;
import com.mellelor.qt.activity.webview.jshook.PKName;
import com.mellelor.qt.activity.webview.jshook.QShare;
import com.mellelor.qt.activity.webview.jshook.SavePhoto;
import com.mellelor.qt.activity.webview.jshook.Screenshot;
import com.mellelor.qt.activity.webview.jshook.Share;
import com.mellelor.qt.activity.webview.jshook.WbShare;
import com.mellelor.qt.bean.SPEntity;
import com.mellelor.qt.constants.Constants;
import com.mellelor.qt.presenter.MainPresenter;
import com.mellelor.qt.receiver.JsHookInstallReceiver;
import com.mellelor.qt.util.LocationUtils;
import com.mellelor.qt.util.ScreenAdapterUtil;
import com.mellelor.qt.util.Utils;
import com.mellelor.qt.util.WebCameraHelper;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IMainView, WbShareCallback, IGetter {
    private static final String TAG = "MainActivity";
    public WebView mWebView;
    public ImageView mImageView;
    /**
     * Time in ms of the last back press that showed the exit toast; 0 means no such press yet.
     */
    private long firstTime = 0;
    /**
     * Set when a double back press moves the task to the background and never cleared afterwards,
     * so every later onResume reloads homeUrl.
     */
    private boolean isOnBackgroundRunning = false;
    private MainPresenter mainPresenter;
    /**
     * True from onPause until the next onResume, so onResume only resumes a WebView that was
     * actually paused.
     */
    private boolean isOnPause;
    /**
     * URL last passed to showWebViewUrlInfo; it stays null until the presenter delivers one.
     */
    private String homeUrl;
    private JsHookInstallReceiver jsHookInstallReceiver;
    private MediaPlayer mediaPlayer;
    private FrameLayout mBannerContainer;

    /**
     * The presenter is created at construction, so it already exists when initPage calls
     * initWebViewFromServer.
     */
    public MainActivity() {
        mainPresenter = new MainPresenter(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 回调到WebCameraHelper
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, whatever its request code, is forwarded to the WebCameraHelper singleton.
        WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initPage(@Nullable Bundle savedInstanceState) {
        mBannerContainer = findViewById(R.id.mBannerContainer);
        mediaPlayer = new MediaPlayer();

        //非刘海屏时全屏显示
        if (ScreenAdapterUtil.hasNotchScreen(this)) {
            Log.d("ScreenAdapterUtil", "你是刘海屏");
        } else {
            Log.d("ScreenAdapterUtil", "你是常规屏");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initViews must run first because it assigns mWebView, which showWebViewUrlInfo uses once
        // the presenter responds.
        initViews();
        mainPresenter.initWebViewFromServer();

        getOAID();
    }

    public void getOAID() {
        // The lookup is asynchronous: the result arrives in onDeviceIdGetComplete or
        // onDeviceIdGetError, because this activity is the IGetter.
        DeviceID.with(this).doGet(this);
    }

    @Override
    public void onDeviceIdGetComplete(@NonNull String deviceId) {
        EasyLog.Companion.getDEFAULT().e("onDeviceIdGetComplete====>" + deviceId);
        // Loads SPEntity, updates it and commits it, so the OAID is persisted for later reads.
        SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
        spEntity.oaid = deviceId;
        spEntity.commit();
    }

    @Override
    public void onDeviceIdGetError(@NonNull Exception error) {
        EasyLog.Companion.getDEFAULT().e("onDeviceIdGetError====>" + error);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initViews() {
        //Init webview
        mWebView = findViewById(R.id.mWebView);
        mImageView = findViewById(R.id.mImageView);

        //打印系统构建ID
        String buildId = Build.ID;
        Log.e("tagID", buildId);

        // Colour 0 is fully transparent, so views behind the WebView, such as the splash image,
        // show through.
        mWebView.setBackgroundColor(0);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The same JSHook instance is handed to JsHookInstallReceiver below, so broadcasts reach
        // the object the page talks to.
        JSHook jsHook = new JSHook(this, mWebView, Utils.getTuiguangID(this));
        // The second argument is the JavaScript global name the page uses to reach each object,
        // for example window.hello.
        mWebView.addJavascriptInterface(jsHook, "hello");
        mWebView.addJavascriptInterface(new GetVersion(this), "Version");
        mWebView.addJavascriptInterface(new Share(this, mWebView), "share");
        mWebView.addJavascriptInterface(new WbShare(this), "wbShare");
        mWebView.addJavascriptInterface(new QShare(this), "qqShare");
        mWebView.addJavascriptInterface(new PKName(), "pkName");
        mWebView.addJavascriptInterface(new SavePhoto(this), "savePhoto");
        mWebView.addJavascriptInterface(new Screenshot(this), "screenshot");
        mWebView.addJavascriptInterface(new Login(this), "login");
        mWebView.addJavascriptInterface(new IsAvilible(this, mWebView), "install");
        jsHookInstallReceiver = new JsHookInstallReceiver(jsHook);
        // Registered here and unregistered in onDestroy; the field stays null if initViews never
        // ran.
        registerReceiver(jsHookInstallReceiver, JsHookInstallReceiver.getFilter());
        mWebView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        WebViewSettingUtil.setWebView(mWebView, this);
    }

    @Override
    public void onNetworkChange2ReloadWebView() {
        // Guards against a network-change callback arriving after onDestroy has set mWebView to
        // null.
        if (mWebView == null) {
            return;
        }
        mWebView.reload();
    }

    @Override
    public void showWebViewUrlInfo(String url) {
        this.homeUrl = url;
        mWebView.loadUrl(url);
        // new Handler() uses the calling thread's Looper. After 2000 ms it hides the splash and
        // asks the presenter to check for updates, whether or not the page has finished loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageView.setVisibility(View.GONE);
                mainPresenter.checkUpdate();
            }
        }, 2000);
    }

    @Override
    public void onWbShareSuccess() {
        Log.d(TAG, "分享成功");
    }

    @Override
    public void onWbShareCancel() {
        Log.d(TAG, "分享取消");
    }

    @Override
    public void onWbShareFail() {
        Log.d(TAG, "分享失败");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        // The "name" extra reaches the page only when WeChat is installed.
        if (api.isWXAppInstalled()) {
            String name = intent.getStringExtra("name");
            if (name != null) {
                // 以JS字符串字面量形式传入，避免脚本注入
                mWebView.loadUrl("javascript:getCode(" + JSONObject.quote(name) + ")");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mediaPlayer != null) {
            try {
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The WebView is resumed only after a pause recorded by onPause; any reflection
            // failure is printed and ignored.
            if (isOnPause) {
                if (mWebView != null) {
                    mWebView.getClass()
                            .getMethod("onResume")
                            .invoke(mWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a double back press, each return to the screen calls showWebViewUrlInfo again,
        // which reloads homeUrl, schedules the 2000 ms splash hide and runs another update check.
        if (isOnBackgroundRunning) {
            if (!TextUtils.isEmpty(homeUrl)) {
                showWebViewUrlInfo(homeUrl);
            }

        }
    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mWebView != null) {
            mWebView.onPause();
            super.onPause();
        } else {
            super.onPause();
        }

        try {
            // isOnPause is set only when a WebView exists, so onResume has nothing to resume
            // otherwise.
            if (mWebView != null) {
                mWebView.getClass()
                        .getMethod("onPause")
                        .invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the location listener held by the LocationUtils singleton, which would
        // otherwise keep a reference after this screen is gone.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
        if (jsHookInstallReceiver != null) {
            unregisterReceiver(jsHookInstallReceiver);
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        super.onDestroy();

        // The WebView is hidden, destroyed and set to null, so later callbacks such as
        // onNetworkChange2ReloadWebView return early.
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
            mWebView = null;
        }
        isOnPause = false;
        System.out.println("...................onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press counts; repeats from a held key fall through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            long secondTime = System.currentTimeMillis();
            // Example: with firstTime 0, a press at 10000 ms shows the toast and stores 10000. A
            // second press at 11500 ms (a gap of 1500, not over 2000) clears the share info, moves
            // the task back and still falls through to super. A press at 12500 ms instead (a gap
            // of 2500) would only show the toast again.
            if (secondTime - firstTime > 2000) {
                ShowToast(MainActivity.this, "再按一次退出程序");
                firstTime = secondTime;
                return true;
            } else {
                SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
                spEntity.messageShare2BoxInfoBean = null;
                spEntity.commit();
                moveTaskToBack(false);
                isOnBackgroundRunning = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void ShowToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }
}
