/*
 * Robolectric tests of CameraActivity reached as a user reaches it: a FakeTag is stored,
 * advertised and picked in DeviceSelectActivity, then HomeActivity's title button starts the
 * camera screen. open builds that chain on its first call in a test and reuses the HomeActivity
 * for later calls, resetting the camera list each time; leaveHome tears the home down after each
 * test. Pictures come from JpegShadowCamera's 8x6 JPEG, and focused ends the autofocus and waits
 * for the threads that follow. The tests cover saving and showing a shot, click sounds, releasing
 * the camera, the tag's keys, switching cameras, the no-camera error and viewing a picture.
 */
package com.cn.galrorio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.util.BLEUUID;
import com.cn.galrorio.util.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The remote-shutter camera, opened from HomeActivity with a connected tag (JpegShadowCamera as the camera). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * The tag connected on the first open; tests press its keys and move it out of range.
     */
    private FakeTag tag;
    /**
     * Null until the first open in a test; later opens reuse it.
     */
    private ActivityController<HomeActivity> home;

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue and fails if it targets another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The controller, not the activity, is returned so callers can drive the lifecycle.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A phone with this many cameras (0 back, 1 front); the camera screen as HomeActivity's button opens it. */
    private ActivityController<CameraActivity> open(int cameras) throws Exception {
        // The old list is cleared so exactly cameras ids exist; facing = i makes id 0
        // CAMERA_FACING_BACK (0) and id 1 CAMERA_FACING_FRONT (1), and with 0 every open fails in
        // JpegShadowCamera.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < cameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i;
            ShadowCamera.addCameraInfo(i, info);
        }
        if (home == null) {
            // AsyncTasks run at once on the calling thread.
            ShadowPausedAsyncTask.overrideExecutor(new Executor() {
                @Override
                public void execute(Runnable r) {
                    r.run();
                }
            });
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
            Phone.bluetooth(true);
            tag = new FakeTag("GoFinder", "A0:00:00:00:00:01");
            // The tag is stored as paired before the service starts.
            DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable(tag.getAddress(), null, "Keys", true));
            Phone.startedService();
            DeviceSelectActivity list = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
            tag.advertise();
            Phone.idle();
            // Advertising and idling let the app connect and subscribe to the key status
            // characteristic; without that, key presses would not arrive.
            assertTrue(tag.isNotifying(BLEUUID.CHARACTERISTIC_KEY_STATUS));
            ListView devices = list.findViewById(R.id.mSwipeMenuListView);
            // Tapping row 0 starts HomeActivity for this tag.
            devices.performItemClick(devices.getChildAt(0), 0, 0);
            home = next(list, HomeActivity.class);
            // The list's remaining starts are dropped so nothing from it is read later.
            shadowOf(list).clearNextStartedActivities();
        }
        // Each call taps the title button again, so a second open starts a new CameraActivity on
        // the same home.
        home.get().findViewById(R.id.ivTitleCenter).performClick();
        return next(home.get(), CameraActivity.class);
    }

    @After
    public void leaveHome() {
        if (home != null) home.pause().stop().destroy();
    }

    /** Whether this process still has the file open. */
    private static boolean held(File f) throws Exception {
        // Each entry under /proc/self/fd links to a file the process has open; getCanonicalPath
        // resolves it for comparison.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(f.getCanonicalPath())) return true;
        }
        return false;
    }

    private static Camera cam(CameraActivity a) {
        // Two reflective reads: the activity's field named camera, then that object's own field
        // named camera, which holds the Camera.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "camera"), "camera");
    }

    /** The camera ends its focus; returns the picture once it is saved and shown. */
    private static File focused(CameraActivity a, boolean success) throws Exception {
        // Threads that exist before the callback are not joined, so only threads it starts are
        // waited for.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        shadowOf(cam(a)).invokeAutoFocusCallback(success, cam(a));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits up to 10 s for each new thread to end.
            if (!before.contains(t)) t.join(10000);
        }
        // Then runs what those threads posted to the main looper, such as showing the thumbnail.
        Phone.idle();
        return new File(Setting.getCameraPreviewImag());
    }

    @Test
    public void shutterFocusesSavesTheJpegShowsItAndKeepsItForTheNextVisit() throws Exception {
        List<ShadowMediaPlayer> clicks = new ArrayList<ShadowMediaPlayer>();
        // Any data source gets a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Keeps each MediaPlayer's shadow as it is created, to count click sounds and check they
        // end.
        ShadowMediaPlayer.setCreateListener((p, s) -> clicks.add(s));
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // DCIM is absent before the first shot, so the saved path shows the app makes it.
        assertFalse(dcim.exists());
        ActivityController<CameraActivity> ctl = open(2);
        CameraActivity a = ctl.get();
        Camera c = cam(a);
        assertTrue(shadowOf(c).isPreviewing());
        // The preview is drawn on the layout's SurfaceView.
        assertSame(((SurfaceView) a.findViewById(R.id.camera_preview_view)).getHolder(), shadowOf(c).getPreviewDisplay());
        ImageView thumb = a.findViewById(R.id.ivPreview);
        assertNull(thumb.getDrawable());
        a.findViewById(R.id.btnTakePic).performClick();
        assertTrue(shadowOf(c).hasRequestedAutoFocus());
        File pic = focused(a, true);
        assertEquals(new File(dcim, "GoFinder"), pic.getParentFile());
        // Fourteen digits then .jpg.
        assertTrue(pic.getName().matches("\\d{14}\\.jpg"));
        // The file is closed once saving is done.
        assertFalse(held(pic));
        Bitmap saved = BitmapFactory.decodeFile(pic.getPath());
        assertEquals(6, saved.getWidth()); // the camera's 8x6 JPEG, turned upright
        assertEquals(8, saved.getHeight());
        assertNotNull(thumb.getDrawable());
        // The preview runs again after a shot.
        assertTrue(shadowOf(c).isPreviewing());
        a.findViewById(R.id.btnTakePic).performClick();
        focused(a, true);
        assertEquals(2, clicks.size()); // one click sound a shot, each let go after the next shot or on leaving
        assertEquals(ShadowMediaPlayer.State.END, clicks.get(0).getState());
        ctl.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, clicks.get(1).getState());
        // Leaving the screen releases the camera.
        assertTrue(shadowOf(c).isReleased());
        // A new camera screen shows the previous shot as its thumbnail.
        assertNotNull(((ImageView) open(2).get().findViewById(R.id.ivPreview)).getDrawable());

        // With the tag gone, the title button shows the unconnect toast and opens nothing.
        tag.goOutOfRange();
        Phone.idle();
        home.get().findViewById(R.id.ivTitleCenter).performClick();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        assertEquals(home.get().getString(R.string.unconnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagKeyOneTakesAPictureEvenUnfocusedAndKeyTwoRingsOnlyOnceTheCameraIsGone() throws Exception {
        ActivityController<CameraActivity> ctl = open(1);
        Camera c = cam(ctl.get());
        // Key 1 asks for focus like the shutter; ending it unfocused still saves a file.
        assertTrue(tag.pressButton(1));
        Phone.idle();
        assertTrue(shadowOf(c).hasRequestedAutoFocus());
        assertTrue(focused(ctl.get(), false).isFile());
        tag.pressButton(2);
        Phone.idle();
        // The callback above cleared the focus request, so false shows key 2 asked for none.
        assertFalse(shadowOf(c).hasRequestedAutoFocus());
        // While the camera screen is up, key 2 starts no alert.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        // Once paused, key 1 no longer focuses and key 2 starts FindMeAlertActivity from home.
        ctl.pause();
        tag.pressButton(1);
        Phone.idle();
        assertFalse(shadowOf(c).hasRequestedAutoFocus());
        tag.pressButton(2);
        Phone.idle();
        assertEquals(FindMeAlertActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchTogglesBackAndFrontWithTwoCamerasAndDoesNothingWithOne() throws Exception {
        ActivityController<CameraActivity> ctl = open(2);
        CameraActivity a = ctl.get();
        Camera back = cam(a);
        // The switch button releases the back camera, opens id 1 and starts its preview; a second
        // tap goes back to id 0.
        a.findViewById(R.id.tv_base_right).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(cam(a)).isPreviewing());
        a.findViewById(R.id.tv_base_right).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ctl.pause().stop().destroy();

        a = open(1).get();
        Camera only = cam(a);
        // With one camera the switch keeps the same Camera and its preview.
        a.findViewById(R.id.tv_base_right).performClick();
        assertSame(only, cam(a));
        assertTrue(shadowOf(only).isPreviewing());
    }

    @Test
    public void withNoCameraToOpenATouchOrTheShutterOnlyLeavesTheError() throws Exception {
        // No camera is listed, so opening fails and the err2 toast shows.
        CameraActivity a = open(0).get();
        assertEquals(a.getString(R.string.err2), ShadowToast.getTextOfLatestToast());
        // A down event at (1, 1) with down and event time 0 and no meta state.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.findViewById(R.id.btnTakePic).performClick();
        // Neither the touch nor the shutter finishes the activity.
        assertFalse(a.isFinishing());
    }

    @Test
    public void tappingTheThumbnailViewsThePictureAndDoesNothingBeforeOne() throws Exception {
        CameraActivity a = open(1).get();
        View thumb = a.findViewById(R.id.ivPreview);
        // Before any picture, tapping the thumbnail starts nothing.
        thumb.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.btnTakePic).performClick();
        File pic = focused(a, true);
        thumb.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pic), view.getData());
        assertEquals("image/*", view.getType());
    }
}
