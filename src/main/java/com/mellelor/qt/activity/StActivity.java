/*
 * Hosts a full-screen, portrait WebView that loads the address passed in the "fileName" extra and
 * exposes several Java objects to its JavaScript under names such as "hello", "share" and "login".
 * When the page calls the "hello" object, a link is opened through an ACTION_VIEW intent or a
 * WeChat authorization request is started. The authorization result comes back through
 * onNewIntent, which hands the code to the page's getCode function. The lifecycle callbacks pause
 * and resume the WebView and a MediaPlayer together, and onActivityResult forwards picker results
 * to the shared WebCameraHelper.
 */
package com.mellelor.qt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.mellelor.qt.R;
import com.mellelor.qt.activity.webview.WebViewSettingUtil;
import com.mellelor.qt.activity.webview.jshook.Login;
import com.mellelor.qt.activity.webview.jshook.QShare;
import com.mellelor.qt.activity.webview.jshook.SavePhoto;
import com.mellelor.qt.activity.webview.jshook.Screenshot;
import com.mellelor.qt.activity.webview.jshook.Share;
import com.mellelor.qt.activity.webview.jshook.WbShare;
import com.mellelor.qt.util.LocationUtils;
import com.mellelor.qt.util.ScreenAdapterUtil;
import com.mellelor.qt.util.WebCameraHelper;

import java.io.IOException;

public class StActivity extends Activity {

    private String url;
    /**
     * Last value read from the "name" extra in onNewIntent; it stays null until such an intent
     * arrives.
     */
    private String code = null;
    private WebView webView_st;
    private MediaPlayer mediaPlayer;

    private boolean mIsShow = true;

    /**
     * Set in onPause once the WebView's onPause has been invoked, and cleared after the reflective
     * onResume, so that resume call runs only after a recorded pause.
     */
    private boolean isOnPause;

    /**
     * Created on each wxLogin call; onNewIntent ignores incoming intents while it is still null.
     */
    private IWXAPI api;
    private Tencent mTencent;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaPlayer = new MediaPlayer();
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        boolean hasNotchScreen = ScreenAdapterUtil.hasNotchScreen(this);
        // Only screens without a notch get the full-screen flag; notched screens keep the status
        // bar.
        if (hasNotchScreen){
            Log.d("ScreenAdapterUtil","你是刘海屏");
        }else {
            Log.d("ScreenAdapterUtil","你是常规屏");
            getWindow().setFlags(flag, flag);
        }
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The page address comes only from the launching intent, and init loads it exactly as
        // received.
        url = getIntent().getStringExtra("fileName");
        getResources().getString(R.string.app_names,"梦想捕鱼");
        setContentView(R.layout.activity_st);
        // init has to follow setContentView because it looks up webView_st in that layout.
        init();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the shared WebCameraHelper, the same instance that
        // MyWebChromeClient fills with the page's upload callbacks.
        WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint({"SetJavaScriptEnabled", "SimpleDateFormat", "MissingPermission", "HardwareIds", "AddJavascriptInterface"})
    private void init() {
        webView_st = findViewById(R.id.webView_st);
        webView_st.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView_st.loadUrl(url);
        webView_st.addJavascriptInterface(new JSHook(), "hello");
        webView_st.addJavascriptInterface(new Share(this, webView_st), "share");
        webView_st.addJavascriptInterface(new WbShare(this), "wbShare");
        webView_st.addJavascriptInterface(new QShare(this), "qqShare");
        webView_st.addJavascriptInterface(new SavePhoto(this), "savePhoto");
        webView_st.addJavascriptInterface(new Screenshot(this), "screenshot");
        webView_st.addJavascriptInterface(new Login(this), "login");
        webView_st.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // The rest of the WebView configuration is done by WebViewSettingUtil, with this activity
        // as context.
        WebViewSettingUtil.setWebView(webView_st, this);
    }

    /**
     * Exposed to page scripts as "hello". JavaScript interface methods run on a WebView background
     * thread, so the methods that start activities post their work to the UI thread.
     */
    public class JSHook {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void javaMethod(String parame) {

        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void showAndroid(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL the page supplies is opened by whichever app handles ACTION_VIEW for
                    // it; if no app can, the exception is only printed.
                    Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(alipayIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    System.out.println("微信支付:" + url);
                }
            });
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void vxloginAndroid(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("微信登录" + url);
                    wxLogin();
                }
            });
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The code reaches the page only when a WeChat API object exists, WeChat is installed and
        // the intent carries a "name" extra.
        if (api != null) {
            if (api.isWXAppInstalled()) {
                code = intent.getStringExtra("name");
                if (code != null) {
                    // escape for the single-quoted JS string literal
                    String escapedCode = code.replace("\\", "\\\\").replace("'", "\\'");
                    // Backslashes are doubled before quotes are escaped, so the backslash added
                    // for a quote is not doubled again; a value it's becomes getCode('it\'s').
                    webView_st.loadUrl("javascript:getCode('" + escapedCode + "')");
                }
            }
        }
    }

    /**
     * Creates and registers a new API object on every call, replacing any earlier one. When WeChat
     * is missing, it shows a toast instead of sending the authorization request.
     */
    public void wxLogin() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (api != null) {
            if (api.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                api.sendReq(req);
            } else {
                Toast.makeText(StActivity.this, "用户未安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Portrait orientation is forced again before super.onResume. The player is prepared and
     * started on every resume, and either kind of failure is only printed.
     */
    @Override
    protected void onResume() {
        //强制竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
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
            if (isOnPause) {
                // WebView.onResume is called by reflection, and only after isOnPause records a
                // pause; any exception is swallowed.
                if (webView_st != null) webView_st.getClass().getMethod("onResume").invoke(webView_st, (Object[]) null);
                isOnPause = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (webView_st != null) {
            webView_st.onPause();
            super.onPause();
        } else {
            super.onPause();
        }
        // isOnPause becomes true only if this reflective onPause call succeeds.
        try {
            if (webView_st != null) {
                webView_st.getClass().getMethod("onPause").invoke(webView_st, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the location listener, stops and releases the player, then hides and destroys the
     * WebView and nulls the field so that later null checks skip it.
     */
    @Override
    protected void onDestroy() {
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        super.onDestroy();
        if (webView_st != null) {
            webView_st.getSettings().setBuiltInZoomControls(true);
            webView_st.setVisibility(View.GONE);
            webView_st.destroy();
            webView_st = null;
        }
        isOnPause = false;
        System.out.println("...................onDestroy");
    }
}
