/*
 * Formats epoch-millisecond times as text with a caller-given pattern in the default locale and
 * time zone.
 */
package com.selletor.library.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：时间格式化
 */
public class DateUtils {

    public static String getCurrentStringTime(String pattern) {
        return getStringTime(pattern, System.currentTimeMillis());
    }

    public static String getStringTime(String pattern, long time) {
        // A fresh formatter is built on every call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
