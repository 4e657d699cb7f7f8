// Stand-in for net.bozho.easycamera.EasyCamera (not served by any registry): an android.hardware.Camera
// whose preview hands back the actions that take a picture.
package net.bozho.easycamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Camera interface whose startPreview returns the actions that take a picture; Callbacks carries
 * only a JPEG callback, set through withJpegCallback.
 */
public interface EasyCamera {
    void alignCameraAndDisplayOrientation(WindowManager windowManager);

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters parameters);

    CameraActions startPreview(SurfaceHolder holder) throws IOException;

    boolean enableShutterSound(boolean enabled);

    void autoFocus(Camera.AutoFocusCallback callback);

    void stopPreview();

    void reconnect() throws IOException;

    void close();

    interface CameraActions {
        void takePicture(Callbacks callbacks);
    }

    interface PictureCallback {
        void onPictureTaken(byte[] data, CameraActions actions);
    }

    class Callbacks {
        PictureCallback jpegCallback;

        public static Callbacks create() {
            return new Callbacks();
        }

        public Callbacks withJpegCallback(PictureCallback jpegCallback) {
            this.jpegCallback = jpegCallback;
            return this;
        }
    }
}
