/*
 * Base for table access classes; it holds a Context, and each subclass must supply the ORMLite Dao
 * for its table.
 */
package com.selletor.library.app.utils;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

/**
 * 描述：表操作基类，子类给出表的Dao
 */
public abstract class BaseDao<T, ID> {

    protected Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    public abstract Dao<T, ID> getDao();
}
