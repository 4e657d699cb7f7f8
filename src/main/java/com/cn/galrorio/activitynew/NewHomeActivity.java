/*
 * Shows a swipeable gallery of saved Bluetooth devices and, below it, the settings of the device
 * on the page being shown. The device list and start page come from the intent built by
 * startActivity; without them, the current device is the only page. When a page change comes to
 * rest, that page's device becomes the one deviceTable and address point to, and
 * showDeviceSettings reloads the controls from Setting. Control taps write to the device through
 * BLETool only while it is connected. Two BLETool callbacks are added in initBle and removed in
 * onDestroy, and connection status changes redraw the pages.
 */
package com.cn.galrorio.activitynew;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.DeviceSelectActivity;
import com.cn.galrorio.activity.RingSelectActivity;
import com.cn.galrorio.activity.WifiRegionActivity;
import com.cn.galrorio.adapter.GalleryPagerAdapter;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.BLEUUID;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.DisConnectAlertChecker;
import com.cn.galrorio.util.Setting;
import com.cn.galrorio.util.acp.AcpCallBack;
import com.cn.galrorio.util.acp.AcpUtil;
import com.cn.galrorio.view.BatteryView;
import com.cn.galrorio.view.GalleryPageTransform;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.FastClickCheckUtils;
import com.selletor.library.app.utils.MXLoading;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.utils.TimeOutUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NewHomeActivity extends BaseActivity implements View.OnClickListener,
        GalleryPagerAdapter.OnConnectCheckChangeListener1 {


    /**
     * Intent extra keys that the list-based startActivity writes and onCreate reads.
     */
    public static final String KEY_LIST_DEVICE_TABLE = "List<DeviceTable>";
    public static final String KEY_POSITION = "position";
    private ViewPager viewPager;
    private GalleryPagerAdapter adapter;

    private BatteryView horizontalBattery;
    private Switch swWifiRegion;
    private Switch swDisAlert;
    private TextView tvRingTip;
    private TextView tvVersion;
    private LinearLayout llRingSelect;
    private View llWifiRegion;
    private DeviceTable deviceTable;
    private String address;
    /**
     * Keeps the RSSI polling loop running; onDestroy clears it so the thread ends on its next
     * pass.
     */
    private boolean isReadRssi;
    /**
     * True between onPause and onResume, so polling skips the radio while the screen is hidden.
     */
    private boolean isPause = false;
    /**
     * Index of the page shown, set first from the intent and then by onPageSelected.
     */
    private int currentPosition = 0;
    private List<DeviceTable> deviceTables;
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, NewHomeActivity.class));
    }

    /**
     * Copies the list into an ArrayList so it can travel as a parcelable extra, and sends the
     * index of the last entry whose address matches currentDeviceTable. For example, with
     * addresses A, B, C and current B, position is 1; with no match it stays 0. currentDeviceTable
     * must not be null.
     */
    public static void startActivity(Context context, List<DeviceTable> deviceTables, DeviceTable currentDeviceTable) {
        List<DeviceTable> tempList = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < deviceTables.size(); i++) {
            DeviceTable deviceTable = deviceTables.get(i);
            tempList.add(deviceTable);
            if (currentDeviceTable.getAddress().equals(deviceTable.getAddress())) {
                position = i;
            }
        }
        context.startActivity(new Intent(context,
                NewHomeActivity.class).putExtra(KEY_POSITION, position).putParcelableArrayListExtra(KEY_LIST_DEVICE_TABLE, (ArrayList<? extends Parcelable>) tempList));
    }

    /**
     * Returns the index of the last entry with the same address as currentDevice, or 0 when it is
     * null or has no match.
     */
    private int getCurrentPosition(DeviceTable currentDevice) {
        int position = 0;
        if (currentDevice != null) {
            for (int i = 0; i < deviceTables.size(); i++) {
                DeviceTable deviceTable = deviceTables.get(i);
                if (currentDevice.getAddress().equals(deviceTable.getAddress())) {
                    position = i;
                    DebugLog.e("蓝牙Address:" + currentDevice.getAddress());
                }

            }
        }
        return position;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceTable = CurrentDevice.getCurrentDevice();
        deviceTables = getIntent().getParcelableArrayListExtra(KEY_LIST_DEVICE_TABLE);
        if (deviceTables == null) {
            // Opened by startActivity(Context): the current device is the only page.
            deviceTables = new ArrayList<>();
            if (deviceTable != null) {
                deviceTables.add(deviceTable);
            }
        }

        // Start page sent by the list-based startActivity, otherwise 0.
        currentPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        // One flag per device shown.
        alertList = new boolean[deviceTables.size()];
        // With no current device the address lookup throws, which shows the not-connected tip and
        // finishes the screen.
        try {
            address = deviceTable.getAddress();
        } catch (Exception e) {
            MXToast.tip(R.string.unconnect);
            finish();
        }
        setContentView(R.layout.activity_newhome);
        // 标题
        initTitle();

        // 控件
        initViews();

        // 蓝牙
        initBle();
        // 定位权限
        AcpUtil.doAcpWithMessage(getApplication(), getString(R.string.location_permissions_home), new AcpCallBack() {
            @Override
            public void doAcp() {

            }

            @Override
            public void canelAcp() {

            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Both callbacks are removed in onDestroy, so adding and removing must stay paired.
     */
    private void initBle() {
        BLETool.addCallback(bleCallBack);
        BLETool.addCallback(statusListener);
        isReadRssi = true;
    }

    /**
     * Every two seconds, while isReadRssi is set, asks a connected device for its RSSI, which
     * comes back to bleCallBack as state 13. Polling skips the radio while paused, and without a
     * device it opens device selection and finishes.
     */
    private void readRssi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isReadRssi) {
                    if (deviceTable == null) {
                        DeviceSelectActivity.startActivity(NewHomeActivity.this);
                        finish();
                        continue;
                    }
                    if (!isPause) {
                        String address = deviceTable.getAddress();
                        DebugLog.i("读RSSI");
                        if (BLETool.isConnected(address)) {
                            BLETool.readRemoteRssi(address);
                        }
                        toUpdateConnectStatus();
                    } else {

                        DebugLog.i("暂停读RSSI");
                    }

                    try {
                        // An interrupt only prints the trace, and the loop goes on.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        // Keeps two pages on each side alive so that neighbouring cards stay drawn in the gallery.
        viewPager.setOffscreenPageLimit(2);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 25 dp in pixels for this screen; at density 2.0 that is 50 px.
        int dp_25 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);
        viewPager.setPageMargin(dp_25);
        viewPager.setPageTransformer(true, new GalleryPageTransform());
        adapter = new GalleryPagerAdapter(deviceTables, this);
        viewPager.setAdapter(adapter);
        // Opens on the tapped device's page, the one the controls below act on.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the index; the device is loaded when scrolling comes to rest.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 is idle, 1 is dragging and 2 is settling. The idle that ends a drag or a
                // settling phase, or the first idle, loads the shown page's device and its
                // settings. Setting the flag afterwards stops repeated idle events from reloading.
                switch (state) {
                    case 0://什么都没做
                        if (!mIsScrolled) {
                            // Makes the shown page's device the active one. If two entries share
                            // an address, getCurrentPosition moves the index to the later one.
                            deviceTable = deviceTables.get(currentPosition);
                            address = deviceTable.getAddress();
                            currentPosition=getCurrentPosition(deviceTable);
                            // Redraws the pages so they reflect the newly active device.
                            adapter.notifyDataSetChanged();
                            showDeviceSettings();
                        }
                        mIsScrolled = true;
                        break;
                    case 1://正在滑动开始
                        mIsScrolled = false;
                        break;
                    case 2://自动滑向目标页
                        mIsScrolled = false;
                        break;
                }

            }
        });

        adapter.setOnConnectCheckChangeListener1(this);

        tvRingTip = findViewById(R.id.tvRingTip);
        swWifiRegion = findViewById(R.id.swWifiRegion);
        swDisAlert = findViewById(R.id.swDisAlert);
        llRingSelect = findViewById(R.id.llRingSelect);
        tvVersion = findViewById(R.id.tvVersion);
        horizontalBattery = findViewById(R.id.horizontalBattery);

        llWifiRegion = findViewById(R.id.llWifiRegion);

        llWifiRegion.setOnClickListener(this);
        llRingSelect.setOnClickListener(this);
        swWifiRegion.setOnClickListener(this);
        swDisAlert.setOnClickListener(this);

        // Ring names indexed by Setting.getRing, so a stored ring value must be 0, 1 or 2.
        items = new String[]{getString(R.string.ring_1), getString(R.string.ring_2), getString(R.string.ring_3)};
    }

    /** Shows the current device's own settings below the pages. */
    private void showDeviceSettings() {
        swDisAlert.setChecked(Setting.getDisConnectAlert(address));
        // The WiFi region controls work only while the disconnect alert is on.
        swWifiRegion.setEnabled(swDisAlert.isChecked());
        llWifiRegion.setClickable(swDisAlert.isChecked());
        llWifiRegion.setEnabled(swDisAlert.isChecked());
        // Needs items, so it must not run before initViews.
        tvRingTip.setText(items[Setting.getRing(address)]);
        boolean isWifiAlert = Setting.getWifiRegionAlert(address);
        swWifiRegion.setChecked(isWifiAlert);
    }

    private void initTitle() {
    }
    /**
     * Receives BLETool traffic for every device. In state 13 the first byte is the RSSI, read as a
     * signed value, so 0xC4 gives -60. Each status change rechecks the current device.
     */
    private BLECallBack bleCallBack = new BLECallBack() {

        @Override
        public boolean onDataChange(String address, int state, BluetoothGatt gatt, UUID characteristicUUID, byte[] value) {

            // 读取RSSI
            if (state == 13) {
                final int rssi = value[0];
                DebugLog.i("RSSI=" + rssi);

            }
            if (state == 9 && BLEUUID.CHARACTERISTIC_KEY_STATUS.equals(characteristicUUID)) {
                if (value[0] == 4) {
                }
            }
            return false;
        }

        @Override
        public boolean onStatusChange(String address, int state, BluetoothGatt gatt) {
            toUpdateConnectStatus();
            return false;
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Lets polling go on and reloads the stored settings, since the screens started from
        // onClick come back here.
        isPause = false;
        showDeviceSettings();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * 查询当前TAG蓝牙连接状态，无当前设备时关闭页面
     */
    private void toUpdateConnectStatus() {

        // A lost current device ends the screen, which is how polling reacts to it.
        if (deviceTable != null) {
            BLETool.isConnected(deviceTable.getAddress());
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceTable != null) {
            // Turns off the find signal on the active device, since onCheck can turn it on.
            boolean on = false;
            BLETool.writeFindDevice(deviceTable.getAddress(), on, null);
        }

        // Clears the shared current device, and clearing the flag stops the polling thread.
        CurrentDevice.setDeviceTable(null);
        isReadRssi = false;
        BLETool.removeCallback(bleCallBack);
        if (statusListener != null){

            BLETool.removeCallback(statusListener);
        }

    }

    @Override
    public void onClick(View v) {
        // Every control needs the active device to be connected.
        if (!BLETool.isConnected(address)) {
            MXToast.tip(R.string.unconnect);
            // A tapped switch goes back to the stored setting.
            showDeviceSettings();
            return;
        }
        switch (v.getId()) {
            case R.id.llRingSelect:
                RingSelectActivity.startActivity(this);
                break;
            case R.id.swDisAlert:

                // 发送分离报警设置
                TimeOutUtil.removeTimeOut(handler);
                TimeOutUtil.setTimeOut(handler, 5000, new TimeOutUtil.OnTimeOutListener() {
                    @Override
                    public void onTimeOut() {
                        MXLoading.dismiss();
                        MXToast.tip(R.string.set_err);
                        // Nothing was saved, so the controls show the stored setting again.
                        showDeviceSettings();
                    }
                });
                MXLoading.show(this, getString(R.string.set));
                // Sends the stored config value together with the new alert flag. Any reply hides
                // the loading dialog, but only a state 10 reply stops the timeout, stores the
                // reply's first byte as the config and saves the switch state for the shown
                // address.
                BLETool.writeConfig(address, Setting.getConfigVal(address), swDisAlert.isChecked(), null, new BLECallBack() {
                    @Override
                    public boolean onDataChange(String address, int state, BluetoothGatt gatt, UUID characteristicUUID,
                                                byte[] value) {
                        MXLoading.dismiss();
                        if (state == 10) {
                            TimeOutUtil.removeTimeOut(handler);
                            Setting.setConfigVal(value[0], address);
                            Setting.setDisConnectAlert(swDisAlert.isChecked(), NewHomeActivity.this.address);
                        }
                        return true;
                    }
                });
                // Turning the alert off also shows a notice dialog.
                if (!swDisAlert.isChecked()) {
                    new AlertDialog(this).Builder().setCancelable(false)
                            .setTitle(getString(R.string.disconnect_alert))
                            .setMessage(getString(R.string.tip_no_alert)).setPositiveButton(R.string.ok, null).show();
                }

                // Enables or disables the WiFi region controls right away, before the device
                // replies.
                swWifiRegion.setEnabled(swDisAlert.isChecked());
                llWifiRegion.setClickable(swDisAlert.isChecked());
                llWifiRegion.setEnabled(swDisAlert.isChecked());

                break;
            case R.id.swWifiRegion:
                boolean isChecked = swWifiRegion.isChecked();

                // Saved locally at once with no write to the device; turning it on also opens
                // region setup.
                Setting.setWifiRegionAlert(isChecked, address);
                if (isChecked) {
                    WifiRegionActivity.startActivity(this);
                }
                // Reapplies the alert checker for this address after the change.
                DisConnectAlertChecker.setAlertConfigAutoChecker(this, address);
                break;
            case R.id.llWifiRegion:
                WifiRegionActivity.startActivity(this);
                break;
            default:
                break;
        }
    }


    /**
     * Ring names, filled in by initViews.
     */
    private String[] items = null;
    /**
     * Main-thread handler on which the write timeout runs.
     */
    private Handler handler = new Handler();
    /**
     * Redraws the pages on each connection status change so their connection state stays current.
     */
    private BLECallBack statusListener = new BLECallBack() {

        @Override
        public boolean onStatusChange(String address, int state, BluetoothGatt gatt) {
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    /**
     * False while a drag or settle is under way; the next idle loads the page and sets it true. It
     * starts false, so the first idle also loads.
     */
    private boolean mIsScrolled;

    @Override
    public void onCheck(DeviceTable item, int position) {
        if (!BLETool.isConnected(item.getAddress())) {
            MXToast.tip(R.string.unconnect);
            return;
        }
        if (FastClickCheckUtils.isFastClick(300)) {
            DebugLog.e("FastClickCheckUtils.isFastClick(300)");
            return;
        }
        boolean connected = BLETool.isConnected(item.getAddress());
        DebugLog.e("----------------connected：" + connected);
        if (connected) {

            BLETool.writeFindDevice(item.getAddress(), connected, null);
        }


    }

    boolean[] alertList;
}
