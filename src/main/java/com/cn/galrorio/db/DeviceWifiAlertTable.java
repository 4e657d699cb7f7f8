package com.cn.galrorio.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Marks a device whose disconnect was not alarmed, so that Wi-Fi going off alarms it later.
 */
@DatabaseTable(tableName = "DeviceWifiAlertTable")
public class DeviceWifiAlertTable {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "address")
    private String address;

    @DatabaseField(columnName = "wifiAlert")
    private boolean wifiAlert;

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isWifiAlert() {
        return wifiAlert;
    }

    public void setWifiAlert(boolean wifiAlert) {
        this.wifiAlert = wifiAlert;
    }
}
