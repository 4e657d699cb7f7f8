/*
 * Holds the single database helper for GoFinder.db at schema version 6 and registers the device,
 * device-location, Wi-Fi and device-Wi-Fi-alert tables. init must run once with a Context before
 * getInstance. The table utility classes use getInstance to reach the database and its stored
 * Context.
 */
package com.cn.galrorio.db;

import android.content.Context;

import com.selletor.library.app.utils.BaseDBHelper;

@SuppressWarnings({"unchecked", "rawtypes"})
public class DBHelper extends BaseDBHelper {

    private static final String DATABASENAME = "GoFinder.db";

    private static volatile DBHelper dbHelper;

    private Context context;

    private DBHelper(Context context) {
        super(context, DATABASENAME, 6,
                DeviceTable.class,
                DeviceLocationTable.class,
                WifiTable.class,
                DeviceWifiAlertTable.class);
        this.context = context;
    }

    public static void init(Context context) {
        // Later calls are ignored once an instance exists, so the first Context passed is the one
        // kept.
        if (dbHelper == null)
            dbHelper = new DBHelper(context);
    }

    public static DBHelper getInstance() {
        if (dbHelper == null)
            throw new RuntimeException("you need call DBHelper.init(Context context) !!!");
        return dbHelper;
    }

    public Context getContext() {
        return context;
    }
}
