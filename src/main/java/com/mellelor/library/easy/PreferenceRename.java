/*
 * Names the SharedPreferences file for an entity class; runtime retention lets getAnnotation find
 * it.
 */
package com.mellelor.library.easy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定实体保存所用的 SharedPreferences 文件名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PreferenceRename {
    String value();
}
