package com.cn.galrorio.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class WakeUtil {
    private static PowerManager pm;
    private static PowerManager.WakeLock wl;
    private static KeyguardManager km;
    private static KeyguardManager.KeyguardLock kl;

    /**
     * wake true acquires a bright screen wake lock (-1 means no timeout) and, if unlock is set,
     * disables the keyguard. wake false with unlock false re-enables the keyguard and releases the
     * lock. That path must follow an earlier call with both true, which creates wl and kl. wake
     * false with unlock true does nothing.
     */
    public static void wakeAndUnlock(Context context, boolean wake ,boolean unlock,long mWakeTimeOut){
        //唤醒屏幕
        if (wake)
        {
            //若为灭屏状态则唤醒
            pm=(PowerManager)context.getSystemService(context.POWER_SERVICE);
            // A lock still held from an earlier call is let go before it is replaced.
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
            wl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"bright");
            if (mWakeTimeOut == -1) {
                wl.acquire();
            } else {
                wl.acquire(mWakeTimeOut);
            }

            if (unlock) {
                //解锁
                km=(KeyguardManager)context.getSystemService(context.KEYGUARD_SERVICE);
                kl=km.newKeyguardLock("unLock");
                //禁用显示键盘锁定
                kl.disableKeyguard();
            }
        }
        else if (!unlock) {
            //开启键盘锁定
            kl.reenableKeyguard();
            //释放wakeLock，关灯 (a lock with a timeout may have let go already)
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }
}
