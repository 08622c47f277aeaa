/*
 * Application subclass whose onCreate installs the crash handler, initializes xUtils, keeps a
 * static application Context, and registers the app with the WeChat SDK. It then copies two older
 * preference values, boxid and invite_code, into the SPEntity store when that store has no boxid
 * yet.
 */
package com.mellelor.qt;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mellelor.library.BaseApplication;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.bean.SPEntity;
import com.mellelor.qt.constants.Constants;
import com.mellelor.qt.crash.CrashHandlers;
import com.mellelor.qt.util.Utils;

import org.xutils.x;

public class MyApp extends BaseApplication {
    /**
     * Assigned in onCreate, so it is null until the Application has started.
     */
    public static Context context;

    @Override
    public void reLogin() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandlers crashHandlers = CrashHandlers.getInstance();
        crashHandlers.init(getApplicationContext());
        x.Ext.init(this);
        context = getApplicationContext();
        //注册微信
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        iwxapi.registerApp(Constants.WX_APP_ID);
        useOldLevelCache();
    }

    //使用旧版cache
    private void useOldLevelCache() {
        SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
        // Returns early when SPEntity already holds a boxid, so the old values never overwrite
        // newer ones; if the old boxid is itself empty, the copy runs again on every launch.
        if (!TextUtils.isEmpty(spEntity.boxid)) {
            return;
        }
        String boxid = (String) Utils.sp_get("boxid", "");
        String invite_code = (String) Utils.sp_get("invite_code", "");
        spEntity.boxid = boxid;
        spEntity.invite_code = invite_code;
        spEntity.commit();
    }


    public static Context getContext() {
        return context;
    }
}
