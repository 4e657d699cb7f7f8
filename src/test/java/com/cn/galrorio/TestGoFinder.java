package com.cn.galrorio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.selletor.library.ble.service.BleService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric (named in robolectric.properties): every test starts as a new
 * process would, the phone has BLE, and the host creates the BLE library's service that
 * GoFinder.onCreate binds.
 */
public class TestGoFinder extends GoFinder {
    @Override
    public void onCreate() {
        Phone.freshProcess();
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BleService.class),
                service.onBind(new Intent()));
        super.onCreate();
    }
}
