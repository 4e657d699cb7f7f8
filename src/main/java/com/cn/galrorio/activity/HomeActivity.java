/*
 * Shows the Bluetooth device picked from a list of paired devices and offers its main actions:
 * ring it, open the camera, open settings, or show its last location on a map. The launcher passes
 * the whole device list and a start index. A carousel of device names decides which entry is
 * current, and each selection is stored in CurrentDevice for the screens opened from here. A
 * background thread polls RSSI every two seconds unless the screen is paused; readings and
 * connection changes come back through the shared BLECallBack. onDestroy ends polling, stops
 * ringing and clears CurrentDevice.
 */
package com.cn.galrorio.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.galrorio.R;
import com.cn.galrorio.activitynew.LostGaodeActivity;
import com.cn.galrorio.activitynew.LostGoogleMapActivity;
import com.cn.galrorio.adapter.TextSelectAdapter;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.util.BLERssiUtil;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.BLEUUID;
import com.cn.galrorio.util.CameraPermissionCompat;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.MapTypeChecker;
import com.cn.galrorio.util.acp.AcpCallBack;
import com.cn.galrorio.util.acp.AcpUtil;
import com.cn.galrorio.view.TextSelectView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.FastClickCheckUtils;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.callback.BLECallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Intent extra keys: the list travels as a Parcelable ArrayList and the position as an int.
     */
    public static final String KEY_LIST_DEVICE_TABLE = "List<DeviceTable>";
    public static final String KEY_POSITION = "position";
    private ImageView ivTitleLeft;
    private ImageView ivTitleCenter;
    private ImageView ivTitleRight;
    private TextSelectView mTextTab;
    private ImageView ivDeviceRssi;
    private ImageView ivRingAlert;
    private ImageView ivLostLocation;
    private TextView tvConnectStatus;
    //pause
    private volatile boolean isPause = false;
    private TextSelectAdapter textSelectAdapter;
    private List<DeviceTable> deviceTables;
    private DeviceTable deviceTable;

    /**
     * Keeps the polling thread alive. It is volatile because onDestroy clears it on the UI thread
     * while the loop reads it on its own thread.
     */
    private volatile boolean isReadRssi;
    /**
     * Added to the start index for the name carousel and equal to 1000 times the list length. For
     * 3 devices and start index 1, the first selection is 3001.
     */
    private int offset;
    /**
     * Holds one ring-on flag per device, indexed like deviceTables, so each device keeps its own
     * alert state when the carousel moves away and back.
     */
    boolean[] alertList;
    /**
     * Index into deviceTables and alertList of the device on screen.
     */
    private int currentPosition;

    /**
     * Builds the launch intent. It copies the list into an ArrayList for the Parcelable extra and
     * finds the index whose address matches currentDeviceTable. The last match wins, and 0 is used
     * when none matches. currentDeviceTable must be non-null because its address is read for each
     * entry.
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
        context.startActivity(new Intent(context, HomeActivity.class)
                .putExtra(KEY_POSITION, position)
                .putParcelableArrayListExtra(KEY_LIST_DEVICE_TABLE, (ArrayList<? extends Parcelable>) tempList)
        );

    }

    /**
     * Maps a device back to its index in deviceTables by address. It returns 0 when the device is
     * null or absent, so a miss falls on the first device's alert flag. The found flag is only
     * printed.
     */
    private int getCurrentPosition(DeviceTable deviceTable) {
        int position = 0;
        boolean finded = false;
        if (deviceTable != null) {
            for (int i = 0; i < deviceTables.size(); i++) {
                DeviceTable table = deviceTables.get(i);
                if (deviceTable.getAddress().equals(table.getAddress())) {
                    position = i;
                    finded = true;
                    DebugLog.e("蓝牙Address:" + deviceTable.getAddress());
                }
            }
        }
        System.out.println("currentPosition=" + finded);
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device shown first comes from CurrentDevice, not from the intent; the intent
        // position only sets where the carousel starts.
        deviceTable = CurrentDevice.getCurrentDevice();
        deviceTables = getIntent().getParcelableArrayListExtra(KEY_LIST_DEVICE_TABLE);
        // Sized from the intent list, which must be present; every alert starts off.
        alertList = new boolean[deviceTables.size()];

        currentPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        setContentView(R.layout.activity_home);
        // Views are bound before initBle because the polling thread and the callback write to
        // tvConnectStatus and ivDeviceRssi.
        initTitle();
        initViews();
        initBle();

        // Asks for coarse location with an explanation message. Both outcomes are ignored here;
        // the map button asks again before use.
        AcpUtil.doAcpWithMessage(getApplication(), getString(R.string.location_permissions_home),
                new AcpCallBack() {
                    @Override
                    public void doAcp() {


                    }

                    @Override
                    public void canelAcp() {

                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION);

    }

    private void initBle() {
        BLETool.addCallback(bleCallBack);
        isReadRssi = true;
        readRssi();
    }

    /**
     * Starts a worker that loops every 2000 ms until isReadRssi is false, so after onDestroy it
     * can run at most one more pass. While paused it only logs. A read request goes out only for a
     * connected device, and the value arrives later in bleCallBack as type 13. Each pass also
     * refreshes the connection text.
     */
    private void readRssi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isReadRssi) {
                    // With no current device the screen has nothing to show, so it returns to
                    // device selection and ends the loop.
                    if (deviceTable == null) {
                        DeviceSelectActivity.startActivity(HomeActivity.this);
                        HomeActivity.this.finish();
                        break;
                    }
                    if (!isPause) {
                        String deviceMac = deviceTable.getAddress();
                        DebugLog.i("读RSSI");
                        if (BLETool.isConnected(deviceMac)) {
                            BLETool.readRemoteRssi(deviceMac);
                        }

                        toUpdateConnectStatus();
                    } else {
                        DebugLog.i("暂停读RSSI");
                    }
                    try {
                        // An interrupt is logged and the loop continues, so only isReadRssi stops
                        // it.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void initViews() {
        mTextTab = findViewById(R.id.mTextTab);
        ivDeviceRssi = findViewById(R.id.ivDeviceRssi);
        ivRingAlert = findViewById(R.id.ivRingAlert);
        tvConnectStatus = findViewById(R.id.tvConnectStatus);
        ivLostLocation = findViewById(R.id.ivLostLocation);
        ivRingAlert.setOnClickListener(this);
        ivLostLocation.setOnClickListener(this);
        textSelectAdapter = new TextSelectAdapter(this);
        textSelectAdapter.setList(deviceTables);
        mTextTab.setAdapter(textSelectAdapter);
        mTextTab.setOnItemSelectedListener(this);
        offset = 1000 * deviceTables.size();
        // onItemSelected resolves the device through the adapter and then by address, so this
        // shifted position is never used as a list index.
        mTextTab.setSelection(currentPosition + offset);
        mTextTab.setControlButtom(findViewById(R.id.ivSlideLeft), findViewById(R.id.ivSlideRight));
        // A single device disables the carousel; an empty list leaves it enabled.
        if(!deviceTables.isEmpty() && deviceTables.size() <= 1){
            mTextTab.setEnabled(false);
        }
    }

    private void initTitle() {
        ivTitleLeft = findViewById(R.id.ivTitleLeft);
        ivTitleCenter = findViewById(R.id.ivTitleCenter);
        ivTitleRight = findViewById(R.id.ivTitleRight);
        ivTitleLeft.setOnClickListener(this);
        ivTitleCenter.setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Clearing the pause flag resumes polling, and the immediate refresh avoids waiting up to
        // two seconds for the next pass.
        super.onResume();
        isPause = false;
        toUpdateConnectStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The worker keeps running but skips RSSI reads while paused.
        isPause = true;
    }

    /**
     * Called from both the worker and the UI thread. It reads the connection state on the caller's
     * thread, then posts the view changes to the UI thread.
     */
    private void toUpdateConnectStatus() {

        if (deviceTable != null) {
            final boolean connected = BLETool.isConnected(deviceTable.getAddress());
            tvConnectStatus.post(new Runnable() {
                @Override
                public void run() {
                    tvConnectStatus.setText(connected ? getString(R.string.connect_ok) : getString(R.string.is_disconnect));
                    // Uses fixed inputs to BLERssiUtil for the signal icon: 30 when connected and
                    // 130 when not. A measured reading replaces the icon when a type 13 callback
                    // arrives.
                    int rssi = 30;
                    if (!connected) {
                        rssi = 130;
                    }
                    ivDeviceRssi.setImageResource(BLERssiUtil.toRssiImageResId(rssi));
                }
            });
        } else {
            // No current device means nothing to show, so it goes back to device selection.
            DeviceSelectActivity.startActivity(this);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleLeft:
                DeviceSelectActivity.startActivity(this);
                finish();
                break;
            case R.id.ivTitleCenter:
                // Camera, settings and ring each need a connected device; otherwise each shows a
                // tip and stops.
                if (!BLETool.isConnected(deviceTable.getAddress())) {
                    MXToast.tip(R.string.unconnect);
                    return;
                }
                AcpUtil.doAcpWithMessage(this, getString(R.string.camera_permissions),
                        new AcpCallBack() {
                            @Override
                            public void doAcp() {
                                // On Android 6.0 and later the camera opens directly once AcpUtil
                                // calls doAcp. Older versions first pass CameraPermissionCompat's
                                // check and show a toast on failure.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    CameraActivity.startActivity(HomeActivity.this);
                                } else {
                                    CameraPermissionCompat.checkCameraPermission(HomeActivity.this, new CameraPermissionCompat.OnCameraPermissionListener() {
                                        @Override
                                        public void onGrantResult(boolean success) {
                                            DebugLog.e("onGrantResult：" + success);
                                            if (success) {
                                                CameraActivity.startActivity(HomeActivity.this);
                                            } else {
                                                Toast.makeText(HomeActivity.this, getString(R.string.camera_permissions), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }

                            }

                            @Override
                            public void canelAcp() {

                            }
                        }, Manifest.permission.CAMERA, Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.ivTitleRight:
                if (!BLETool.isConnected(deviceTable.getAddress())) {
                    MXToast.tip(R.string.unconnect);
                    return;
                }
                SettingActivity.startActivity(this);
                break;
            case R.id.ivRingAlert:
                if (!BLETool.isConnected(deviceTable.getAddress())) {
                    MXToast.tip(R.string.unconnect);
                    return;
                }

                // Clicks within 300 ms of the last are dropped. Otherwise the current device's
                // flag flips, the icon starts or stops blinking, and the new state is written to
                // the device, so one tap starts ringing and the next stops it.
                if (!FastClickCheckUtils.isFastClick(300)) {
                    boolean toggle = !alertList[currentPosition];
                    alertList[currentPosition] = toggle;
                    alertAnimation(toggle);
                    BLETool.writeFindDevice(deviceTable.getAddress(), toggle, null);
                }
                break;
            case R.id.ivLostLocation:
                AcpUtil.doAcpWithMessage(HomeActivity.this, getString(R.string.location_permissions), new AcpCallBack() {
                    @Override
                    public void doAcp() {
                        int mapType = MapTypeChecker.getMapType(HomeActivity.this);
                        // 0 selects Google Maps, anything else the Gaode map
                        if (mapType == 0) {
                            // Google Maps needs Play services; any result other than SUCCESS shows
                            // an error instead of opening the map.
                            int playService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
                            DebugLog.i("Google：" + playService);
                            if (playService != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                                DebugLog.i("Google：play_err");
                                MXToast.tip(R.string.play_err);
                            } else {
                                LostGoogleMapActivity.startActivity(HomeActivity.this, deviceTable.getAddress());
                            }
                        } else {
                            DebugLog.i("Gaode");
                            LostGaodeActivity.startActivity(HomeActivity.this, deviceTable.getAddress());
                        }
                    }

                    @Override
                    public void canelAcp() {

                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION);

                break;
            default:
                break;
        }
    }

    /**
     * Blinks the ring icon only when the alert is on and the device is connected; in every other
     * case it stops the blinking.
     */
    private void alertAnimation(boolean toggle) {
        if (toggle) {
            if (BLETool.isConnected(deviceTable.getAddress())) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
                        0f);
                // fade out and back in, repeating
                alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
                // With REVERSE and a 500 ms duration, the icon fades out over 500 ms and back in
                // over the next 500 ms, repeating until the animation is cleared.
                alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
                //动画持续的时间
                alphaAnimation.setDuration(500);
                ivRingAlert.startAnimation(alphaAnimation);
            } else {
                ivRingAlert.clearAnimation();
            }
        } else {
            ivRingAlert.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ringing on the device shown, clears the shared current device so later screens do
        // not reuse it, ends the polling loop and unregisters the callback.
        if (deviceTable != null) {
            BLETool.writeFindDevice(deviceTable.getAddress(), false, null);
        }
        CurrentDevice.setDeviceTable(null);
        isReadRssi = false;
        BLETool.removeCallback(bleCallBack);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position may be offset, so the device is taken from the adapter and its real
        // index found by address before alertList is indexed.
        deviceTable = textSelectAdapter.getItem(position);
        currentPosition = getCurrentPosition(deviceTable);
        // Published for the screens opened from here, which read CurrentDevice.
        CurrentDevice.setDeviceTable(deviceTable);

        toUpdateConnectStatus();

        // Restores this device's blinking state from its own flag.
        alertAnimation(alertList[currentPosition]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Registered in initBle and removed in onDestroy.
     */
    private BLECallBack bleCallBack = new BLECallBack() {
        @Override
        public boolean onDataChange(String address, int type, BluetoothGatt bluetoothGatt, UUID uuid, byte[] value) {

            // 13: remote RSSI read
            if (type == 13) {
                // Read as a signed byte, so a reading such as -70 keeps its sign.
                byte rssi = value[0];
                DebugLog.i("RSSI=" + rssi);
                ivDeviceRssi.setImageResource(BLERssiUtil.toRssiImageResId(rssi));
            }
            // 9: characteristic notification; key status 4 stops the ring alert
            if (type == 9 && BLEUUID.CHARACTERISTIC_KEY_STATUS.equals(uuid)) {
                if (value[0] == 4) {
                    ivRingAlert.clearAnimation();
                    ivRingAlert.setTag(false);
                }
            }
            return false;
        }

        @Override
        public boolean onStatusChange(String address, int status, BluetoothGatt bluetoothGatt) {
            // A connect or disconnect refreshes the text and icon at once rather than at the next
            // poll.
            toUpdateConnectStatus();
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
