/*
 * Writes debug and error messages to the system log under the tag BLE.
 */
package com.selletor.library.ble.utils;

import android.util.Log;

public class BLELog {
    private static final String TAG = "BLE";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
