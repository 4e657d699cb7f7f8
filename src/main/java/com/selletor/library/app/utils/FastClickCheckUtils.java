/*
 * Throttles clicks app-wide with one shared timestamp of the last accepted click, measured on the
 * monotonic elapsed-realtime clock.
 */
package com.selletor.library.app.utils;

import android.os.SystemClock;

/**
 * 描述：防止连续点击
 */
public class FastClickCheckUtils {

    private static long lastClickTime;

    /**
     * 距上次有效点击不到interval毫秒时返回true
     */
    public static synchronized boolean isFastClick(long interval) {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && time - lastClickTime < interval) {
            return true;
        }
        // Only accepted clicks move the stamp: with interval 500 and a click accepted at 1000, a
        // call at 1300 returns true and a call at 1600 returns false and stores 1600.
        lastClickTime = time;
        return false;
    }
}
