/*
 * A singleton that runs one LE scan at a time. It relays each result whose name starts with a
 * registered filter name to every listener, and stops by itself after SCAN_PERIOD with onFinish.
 * init must supply a context before isSupportBLE is used. A manual stop through
 * scanLeDevice(false) cancels the timer and sends no onFinish.
 */
package com.selletor.library.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.selletor.library.ble.entity.BleDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LE scan that runs SCAN_PERIOD ms, reports devices whose name starts with a filter name, then
 * calls onFinish.
 */
public class BleScanTool {
    private static final long SCAN_PERIOD = 10000;
    private static BleScanTool instance;
    private Context context;
    private final List<String> filterNames = new CopyOnWriteArrayList<String>();
    private final List<ScanDeviceListener> listeners = new CopyOnWriteArrayList<ScanDeviceListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The scanner of the running scan, null when none runs. */
    private BluetoothLeScanner scanner;

    public static synchronized BleScanTool getInstance() {
        if (instance == null) instance = new BleScanTool();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean isSupportBLE() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpen() {
        return BleControl.getInstance().isBluetoothOpen();
    }

    public void addFilterName(String name) {
        if (!filterNames.contains(name)) filterNames.add(name);
    }

    public void addScanDeviceListener(ScanDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void clearScanDeviceListener() {
        listeners.clear();
    }

    public synchronized void scanLeDevice(boolean enable) {
        if (enable) {
            // Ignored while a scan is running or the adapter is off.
            if (scanner != null || !isBluetoothOpen()) return;
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            // The adapter has no LE scanner when it is unavailable; scanner is then null, so a
            // later call can try again.
            if (scanner == null) return;
            scanner.startScan(scanCallback);
            // The timeout is posted on the main looper; finish stops the scan and then notifies
            // the listeners.
            handler.postDelayed(finish, SCAN_PERIOD);
        } else if (scanner != null) {
            handler.removeCallbacks(finish);
            stop();
        }
    }

    private synchronized void stop() {
        // stopScan is skipped when Bluetooth is off, but the field is cleared either way so a new
        // scan can start.
        if (isBluetoothOpen()) scanner.stopScan(scanCallback);
        scanner = null;
    }

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            stop();
            for (ScanDeviceListener listener : listeners) listener.onFinish();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            // Falls back to the advertised name when the device has no cached name; results with
            // no name are dropped.
            if (name == null && result.getScanRecord() != null) name = result.getScanRecord().getDeviceName();
            if (name == null) return;
            for (String filter : filterNames) {
                // A prefix match: filter AB accepts AB12. Only the first matching filter reports,
                // so each result is delivered once.
                if (name.startsWith(filter)) {
                    BleDevice device = new BleDevice(name, result.getDevice().getAddress(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                    for (ScanDeviceListener listener : listeners) listener.onFind(device);
                    return;
                }
            }
        }
    };

    public interface ScanDeviceListener {
        void onFind(BleDevice bleDevice);

        void onFinish();
    }
}
