/*
 * Settings for the current device: battery level, chosen ring tone, the disconnect alert and the
 * Wi-Fi region alert. Values come from Setting, keyed by device address; they are shown in
 * onCreate and refreshed in onResume after child screens return. Every click needs a connected
 * device, and otherwise the switches are reset to their stored values. A change to the disconnect
 * alert is written to the device and saved only once the device acknowledges, with a 5 second
 * timeout that restores the switch. The Wi-Fi region switch is saved locally at once.
 */
package com.cn.galrorio.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.cn.galrorio.R;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.DisConnectAlertChecker;
import com.cn.galrorio.util.Setting;
import com.cn.galrorio.view.BatteryView;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.Apk;
import com.selletor.library.app.utils.MXLoading;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.utils.TimeOutUtil;

import java.util.UUID;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llRingSelect;
    private Switch swDisAlert;
    private Switch swWifiRegion;
    private TextView tvRingTip;
    private BatteryView horizontalBattery;
    private String address;
    private TextView tvVersion;
    private View llWifiRegion;
    /**
     * Main-thread handler that carries the write timeout, so its callback can change views.
     */
    private Handler handler = new Handler();


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing current device throws here; the user is told it is not connected and the
        // screen is closed.
        try {
            address = CurrentDevice.getCurrentDevice().getAddress();
        } catch (Exception e) {
            MXToast.tip(R.string.unconnect);
            finish();
        }

        setContentView(R.layout.activity_setting);
        initTitle();
        initView();
        // Formats the stored level to two digits and parses it back, so 7 becomes "07" and then 7
        // again for the battery view.
        String batterytmp = String.format("%02d", Setting.getBattery(address));
        if(batterytmp != null)
        {
            int batInteger = Integer.parseInt(batterytmp);
            horizontalBattery.setPower(batInteger);
        }
    }

    /**
     * Ring tone names in stored index order, used to show the current choice.
     */
    private String[] items = null;

    private void initView() {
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

        swDisAlert.setChecked(Setting.getDisConnectAlert(address));

        // The Wi-Fi region controls are usable only while the disconnect alert is on.
        swWifiRegion.setEnabled(swDisAlert.isChecked());
        llWifiRegion.setClickable(swDisAlert.isChecked());
        llWifiRegion.setEnabled(swDisAlert.isChecked());
        items = new String[]{
                getString(R.string.ring_1),
                getString(R.string.ring_2),
                getString(R.string.ring_3)
        };
        tvVersion.setText(Apk.getVersionName(this));
    }

    private void initTitle() {
        setTitle(getString(R.string.setting));
        setTitleLeftKeyBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here so a choice made in RingSelectActivity or WifiRegionActivity shows on
        // return. The stored ring index must be 0, 1 or 2 to index items.
        tvRingTip.setText(items[Setting.getRing(address)]);
        boolean wifiRegion = Setting.getWifiRegionAlert(address);
        swWifiRegion.setChecked(wifiRegion);
    }

    @Override
    public void onClick(View v) {

        // Checked before any action, including opening the ring list.
        if (!BLETool.isConnected(address)) {
            MXToast.tip(R.string.unconnect);
            // A tapped switch goes back to the stored setting.
            swDisAlert.setChecked(Setting.getDisConnectAlert(address));
            swWifiRegion.setChecked(Setting.getWifiRegionAlert(address));
            return;
        }

        switch (v.getId()) {
            case R.id.llRingSelect:
                RingSelectActivity.startActivity(this);
                break;
            case R.id.swDisAlert:
                // Clears any pending timeout from an earlier tap before arming a new 5000 ms one,
                // so only the latest write can time out. By this point the switch already shows
                // its new state.
                TimeOutUtil.removeTimeOut(handler);
                TimeOutUtil.setTimeOut(handler, 5000, new TimeOutUtil.OnTimeOutListener() {
                    @Override
                    public void onTimeOut() {
                        MXLoading.dismiss();
                        MXToast.tip(R.string.set_err);
                        // Nothing was saved, so the controls show the stored setting again.
                        swDisAlert.setChecked(Setting.getDisConnectAlert(address));
                        swWifiRegion.setEnabled(swDisAlert.isChecked());
                        llWifiRegion.setClickable(swDisAlert.isChecked());
                        llWifiRegion.setEnabled(swDisAlert.isChecked());
                    }
                });
                MXLoading.show(this, getString(R.string.set));
                // Sends the stored config byte with the new alert state; nothing is saved until
                // the device answers.
                BLETool.writeConfig(address, Setting.getConfigVal(address), swDisAlert.isChecked(), null, new BLECallBack() {
                    @Override
                    public boolean onDataChange(String address, int type, BluetoothGatt bluetoothGatt, UUID uuid, byte[] value) {
                        MXLoading.dismiss();
                        // 10: config write acknowledged
                        if (type == 10) {
                            TimeOutUtil.removeTimeOut(handler);
                            // Stores the config byte the device returned together with the switch
                            // state, after the timeout has been cancelled so it cannot revert
                            // them.
                            Setting.setConfigVal(value[0], address);
                            Setting.setDisConnectAlert(swDisAlert.isChecked(), SettingActivity.this.address);
                        }
                        return true;
                    }
                });

                // Turning the alert off shows a notice right away, before the device answers.
                if (!swDisAlert.isChecked()) {
                    new AlertDialog(this).Builder()
                            .setCancelable(false)
                            .setTitle(getString(R.string.disconnect_alert))
                            .setMessage(getString(R.string.tip_no_alert))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
                // The Wi-Fi region controls follow the switch immediately, and the timeout undoes
                // this if no answer comes.
                swWifiRegion.setEnabled(swDisAlert.isChecked());
                llWifiRegion.setClickable(swDisAlert.isChecked());
                llWifiRegion.setEnabled(swDisAlert.isChecked());
                break;
            case R.id.swWifiRegion:
                // Saved locally with no device write. Turning it on opens the region setup, and
                // the alert checker is updated in either case.
                boolean regionChecked = swWifiRegion.isChecked();
                Setting.setWifiRegionAlert(regionChecked, address);
                if (regionChecked) {
                    WifiRegionActivity.startActivity(this);
                }
                DisConnectAlertChecker.setAlertConfigAutoChecker(SettingActivity.this, address);
                break;
            case R.id.llWifiRegion:
                WifiRegionActivity.startActivity(this);
                break;
        }
    }
}
