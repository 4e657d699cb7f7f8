/*
 * Thin wrappers over android.util.Log that write debug, info and error messages under the single
 * tag DebugLog.
 */
package com.selletor.library.app.utils;

import android.util.Log;

/**
 * 描述：日志
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
