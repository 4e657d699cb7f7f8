/*
 * A static facade that forwards each call to the shared BleHelper, passing its address argument as
 * the helper's tag key. The boolean calls return true only when the helper accepted the request
 * into its queue, not when the device answered; the results arrive through BLECallBack. printHex
 * logs bytes as hex.
 */
package com.selletor.library.ble.utils;

import android.bluetooth.BluetoothDevice;

import com.selletor.library.ble.callback.BLECallBack;

import java.util.UUID;

/**
 * Static access to the BleHelper of the bound BleService; until it is bound nothing is connected
 * and requests return false.
 */
public class BaseBleTool {
    /**
     * Set by BLEManager when the service binds, and nulled on disconnect or close.
     */
    public static BleHelper BLE_HELPER;

    public static boolean read(byte[] data, UUID service, UUID characteristic, String address) {
        return BLE_HELPER != null && BLE_HELPER.read(data, service, characteristic, address);
    }

    public static boolean write(byte[] data, UUID service, UUID characteristic, String address) {
        return BLE_HELPER != null && BLE_HELPER.write(data, service, characteristic, address);
    }

    public static boolean notifyEnable(UUID service, UUID characteristic, String address, boolean enable) {
        return BLE_HELPER != null && BLE_HELPER.notifyEnable(service, characteristic, address, enable);
    }

    /**
     * tag is the key the helper files the link under, and the other calls look the link up by
     * their address argument, so they must pass that same key.
     */
    public static void connect(String address, String tag) {
        if (BLE_HELPER != null) BLE_HELPER.connect(address, tag);
    }

    public static void disconnect(String address) {
        if (BLE_HELPER != null) BLE_HELPER.disconnect(address);
    }

    public static boolean isConnected(String address) {
        return BLE_HELPER != null && BLE_HELPER.isConnected(address);
    }

    public static boolean readRemoteRssi(String address) {
        return BLE_HELPER != null && BLE_HELPER.readRemoteRssi(address);
    }

    public static BluetoothDevice getDevice(String address) {
        return BLE_HELPER == null ? null : BLE_HELPER.getDevice(address);
    }

    public static void addCallback(BLECallBack callBack) {
        if (BLE_HELPER != null) BLE_HELPER.addCallback(callBack);
    }

    public static void removeCallback(BLECallBack callBack) {
        if (BLE_HELPER != null) BLE_HELPER.removeCallback(callBack);
    }

    public static boolean isExceptionDisconnect() {
        return BLE_HELPER != null && BLE_HELPER.isExceptionDisconnect();
    }

    public static void printHex(String msg, byte[] value) {
        StringBuilder sb = new StringBuilder(msg);
        if (value != null) {
            // Each byte is written as two upper-case hex digits after a space: msg rx with {0x01,
            // 0xAB} logs "rx 01 AB". A null value logs the message alone.
            for (byte b : value) sb.append(String.format(" %02X", b));
        }
        BLELog.d(sb.toString());
    }
}
