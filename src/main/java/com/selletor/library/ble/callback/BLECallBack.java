package com.selletor.library.ble.callback;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/**
 * Receives every link event of every tag. Returning true means the event was handled and the
 * callback is removed.
 */
public abstract class BLECallBack {

    public boolean onStatusChange(String address, int status, BluetoothGatt gatt) {
        return false;
    }

    public boolean onDataChange(String address, int type, BluetoothGatt gatt, UUID uuid, byte[] value) {
        return false;
    }
}
