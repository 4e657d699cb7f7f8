package com.cn.galrorio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.google.common.util.concurrent.MoreExecutors;
import com.selletor.library.ble.service.BleService;

import org.robolectric.Robolectric;

import java.util.concurrent.ExecutorService;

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
        // Glide decodes on the calling thread, so a shown image only waits for the main looper.
        ExecutorService now = MoreExecutors.newDirectExecutorService();
        Glide.setup(new GlideBuilder(this).setDiskCacheService(now).setResizeService(now));
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BleService.class),
                service.onBind(new Intent()));
        super.onCreate();
    }
}
