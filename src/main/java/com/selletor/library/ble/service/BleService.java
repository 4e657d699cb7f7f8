/*
 * A bound service that creates one BleHelper in onCreate and returns a binder whose getHelper
 * hands that same instance to every client.
 */
package com.selletor.library.ble.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selletor.library.ble.utils.BleHelper;

/**
 * Owns the BleHelper; BLEManager binds it and takes the helper from the binder.
 */
public class BleService extends Service {
    private BleHelper helper;
    private final BleBinder binder = new BleBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind, so a connected client gets a non-null helper; the helper
        // uses the service as its context.
        helper = new BleHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class BleBinder extends Binder {
        public BleHelper getHelper() {
            return helper;
        }
    }
}
