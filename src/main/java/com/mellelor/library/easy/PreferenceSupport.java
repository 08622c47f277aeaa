package com.mellelor.library.easy;

/**
 * 偏好实体基类：公有字段由 {@link EasySharedPreferences#load(Class)} 读出，commit() 写回
 */
public abstract class PreferenceSupport {

    public void commit() {
        EasySharedPreferences.save(this);
    }
}
