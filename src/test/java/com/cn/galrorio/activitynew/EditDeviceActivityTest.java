/*
 * Tests the edit screen for a tag stored as a DeviceTable row. open() stores the row, grants
 * permissions and runs AsyncTasks inline, then reaches EditDeviceActivity through
 * DeviceSelectActivity's swipe menu. pick() taps the icon and chooses camera or gallery, and each
 * test answers the started intent with receiveResult. The tests then check the icon file on
 * external storage and the Glide drawable in the ImageView, and confirm that the stored row
 * changes only when save is pressed.
 */
package com.cn.galrorio.activitynew;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.DeviceSelectActivity;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edit screen of a stored tag (name and icon). */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceActivityTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stored tag edited from the device list's swipe menu. */
    private static EditDeviceActivity open() throws Exception {
        // Each AsyncTask body runs on the calling thread, so work handed to one is finished by the
        // time the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
        DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable("A0:00:00:00:00:01", null, "GoFinder", true));
        // Granted up front so the screens' permission checks pass without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup runs create, start and resume; idle lets the list load the stored row.
        DeviceSelectActivity devices = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
        Phone.idle();
        SwipeMenuListView list = devices.findViewById(R.id.mSwipeMenuListView);
        // Row 0's swipe menu, first button: the edit action, which starts EditDeviceActivity.
        list.smoothOpenMenu(0);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        return Phone.next(devices, EditDeviceActivity.class);
    }

    /** Taps the icon and picks camera (0) or gallery (1); returns the intent the phone gets. */
    private static Intent pick(EditDeviceActivity edit, int which) {
        edit.findViewById(R.id.ivDeviceIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Consumes the started intent; this throws a NullPointerException if the choice started
        // nothing.
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    private static DeviceTable stored() throws Exception {
        // get(0) throws on an empty table; each test stores exactly one row.
        return DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0);
    }

    /** The tag's icon file, where camera and gallery pictures go. */
    private static File icon() {
        // The file name is the tag's address without colons: A0:00:00:00:00:01 gives
        // head_A00000000001.jpg.
        return new File(Environment.getExternalStorageDirectory(), "Android/com.cn.galrorio/data/icon/head_A00000000001.jpg");
    }

    private static void save(EditDeviceActivity edit) {
        edit.findViewById(R.id.tv_base_right).performClick();
    }

    @Test
    public void aPictureFromTheGalleryIsWrittenToTheTagsIconFileShownAndStoredOnSave() throws Exception {
        EditDeviceActivity edit = open();
        Intent gallery = pick(edit, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The 8x8 PNG's bytes become what the activity reads from the picked content Uri.
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        Phone.idle();
        File icon = icon();
        // The lengths match, so the gallery bytes are copied to the icon file unchanged.
        assertEquals(png.size(), icon.length());
        assertTrue(((ImageView) edit.findViewById(R.id.ivDeviceIcon)).getDrawable() instanceof GlideDrawable);
        // The stored row still has no icon path until save is pressed.
        assertNull(stored().getIconPath());

        save(edit);
        assertEquals(icon.getPath(), stored().getIconPath());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Saving also broadcasts the data-set change, the first broadcast sent.
        assertEquals("android.broadcast.BROADCAST_NOTIFY_DATA_SET_CHANGE", shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aPhotoTheCameraWritesThroughTheGivenUriIsShownAndStoredOnSave() throws Exception {
        EditDeviceActivity edit = open();
        Intent camera = pick(edit, 0);
        // The camera gets a content Uri to write to, with write permission on it. The test writes
        // a JPEG through that Uri as a camera app would, then answers with null data because the
        // photo is already in the file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Phone.idle();
        File icon = icon();
        assertTrue(icon.length() > 0);
        assertTrue(((ImageView) edit.findViewById(R.id.ivDeviceIcon)).getDrawable() instanceof GlideDrawable);
        save(edit);
        assertEquals(icon.getPath(), stored().getIconPath());
    }

    @Test
    public void anEmptyNameIsRefusedAndACameraThatWroteNothingLeavesNoIcon() throws Exception {
        EditDeviceActivity edit = open();
        EditText name = edit.findViewById(R.id.etDeviceName);
        // A name of only spaces counts as empty: a toast appears, the screen stays open and the
        // stored name is unchanged.
        name.setText("  ");
        save(edit);
        assertEquals(app().getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("GoFinder", stored().getName());

        Intent camera = pick(edit, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result with nothing written gives err_choice, and the later save stores the new
        // name but no icon path.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(app().getString(R.string.err_choice), ShadowToast.getTextOfLatestToast());
        name.setText("Keys");
        save(edit);
        assertEquals("Keys", stored().getName());
        assertNull(stored().getIconPath());
        assertTrue(edit.isFinishing());
    }
}
