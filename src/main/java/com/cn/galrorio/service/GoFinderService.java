/*
 * Runs as a long-lived foreground service that keeps the user's saved BLE tags connected and
 * raises alarms when they drop. It loads the saved device list from the database, scans with name
 * filters, and reconnects any listed device marked for auto connect. mHandler drives a forced
 * rescan every ten seconds and a battery poll every minute for each connected tag. When a tag
 * disconnects, statusListener queues its address in tagList and starts one location request
 * through the map provider that MapTypeChecker selects; the matching onLocationChanged writes one
 * disconnect record per queued address and then clears the list. Key presses on a tag either
 * silence a running find-me alarm or ring the phone, and turning wifi off replays disconnect
 * alerts for devices that were flagged earlier.
 */
package com.cn.galrorio.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.CameraActivity;
import com.cn.galrorio.activity.DeviceSelectActivity;
import com.cn.galrorio.activity.DisconnectAlertActivity;
import com.cn.galrorio.activity.FindMeAlertActivity;
import com.cn.galrorio.activitynew.LowBatteryAlertActivity;
import com.cn.galrorio.db.DeviceLocationTable;
import com.cn.galrorio.db.DeviceLocationTableDBUtil;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.db.DeviceWifiAlertTable;
import com.cn.galrorio.db.DeviceWifiAlertTableDBUtil;
import com.cn.galrorio.map.GaodeMapUtil;
import com.cn.galrorio.map.GoogleMapUtil;
import com.cn.galrorio.util.AlertPrevent;
import com.cn.galrorio.util.BLEConnect;
import com.cn.galrorio.util.BLEScanner;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.BLEUUID;
import com.cn.galrorio.util.Constants;
import com.cn.galrorio.util.DisConnectAlertChecker;
import com.cn.galrorio.util.MapTypeChecker;
import com.cn.galrorio.util.PhoneStateUtil;
import com.cn.galrorio.util.RepeatPrevent;
import com.cn.galrorio.util.Setting;
import com.google.android.gms.location.LocationListener;
import com.selletor.library.app.utils.ActivityManager;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.DateUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.RemiderUtils;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.callback.BleOpenListener;
import com.selletor.library.ble.entity.BleDevice;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 功能描述:后台死连监测服务
 */
public class GoFinderService extends Service implements AMapLocationListener, LocationListener, BLEScanner.OnBleScannerListener, BleOpenListener {

    /**
     * Message codes for mHandler. HANDLER_READBATTERY carries the tag address in msg.obj, and
     * HANDLER_RESTARTSCAN reschedules itself.
     */
    private final static int HANDLER_READBATTERY = 36, HANDLER_RESTARTSCAN = 37;
    /**
     * Filled by statusListener on status 5 without duplicates and drained by whichever
     * onLocationChanged fires next, so every address queued before a fix shares that one fix and
     * timestamp.
     */
    private List<String> tagList = new ArrayList<String>(); //等待记录断开位置的设备列表


    /**
     * 启动服务
     *
     * @param context
     */
    public static void startService(Context context) {
        // Uses a started service, not a bound one, because onBind returns null. onCreate runs once
        // per instance, and later calls only reach onStartCommand again.
        context.startService(new Intent(context, GoFinderService.class));
    }

    @Override
    @TargetApi(16)
    public int onStartCommand(Intent intent, int flags, int startId) {

        //设置服务为前台服务，得到更大的存活机会
        Intent notificationIntent = new Intent(this, DeviceSelectActivity.class);
        // Tapping the foreground notification opens DeviceSelectActivity, with request code 0 and
        // no PendingIntent flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification noti = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).build();

        // Reuses the same notification id on every start command, so repeated starts replace the
        // notification instead of adding another one.
        startForeground(12346, noti);
        // Returns whatever start mode the base Service class chooses, so the restart behaviour is
        // not customised here.
        return super.onStartCommand(intent, flags, startId);


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, and clients interact only through broadcasts and the shared
        // BLE helpers.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("后台服务 监听");
        // Both location providers report to this service, but only the one that toStartLocation
        // starts will actually deliver a fix.
        GaodeMapUtil.getInstance().setLocationListener(this);
        GoogleMapUtil.getInstance().setLocationListener(this);
        // Registers the BLE listeners on a separate thread once the SDK is up, so onCreate returns
        // without waiting for it.
        initBle();
        // Pauses auto reconnect, loads the saved devices and then starts scanning. Until it
        // finishes, deviceList is empty.
        toLoadDeviceList();
        initBroadCastListener();
        //配置扫描过滤名
        BLEScanner.getInstance().addFilterName("GoFinder");
        BLEScanner.getInstance().addFilterName("HB");
        BLEScanner.getInstance().addFilterName("Smart1");
        //扫描监听
        BLEScanner.getInstance().setOnBleScannerListener(this);
        //配置蓝牙开关监听
        BleControl.getInstance().addBleOpenListener(this);
        //蓝牙开关监听
        BleControl.getInstance().startListener(this);
        //先清空,再添加
        mHandler.removeMessages(HANDLER_RESTARTSCAN);
        // The first forced rescan comes after 5 seconds, and the handler then keeps a 10 second
        // cycle going on its own.
        mHandler.sendEmptyMessageDelayed(HANDLER_RESTARTSCAN, 5000);

        //wifi开关广播
        registerReceiver();
    }


    /**
     * Listens for three app broadcasts: a device list change reloads the list, a new connection
     * configures that tag, and a scanner reset reclaims the scan callback.
     */
    private void initBroadCastListener() {
        //添加广播
        BroadCastUtils.registBroadCastListener(this, new String[]{Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE, Constants.BROADCAST_NOTIFY_BLESCANNERLISTENER, Constants.BROADCAST_CAN_COMMUNICATION}, new BroadCastUtils.OnBroadcastReceiverListener() {
            @Override
            public void onReceive(final Context context, Intent intent, String action) {

                if (Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE.equals(action)) {
                    //刷新配置列表
                    toLoadDeviceList();
                } else if (Constants.BROADCAST_CAN_COMMUNICATION.equals(action)) {

                    //新连接上 自动配置  disConnectAlertChecker
                    final String address = intent.getStringExtra("address");
                    // A connection broadcast without an address extra is ignored entirely.
                    if (address != null) {
                        //开启自动断开报警查找
                        DisConnectAlertChecker.setAlertConfigAutoChecker(GoFinderService.this, address);
                        //监听返回数据
                        BLETool.addCallback(new BLECallBack() {
                            @Override
                            public boolean onDataChange(String tag, int type, BluetoothGatt gatt, UUID uuid, byte[] value) {

                                // The type 10 reply carries the remote alarm state in value[0],
                                // where 0 means off and anything else means on.
                                if (type == 10) {
                                    byte returnVal = value[0];
                                    // Stores the raw alarm byte per tag. The readBattery call
                                    // below then starts the one-minute battery loop for this tag.
                                    Setting.setConfigVal(returnVal, tag);
                                    // The mask reads the byte as unsigned before the zero test,
                                    // and the result feeds only the log text.
                                    String strReturnVal = ((returnVal & 0xff) == 0) ? "关闭报警" : "开启报警";
                                    DebugLog.i("修改后,远程设备报警状态:" + strReturnVal);

                                    //读一次电池
                                    readBattery(tag);
                                }

                                return true;
                            }
                        });
                    }
                } else if (Constants.BROADCAST_NOTIFY_BLESCANNERLISTENER.equals(action)) {
                    DebugLog.i("重新设定扫描回调");
                    // Makes this service the scanner's listener again and restarts scanning, so
                    // results flow back to onScanDeviceList.
                    BLEScanner.getInstance().setOnBleScannerListener(GoFinderService.this);
                    BLEScanner.getInstance().startScan();
                }
            }


        });
    }


    /**
     * Only reads when the tag is connected. Each successful reply schedules the next read 60
     * seconds later, and the loop ends when mHandler finds the tag disconnected or onDestroy drops
     * the pending messages.
     */
    private void readBattery(final String address) {
        if (BLETool.isConnected(address)) {
            BLETool.readBattery(address, new BLECallBack() {
                @Override
                public boolean onDataChange(String tag, int type, BluetoothGatt gatt, UUID uuid, byte[] value) {

                    // Only replies on the battery characteristic with a value are handled here,
                    // and anything else returns false.
                    if (BLEUUID.CHARACTERISTIC_BATTERY.equals(uuid) && value != null) {
                        //检查用户发送低电量提醒范围
                        int currentValue = value[0] & 0xff;
                        // The raw percentage is smoothed through setBatteryFIFO, and
                        // statusListener resets that average on every status change while the tag
                        // is connected.
                        currentValue = Setting.setBatteryFIFO(tag, currentValue); //平均滑动后的值
                        if (currentValue < 20 || currentValue < 10) {
                            // A level already warned of is not warned again, but the reading is
                            // still stored and the next one scheduled.
                            boolean warned = false;
                            // The stored level holds the warning stage: 20 leaves warned false, 10
                            // means the 20% warning was shown, and 0 means the 10% one was. For
                            // example, with stored 20, a reading of 15 alerts and stores 10; a
                            // later 14 is skipped; an 8 alerts again and stores 0; a 7 is then
                            // skipped.
                            if (Setting.getBatteryAlertMaxValue(tag) == 20) {
                            } else if (Setting.getBatteryAlertMaxValue(tag) == 10 && currentValue >= 10) {
                                //已经提醒过,不用再报警了
                                DebugLog.i("已经警告过20%了");
                                warned = true;
                            } else if (Setting.getBatteryAlertMaxValue(tag) == 0) {
                                //已经提醒过,不用再报警了
                                DebugLog.i("已经警告过10%了");
                                warned = true;
                            }

                            // Records which threshold has now been announced, so the same band
                            // does not alert again on the next poll.
                            if (!warned) {
                                if (currentValue < 10) {
                                    Setting.setBatteryAlertMaxValue(0, tag);
                                } else {
                                    Setting.setBatteryAlertMaxValue(10, tag);
                                }
                                // Matches the address case-sensitively and starts one low battery
                                // screen for each matching saved entry.
                                for (DeviceTable table : deviceList) {
                                    if (table.getAddress().equals(tag))
                                        LowBatteryAlertActivity.startActivity(GoFinderService.this, getString(R.string.low_battery, table.getName(), currentValue), table.getIconPath(), tag);
                                }
                            }
                        }
                        // The smoothed value is saved whether or not an alert fired.
                        Setting.setBattery(currentValue, tag);
                        //再来一次
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_READBATTERY, tag), 60000);
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Registers statusListener and notifyListener with BLETool. onDestroy removes both.
     */
    private void initBle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls in a tight loop until the BLE SDK reports it is running. This happens on
                // its own thread so the main thread is not held up.
                while (!BLETool.isBleSDKRuning()) {
                }
                BLETool.addCallback(statusListener);
                BLETool.addCallback(notifyListener);
            }
        }).start();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // A latitude of exactly 0 is treated as no fix. Nothing is written, but the queued
            // tags are still cleared and location stops below, so those disconnects get no record.
            if (location.getLatitude() != 0) {
                //反查地址
                String address = GoogleMapUtil.getInstance().getLocationAddress(location);
                //更新数据库
                if (address != null && address.length() > 0) {
                    // Inserts one row per queued address, all with the same address text, time and
                    // coordinates. An empty reverse-geocoded address writes no rows.
                    for (String tagItem : tagList) {
                        // The DAO's create returns the number of rows inserted, so a count above 0
                        // is logged as success.
                        int count = DeviceLocationTableDBUtil.getInstance().getDao().create(new DeviceLocationTable(MapTypeChecker.getMapType(this), tagItem, address, System.currentTimeMillis(), location.getLatitude(), location.getLongitude()));
                        DebugLog.i("谷歌断开记录" + tagItem + ", " + (count > 0 ? "成功" : "失败"));
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early, but the cleanup below still runs, so the remaining
            // tags are dropped rather than retried.
            e.printStackTrace();
        }

        //清空列表
        tagList.clear();
        //停止
        GoogleMapUtil.getInstance().stopLocation();


    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        try {
            // Unlike the Google path, the provider's address string is stored as given, with no
            // check that it is non-empty.
            if (aMapLocation.getLatitude() != 0) {


                for (String tagItem : tagList) {
                    // Inserts one row per queued tag with the same time and coordinates, tagged
                    // with the current map type.
                    int count = DeviceLocationTableDBUtil.getInstance().getDao().create(new DeviceLocationTable(MapTypeChecker.getMapType(this), tagItem, aMapLocation.getAddress(), System.currentTimeMillis(), aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    DebugLog.i("高德断开记录" + tagItem + ", " + (count > 0 ? "成功" : "失败"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //清空列表
        tagList.clear();
        //停止
        GaodeMapUtil.getInstance().stopLocation();
    }


    @Override
    public void onDestroy() {
        // Undoes what onCreate and the handler set up: the receiver, pending messages, the BLE
        // open listener, broadcasts, scanning, both location providers and the BLE callbacks. It
        // also stops any ringing.
        super.onDestroy();
        unregisterReceiver();
        mHandler.removeMessages(HANDLER_READBATTERY);
        mHandler.removeMessages(HANDLER_RESTARTSCAN);
        BleControl.getInstance().removeBleOpenListener(this);
        BroadCastUtils.unRrgistBroadCastListener(this);
        BLEScanner.getInstance().stopScan();
        GaodeMapUtil.getInstance().stopLocation();
        GoogleMapUtil.getInstance().stopLocation();
        BLETool.removeCallback(statusListener);
        BLETool.removeCallback(notifyListener);
        RemiderUtils.getInstance().stopRemide();
    }

    /**
     * Handles only the key status characteristic and always returns false, including after acting
     * on a press.
     */
    private BLECallBack notifyListener = new BLECallBack() {

        @Override
        public boolean onDataChange(String tag, int type, BluetoothGatt gatt, UUID uuid, byte[] value) {
            //按键状态监听
            if (!BLEUUID.CHARACTERISTIC_KEY_STATUS.equals(uuid)) {
                return false;
            }

            // Only type 9 events are examined. A key value of 2 is the only one acted on.
            if (type == 9) {
                BLETool.printHex("收到KEY_STATUS:", value);


                //按键值为2时
                if (value[0] == 2) {
                    //正在报警
                    if (FindMeAlertActivity.isAlerted || CameraActivity.isCameraLive) {
                        // If a find-me alert or the camera screen is active, the press closes the
                        // alert screen and stops the ring, vibration and light. Otherwise the
                        // phone starts ringing for this tag.
                        ActivityManager.getInstance().finishActivity(FindMeAlertActivity.class);//关闭报警
                        RemiderUtils.getInstance().stopRemide();//停止滴滴声 手机铃声
                    } else {
                        // Looks up the tag's saved entry off the main thread before showing the
                        // find-me screen.
                        loadDeviceTableTask(tag);
                    }


                }

            }
            return false;
        }
    };

    /**
     * 连接状态监听
     */
    private BLECallBack statusListener = new BLECallBack() {

        // Runs on every status change. A connected device gets its wifi alert flag and battery
        // average reset, and only status 5 goes on to the disconnect handling below.
        @Override
        public boolean onStatusChange(String tag, int status, BluetoothGatt gatt) {

            //重连状态监听
            if (BLETool.isConnected(tag)) {
                // Clearing the wifi flag on reconnect keeps a later wifi-off from replaying an
                // alert for a tag that is connected again.
                setDeviceWifiAlert(tag, false);
                Setting.batteryFIFOInit(tag);
            }

            if (status != 5) {
                return false;
            }

            // Avoiding duplicates keeps it to one location row per tag per fix, even if status 5
            // repeats before the fix arrives.
            if (!tagList.contains(tag)) {
                tagList.add(tag);
            }
            //定位然后 报警同时通知
            toStartLocation();


            // The checks run in order and the first match wins: already alerting, exception
            // disconnect, phone call, alert prevention while Bluetooth is on, connect-time check,
            // and finally the per-device alert setting.
            if (RepeatPrevent.hasDisConnectedAlerting(tag)) {
                DebugLog.e("已经在警报,不报警");
            } else if (BLETool.isExceptionDisconnect()) {
                DebugLog.e("已断开  不报警 异常断开!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            } else if (PhoneStateUtil.isCalling(GoFinderService.this)) {
                DebugLog.e("已断开  不报警 通话中");
            } else {
                DebugLog.e("已断开!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                //无线报警状态:
                if (AlertPrevent.isPreventing() && BleControl.getInstance().isBluetoothOpen()) {
                    //阻止报警期间,不报警
                    DebugLog.e("++++++++++++++++++++++++阻止阻止阻止警报!!!++++++++++++++++++++++++++++++++");
                } else {
                    //连接时间不够,不报警
                    if (BleHelper.isConnectTime(tag)) {
                        DebugLog.e("不够15秒，不报警");
                    } else {
                        if (DisConnectAlertChecker.isNeedAlert(GoFinderService.this, tag)) {
                            DebugLog.e("正在断开报警");
                            //警报
                            toAlertAndTips(tag);
                        } else {
                            DebugLog.e("未触发断开报警");
                            // No alert fires now, but the flag lets NetWorkReceiver raise it later
                            // if wifi is switched off.
                            setDeviceWifiAlert(tag, true);
                        }
                    }

                }
            }

            return false;
        }

    };

    // 设备配置列表
    private List<DeviceTable> deviceList = new ArrayList<>();

    // 根据地址获取设备
    private void loadDeviceTableTask(final String address) {

        // The query runs in doInBackground, and the alert screen and ring start in onPostExecute
        // on the main thread.
        new AsyncTask<String, Void, DeviceTable>() {

            @Override
            protected DeviceTable doInBackground(String... params) {
                DeviceTable device = null;
                try {
                    // Sorts ascending by id, so the lowest-id row for this address is used. An
                    // empty result makes get(0) throw, which stops any ringing and returns null,
                    // so nothing is shown.
                    List<DeviceTable> list = DeviceTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", true).where().eq("address", params[0]).query();

                    device = list.get(0);
                } catch (Exception e) {
                    RemiderUtils.getInstance().stopRemide();

                }
                return device;
            }

            @Override
            protected void onPostExecute(final DeviceTable result) {
                // A null result, meaning no saved entry or a failed query, leaves the press with
                // no visible effect.
                if (result != null) {
                    //弹出报警界面
                    final StringBuffer sb = new StringBuffer();
                    sb.append(String.format(getString(R.string.find_this_phone), result.getName()));
                    sb.append("\n");
                    sb.append(getString(R.string.time) + DateUtils.getCurrentStringTime("yyyy-MM-dd HH:mm:ss"));
                    sb.append("\n");
                    FindMeAlertActivity.startActivity(GoFinderService.this, sb.toString(), result.getIconPath(), address);

                    // Rings with the tag's chosen tone and also turns on vibration and the
                    // flashlight.
                    int ringResid = getRingRaw(address);
                    RemiderUtils.getInstance().setRing(true, ringResid).setVibrator(true).setFlashLight(true);

                }
            }

        }.execute(address);
    }

    /**
     * Upserts the flag: it updates the first row for the address or creates a new row. SQL errors
     * are only printed, and the flag then stays as it was.
     */
    private void setDeviceWifiAlert(String address, boolean value) {
        try {
            List<DeviceWifiAlertTable> deviceWifiAlertTableTmp = DeviceWifiAlertTableDBUtil.getInstance().getDao().queryBuilder().where().eq("address", address).query();
            if (deviceWifiAlertTableTmp != null && deviceWifiAlertTableTmp.size() > 0) {
                DeviceWifiAlertTable table = deviceWifiAlertTableTmp.get(0);
                table.setWifiAlert(value);
                DeviceWifiAlertTableDBUtil.getInstance().getDao().createOrUpdate(table);
            } else {
                DeviceWifiAlertTable deviceWifiAlertTable = new DeviceWifiAlertTable();
                deviceWifiAlertTable.setAddress(address);
                deviceWifiAlertTable.setWifiAlert(value);
                DeviceWifiAlertTableDBUtil.getInstance().getDao().createOrUpdate(deviceWifiAlertTable);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when no row exists for the address or when the query fails.
     */
    private boolean getDeviceWifiAlert(String address) {
        boolean wifiAlert = false;
        try {
            List<DeviceWifiAlertTable> deviceWifiAlertTableTmp = DeviceWifiAlertTableDBUtil.getInstance().getDao().queryBuilder().where().eq("address", address).query();
            if (deviceWifiAlertTableTmp != null && deviceWifiAlertTableTmp.size() > 0) {
                DeviceWifiAlertTable table = deviceWifiAlertTableTmp.get(0);
                wifiAlert = table.isWifiAlert();

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return wifiAlert;
    }

    private void toStartLocation() {
        DebugLog.e("定位并报警");
        // Map type 0 uses Google location and any other value uses AMap. Only the chosen
        // provider's onLocationChanged will drain tagList.
        if (MapTypeChecker.getMapType(this) == 0) {
            GoogleMapUtil.getInstance().startLocation();
            DebugLog.e("谷歌定位...");
        } else {
            GaodeMapUtil.getInstance().startLocation();
            DebugLog.e("高德定位...");
        }

    }

    /**
     * Starts the ring and vibration before looking up the device. If the lookup fails, stopRemide
     * in the catch turns them off again.
     */
    private void toAlertAndTips(String address) {

        int ringResid = getRingRaw(address);
        RemiderUtils.getInstance().setRing(true, ringResid).setVibrator(true);
        try {
            // Sorts descending by id, so the newest row for the address is used, unlike the
            // ascending lookup in loadDeviceTableTask.
            List<DeviceTable> list = DeviceTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", false).where().eq("address", address).query();
            DeviceTable tableTmp = list.get(0);
            //弹出报警界面
            final StringBuffer sb = new StringBuffer();
            sb.append(tableTmp.getName() + "  " + getString(R.string.is_disconnect));
            sb.append("\n");
            sb.append(getString(R.string.time) + DateUtils.getCurrentStringTime("yyyy-MM-dd HH:mm:ss"));
            sb.append("\n");

            // Marks the address as alerting, so statusListener's RepeatPrevent check skips repeat
            // alerts for it.
            RepeatPrevent.addDisConnectedAlerting(address);
            DebugLog.e("启动报警activity");
            DisconnectAlertActivity.startActivity(GoFinderService.this, sb.toString(), tableTmp.getIconPath(), tableTmp.getAddress());
        } catch (Exception e) {
            DebugLog.e("异常" + e.toString());
            RemiderUtils.getInstance().stopRemide();

        }


    }

    /**
     * 获取铃声资源
     *
     * @param address
     * @return
     */
    private int getRingRaw(String address) {
        // Tone settings 0, 1 and 2 map to ring_1, ring_2 and ring_3. Any other value falls back to
        // ring_1, so a stored 5 plays ring_1.
        int ringResid;
        int ring = Setting.getRing(address);
        switch (ring) {
            case 0:
                ringResid = R.raw.ring_1;
                break;
            case 1:
                ringResid = R.raw.ring_2;
                break;
            case 2:
                ringResid = R.raw.ring_3;
                break;
            default:
                ringResid = R.raw.ring_1;
                break;
        }
        return ringResid;
    }

    /**
     * True while toLoadDeviceList is reading the database. onScanDeviceList ignores results
     * meanwhile, so it never matches against a half-filled deviceList.
     */
    private boolean isPauseConnect;
    /**
     * Created with the no-argument constructor during service construction, so it runs on the main
     * thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_READBATTERY:
                    String address = (String) msg.obj;
                    // Reads again only if the tag is still connected. Otherwise no further poll is
                    // scheduled and that tag's loop ends.
                    if (BLETool.isConnected(address)) {
                        readBattery(address);
                    }

                    break;

                case HANDLER_RESTARTSCAN:
                    BLEScanner.getInstance().startScan();
                    DebugLog.i("强制重新扫描");
                    // Removing first keeps exactly one pending restart, even if another path has
                    // already queued one.
                    mHandler.removeMessages(HANDLER_RESTARTSCAN);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RESTARTSCAN, 10000);

                    break;


            }
        }
    };

    /**
     * Intentionally empty, because only full device lists are handled.
     */
    @Override
    public void onScanUpdate() {

    }

    @Override
    public void onScanDeviceList(List<BleDevice> devices) {


        //暂停重连
        if (isPauseConnect) {
            DebugLog.e("暂停重连!");
            return;
        }


        DebugLog.d("onScanDeviceList:回调");
        // isFind is true only when the list is non-empty, and it is used only for the log line.
        boolean isFind = false;
        for (BleDevice bleDevice : devices) {
            isFind = true;
            DebugLog.d("找到:" + bleDevice.mDeviceName);
            //尝试连接
            final String deviceAddress = bleDevice.mDeviceAddress;

            boolean isConnect = BLETool.isConnected(deviceAddress);
            boolean isMy = isMyDeviceAndCanAutoConnect(deviceAddress);


            // Connects only to tags that are not yet connected, are saved in deviceList and have
            // auto connect enabled.
            if (!isConnect && isMy) {
                DebugLog.e("尝试连接:" + deviceAddress);
                // Scanning stops during the connection attempt. Both the success and failure
                // callbacks restart it, and onRefresh leaves it alone.
                BLEScanner.getInstance().stopScan();
                BLEConnect.getInstance().connectDeviceNoTips(deviceAddress, deviceAddress, new BLEConnect.BLEConnectCallBack() {
                    @Override
                    public void onAuthError() {
                        DebugLog.e("尝试连接:" + deviceAddress + " 失败");
                        BLEScanner.getInstance().startScan();
                    }

                    @Override
                    public void onAuthed(DeviceTable result) {
                        DebugLog.e("尝试连接:" + deviceAddress + " 成功");
                        BLEScanner.getInstance().startScan();
                    }

                    @Override
                    public void onRefresh() {

                    }
                });
            }

        }

        DebugLog.d("onScanDeviceList:找到了吗" + isFind);
    }

    /**
     * Compares addresses ignoring case. An entry with auto connect off is skipped, but the loop
     * continues, so a later entry for the same address with it on still returns true.
     */
    private boolean isMyDeviceAndCanAutoConnect(String strAddress) {
        boolean myDevice = false;
        for (DeviceTable device : deviceList) {
            if (device.getAddress().equalsIgnoreCase(strAddress)) {
                DebugLog.e("是我的设备" + strAddress);
                if (device.isAutoConnect()) {
                    myDevice = true;
                    break;
                } else {
                    //不自动连接
                    DebugLog.e("但设备设置了不自动重连: " + strAddress);
                }
            }
        }
        return myDevice;
    }


    /**
     * Intentionally empty.
     */
    @Override
    public void onScanAgan() {

    }

    /**
     * 加载配置列表
     */
    private void toLoadDeviceList() {

        // onPreExecute runs on the calling thread and pauses reconnects before the query starts in
        // the background.
        new AsyncTask<Void, Void, List<DeviceTable>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //暂停自动重连
                isPauseConnect = true;
            }

            @Override
            protected List<DeviceTable> doInBackground(Void... params) {
                List<DeviceTable> list = null;
                try {
                    // On any query error the list stays null, and onPostExecute then leaves
                    // deviceList empty.
                    list = DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DeviceTable> result) {
                // The list is cleared even when loading failed, so a failed reload disables auto
                // reconnect for every tag until the next successful load.
                deviceList.clear();
                if (result != null && result.size() > 0) {
                    deviceList.addAll(result);
                }

                //重新开始扫描
                isPauseConnect = false;
                // Resumes reconnects and starts scanning once deviceList reflects the database.
                BLEScanner.getInstance().startScan();
            }

        }.execute();
    }

    /**
     * When Bluetooth turns on, the device list reloads, which also restarts scanning.
     */
    @Override
    public void onOpen() {
        //蓝牙开启时
        toLoadDeviceList();
    }

    @Override
    public void onClose() {
        DebugLog.e("蓝牙关闭");
    }


    /**
     * An inner class so it can reach deviceList and mHandler. Only the disabled wifi state
     * triggers checks, and a missing extra defaults to 0, which falls through to default.
     */
    public class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("WifiMonitor", "wifiState" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    checkWifiOffAlerts(context);
                    break;
                default:
                    break;
            }
        }

        /**
         * A background thread posts one task per saved device to the main thread, spaced 3 seconds
         * apart.
         */
        private void checkWifiOffAlerts(final Context context) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A copy: the main thread may reload deviceList meanwhile.
                        for (final DeviceTable deviceTable : new ArrayList<>(deviceList)) {
                            // Each task re-applies the automatic alert config for the tag, adds a
                            // type 10 callback, and then alerts only if isNeedAlert agrees and the
                            // stored wifi flag is set.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //开启自动断开报警查找
                                    DisConnectAlertChecker.setAlertConfigAutoChecker(context, deviceTable.getAddress());
                                    BLETool.addCallback(new BLECallBack() {
                                        @Override
                                        public boolean onDataChange(String tag, int type, BluetoothGatt gatt, UUID uuid, byte[] value) {

                                            if (type == 10) {
                                                byte returnVal = value[0];
                                                Setting.setConfigVal(returnVal, tag);
                                                String strReturnVal = ((returnVal & 0xff) == 0) ? "关闭报警" : "开启报警";
                                                DebugLog.i("修改后,远程设备报警状态:" + strReturnVal);
                                            }

                                            return true;
                                        }
                                    });

                                    String address = deviceTable.getAddress();
                                    if (DisConnectAlertChecker.isNeedAlert(context, address)) {
                                        // The flag is true only for tags whose disconnect did not
                                        // alert, and it is cleared again once they reconnect.
                                        if (getDeviceWifiAlert(address)) {//判断防止重复报警
                                            DebugLog.e("断开wifi报警状态:" + address);
                                            toAlertAndTips(address);
                                        }
                                    }

                                }
                            });

                            try {
                                // Spaces the per-device work out, so three saved devices are
                                // handled at about 0, 3 and 6 seconds.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        }


    }

    /**
     * This overload takes no arguments and calls Context.registerReceiver with a filter for wifi
     * state changes.
     */
    private void registerReceiver() {
        //注册一个接收系统Wifi开关的广播
        IntentFilter netWorkFillter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        myReceiver = new NetWorkReceiver();
        registerReceiver(myReceiver, netWorkFillter);
    }

    private void unregisterReceiver() {
        // Pairs with the registration in onCreate and is called from onDestroy.
        unregisterReceiver(myReceiver);
    }

    /**
     * Set in registerReceiver and used to unregister in onDestroy.
     */
    NetWorkReceiver myReceiver;
}
