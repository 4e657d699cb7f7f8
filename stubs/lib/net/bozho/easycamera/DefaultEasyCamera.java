// Stand-in for net.bozho.easycamera.DefaultEasyCamera (not served by any registry): forwards to
// android.hardware.Camera.
package net.bozho.easycamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Wraps one android.hardware.Camera opened by its id and forwards each call to it. startPreview
 * shows the preview on the holder and returns actions whose takePicture passes on only the JPEG
 * callback, handing it those same actions. close releases the camera.
 */
public class DefaultEasyCamera implements EasyCamera {
    private final Camera camera;
    private final int id;

    private DefaultEasyCamera(Camera camera, int id) {
        this.camera = camera;
        this.id = id;
    }

    public static EasyCamera open(int id) {
        return new DefaultEasyCamera(Camera.open(id), id);
    }

    @Override
    public void alignCameraAndDisplayOrientation(WindowManager windowManager) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    @Override
    public void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    @Override
    public CameraActions startPreview(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return new CameraActions() {
            @Override
            public void takePicture(final Callbacks callbacks) {
                final CameraActions actions = this;
                camera.takePicture(null, null, callbacks.jpegCallback == null ? null : new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        callbacks.jpegCallback.onPictureTaken(data, actions);
                    }
                });
            }
        };
    }

    @Override
    public boolean enableShutterSound(boolean enabled) {
        return camera.enableShutterSound(enabled);
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void reconnect() throws IOException {
        camera.reconnect();
    }

    @Override
    public void close() {
        camera.release();
    }
}
