/*
 * Provides one lazily created, shared DAO accessor for saved Wi-Fi rows on top of BaseDao. The
 * constructor depends on DBHelper.init having run. getDao returns null after printing the trace
 * when the DAO cannot be obtained.
 */
package com.cn.galrorio.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class WifiTableDBUtil extends BaseDao<WifiTable, Integer> {

    private static volatile WifiTableDBUtil instance = null;

    public static WifiTableDBUtil getInstance() {
        if (instance == null) {
            synchronized (WifiTableDBUtil.class) {
                // The double check under the class lock keeps the instance single when threads
                // race.
                if (instance == null) instance = new WifiTableDBUtil();
            }
        }
        return instance;
    }

    private WifiTableDBUtil() {
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<WifiTable, Integer> getDao() {
        try {
            return DBHelper.getInstance().getDao(WifiTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
