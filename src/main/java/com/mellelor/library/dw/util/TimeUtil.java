/*
 * Formats the current time as a millisecond-precision string in the default time zone.
 */
package com.mellelor.library.dw.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * 当前时间，格式按字符串排序即按时间排序
     */
    public static String getNowTimeString() {
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
