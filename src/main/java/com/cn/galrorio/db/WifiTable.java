/*
 * An ORMLite row pairing a device address with a Wi-Fi name. The empty constructor lets ORMLite
 * build rows it reads back, and the two-argument one makes a new row whose id the database fills
 * in.
 */
package com.cn.galrorio.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A trusted Wi-Fi of one device: no disconnect alarm while the phone is on it.
 */
@DatabaseTable(tableName = "WifiTable")
public class WifiTable {
    /**
     * Set by the database on insert, so it stays 0 on an object that has not been saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "address")
    private String address;

    @DatabaseField(columnName = "wifiName")
    private String wifiName;

    public WifiTable() {
    }

    public WifiTable(String address, String wifiName) {
        this.address = address;
        this.wifiName = wifiName;
    }

    public int getId() {
        return id;
    }

    public String getWifiName() {
        return wifiName;
    }

    @Override
    public String toString() {
        return "WifiTable{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", wifiName='" + wifiName + '\'' +
                '}';
    }
}
