/*
 * Drives an alert made of a looping tone, a repeating vibration and the camera torch, each
 * switched on or off on its own through chainable setters on one instance. init must run before
 * getInstance, which returns null until then. The instance keeps only the application context.
 * stopRemide turns all three parts off.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

/**
 * 描述：提醒：循环铃声、震动、闪光灯
 */
public class RemiderUtils {

    private static RemiderUtils instance;
    private Context mContext;
    private MediaPlayer mediaPlayer;
    private boolean isFlashOn;

    private RemiderUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new RemiderUtils(context);
    }

    public static RemiderUtils getInstance() {
        return instance;
    }

    /**
     * 打开时循环播放raw铃声rawId
     */
    public RemiderUtils setRing(boolean isOn, int rawId) {
        // Any earlier player is stopped and released first, so turning the ring on again restarts
        // the tone instead of layering a second one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (isOn) {
            // create returns null when the tone cannot be opened.
            mediaPlayer = MediaPlayer.create(mContext, rawId);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }
        return this;
    }

    public RemiderUtils setVibrator(boolean isOn) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (isOn) {
            // The pattern waits 500 ms and then vibrates 1000 ms; repeat index 0 loops the whole
            // pattern until cancel is called.
            vibrator.vibrate(new long[]{500, 1000}, 0);
        } else {
            vibrator.cancel();
        }
        return this;
    }

    /**
     * 用第一个带闪光灯的摄像头开关手电
     */
    public RemiderUtils setFlashLight(boolean isOn) {
        // setTorchMode needs API 23, and a request for the state already recorded does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isOn == isFlashOn) return this;
        try {
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    manager.setTorchMode(id, isOn);
                    // The state is recorded only after setTorchMode returns, so a failed call
                    // leaves it as it was; if no camera has a flash, nothing changes.
                    isFlashOn = isOn;
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.e("flash light: " + e);
        }
        return this;
    }

    public void stopRemide() {
        setRing(false, 0);
        setVibrator(false);
        setFlashLight(false);
    }
}
