/*
 * A Robolectric shadow of android.hardware.Camera that makes opening a camera id the shadow
 * doesn't list fail, and hands the JPEG callback real JPEG bytes of a blank 8x6 image while the
 * shutter and raw callbacks still go through ShadowCamera.
 */
package com.cn.galrorio;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Robolectric's camera (robolectric.properties shadows=), but its JPEG callback gets a real 8x6 JPEG, and
 * opening a camera that the phone lacks fails as on a phone.
 */
@Implements(Camera.class)
public class JpegShadowCamera extends ShadowCamera {
    /**
     * The real Camera this shadow belongs to, filled in by Robolectric and passed back to the JPEG
     * callback as its camera.
     */
    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open(int cameraId) {
        // Ids count from 0, so with two cameras listed only ids 0 and 1 open, and id 2 throws.
        if (cameraId >= getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Passing null here means only the call below reaches the JPEG callback, and only once.
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // A new TYPE_INT_RGB image has all-zero pixels, so the JPEG is black; an
                // IOException fails the test.
                ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
