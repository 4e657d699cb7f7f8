package com.cn.galrorio.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;

/**
 * Whether the camera may be used. Before Android M a granted permission can still be blocked by
 * the system, so the camera is opened once to find out.
 */
public class CameraPermissionCompat {

    public interface OnCameraPermissionListener {
        void onGrantResult(boolean success);
    }

    public static void checkCameraPermission(Context context, OnCameraPermissionListener listener) {
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            Camera camera = null;
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                granted = false;
            } finally {
                if (camera != null) camera.release();
            }
        }
        listener.onGrantResult(granted);
    }
}
