package com.cn.galrorio.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cn.galrorio.util.BLEEncrypt;
import com.cn.galrorio.util.BLEUUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for the GoFinder BLE tag (the device the phone talks to), on Robolectric's Bluetooth
 * shadows. It advertises its name to the app's LE scans, accepts GATT connections with the battery service
 * (0x180F/0x2A19) and the custom 0xFFC0 service, checks both authentication writes with BLEEncrypt.encrypt,
 * keeps the alert config byte and the find-device (ring) state, answers RSSI, sends key presses as
 * key-status notifications, and can go out of range and come back.
 */
public class FakeTag {
    /** Link-loss status given when the tag goes out of range (GATT_CONN_TIMEOUT). */
    public static final int STATUS_LINK_LOST = 8;
    /** Status given when the tag ends the link itself after a failed authentication. */
    public static final int STATUS_TAG_LEFT = 19;

    private final String name;
    private final BluetoothDevice device;
    private final BluetoothGattService batteryService;
    private final BluetoothGattService customService;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Set<UUID> notifying = new HashSet<UUID>();
    private BluetoothGatt gatt;
    private Forwarding link;
    private boolean inRange = true;
    private boolean pending, connected, authed, refuseAuth, ringing;
    private byte[] challenge;
    private byte[] authReply = {0};
    private int battery = 100;
    private int rssi = -60;
    private int config;

    public FakeTag(String name, String address) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.toUpperCase(Locale.US));
        shadowOf(device).setName(name);
        batteryService = new BluetoothGattService(BLEUUID.SERVICE_BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryService.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_BATTERY, true));
        customService = new BluetoothGattService(BLEUUID.SERVICE_CUSTOM, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        customService.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_AUTH, false));
        customService.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_KEY_STATUS, true));
        customService.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_TEST, false));
        customService.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_CONFIG_STATUS, false));
        customService.addCharacteristic(characteristic(BLEUUID.CHARACTERISTIC_FIND_DEVICE, false));
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /** Notifying characteristics are read-only with a CCC descriptor; the others are read/write. */
    private static BluetoothGattCharacteristic characteristic(UUID uuid, boolean notify) {
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | (notify
                ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(new byte[]{0});
        if (notify) {
            BluetoothGattDescriptor d = new BluetoothGattDescriptor(BLEUUID.DESC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            c.addDescriptor(d);
        }
        return c;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * Sends one advertisement (flags + complete local name) to every active LE scan of the app, legacy
     * callbacks and new-API scans whose filters match. Silent while out of range, connected or with
     * Bluetooth off. Returns how many scans it reached.
     */
    public int advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!inRange || isConnected() || !adapter.isEnabled()) {
            return 0;
        }
        byte[] n = name.getBytes(Charset.forName("UTF-8"));
        byte[] record = new byte[5 + n.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (n.length + 1);
        record[4] = 0x09;
        System.arraycopy(n, 0, record, 5, n.length);
        int reached = 0;
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
            reached++;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<ShadowBluetoothLeScanner.ScanParams>(shadowOf(scanner).getActiveScans())) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    reached++;
                }
            }
        }
        return reached;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** A new connectGatt: the tag serves its services on it and, when in range, connects it on the main looper. */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(batteryService);
        shadow.addDiscoverableService(customService);
        shadow.allowCharacteristicNotification(batteryService.getCharacteristic(BLEUUID.CHARACTERISTIC_BATTERY));
        shadow.allowCharacteristicNotification(customService.getCharacteristic(BLEUUID.CHARACTERISTIC_KEY_STATUS));
        link = new Forwarding(shadow.getGattCallback());
        shadow.setGattCallback(link);
        gatt = newGatt;
        pending = true;
        connectLater();
    }

    private void connectLater() {
        final BluetoothGatt g = gatt;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (g == gatt && inRange && pending && !shadowOf(g).isClosed()) {
                    shadowOf(g).notifyConnection(device.getAddress());
                }
            }
        });
    }

    private void linkDown() {
        connected = false;
        authed = false;
        challenge = null;
        authReply = new byte[]{0};
        notifying.clear();
    }

    /** Ends the link from the tag's side: the app's callback sees the given status. */
    private void drop(int status) {
        if (!isConnected()) {
            return;
        }
        linkDown();
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        link.app.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Applies one write of the app; returns the GATT status the write gets. */
    private int written(UUID uuid, byte[] v) {
        if (BLEUUID.CHARACTERISTIC_AUTH.equals(uuid)) {
            if (refuseAuth) {
                // a tag that refuses takes the writes but never answers the challenge
                authReply = new byte[]{0};
            } else if (v.length == 9 && v[0] == 0x01 && signed(v)) {
                challenge = new byte[4];
                random.nextBytes(challenge);
                authReply = new byte[]{0x02, challenge[0], challenge[1], challenge[2], challenge[3]};
            } else if (v.length == 9 && v[0] == 0x02 && challenge != null && signed(v)
                    && Arrays.equals(Arrays.copyOfRange(v, 1, 5), challenge)) {
                authed = true;
                challenge = null;
            } else {
                final BluetoothGatt g = gatt;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g == gatt) {
                            drop(STATUS_TAG_LEFT);
                        }
                    }
                });
                return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
            }
        } else if (BLEUUID.CHARACTERISTIC_CONFIG_STATUS.equals(uuid)) {
            config = v[0] & 0xff;
        } else if (BLEUUID.CHARACTERISTIC_FIND_DEVICE.equals(uuid)) {
            ringing = v[0] != 0;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Bytes 5..8 must be BLEEncrypt.encrypt of bytes 1..4. */
    private static boolean signed(byte[] v) {
        return Arrays.equals(BLEEncrypt.encrypt(Arrays.copyOfRange(v, 1, 5)), Arrays.copyOfRange(v, 5, 9));
    }

    /** The tag's answer to a read. */
    private byte[] read(UUID uuid, byte[] stored) {
        if (BLEUUID.CHARACTERISTIC_AUTH.equals(uuid)) {
            return authReply;
        } else if (BLEUUID.CHARACTERISTIC_CONFIG_STATUS.equals(uuid)) {
            return new byte[]{(byte) config};
        } else if (BLEUUID.CHARACTERISTIC_BATTERY.equals(uuid)) {
            return new byte[]{(byte) battery};
        } else if (BLEUUID.CHARACTERISTIC_FIND_DEVICE.equals(uuid)) {
            return new byte[]{(byte) (ringing ? 1 : 0)};
        }
        return stored;
    }

    /**
     * Presses the tag's button: a key-status notification with this value (1 camera shutter, 2 find phone,
     * 4 the tag's ring stopped, which also silences it). Returns false when not sent (no link, or the app
     * did not enable key notifications).
     */
    public boolean pressButton(int value) {
        if (value == 4) {
            ringing = false;
        }
        if (!isConnected() || !notifying.contains(BLEUUID.CHARACTERISTIC_KEY_STATUS)) {
            return false;
        }
        BluetoothGattCharacteristic c = customService.getCharacteristic(BLEUUID.CHARACTERISTIC_KEY_STATUS);
        byte[] v = {(byte) value};
        c.setValue(v);
        link.app.onCharacteristicChanged(gatt, c, v);
        return true;
    }

    /** Leaves radio range: a live link is lost with status 8; connects wait until comeBack. */
    public void goOutOfRange() {
        inRange = false;
        drop(STATUS_LINK_LOST);
    }

    /** Back in range: a connect the app left waiting completes, and the tag advertises again. */
    public void comeBack() {
        inRange = true;
        if (pending && gatt != null) {
            connectLater();
        }
        advertise();
    }

    public void setBattery(int level) {
        battery = level;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** When true the tag takes the authentication writes but its reply never carries 0x02 and a challenge. */
    public void setRefuseAuth(boolean refuse) {
        refuseAuth = refuse;
    }

    public boolean isRinging() {
        return ringing;
    }

    public int getConfig() {
        return config;
    }

    public boolean isConnected() {
        return connected && gatt != null && !shadowOf(gatt).isClosed();
    }

    public boolean isAuthenticated() {
        return authed && isConnected();
    }

    public boolean isNotifying(UUID characteristic) {
        return notifying.contains(characteristic);
    }

    /** Wraps the app's callback on one gatt: the tag sees each event first, answers reads, then passes on. */
    private class Forwarding extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Forwarding(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g == gatt) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!inRange) {
                        // gatt.connect() while away waits, as an auto-connect does
                        pending = true;
                        return;
                    }
                    pending = false;
                    connected = true;
                } else {
                    pending = false;
                    if (!connected) {
                        return;
                    }
                    linkDown();
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (g == gatt) {
                value = read(c.getUuid(), value);
                c.setValue(value);
            }
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (g == gatt) {
                status = written(c.getUuid(), c.getValue());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status, d.getValue());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt && BLEUUID.DESC.equals(d.getUuid())) {
                UUID c = d.getCharacteristic().getUuid();
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(c);
                } else {
                    notifying.add(c);
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        /** The radio answers an RSSI request later, as a phone does, not inside the app's call. */
        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int r, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    app.onReadRemoteRssi(g, g == gatt ? rssi : r, status);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
