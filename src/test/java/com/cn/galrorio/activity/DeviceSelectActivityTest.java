/*
 * Tests of DeviceSelectActivity's tag list, on top of Paired's phone setup and FakeTag. The
 * helpers reach into SwipeMenuListView rows, where each child wraps the app's row view at index 0
 * and the menu strip at index 1, so swipe opens a row's menu and clicks a strip item by index.
 * screen delivers screen on/off broadcasts to the receivers the activity registered, as the
 * platform does. The tests cover edit and delete from the menu, reconnecting a dropped tag from
 * its status icon, the first-run scan screen and exit dialog, and the one-pixel activity tied to
 * the screen state.
 */
package com.cn.galrorio.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activitynew.EditDeviceActivity;
import com.cn.galrorio.activitynew.OnePiexlActivity;
import com.cn.galrorio.activitynew.ScanDeviceActivity;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.util.CurrentDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification's tag list and its screen-off receiver. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSelectActivityTest {

    /** A swipe list row: the app's row, then the menu strip. */
    private static ViewGroup wrapper(DeviceSelectActivity a, int position) {
        // Child index matches list position while the first row is at the top; past the last row
        // this gives null.
        return (ViewGroup) ((SwipeMenuListView) a.findViewById(R.id.mSwipeMenuListView)).getChildAt(position);
    }

    private static View row(DeviceSelectActivity a, int position) {
        return wrapper(a, position).getChildAt(0);
    }

    private static String name(DeviceSelectActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tvDeviceName)).getText().toString();
    }

    private static void swipe(DeviceSelectActivity a, int position, int item) {
        ((SwipeMenuListView) a.findViewById(R.id.mSwipeMenuListView)).smoothOpenMenu(position);
        // After opening the menu, the strip at index 1 must be visible before an item is clicked.
        ViewGroup strip = (ViewGroup) wrapper(a, position).getChildAt(1);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // In the tests below, item 0 edits and item 1 deletes.
        strip.getChildAt(item).performClick();
        Phone.idle();
    }

    /** A screen broadcast as a phone delivers it: with the registering activity as context (not its base). */
    private static void screen(DeviceSelectActivity a, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Robolectric records a receiver registered by an activity under its base context, so
            // this picks this activity's receivers; onReceive then gets the activity itself.
            if (w.context == a.getBaseContext() && w.intentFilter.hasAction(action)) {
                w.broadcastReceiver.onReceive(a, new Intent(action));
            }
        }
        // Runs what the receiver posted.
        Phone.idle();
    }

    @Test
    public void swipeEditsAndDeletesAndADroppedTagReconnectsFromItsIcon() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        FakeTag bag = Paired.tag("Bag", "A0:00:00:00:00:02", true);
        DeviceSelectActivity a = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
        Phone.idle();
        // Keys, stored first, is at row 0.
        assertEquals("Keys", name(a, 0));

        swipe(a, 0, 0);
        Phone.next(a, EditDeviceActivity.class);
        // Edit opens EditDeviceActivity with CurrentDevice set to that row's tag.
        assertEquals(keys.getAddress(), CurrentDevice.getCurrentDevice().getAddress());

        bag.goOutOfRange();
        Phone.idle();
        // A dropped tag's status icon is not selected; after it comes back, tapping the icon
        // reconnects and authenticates it and selects the icon.
        assertFalse(row(a, 1).findViewById(R.id.ivDeviceConnectStatus).isSelected());
        bag.comeBack();
        row(a, 1).findViewById(R.id.ivDeviceConnectStatus).performClick();
        Phone.idle();
        assertTrue(bag.isAuthenticated());
        assertTrue(row(a, 1).findViewById(R.id.ivDeviceConnectStatus).isSelected());

        swipe(a, 0, 1);
        // After deleting row 0 only one row remains, so child 1 is null.
        assertEquals(null, wrapper(a, 1));
        assertEquals("Bag", name(a, 0));
        assertEquals(1, DeviceTableDBUtil.getInstance().getDao().countOf());
        // Deleting also disconnects the tag.
        assertFalse(keys.isConnected());
    }

    @Test
    public void withoutTagsTheScanScreenOpensOnceNotAfterCancelAndBackAsksFirst() throws Exception {
        Paired.phone();
        ActivityController<DeviceSelectActivity> c = Robolectric.buildActivity(DeviceSelectActivity.class).setup();
        DeviceSelectActivity a = c.get();
        Phone.idle();
        // With no tags stored, the list starts ScanDeviceActivity.
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanDeviceActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
        c.pause().resume();
        Phone.idle();
        // After a cancelled scan, pausing and resuming starts no second scan.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back is consumed and shows the sign-out dialog; Cancel keeps the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Paired.dialogSays(R.string.app_sign_out));
        Paired.tap(R.string.cancel);
        assertFalse(a.isFinishing());
    }

    @Test
    public void screenOffOpensTheOnePixelActivityAndScreenOnClosesItAndAsksForHome() throws Exception {
        Paired.phone();
        // One stored tag, left unconnected, so the list is not empty.
        Paired.tag("Keys", "A0:00:00:00:00:01", false);
        ActivityController<DeviceSelectActivity> c = Robolectric.buildActivity(DeviceSelectActivity.class).setup();
        DeviceSelectActivity a = c.get();
        Phone.idle();
        screen(a, Intent.ACTION_SCREEN_OFF);
        OnePiexlActivity pixel = Phone.next(a, OnePiexlActivity.class);
        // The one-pixel activity's window is 1 pixel wide.
        assertEquals(1, pixel.getWindow().getAttributes().width);

        screen(a, Intent.ACTION_SCREEN_ON);
        // Screen on finishes it and starts the home screen (ACTION_MAIN with CATEGORY_HOME).
        assertTrue(pixel.isFinishing());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        c.pause().stop().destroy();
        // screen reaches only receivers still registered, so nothing started shows none left that
        // opens the pixel activity.
        screen(a, Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
