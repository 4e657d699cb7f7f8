/*
 * Keeps one shared list of BLE devices found by BleScanTool scans and reports changes to a single
 * registered listener. startScan clears the list and hooks the private scanListener before
 * scanning. Each found device either refreshes the entry with the same address, which triggers
 * onScanUpdate, or is appended, which triggers onScanDeviceList. When a scan finishes, the
 * listener gets onScanAgan and the scan is stopped and started again, so scanning repeats until
 * stopScan is called from outside.
 */
package com.cn.galrorio.util;

import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.ble.entity.BleDevice;
import com.selletor.library.ble.utils.BLELog;
import com.selletor.library.ble.utils.BleScanTool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BLEScanner {
    /**
     * CopyOnWriteArrayList lets listeners read the list while scan callbacks add to it; the same
     * instance is passed to onScanDeviceList, so listeners see later additions.
     */
    private List<BleDevice> bleLis = new CopyOnWriteArrayList<BleDevice>();
    private OnBleScannerListener listener;
    private static volatile BLEScanner instance = null;

    private BLEScanner() {
    }

    /**
     * Double-checked locking; the volatile field makes the second null check see a fully built
     * instance.
     */
    public static BLEScanner getInstance() {
        if (instance == null) {
            synchronized (BLEScanner.class) {
                if (instance == null)
                    instance = new BLEScanner();
            }
        }
        return instance;
    }

    public void stopScan() {
        bleLis.clear();
        BleScanTool.getInstance().scanLeDevice(false);
        BleScanTool.getInstance().clearScanDeviceListener();
    }

    public void startScan() {
        DebugLog.i("开始扫描");
        bleLis.clear();
        BleScanTool.getInstance().addScanDeviceListener(scanListener);
        BleScanTool.getInstance().scanLeDevice(true);
    }

    public void addFilterName(String filterName) {
        BleScanTool.getInstance().addFilterName(filterName);
    }

    private BleScanTool.ScanDeviceListener scanListener = new BleScanTool.ScanDeviceListener() {

        @Override
        public void onFind(BleDevice bleDevice) {
            BLELog.d("新设备-----" + bleDevice.mDeviceName + "[" + bleDevice.mDeviceAddress + "]");
            //判断是否有重复, 有就更新信号值
            boolean isHave = false;
            int size = bleLis.size();
            BleDevice existing;
            for (int i = 0; i < size; i++) {
                existing = bleLis.get(i);
                // Addresses match case-insensitively, and the loop keeps going after a match, so
                // onScanUpdate fires once for each matching entry.
                if (bleDevice.mDeviceAddress.equalsIgnoreCase(existing.mDeviceAddress)) {
                    existing.mRssi = bleDevice.mRssi;
                    existing.scanRecord = bleDevice.scanRecord;
                    isHave = true;
                    if (listener != null) {
                        listener.onScanUpdate(); // 持续更新扫描信号
                    }
                }
            }

            //然后没有就加，并且回调
            if (!isHave) {
                bleLis.add(bleDevice);
                if (listener != null) {
                    BLELog.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>回调可连接的列表:" + bleLis.size() + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    listener.onScanDeviceList(bleLis);
                } else {
                    BLELog.e("错误,listener为空");
                }

            }

        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onScanAgan();
            }
            // stopScan removes the scan-device listeners, so startScan must follow to hook
            // scanListener in again.
            stopScan();
            startScan();
        }
    };

    public interface OnBleScannerListener {
        void onScanAgan();

        void onScanDeviceList(List<BleDevice> devices);

        void onScanUpdate();
    }

    public void setOnBleScannerListener(OnBleScannerListener listener) {
        this.listener = listener;
    }
}
