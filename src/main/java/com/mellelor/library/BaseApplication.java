/*
 * Registers the application context with EasySharedPreferences at startup so preference entities
 * can load and commit; subclasses supply reLogin.
 */
package com.mellelor.library;

import android.app.Application;

import com.mellelor.library.easy.EasySharedPreferences;

/**
 * 应用基类：启动时为库内的偏好存储提供 Context
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EasySharedPreferences.init(this);
    }

    /**
     * 登录失效时重新登录
     */
    public abstract void reLogin();
}
