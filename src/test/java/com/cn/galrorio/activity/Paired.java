package com.cn.galrorio.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.util.BLEConnect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tag screens' common start: the phone, tags paired as the app pairs them, the dialogs. */
public final class Paired {

    /** Bluetooth on (BLE service bound), permissions held, battery optimisation off, AsyncTasks run at once. */
    public static void phone() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
        String p = "android.permission.";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p + "ACCESS_COARSE_LOCATION",
                p + "WRITE_EXTERNAL_STORAGE", p + "READ_EXTERNAL_STORAGE", p + "CAMERA", p + "VIBRATE");
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        Phone.bluetooth(true);
    }

    /** A tag stored as pairing stores it, and if asked connected and authenticated through BLEConnect. */
    public static FakeTag tag(String name, String address, boolean connect) throws Exception {
        FakeTag tag = new FakeTag(name, address);
        DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable(tag.getAddress(), null, name, true));
        if (connect) connect(tag);
        return tag;
    }

    public static void connect(FakeTag tag) {
        BLEConnect.getInstance().connectDeviceNoTips(tag.getAddress(), tag.getAddress(), null);
        Phone.idle();
        assertTrue(tag.isAuthenticated());
    }

    /** The home of a row of the tag list, started as the list starts it. */
    public static ActivityController<HomeActivity> home(int row) {
        DeviceSelectActivity list = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
        Phone.idle();
        SwipeMenuListView lv = list.findViewById(R.id.mSwipeMenuListView);
        lv.performItemClick(lv.getChildAt(row), row, row);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        Phone.idle();
        return c;
    }

    /** The first tag's settings, opened from its home, which stays below (paused) as on a phone. */
    public static ActivityController<SettingActivity> settings() {
        ActivityController<HomeActivity> home = home(0);
        home.get().findViewById(R.id.ivTitleRight).performClick();
        home.pause().stop();
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        Phone.idle();
        return c;
    }

    /** Whether the latest dialog is up and shows this text. */
    public static boolean dialogSays(int text) {
        return ShadowDialog.getLatestDialog().isShowing() && !views(text).isEmpty();
    }

    /** Taps the latest dialog's button with this text. */
    public static void tap(int text) {
        for (View v : views(text)) {
            if (v instanceof Button) v.performClick();
        }
        Phone.idle();
    }

    private static ArrayList<View> views(int text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> views = new ArrayList<View>();
        d.getWindow().getDecorView().findViewsWithText(views, d.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return views;
    }
}
