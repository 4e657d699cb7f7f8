/*
 * Schedules one-shot timeout callbacks on a given handler and cancels them as a group.
 */
package com.selletor.library.ble.utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Timeouts posted on the caller's handler under one token, so removeTimeOut drops only them.
 */
public class TimeOutUtil {
    private static final Object TOKEN = new Object();

    public static void setTimeOut(Handler handler, long delayMillis, final OnTimeOutListener listener) {
        // The token tags the runnable so that removeCallbacksAndMessages can find it; the delay
        // counts in uptime, which pauses during deep sleep.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onTimeOut();
            }
        }, TOKEN, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void removeTimeOut(Handler handler) {
        // Cancels every pending timeout set through this class on that handler, not only the
        // latest one.
        handler.removeCallbacksAndMessages(TOKEN);
    }

    public interface OnTimeOutListener {
        void onTimeOut();
    }
}
