/*
 * Tests the device tab of MainActivity, a GridView of the stored tags, and NewHomeActivity, which
 * has one ViewPager page per tag with shared switches and a tone tip. Paired sets up the phone and
 * fake tags. home(row) taps a grid row and builds the activity from the intent the tab started.
 * Most checks follow a click, then Phone.idle, then assertions on the fake tag, on Setting and on
 * the views. Other tests cover remaking the tab's view, a finger swipe between cards, a write the
 * tag never answers and a tag that has gone out of range.
 */
package com.cn.galrorio.activitynew;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.Paired;
import com.cn.galrorio.activity.RingSelectActivity;
import com.cn.galrorio.activity.WifiRegionActivity;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device tab and NewHomeActivity, opened from the tab. */
@RunWith(RobolectricTestRunner.class)
public class Fm_main1Test {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsTagsEditNeedsConnectionDeleteDropsTheTagAndTapOpensItsHome() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        FakeTag bag = Paired.tag("Bag", "A0:00:00:00:00:02", false);
        // Keys is connected and Bag is not; idle lets the grid fill from the stored tags.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        GridView grid = main.findViewById(R.id.deviceList);
        assertEquals(2, grid.getChildCount());
        View k = grid.getChildAt(0), b = grid.getChildAt(1);
        assertEquals("Keys", text(k, R.id.tvDeviceName));
        assertEquals("Bag", text(b, R.id.tvDeviceName));
        // Bag's row shows the ic_newhome_1 resource as its icon.
        assertEquals(R.mipmap.ic_newhome_1, shadowOf(((ImageView) b.findViewById(R.id.ivDeviceIcon)).getDrawable()).getCreatedFromResId());
        // The status icon is selected only for the connected tag.
        assertTrue(k.findViewById(R.id.ivDeviceConnectStatus).isSelected());
        assertFalse(b.findViewById(R.id.ivDeviceConnectStatus).isSelected());

        // item_edit reveals the row's edit and delete buttons; edit on a tag that is not connected
        // only shows the unconnect toast and starts nothing.
        b.findViewById(R.id.item_edit).performClick();
        b.findViewById(R.id.btn_edit).performClick();
        assertEquals(main.getString(R.string.unconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Tapping a row opens NewHomeActivity and makes that tag current, even when it is not
        // connected.
        grid.performItemClick(b, 1, 1);
        Phone.next(main, NewHomeActivity.class);
        assertEquals(bag.getAddress(), CurrentDevice.getCurrentDevice().getAddress());

        k.findViewById(R.id.item_edit).performClick();
        k.findViewById(R.id.btn_delete).performClick();
        // Delete removes the grid row and the stored row, disconnects the fake tag and broadcasts
        // the data-set change.
        Phone.idle();
        assertEquals(1, grid.getChildCount());
        assertEquals("Bag", text(grid.getChildAt(0), R.id.tvDeviceName));
        assertEquals("Bag", DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0).getName());
        assertFalse(keys.isConnected());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toString().contains("BROADCAST_NOTIFY_DATA_SET_CHANGE"));
    }

    @Test
    public void theTabFollowsTheTagsAfterItsViewIsMadeAgain() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        Thread.sleep(100); // the tab's thread that adds its BLE callback, each time its view is made
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Detach and attach destroy and remake the tab's view; commitNow runs each transaction at
        // once.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // Waits again for the thread that re-adds the callback, so the remade grid can follow the
        // tag going out of range.
        Thread.sleep(100);
        Phone.idle();
        keys.goOutOfRange();
        Phone.idle();
        GridView grid = main.findViewById(R.id.deviceList);
        assertFalse(grid.getChildAt(0).findViewById(R.id.ivDeviceConnectStatus).isSelected());
    }

    /** The device tab, then the tapped row's NewHomeActivity as the tab starts it. */
    private static ActivityController<NewHomeActivity> home(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        GridView grid = main.findViewById(R.id.deviceList);
        grid.performItemClick(grid.getChildAt(row), row, row);
        // Robolectric does not launch started activities, so NewHomeActivity is built from the
        // intent the tab started.
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Phone.idle();
        return home;
    }

    /**
     * Finds a page by its title among the pager's child views. Only pages the pager has made are
     * children, and a missing one fails with the name.
     */
    private static View page(NewHomeActivity home, String name) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.tv_title))) return pager.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    @Test
    public void homeRingsTheTagSetsTheAlertOnTheTagsAnswerAndStopsTheRingOnLeaving() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        Paired.tag("Bag", "A0:00:00:00:00:02", false);
        ActivityController<NewHomeActivity> c = home(0);
        NewHomeActivity home = c.get();
        View k = page(home, "Keys"), b = page(home, "Bag");
        // Opened from row 0, the pager starts on page 0.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(home.getString(R.string.connectsuccess), text(k, R.id.ivDeviceConnectStatusBleDes));
        assertEquals(home.getString(R.string.connectfail), text(b, R.id.ivDeviceConnectStatusBleDes));
        assertEquals(R.mipmap.ic_newhome_1, shadowOf(((ImageView) k.findViewById(R.id.ivDeviceIcon)).getDrawable()).getCreatedFromResId());

        k.findViewById(R.id.ivRingAlert).performClick();
        Phone.idle();
        assertTrue(keys.isRinging());

        Switch alert = home.findViewById(R.id.swDisAlert);
        Switch zones = home.findViewById(R.id.swWifiRegion);
        assertFalse(zones.isEnabled());
        alert.performClick();
        // The set dialog shows while the write waits for the tag; after idle it is gone and the
        // switch's effects are in place.
        assertTrue(Paired.dialogSays(R.string.set));
        Phone.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, keys.getConfig());
        assertTrue(Setting.getDisConnectAlert(keys.getAddress()));
        assertTrue(zones.isEnabled());

        // The zones switch stores its flag and opens WifiRegionActivity.
        zones.performClick();
        assertTrue(Setting.getWifiRegionAlert(keys.getAddress()));
        Phone.next(home, WifiRegionActivity.class);

        // Turning it off again shows the tip_no_alert dialog, then config 0 and the flag cleared
        // once the tag answers.
        alert.performClick();
        assertTrue(Paired.dialogSays(R.string.tip_no_alert));
        Phone.idle();
        assertEquals(0, keys.getConfig());
        assertFalse(Setting.getDisConnectAlert(keys.getAddress()));

        home.findViewById(R.id.llRingSelect).performClick();
        RingSelectActivity ring = Phone.next(home, RingSelectActivity.class);
        ListView tones = ring.findViewById(R.id.lvRingList);
        // Tone index 1 shows ring_2 after the home screen resumes; the tip is looked up in the
        // whole window.
        tones.performItemClick(tones.getChildAt(1), 1, 1);
        c.pause().resume();
        assertEquals(home.getString(R.string.ring_2), text(home.getWindow().getDecorView(), R.id.tvRingTip));
        // Destroying the home screen stops the tag's ring.
        c.pause().stop().destroy();
        Phone.idle();
        assertFalse(keys.isRinging());
    }

    /** A finger drag across the pager, from fromX to toX, lifted and left to settle over 1 s of frames. */
    private static void swipe(ViewPager pager, float fromX, float toX) {
        // Down at t, then ten moves 10 ms apart, each a tenth of the way, then up at t + 110 ms at
        // toX. For a 1000-pixel pager going from 100 to 900, the moves pass 180, 260 and so on up
        // to 900.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // Twenty frames of 50 ms make 1 s; computeScroll moves the pager's scroller along with the
        // advanced clock.
        for (int frame = 0; frame < 20; frame++) {
            Phone.wait(50);
            pager.computeScroll(); // what each drawn frame does; nothing draws here
        }
    }

    @Test
    public void aSwipeToAnotherTagsCardShowsAndSetsThatTag() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        FakeTag bag = Paired.tag("Bag", "A0:00:00:00:00:02", true);
        // Only Keys gets tone index 2 before the home screen opens on Bag's page at row 1, which
        // shows ring_1.
        Setting.setRing(2, keys.getAddress());
        NewHomeActivity home = home(1).get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(home.getString(R.string.ring_1), text(home.getWindow().getDecorView(), R.id.tvRingTip));
        // Dragging right from 10 % to 90 % of the width goes back to page 0, Keys, whose tip then
        // shows ring_3.
        swipe(pager, pager.getWidth() / 10f, pager.getWidth() * 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(home.getString(R.string.ring_3), text(home.getWindow().getDecorView(), R.id.tvRingTip));
        // The alert switch now acts on Keys only; Bag's config and flag stay off.
        home.findViewById(R.id.swDisAlert).performClick();
        Phone.idle();
        assertEquals(1, keys.getConfig());
        assertEquals(0, bag.getConfig());
        assertTrue(Setting.getDisConnectAlert(keys.getAddress()));
        assertFalse(Setting.getDisConnectAlert(bag.getAddress()));
    }

    @Test
    public void alertWithoutAnswerFailsAfter5sAndADroppedTagRefusesEveryControl() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        NewHomeActivity home = home(0).get();
        // the tag's radio stops answering writes
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(keys.getAddress())).getBluetoothGatts().get(0);
        // The first GATT the shadow holds for Keys' device now returns ERROR_UNKNOWN for every
        // write.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        home.findViewById(R.id.swDisAlert).performClick();
        // At 4 s the set dialog still waits. By 5.5 s it is closed, set_err has been shown and no
        // flag is stored, so the wait ends somewhere between the two.
        Phone.wait(4000);
        assertTrue(Paired.dialogSays(R.string.set));
        Phone.wait(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.set_err), ShadowToast.getTextOfLatestToast());
        assertFalse(Setting.getDisConnectAlert(keys.getAddress()));

        keys.goOutOfRange();
        Phone.idle();
        // Resets the toast count, so each control below must add exactly one toast: four controls
        // plus the ring icon make 5.
        ShadowToast.reset();
        View k = page(home, "Keys");
        int[] controls = {R.id.llRingSelect, R.id.swDisAlert, R.id.swWifiRegion, R.id.llWifiRegion};
        for (int id : controls) home.findViewById(id).performClick();
        k.findViewById(R.id.ivRingAlert).performClick();
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.unconnect), ShadowToast.getTextOfLatestToast());
        // No control starts an activity, and both switches stay unchecked.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertFalse(((Switch) home.findViewById(R.id.swDisAlert)).isChecked());
        assertFalse(((Switch) home.findViewById(R.id.swWifiRegion)).isChecked());
    }

    @Test
    public void openedWithoutAListItShowsTheCurrentTag() throws Exception {
        Paired.phone();
        Paired.tag("Keys", "A0:00:00:00:00:01", true);
        // With no list passed, the screen shows CurrentDevice, set here to the stored tag; it is
        // started from the application context.
        CurrentDevice.setDeviceTable(DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0));
        NewHomeActivity.startActivity(RuntimeEnvironment.getApplication());
        NewHomeActivity home = Phone.next(null, NewHomeActivity.class);
        assertEquals(home.getString(R.string.connectsuccess), text(page(home, "Keys"), R.id.ivDeviceConnectStatusBleDes));
    }
}
