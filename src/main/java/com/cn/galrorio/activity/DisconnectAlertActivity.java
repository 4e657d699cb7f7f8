/*
 * Shows a full-screen alert when a device disconnects, with a tip text, an optional device icon
 * and the device address passed in extras. onCreate wakes the screen, leaves a single cancel
 * button and schedules the alert to close itself after 20 s. It also registers a BLE callback that
 * closes the alert when the same address reports status 4. Every way of closing leads to
 * onDestroy, which removes the callback, clears the address from RepeatPrevent and stops the
 * reminder once no disconnect alerts remain.
 */
package com.cn.galrorio.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.galrorio.R;
import com.cn.galrorio.activitynew.LostGaodeActivity;
import com.cn.galrorio.activitynew.LostGoogleMapActivity;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.FontUtils;
import com.cn.galrorio.util.MapTypeChecker;
import com.cn.galrorio.util.RepeatPrevent;
import com.cn.galrorio.util.WakeUtil;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.RemiderUtils;
import com.selletor.library.ble.callback.BLECallBack;

import java.io.File;

/**
 * 设备断开连接通知
 */

public class DisconnectAlertActivity extends Activity {
    private TextView tvTipText;
    private ImageView ivDeviceIcon;
    /**
     * Extra keys shared by startActivity, which writes them, and onCreate, which reads them.
     */
    private static final String KEY_TIP_TEXT = "tipText";
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_ADDRESS = "address";
    private Button dialogCancel;
    private Button dialogSure;
    /**
     * The address from the intent. It is compared with the name in the BLE callback and used as
     * the key in RepeatPrevent.
     */
    private String address;
    private BLECallBack bleCallBack = new BLECallBack() {
        @Override
        public boolean onStatusChange(String name, int status, BluetoothGatt gatt) {
            // status 4: the device is connected again, so the alert is no longer needed
            if (status == 4) {
                // If the address extra was missing, address is null and equals returns false, so
                // the alert stays open.
                if (name.equals(address)) {
                    finish();
                }
            }

            return false;
        }
    };
    /**
     * Runs once, 20 s after onCreate (2 * 10 * 1000 = 20000 ms).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RepeatPrevent.removeDisConnectedAlerting(address);
            finish();
        }
    };

    public static void startActivity(Context context, String tipText, String iconPath, String address) {
        Intent dialogIntent = new Intent(context, DisconnectAlertActivity.class);
        // NEW_TASK allows starting from a context that is not an activity. Combined with
        // MULTIPLE_TASK, each launch can get its own task, so several disconnect alerts can be
        // shown at once.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        dialogIntent.putExtra(KEY_ICON_PATH, iconPath);
        dialogIntent.putExtra(KEY_ADDRESS, address);
        dialogIntent.putExtra(KEY_TIP_TEXT, tipText);
        context.startActivity(dialogIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.e("启动报警成功");
        setContentView(R.layout.activity_alert);

        // Wakes and unlocks the screen for 20 s, the same length as the auto-close timer.
        WakeUtil.wakeAndUnlock(this, true, false, 2 * 10 * 1000);
        FontUtils.getInstance().replaceFont(this);
        String tipText = getIntent().getStringExtra(KEY_TIP_TEXT);
        String iconPath = getIntent().getStringExtra(KEY_ICON_PATH);
        address = getIntent().getStringExtra(KEY_ADDRESS);
        tvTipText = (TextView) findViewById(R.id.tvTipText);
        ivDeviceIcon = (ImageView) findViewById(R.id.ivDeviceIcon);
        dialogCancel = (Button) findViewById(R.id.dialog_cancel);
        dialogSure = (Button) findViewById(R.id.dialog_sure);
        // The icon is loaded only when a path is given and the file exists; otherwise the view
        // keeps what the layout set.
        if (iconPath != null && new File(iconPath).exists()) {
            ivDeviceIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
        }
        tvTipText.setText(tipText);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the cancel button stays visible. It gets the single-button background, while the
        // other button and the divider line are hidden.
        dialogCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.alertdialog_single_selector));
        dialogSure.setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);

        dialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // A map type of 0 opens one lost-device map screen, and any other value opens the
                // other, both for this address.
                if (MapTypeChecker.getMapType(DisconnectAlertActivity.this) == 0) {
                    LostGoogleMapActivity.startActivity(DisconnectAlertActivity.this, address);
                } else {
                    LostGaodeActivity.startActivity(DisconnectAlertActivity.this, address);
                }
                finish();
            }
        });
        // The message uses what = 0 so that removeMessages(0) in onDestroy can cancel it.
        mHandler.sendEmptyMessageDelayed(0, 2 * 10 * 1000);
        BLETool.addCallback(bleCallBack);

    }

    /**
     * Back is ignored, so the alert ends only through the button, the timer or a reconnection.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLETool.removeCallback(bleCallBack);
        RepeatPrevent.removeDisConnectedAlerting(address);
        // RepeatPrevent counts the disconnect alerts still open, so closing one of several keeps
        // the reminder running for the others.
        if (RepeatPrevent.getDisConnectedCount() == 0) {
            RemiderUtils.getInstance().stopRemide();
        }
        mHandler.removeMessages(0);
    }
}
