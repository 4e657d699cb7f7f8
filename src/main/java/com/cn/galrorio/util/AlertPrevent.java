/*
 * Temporarily blocks disconnect alerts through one static flag. startPrevent clears the flag and
 * schedules a message that restores it after the timeout. stopPrevent cancels that message and
 * restores the flag immediately.
 */
package com.cn.galrorio.util;

import android.os.Handler;
import android.os.Message;

import com.selletor.library.app.utils.DebugLog;

public class AlertPrevent {

    /**
     * Created without a Looper argument, so it binds to the thread that first loads this class,
     * which must have a Looper.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_RESUME_DISCONNECT_ALERT) {
                AlertPrevent.stopPrevent();
            }
        }
    };

    private static final int HANDLER_RESUME_DISCONNECT_ALERT = 0x232;

    private static boolean isCanDisconnectAlert = true;

    public static boolean isPreventing() {
        return !isCanDisconnectAlert;
    }

    public static void startPrevent(final long preventTimeOut) {
        DebugLog.e("开始阻止");
        // Cancels any earlier pending restore, so only the newest timeout applies.
        stopPrevent();
        isCanDisconnectAlert = false;
        // A value of -1 selects the 10 000 ms default; any other value is used as milliseconds.
        mHandler.sendEmptyMessageDelayed(HANDLER_RESUME_DISCONNECT_ALERT, preventTimeOut == -1 ? 10 * 1000 : preventTimeOut);
    }

    public static void stopPrevent() {
        DebugLog.e("停止阻止");
        mHandler.removeMessages(HANDLER_RESUME_DISCONNECT_ALERT);
        isCanDisconnectAlert = true;
    }

}
