package com.cn.galrorio.activitynew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.selletor.library.app.utils.BroadCastUtils;

/**
 * A one-pixel window shown while the screen is off, so the app counts as in front. OnePixelReceiver
 * closes it with the "finish" broadcast when the screen comes on.
 */
public class OnePiexlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        BroadCastUtils.registBroadCastListener(this, new String[]{"finish"}, new BroadCastUtils.OnBroadcastReceiverListener() {
            @Override
            public void onReceive(Context context, Intent intent, String action) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadCastUtils.unRrgistBroadCastListener(this);
    }
}
