/*
 * Provides one lazily created, shared DAO accessor for device Wi-Fi alert rows, following the same
 * pattern as the other table utilities. DBHelper.init must come first because the constructor
 * reads the helper's Context. When DAO lookup throws SQLException, the trace is printed and null
 * is returned.
 */
package com.cn.galrorio.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class DeviceWifiAlertTableDBUtil extends BaseDao<DeviceWifiAlertTable, Integer> {

    private static volatile DeviceWifiAlertTableDBUtil instance = null;

    public static DeviceWifiAlertTableDBUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceWifiAlertTableDBUtil.class) {
                if (instance == null) instance = new DeviceWifiAlertTableDBUtil();
            }
        }
        return instance;
    }

    private DeviceWifiAlertTableDBUtil() {
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<DeviceWifiAlertTable, Integer> getDao() {
        try {
            // The DAO is requested from DBHelper on every call rather than kept in a field.
            return DBHelper.getInstance().getDao(DeviceWifiAlertTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
