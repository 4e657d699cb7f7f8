/*
 * Maps one row of DeviceLocationTable through ORMLite annotations. Each row records where and when
 * a device, keyed by its address, was lost: a place description, a time value, latitude and
 * longitude, and a map-type number. The class is Serializable, so a record can be passed as one
 * object.
 */
package com.cn.galrorio.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "DeviceLocationTable")
public class DeviceLocationTable implements Serializable {
    /**
     * Generated by the database when the row is created through the DAO; an object that has not
     * been created yet keeps 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "deviceAddress")
    private String deviceAddress;

    @DatabaseField(columnName = "LostLocation")
    private String LostLocation;

    @DatabaseField(columnName = "LostTime")
    private long LostTime;

    @DatabaseField(columnName = "LostLatitude")
    private double LostLatitude;

    @DatabaseField(columnName = "LostLongitude")
    private double LostLongitude;

    @DatabaseField(columnName = "mapType")
    private int mapType;


    /**
     * Required by ORMLite to build instances when it reads rows back.
     */
    public DeviceLocationTable() {
    }

    /**
     * Parameter order differs from field order because mapType comes first. Every column except id
     * is filled; id stays 0 until ORMLite assigns it on create.
     */
    public DeviceLocationTable(int mapType, String deviceAddress, String LostLocation, long LostTime, double LostLatitude,
            double LostLongitude) {
        super();
        this.deviceAddress = deviceAddress;
        this.LostLocation = LostLocation;
        this.LostTime = LostTime;
        this.LostLatitude = LostLatitude;
        this.LostLongitude = LostLongitude;
        this.mapType = mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getLostLocation() {
        return LostLocation;
    }

    public void setLostLocation(String LostLocation) {
        this.LostLocation = LostLocation;
    }

    public long getLostTime() {
        return LostTime;
    }

    public void setLostTime(long LostTime) {
        this.LostTime = LostTime;
    }

    public double getLostLatitude() {
        return LostLatitude;
    }

    public void setLostLatitude(double LostLatitude) {
        this.LostLatitude = LostLatitude;
    }

    public double getLostLongitude() {
        return LostLongitude;
    }

    public void setLostLongitude(double LostLongitude) {
        this.LostLongitude = LostLongitude;
    }
}
