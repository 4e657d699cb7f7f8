/*
 * Shows a dialog-styled alert screen with a device icon, a tip text and a single OK button, which
 * is the only way to close it because back presses are ignored. The static launcher and onCreate
 * both set FindMeAlertActivity.isAlerted to true, and onDestroy resets it to false, so the flag
 * tracks whether this alert is open.
 */
package com.cn.galrorio.activitynew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.galrorio.R;
import com.cn.galrorio.activity.FindMeAlertActivity;
import com.cn.galrorio.util.FontUtils;

import java.io.File;

/**
 * 报警提醒界面
 */
public class LowBatteryAlertActivity extends Activity {
    /**
     * The three extra keys are private, so only startActivity fills them.
     */
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_TIP_TEXT = "tipText";
    private static final String KEY_ADDRESS = "address";
    private ImageView ivDeviceIcon;
    private TextView tvTipText;
    private Button dialogCancel, dialogSure;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service, start this
     * screen. isAlerted is set right away, before onCreate runs, so code that checks it sees the
     * alert as pending at once.
     */
    public static void startActivity(final Context context, String tipText, String iconPath, String address) {
        final Intent dialogIntent = new Intent(context,
                LowBatteryAlertActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra(KEY_ICON_PATH, iconPath);
        dialogIntent.putExtra(KEY_ADDRESS, address);
        dialogIntent.putExtra(KEY_TIP_TEXT, tipText);
        context.startActivity(dialogIntent);
        FindMeAlertActivity.isAlerted = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        FontUtils.getInstance().replaceFont(this);
        String tipText = getIntent().getStringExtra(KEY_TIP_TEXT);
        String iconPath = getIntent().getStringExtra(KEY_ICON_PATH);
        final String address = getIntent().getStringExtra(KEY_ADDRESS);
        tvTipText = (TextView) findViewById(R.id.tvTipText);
        ivDeviceIcon = (ImageView) findViewById(R.id.ivDeviceIcon);
        dialogCancel = (Button) findViewById(R.id.dialog_cancel);
        // The cancel button and its divider are hidden, so the shared alert layout shows a single
        // button.
        dialogCancel.setVisibility(View.GONE);
        dialogSure = (Button) findViewById(R.id.dialog_sure);
        findViewById(R.id.line).setVisibility(View.GONE);
        // The icon is replaced only when the file exists; otherwise the layout's own image stays.
        if (iconPath != null && new File(iconPath).exists()) {
            ivDeviceIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
        }
        tvTipText.setText(tipText);
        FindMeAlertActivity.isAlerted = true;
        dialogSure.setText(R.string.ok);
        // Uses the background drawable meant for a lone button, because its neighbour is hidden.
        dialogSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.alertdialog_single_selector));
        dialogSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // noting yet, forbid backpress
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so that later alerts see no open alert.
        FindMeAlertActivity.isAlerted = false;
    }
}
