/*
 * Holds one scan hit: the advertised name, the address, the signal strength and the raw scan
 * record, which may be null.
 */
package com.selletor.library.ble.entity;

public class BleDevice {
    public String mDeviceName;
    public String mDeviceAddress;
    public int mRssi;
    public byte[] scanRecord;

    public BleDevice(String name, String address, int rssi, byte[] scanRecord) {
        mDeviceName = name;
        mDeviceAddress = address;
        mRssi = rssi;
        this.scanRecord = scanRecord;
    }
}
