package com.cn.galrorio.activitynew;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.galrorio.R;
import com.cn.galrorio.service.GoFinderService;
import com.cn.galrorio.util.L;
import com.cn.galrorio.util.ServiceUtils;
import com.cn.galrorio.util.Setting;
import com.selletor.library.app.ui.activity.base.BaseActivity;

public class welcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setTitleVisibility(View.GONE);

        // If the service is already running, skip the 2 s splash and go straight to the main
        // screen.
        boolean serviceRunning = ServiceUtils.isServiceRunning(this, GoFinderService.class.getName());
        L.v("demo", "serviceRunning:" + serviceRunning);

        if (serviceRunning) {
            toStartMainActivity();
        } else {
            // After 2000 ms this shows the guide if Setting.getFirst() is true, otherwise the main
            // screen, unless the splash was left. Both paths finish this activity.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Left with back during the wait: nothing more opens.
                    if (isFinishing()) {
                        return;
                    }
                    if (!Setting.getFirst()) {
                        toStartMainActivity();
                    } else {

                        toGuide();
                    }
                }

            }.sendEmptyMessageDelayed(0, 2000);
        }
    }


    private void toGuide() {
        GuideActivity.startActivity(this);
        finish();
    }

    private void toStartMainActivity() {
        MainActivity.startActivity(this);
        finish();
    }
}
