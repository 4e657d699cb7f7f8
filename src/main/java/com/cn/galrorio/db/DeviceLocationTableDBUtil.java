/*
 * Provides one lazily created, shared accessor for the DeviceLocationTable DAO, built on the
 * library BaseDao. DBHelper.init must have run before the first getInstance, because the
 * constructor reads the helper's Context. getDao fetches the DAO from DBHelper on each call and
 * returns null if that lookup throws SQLException.
 */
package com.cn.galrorio.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class DeviceLocationTableDBUtil extends BaseDao<DeviceLocationTable, Integer> {

    private static volatile DeviceLocationTableDBUtil instance = null;

    public static DeviceLocationTableDBUtil getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (DeviceLocationTableDBUtil.class) {
                if (instance == null) instance = new DeviceLocationTableDBUtil();
            }
        }
        return instance;
    }

    private DeviceLocationTableDBUtil() {
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<DeviceLocationTable, Integer> getDao() {
        try {
            return DBHelper.getInstance().getDao(DeviceLocationTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
