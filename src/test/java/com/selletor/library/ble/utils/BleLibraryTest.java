/*
 * Exercises the BLE library against FakeTag under Robolectric. One test covers a name-filtered
 * scan with a fixed ten-second end. The other covers a connection whose status changes, write,
 * read and RSSI answer reach the registered BLECallBack objects in the order asserted. The second
 * test also checks what BleHelper and BaseBleTool report after a link lost out of range, compared
 * with one ended by the app.
 */
package com.selletor.library.ble.utils;

import android.bluetooth.BluetoothGatt;

import com.cn.galrorio.Phone;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.util.BLEUUID;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.entity.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The BLE library's rules that pairing and the disconnect alarm rest on. */
@RunWith(RobolectricTestRunner.class)
public class BleLibraryTest {

    @Test
    public void aScanReportsNamesStartingWithAFilterForTenSecondsThenFinishes() {
        Phone.bluetooth(true);
        final List<String> found = new ArrayList<String>();
        final int[] finished = {0};
        // The filter acts as a name prefix: "GoFinder-2" is reported, but "My GoFinder" is not,
        // though it contains the text.
        BleScanTool.getInstance().addFilterName("GoFinder");
        BleScanTool.getInstance().addScanDeviceListener(new BleScanTool.ScanDeviceListener() {
            @Override
            public void onFind(BleDevice bleDevice) {
                found.add(bleDevice.mDeviceName);
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        BleScanTool.getInstance().scanLeDevice(true);
        new FakeTag("GoFinder-2", "A0:00:00:00:00:11").advertise();
        new FakeTag("My GoFinder", "A0:00:00:00:00:12").advertise();
        assertEquals(Arrays.asList("GoFinder-2"), found);
        // Waiting 9900 ms and then 200 ms more brackets the ten-second mark, so onFinish must come
        // between the two waits and exactly once.
        Phone.wait(9900);
        assertEquals(0, finished[0]);
        Phone.wait(200);
        assertEquals(1, finished[0]);
        // FakeTag.advertise returns how many scans it reached, so zero shows that no scan is
        // active any more.
        assertEquals(0, new FakeTag("GoFinder", "A0:00:00:00:00:13").advertise());
    }

    @Test
    public void requestsAreAnsweredInTurnAndTheLinkKeepsHowLongItLastedAndWhyItDropped() {
        Phone.bluetooth(true);
        FakeTag tag = new FakeTag("GoFinder", "A0:00:00:00:00:14");
        String address = tag.getAddress();
        final List<Integer> events = new ArrayList<Integer>();
        final int[] once = {0};
        // Data events are logged as type * 100 + first byte, so a type 10 event carrying value 3
        // is logged as 1003.
        BaseBleTool.addCallback(new BLECallBack() {
            @Override
            public boolean onStatusChange(String a, int status, BluetoothGatt gatt) {
                events.add(status);
                return false;
            }

            @Override
            public boolean onDataChange(String a, int type, BluetoothGatt gatt, UUID uuid, byte[] value) {
                events.add(type * 100 + value[0]);
                return false;
            }
        });
        // This callback returns true. The test expects it to be called once, while the first one,
        // returning false, keeps receiving every event.
        BaseBleTool.addCallback(new BLECallBack() {
            @Override
            public boolean onStatusChange(String a, int status, BluetoothGatt gatt) {
                once[0]++;
                return true;
            }
        });
        BaseBleTool.connect(address, address);
        Phone.idle();
        assertTrue(BaseBleTool.write(new byte[]{3}, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_CONFIG_STATUS, address));
        // FakeTag keeps the config byte written just before, so this read returns 3 and is logged
        // as 1103.
        assertTrue(BaseBleTool.read(null, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_CONFIG_STATUS, address));
        tag.setRssi(-70);
        assertTrue(BaseBleTool.readRemoteRssi(address));
        // FakeTag posts its RSSI answer to the main looper, so the looper must run before the
        // events are checked. The RSSI of -70 is logged as 1300 - 70 = 1230.
        Phone.idle();
        assertEquals(Arrays.asList(3, 4, 6, 1003, 1103, 1300 - 70), events);
        assertEquals(1, once[0]);

        // A link that lasted 5 s and was lost with FakeTag's link-loss status is expected to leave
        // isConnectTime true and isExceptionDisconnect false.
        Phone.wait(5000);
        tag.goOutOfRange();
        Phone.idle();
        assertEquals(5, (int) events.get(events.size() - 1));
        assertTrue(BleHelper.isConnectTime(address));
        assertFalse(BaseBleTool.isExceptionDisconnect());

        tag.comeBack();
        BaseBleTool.connect(address, address);
        // After a 15 s link ended by a disconnect from the app, the test expects the opposite pair
        // of results.
        Phone.wait(15000);
        BaseBleTool.disconnect(address);
        Phone.idle();
        assertFalse(tag.isConnected());
        assertFalse(BleHelper.isConnectTime(address));
        assertTrue(BaseBleTool.isExceptionDisconnect());
    }
}
