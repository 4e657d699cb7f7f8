/*
 * Sets up process-wide state when the app starts, then tears some of it down at termination.
 * onCreate stores this object as the static instance and initializes the shared helpers in a fixed
 * order: fonts from assets, the "GoFinder.xml" settings, both map utilities, reminders, toasts, UI
 * scaling against a 1080x1920 base, the database, BLE scanning, the BLE manager and broadcasts.
 * The BLE manager is given this object as its connection callback, so GoFinderService starts only
 * once that connection is reported. A static DeviceTable slot lets other code share one table
 * object through the getter and setter.
 */
package com.cn.galrorio;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.cn.galrorio.db.DBHelper;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.map.GaodeMapUtil;
import com.cn.galrorio.map.GoogleMapUtil;
import com.cn.galrorio.service.GoFinderService;
import com.cn.galrorio.util.FontUtils;
import com.cn.galrorio.util.Setting;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.app.utils.RemiderUtils;
import com.selletor.library.app.utils.UIUtils;
import com.selletor.library.ble.utils.BLEManager;
import com.selletor.library.ble.utils.BleScanTool;

public class GoFinder extends Application implements BLEManager.ServiceConnectionCallBack{

    private static GoFinder instance;
    private static DeviceTable mDeviceTable;

    @Override
    public void onCreate() {
        super.onCreate();
        // The first instance is kept; getInstance returns null until onCreate has run.
        if (instance == null) instance = this;
        FontUtils.getInstance().replaceSystemDefaultFontFromAsset(this,"fonts/font.ttf");
        Setting.init(this, "GoFinder.xml");
        GaodeMapUtil.init(this);
        GoogleMapUtil.init(this);
        RemiderUtils.init(this);
        MXToast.initMXToast(getApplicationContext());
        UIUtils.init(this, 1080, 1920);
        DBHelper.init(this);
        BleScanTool.getInstance().init(this);
        // Passing this as the callback is what later makes onServiceConnected run and start the
        // service.
        BLEManager.init(this, this);
        BroadCastUtils.init(this);

    }

    public static GoFinder getInstance(){
        return instance;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        BLEManager.close();
        DBHelper.getInstance().close();
    }

    @Override
    public void onServiceConnected() {
        GoFinderService.startService(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed while the base context is attached, before onCreate runs, so the
        // helper classes used there can be loaded.
        MultiDex.install(this);
    }

    public static DeviceTable getmDeviceTable() {
        return mDeviceTable;
    }

    public static void setmDeviceTable(DeviceTable mDeviceTable) {
        GoFinder.mDeviceTable = mDeviceTable;
    }
}
