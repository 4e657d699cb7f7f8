/*
 * Maps one saved Bluetooth device to a DeviceTable row: a generated id, address, icon path,
 * display name and an auto-connect flag that starts as true. As a Parcelable the record can be
 * passed in Intents or Bundles. writeToParcel and the Parcel constructor must use the same field
 * order (id, address, iconPath, name, autoConnect), or values end up in the wrong fields.
 */
package com.cn.galrorio.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备表
 */
@DatabaseTable(tableName = "DeviceTable")
public class DeviceTable implements Parcelable {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * With no other uniqueCombo field in the class, address alone forms the unique combination, so
     * inserting a second row with the exact same address fails.
     */
    @DatabaseField(columnName = "address", uniqueCombo = true)
    private String address;
    @DatabaseField(columnName = "iconPath")
    private String iconPath;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "autoConnect")
    private boolean autoConnect = true;

    /**
     * Needed by ORMLite to build instances from query results; autoConnect still starts as true.
     */
    public DeviceTable() {
    }

    protected DeviceTable(Parcel in) {
        id = in.readInt();
        address = in.readString();
        iconPath = in.readString();
        name = in.readString();
        // The flag is stored as one byte, and any non-zero byte reads back as true, matching the 1
        // or 0 written in writeToParcel.
        autoConnect = in.readByte() != 0;
    }

    /**
     * id stays 0 so ORMLite assigns it when this object is created through the DAO.
     */
    public DeviceTable(String address, String iconPath, String name, boolean autoConnect) {
        this.address = address;
        this.iconPath = iconPath;
        this.name = name;
        this.autoConnect = autoConnect;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(address);
        dest.writeString(iconPath);
        dest.writeString(name);
        dest.writeByte((byte) (autoConnect ? 1 : 0));
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<DeviceTable> CREATOR = new Creator<DeviceTable>() {
        @Override
        public DeviceTable createFromParcel(Parcel in) {
            return new DeviceTable(in);
        }

        @Override
        public DeviceTable[] newArray(int size) {
            return new DeviceTable[size];
        }
    };

    @Override
    public String toString() {
        return "DeviceTable{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", name='" + name + '\'' +
                ", autoConnect=" + autoConnect +
                '}';
    }
}
