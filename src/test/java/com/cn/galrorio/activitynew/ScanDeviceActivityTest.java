/*
 * Robolectric tests of ScanDeviceActivity driven by FakeTag advertisements. They cover which tags
 * are listed, pairing and storing the tapped tag, the ten-second authentication timeout, the
 * thirty-second empty scan, the five-tag limit, re-pairing a stored address, and starts with
 * Bluetooth off or without BLE. The helpers read the stored tag rows, tap grid cells after idling,
 * and report which of the three layouts is visible. Time moves only through Phone.wait, so each
 * timeout is tested just before and just after its limit.
 */
package com.cn.galrorio.activitynew;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.DeviceSelectActivity;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.util.BLEUUID;
import com.selletor.library.ble.entity.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen finds tags and pairs the one tapped (then the edit screen names it). */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceActivityTest {

    @Before
    public void setUp() {
        // the app's AsyncTasks (the stored-tag queries) run at once; their results still go through the looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                // Running the task inline finishes its background work within execute, leaving
                // only the posted result for the looper.
                r.run();
            }
        });
    }

    private static List<DeviceTable> rows() throws Exception {
        // Reads every DeviceTable row, so size checks count all stored tags, not only the one
        // being paired.
        return DeviceTableDBUtil.getInstance().getDao().queryForAll();
    }

    private static GridView list(ScanDeviceActivity scan) {
        // Idles first so that scan results posted to the looper are in the grid before it is read.
        Phone.idle();
        return scan.findViewById(R.id.deviceList);
    }

    private static void tap(GridView list, int position) {
        // The position is passed as both position and id. The idle afterwards lets the connection
        // steps started by the tap run.
        list.performItemClick(list.getChildAt(position), position, position);
        Phone.idle();
    }

    private static int shown(ScanDeviceActivity scan) {
        // Checks the add layout first, then the list. When neither is visible, the scan layout is
        // assumed without checking its own visibility.
        return scan.findViewById(R.id.llAddLayout).getVisibility() == View.VISIBLE ? R.id.llAddLayout
                : scan.findViewById(R.id.llListLayout).getVisibility() == View.VISIBLE ? R.id.llListLayout : R.id.llScanLayout;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void listsGoFinderAndHbOnceThenPairsTheTappedTagAndNamesIt() throws Exception {
        Phone.bluetooth(true);
        FakeTag go = new FakeTag("GoFinder", "A0:00:00:00:00:01");
        FakeTag hb = new FakeTag("HB", "A0:00:00:00:00:02");
        FakeTag other = new FakeTag("Other", "A0:00:00:00:00:03");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_2).performClick();
        ScanDeviceActivity scan = Phone.next(main, ScanDeviceActivity.class);
        // Three rounds of all three tags show that repeated advertisements add no second entry,
        // and that the tag named Other is never listed.
        for (int i = 0; i < 3; i++) {
            go.advertise();
            hb.advertise();
            other.advertise();
        }
        // A later advertisement with a new RSSI must update the existing GoFinder entry, which is
        // why item 0 reports -42.
        go.setRssi(-42);
        go.advertise();
        GridView list = list(scan);
        assertEquals(R.id.llListLayout, shown(scan));
        assertEquals(2, list.getAdapter().getCount());
        BleDevice first = (BleDevice) list.getAdapter().getItem(0);
        assertEquals("GoFinder", first.mDeviceName);
        assertEquals(-42, first.mRssi);
        assertEquals("HB", ((TextView) list.getChildAt(1).findViewById(R.id.tvDeviceName)).getText().toString());

        tap(list, 0);
        // Tapping must authenticate the tag and turn on notification for both the key-status and
        // battery characteristics.
        assertTrue(go.isAuthenticated());
        assertTrue(go.isNotifying(BLEUUID.CHARACTERISTIC_KEY_STATUS));
        assertTrue(go.isNotifying(BLEUUID.CHARACTERISTIC_BATTERY));
        DeviceTable row = rows().get(0);
        assertEquals(1, rows().size());
        assertEquals(go.getAddress(), row.getAddress());
        assertEquals("GoFinder", row.getName());
        // A new pairing is stored with auto-connect on and under the advertised name.
        assertTrue(row.isAutoConnect());

        EditDeviceActivity edit = Phone.next(scan, EditDeviceActivity.class);
        EditText name = edit.findViewById(R.id.etDeviceName);
        assertEquals("GoFinder", name.getText().toString());
        name.setText("Keys");
        edit.findViewById(R.id.tv_base_right).performClick();
        assertEquals("Keys", rows().get(0).getName());
        assertTrue(edit.isFinishing());
        // receiveResult hands the edit screen's result code to the scan screen, which must then
        // finish as well.
        shadowOf(scan).receiveResult(new Intent(scan, EditDeviceActivity.class), shadowOf(edit).getResultCode(), null);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aTagThatRefusesAuthenticationIsNotStoredAndIsDroppedAfterTenSeconds() throws Exception {
        Phone.bluetooth(true);
        FakeTag tag = new FakeTag("GoFinder", "A0:00:00:00:00:04");
        tag.setRefuseAuth(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        main.findViewById(R.id.btn_add_device).performClick();
        ScanDeviceActivity scan = Phone.next(main, ScanDeviceActivity.class);
        tag.advertise();
        tap(list(scan), 0);
        // At 9.9 s after the tap the link is still up and no timeout tip has shown. 0.2 s later,
        // past 10 s, the tip shows and the tag is disconnected.
        Phone.wait(9900);
        assertTrue(tag.isConnected());
        assertFalse(ShadowToast.showedToast(text(R.string.connect_time_rssi)));
        Phone.wait(200);
        assertTrue(ShadowToast.showedToast(text(R.string.connect_time_rssi)));
        assertFalse(tag.isConnected());
        // A tag that never authenticated leaves no row, and the scan screen stays open for another
        // try.
        assertEquals(0, rows().size());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void nothingFoundFor30sShowsTheAddLayoutRescanScansAgainAndCancelCloses() {
        Phone.bluetooth(true);
        long created = SystemClock.uptimeMillis();
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        // the screen's start takes the phone's clock on by itself; the 30 s count from onCreate
        Phone.wait((int) (created + 29900 - SystemClock.uptimeMillis()));
        assertEquals(R.id.llScanLayout, shown(scan));
        Phone.wait(200);
        assertEquals(R.id.llAddLayout, shown(scan));
        scan.findViewById(R.id.btnReScan).performClick();
        assertEquals(R.id.llScanLayout, shown(scan));
        // After rescan the 30 s count starts again, and 30.1 s later the add layout is back.
        Phone.wait(30100);
        assertEquals(R.id.llAddLayout, shown(scan));
        // once a 10 s scan pass has ended the screen ignores new tags until rescan
        assertEquals(1, new FakeTag("HB", "A0:00:00:00:00:05").advertise());
        assertEquals(R.id.llAddLayout, shown(scan));
        // Cancel on the add layout closes the screen.
        scan.findViewById(R.id.btnCancel).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void withFiveTagsStoredTappingASixthOnlyShowsTheLimitTip() throws Exception {
        Phone.bluetooth(true);
        for (int i = 0; i < 5; i++) {
            // Five stored rows, B0:00:00:00:00:00 to B0:00:00:00:00:04, fill the limit before the
            // screen opens.
            DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable("B0:00:00:00:00:0" + i, null, "GoFinder", true));
        }
        FakeTag sixth = new FakeTag("GoFinder", "A0:00:00:00:00:06");
        DeviceSelectActivity devices = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
        Phone.idle();
        // tv_base_left on the tag list opens the scan screen, a third way in besides the two
        // MainActivity buttons.
        devices.findViewById(R.id.tv_base_left).performClick();
        ScanDeviceActivity scan = Phone.next(devices, ScanDeviceActivity.class);
        sixth.advertise();
        tap(list(scan), 0);
        assertEquals(text(R.string.ble_size_5), ShadowToast.getTextOfLatestToast());
        // One second later the sixth tag must still be unconnected and no row added, so the limit
        // acts before any connection.
        Phone.wait(1000);
        assertFalse(sixth.isConnected());
        assertEquals(5, rows().size());
    }

    @Test
    public void reParingAStoredTagKeepsItsRowAndName() throws Exception {
        Phone.bluetooth(true);
        for (int i = 0; i < 3; i++) {
            DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable("B0:00:00:00:00:0" + i, null, "GoFinder", true));
        }
        FakeTag tag = new FakeTag("GoFinder", "A0:00:00:00:00:07");
        // The tag's own address is already stored, under the name Bag and with auto-connect off.
        DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable(tag.getAddress(), null, "Bag", false));
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        tag.advertise();
        tap(list(scan), 0);
        assertTrue(tag.isAuthenticated());
        // Three other rows plus the existing one: pairing again must not add a fifth row.
        assertEquals(4, rows().size());
        EditDeviceActivity edit = Phone.next(scan, EditDeviceActivity.class);
        // The edit screen shows the stored name, not the advertised GoFinder.
        assertEquals("Bag", ((EditText) edit.findViewById(R.id.etDeviceName)).getText().toString());
    }

    @Test
    public void withBluetoothOffOrNoBleNoScanStarts() {
        FakeTag tag = new FakeTag("GoFinder", "A0:00:00:00:00:08");
        // Bluetooth was not switched on in this test, and the screen must react with the tip and
        // the enable request.
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(text(R.string.ble_unopen)));
        boolean asked = false;
        Intent started;
        // Every started intent is drained, since the enable request need not be the first one.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            asked |= BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction());
        }
        assertTrue(asked);
        Phone.bluetooth(true);
        // Turning Bluetooth on later starts no scan by itself. Only btnReScan does, after which
        // the advertisement reaches one scan.
        assertEquals(0, tag.advertise());
        scan.findViewById(R.id.btnReScan).performClick();
        assertEquals(1, tag.advertise());

        // Without the BLE feature, a newly built screen shows the unsupported tip.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        assertEquals(text(R.string.unsupport_ble), ShadowToast.getTextOfLatestToast());
    }
}
