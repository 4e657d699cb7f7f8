/*
 * Provides one lazily created, shared DAO accessor for saved devices, built on BaseDao. The
 * constructor needs DBHelper.init to have run first. getDao asks DBHelper for the DAO on each call
 * and returns null if that throws SQLException, so callers that chain calls on the result fail at
 * that point.
 */
package com.cn.galrorio.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class DeviceTableDBUtil extends BaseDao<DeviceTable, Integer> {

    private static volatile DeviceTableDBUtil instance = null;

    public static DeviceTableDBUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceTableDBUtil.class) {
                // Checking again inside the lock stops concurrent first callers from creating a
                // second instance.
                if (instance == null) instance = new DeviceTableDBUtil();
            }
        }
        return instance;
    }

    private DeviceTableDBUtil() {
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<DeviceTable, Integer> getDao() {
        try {
            return DBHelper.getInstance().getDao(DeviceTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
