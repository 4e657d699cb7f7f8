/*
 * Static wrappers over one SharedPreferences file chosen by init. Every getter and setter uses
 * that file, so init must run before any of them. A later init switches the file for all callers.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：配置存储，先调用init
 */
public class BasePreferences {

    private static SharedPreferences sp;

    public static void init(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void setValue(String key, boolean value) {
        // apply writes to disk in the background, but the new value can be read at once within
        // this process.
        sp.edit().putBoolean(key, value).apply();
    }

    public static void setValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void setValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static int getValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static String getValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
