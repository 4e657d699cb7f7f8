/*
 * An ORMLite open helper built with the table classes it manages. The first open creates a table
 * for each class. A version increase drops them all and creates them again, so every stored row is
 * lost on upgrade.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 描述：数据库帮助类，建库时建表，升级时删表重建
 */
public class BaseDBHelper extends OrmLiteSqliteOpenHelper {

    private Class<?>[] tables;

    public BaseDBHelper(Context context, String name, int version, Class<?>... tables) {
        super(context, name, null, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : tables) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // Rethrown unchecked because the overridden method cannot throw SQLException, so the
            // database open fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : tables) {
                // The true argument ignores drop errors, so a table that does not exist yet does
                // not stop the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
