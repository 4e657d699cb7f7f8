/*
 * Shows a full-screen alert with a tip text and an optional icon when the find-me alert is raised.
 * The static isAlerted flag is set in startActivity and again in onCreate. It is cleared by the 20
 * s timer and in onDestroy, which lets other code see whether this alert is up. onCreate registers
 * the activity with ActivityManager, shows a single OK button that closes it, and schedules the
 * auto-close. Closing always stops the reminder.
 */
package com.cn.galrorio.activity;

import android.app.Activity;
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
import com.cn.galrorio.util.FontUtils;
import com.cn.galrorio.util.WakeUtil;
import com.selletor.library.app.utils.ActivityManager;
import com.selletor.library.app.utils.RemiderUtils;

import java.io.File;

public class FindMeAlertActivity extends Activity {
    private TextView tvTipText;
    private ImageView ivDeviceIcon;
    private static final String KEY_TIP_TEXT = "tipText";
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_ADDRESS = "address";
    private Button dialogCancel;
    private Button dialogSure;

    /**
     * Static, so it is shared by all instances. It becomes true in startActivity, before the
     * activity is even created.
     */
    public static boolean isAlerted;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RemiderUtils.getInstance().stopRemide();
            isAlerted = false;
            finish();
        }
    };

    public static void startActivity(Context context, String tipText, String iconPath, String address) {
        Intent dialogIntent = new Intent(context, FindMeAlertActivity.class);
        // Only NEW_TASK is set, so launching from a context that is not an activity works.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra(KEY_ICON_PATH, iconPath);
        dialogIntent.putExtra(KEY_ADDRESS, address);
        dialogIntent.putExtra(KEY_TIP_TEXT, tipText);
        context.startActivity(dialogIntent);
        isAlerted = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered so that onDestroy can ask ActivityManager to finish activities of this class.
        ActivityManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_alert);

        // Keeps the screen awake and unlocked for 20 s, matching the auto-close delay below.
        WakeUtil.wakeAndUnlock(this, true, false, 2 * 10 * 1000);
        FontUtils.getInstance().replaceFont(this);
        String tipText = getIntent().getStringExtra(KEY_TIP_TEXT);
        String iconPath = getIntent().getStringExtra(KEY_ICON_PATH);
        tvTipText = (TextView) findViewById(R.id.tvTipText);
        ivDeviceIcon = (ImageView) findViewById(R.id.ivDeviceIcon);
        dialogCancel = (Button) findViewById(R.id.dialog_cancel);
        // Only the second button stays visible. It is labelled OK, takes the single-button
        // background and closes the alert.
        dialogCancel.setVisibility(View.GONE);
        dialogSure = (Button) findViewById(R.id.dialog_sure);

        findViewById(R.id.line).setVisibility(View.GONE);

        if (iconPath != null && new File(iconPath).exists()) {
            ivDeviceIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
        }
        tvTipText.setText(tipText);
        isAlerted = true;

        dialogSure.setText(R.string.ok);
        dialogSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.alertdialog_single_selector));

        dialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Closes the alert after 20000 ms. The handler stops the reminder and clears isAlerted
        // before finishing, and onDestroy then repeats both.
        mHandler.sendEmptyMessageDelayed(0, 2 * 10 * 1000);

    }

    /**
     * Back is ignored, so only the OK button or the timer closes the alert.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(0);
        // The reminder is stopped every time, with no count of other alerts, unlike the disconnect
        // alert.
        RemiderUtils.getInstance().stopRemide();
        // Passes this class to ActivityManager's finishActivity, matching the addActivity call in
        // onCreate.
        ActivityManager.getInstance().finishActivity(FindMeAlertActivity.class);
        isAlerted = false;
    }
}
