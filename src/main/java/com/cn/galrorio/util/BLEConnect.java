/*
 * Handles one Bluetooth LE connection at a time, from connect through notification setup and a
 * two-step authentication, and reports to one caller callback. connectDevice stops scanning, calls
 * BLETool.connect, registers the shared status listener and starts a 10-second timeout, while
 * AlertPrevent blocks disconnect alerts for the same time. Status 6 starts a chain of nested
 * callbacks: key-status notify, battery notify, first auth write, auth read and second auth write.
 * When the last write is confirmed, the device is found in or added to DeviceTable, and broadcasts
 * tell the app it can communicate. Status failures restart scanning, and a timeout disconnects.
 */
package com.cn.galrorio.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;

import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.MXLoading;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.utils.BleScanTool;

import java.util.List;
import java.util.UUID;

public class BLEConnect {
    /**
     * Serves both as the connection timeout and as the time AlertPrevent blocks disconnect alerts.
     */
    public static final int MAX_CONNECT_DELAY_MILLIS = 10 * 1000;

    private static volatile BLEConnect instance = null;
    /**
     * Only the latest caller's callback is kept; each connectDevice call replaces it.
     */
    private BLEConnectCallBack connectCallBack;
    /**
     * Null when the connection was started through connectDeviceNoTips.
     */
    private Activity activity;
    /**
     * When true, toasts and the loading dialog are skipped. connectDeviceNoTips sets it to true,
     * and connectDevice resets it to false only when it receives a non-null Activity, so a direct
     * call with a null Activity keeps the previous value.
     */
    private boolean isNoTips;
    /**
     * Address of the device being connected; it is set to null after authentication succeeds.
     */
    private String mDeviceAddress;

    public String getConnectingAddress() {
        return mDeviceAddress;
    }

    private BLEConnect() {
    }

    public static BLEConnect getInstance() {
        if (instance == null) {
            synchronized (BLEConnect.class) {
                if (instance == null) instance = new BLEConnect();
            }
        }
        return instance;
    }

    /**
     * The tag goes to BLETool.connect and also becomes the timeout message's object, so a timeout
     * disconnects by that same tag.
     */
    public void connectDevice(Activity activity, final String mDeviceAddress, String tag, BLEConnectCallBack callBack) {
        if (activity != null) {
            isNoTips = false;
        }
        connectCallBack = callBack;
        this.activity = activity;
        // Scanning is stopped before connecting; errReScanner turns it back on after a failure.
        BleScanTool.getInstance().scanLeDevice(false);
        this.mDeviceAddress = mDeviceAddress;
        BLETool.connect(mDeviceAddress, tag);
        BLETool.addCallback(listener);
        // Removes any timeout left from an earlier attempt before a new one is set.
        mHandler.removeMessages(0);
        // Timeout message 0 carries tag, which the handler later passes to disconnect.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, tag), MAX_CONNECT_DELAY_MILLIS);

        // AlertPrevent restores alerts by itself after 10 s; the timeout handler also calls
        // stopPrevent 2 s after it fires.
        AlertPrevent.startPrevent(MAX_CONNECT_DELAY_MILLIS);
    }

    /**
     * Works like connectDevice without an Activity, so no toasts or loading dialog appear.
     */
    public void connectDeviceNoTips(String address, String tag, BLEConnectCallBack callBack) {
        isNoTips = true;
        connectDevice(null, address, tag, callBack);
    }

    /**
     * Receives status codes from BLETool and handles codes 1 to 7; every path returns false.
     */
    private BLECallBack listener = new BLECallBack() {
        @Override
        public boolean onStatusChange(String socketId, int status, BluetoothGatt gatt) {
            switch (status) {
                // Codes 1 and 2 are treated as a connection timeout: the timer is cancelled and
                // scanning restarts.
                case 1:
                case 2: {
                    if (!isNoTips) {
                        MXToast.tip(R.string.connect_time_rssi);
                    }
                    MXLoading.dismiss();
                    DebugLog.e("连接超时");
                    mHandler.removeMessages(0);
                    errReScanner();
                }
                break;
                // While tips are shown, code 3 resets the timeout using socketId instead of the
                // tag and shows the loading dialog. In no-tips mode the timer set in connectDevice
                // keeps running.
                case 3: {
                    if (!isNoTips) {
                        mHandler.removeMessages(0);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, socketId), MAX_CONNECT_DELAY_MILLIS);
                        MXLoading.show(activity, activity.getString(R.string.connecting));
                    }
                    DebugLog.e("连接中...");
                }
                break;
                // Connected but not yet authenticated, so the timeout stays set until
                // authentication finishes or fails.
                case 4: {
                    DebugLog.e("已连接");
                    if (connectCallBack != null) {
                        connectCallBack.onRefresh();
                    }
                }
                break;
                // On disconnect the timeout is cancelled, the caller is refreshed and scanning
                // restarts.
                case 5: {
                    DebugLog.e("已断开连接");
                    if (!isNoTips) {
                        MXToast.tip(R.string.is_disconnect);
                    }
                    MXLoading.dismiss();
                    mHandler.removeMessages(0);
                    if (connectCallBack != null) {
                        connectCallBack.onRefresh();
                    }
                    errReScanner();
                }
                break;
                // Code 6 starts the notification and authentication chain.
                case 6: {
                    DebugLog.e("正在开启通知");
                    toEnableNotify(socketId);
                }
                break;
                // For an unknown error, onRefresh runs after scanning restarts, while code 5
                // refreshes first.
                case 7: {
                    DebugLog.e("未知错误");
                    if (!isNoTips) {
                        MXToast.tip(R.string.unknow_err);
                    }
                    MXLoading.dismiss();
                    mHandler.removeMessages(0);
                    errReScanner();
                    if (connectCallBack != null) {
                        connectCallBack.onRefresh();
                    }
                }
                break;
                default:
                    break;
            }
            return false;
        }

        // Enables key-status notifications and then battery notifications. Each step goes on only
        // when its callback reports response 13; otherwise the chain stops and the timeout ends
        // the attempt.
        private void toEnableNotify(final String socketId) {
            BLETool.notifyKeyStatus(socketId, new BLECallBack() {
                @Override
                public boolean onDataChange(String socketId, int response, BluetoothGatt gatt, UUID characteristicUUID, byte[] bytes) {
                    if (response == 13) {
                        BLETool.notifyBattery(socketId, new BLECallBack() {
                            @Override
                            public boolean onDataChange(String socketId, int response, BluetoothGatt gatt, UUID characteristicUUID, byte[] bytes) {
                                if (response == 13) {
                                    DebugLog.e("开启通知成功,正在认证用户");
                                    toUserAuth(socketId);
                                }
                                return true;
                            }
                        });
                    }
                    return true;
                }
            });
        }

        // Writes the fixed four bytes with mode 0x01 and expects response 10. It then reads and
        // expects response 11. If the first byte read is 0x02, bytes 1 to 4 are written back with
        // mode 0x02. A reply of response 10 whose first byte is 0x02 counts as authenticated.
        private void toUserAuth(final String socketId) {
            BLETool.writeAuth(socketId, new byte[]{0x01, 0x02, 0x03, 0x04}, (byte) 0x01, new BLECallBack() {
                @Override
                public boolean onDataChange(String socketId, int response, BluetoothGatt gatt, UUID characteristicUUID, byte[] bytes) {
                    if (response == 10) {
                        BLETool.readAuth(socketId, new BLECallBack() {
                            @Override
                            public boolean onDataChange(String socketId, int response, BluetoothGatt gatt, UUID characteristicUUID, byte[] bytes) {
                                if (response == 11) {
                                    // Only 0x02 is handled; any other first byte returns false and
                                    // leaves the connection to the timeout.
                                    switch (bytes[0]) {
                                        case 0x02:
                                            // Sends back bytes 1 to 4 of the read reply, so that
                                            // reply must be at least 5 bytes long.
                                            BLETool.writeAuth(socketId, new byte[]{bytes[1], bytes[2], bytes[3], bytes[4]}, (byte) 0x02, new BLECallBack() {
                                                @Override
                                                public boolean onDataChange(String socketId, int response, BluetoothGatt gatt, UUID characteristicUUID, byte[] bytes) {
                                                    if (response == 10 && bytes[0] == 0x02) {
                                                        MXLoading.dismiss();
                                                        DebugLog.i("认证成功");
                                                        // Passes 20 as the battery alert maximum for this
                                                        // socket right after authentication.
                                                        Setting.setBatteryAlertMaxValue(20, socketId);
                                                        // Removes the shared status listener from BLETool
                                                        // once authentication succeeds.
                                                        BLETool.removeCallback(listener);
                                                        DeviceTable table = null;
                                                        try {
                                                            BluetoothDevice device = BLETool.getDevice(socketId);
                                                            String address = device.getAddress();
                                                            // Looks up saved rows by the address column. When
                                                            // none is found, a new row is created with
                                                            // auto-connect on, the device's name and no icon.
                                                            List<DeviceTable> list = DeviceTableDBUtil.getInstance().getDao().queryForEq("address", address);
                                                            if (list == null || list.size() == 0) {
                                                                DebugLog.e("数据库没有");
                                                                table = new DeviceTable(address, null, device.getName(), true);
                                                                DeviceTableDBUtil.getInstance().getDao().create(table);
                                                            } else {
                                                                DebugLog.e("数据库有");
                                                                // All rows returned already match the address, so
                                                                // the last one in the list is kept.
                                                                for (DeviceTable info : list) {
                                                                    if (info.getAddress().equalsIgnoreCase(address)) {
                                                                        table = info;
                                                                    }
                                                                }
                                                            }
                                                            // Authentication is done, so the timeout is
                                                            // cancelled.
                                                            mHandler.removeMessages(0);
                                                            // The list-change broadcast needs the Activity, so
                                                            // it is skipped in no-tips mode. The communication
                                                            // broadcast always goes out and carries the address
                                                            // under the key "address".
                                                            if (activity != null)
                                                                BroadCastUtils.sendBroadCast(activity, Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
                                                            BroadCastUtils.sendBroadCast(Constants.BROADCAST_CAN_COMMUNICATION, "address", address);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            mHandler.removeMessages(0);
                                                            errReScanner();
                                                        }
                                                        if (connectCallBack != null) {
                                                            connectCallBack.onAuthed(table);
                                                        }
                                                        // Cleared so getConnectingAddress returns null after
                                                        // success.
                                                        mDeviceAddress = null;
                                                        return true;
                                                    }
                                                    return false;
                                                }
                                            });
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });
                        return true;
                    }
                    return false;
                }
            });
        }
    };

    /**
     * Turns BLE scanning back on after a failed or lost connection.
     */
    private void errReScanner() {
        DebugLog.e("连接失败,重新扫描");
        BleScanTool.getInstance().scanLeDevice(true);
    }

    /**
     * Messages arrive here only as the what=0 timeout set by connectDevice or by status 3.
     * Handling one reports onAuthError, shows a toast unless in no-tips mode, hides the loading
     * dialog and disconnects.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 连接超时：稍后解除断连提醒的阻止
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The 2 s wait runs on a separate thread so the handler's thread is not
                        // blocked; stopPrevent is then called from that thread.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AlertPrevent.stopPrevent();
                }
            }).start();
            if (connectCallBack != null) {
                connectCallBack.onAuthError();
            }
            if (!isNoTips) {
                MXToast.tip(R.string.connect_time_rssi);
            }
            MXLoading.dismiss();
            // msg.obj is the tag or socketId stored when the timer was last set.
            BLETool.disconnect((String) msg.obj);
        }
    };

    /**
     * onAuthed comes after the handshake and its table can be null, onAuthError comes on timeout,
     * and onRefresh comes on connect, disconnect or unknown error.
     */
    public interface BLEConnectCallBack {
        void onAuthed(DeviceTable info);

        void onAuthError();

        void onRefresh();
    }
}
