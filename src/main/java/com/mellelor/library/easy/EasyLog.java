/*
 * Writes debug and error messages to the platform log under a fixed tag per instance; Companion
 * exposes one shared default instance.
 */
package com.mellelor.library.easy;

import android.util.Log;

/**
 * 日志工具，默认实例经 EasyLog.Companion.getDEFAULT() 取得
 */
public class EasyLog {
    public static final Companion Companion = new Companion();
    private static final EasyLog DEFAULT = new EasyLog("EasyLog");

    private final String tag;

    public EasyLog(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        // String.valueOf turns a null message into the text null.
        Log.d(tag, String.valueOf(message));
    }

    public void e(String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static final class Companion {
        private Companion() {
        }

        public EasyLog getDEFAULT() {
            return DEFAULT;
        }
    }
}
