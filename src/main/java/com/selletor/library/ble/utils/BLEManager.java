/*
 * Binds BleService with auto-create and, once connected, stores the service's helper in
 * BaseBleTool.BLE_HELPER and then tells the optional callback. close unbinds and closes that
 * helper, after which every BaseBleTool call reports that nothing is connected.
 */
package com.selletor.library.ble.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selletor.library.ble.service.BleService;

/**
 * Binds BleService and hands its BleHelper to BaseBleTool.
 */
public class BLEManager {
    private static Context context;
    private static ServiceConnection connection;

    public static void init(Context ctx, final ServiceConnectionCallBack callBack) {
        context = ctx;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only a BleBinder carries a helper, but the callback still fires for any other
                // binder.
                if (service instanceof BleService.BleBinder) {
                    BaseBleTool.BLE_HELPER = ((BleService.BleBinder) service).getHelper();
                }
                if (callBack != null) {
                    callBack.onServiceConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Called when the service's process goes away; the helper is dropped so that
                // BaseBleTool requests return false instead of using it.
                BaseBleTool.BLE_HELPER = null;
            }
        };
        context.bindService(new Intent(context, BleService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void close() {
        if (connection != null) {
            // Nulled after unbinding so that a second close does not unbind twice.
            context.unbindService(connection);
            connection = null;
        }
        if (BaseBleTool.BLE_HELPER != null) {
            BaseBleTool.BLE_HELPER.close();
            BaseBleTool.BLE_HELPER = null;
        }
    }

    public interface ServiceConnectionCallBack {
        void onServiceConnected();
    }
}
