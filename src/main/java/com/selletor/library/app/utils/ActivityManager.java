/*
 * Keeps a static list of the activities that register themselves, so any of them can close all
 * open instances of one class.
 */
package com.selletor.library.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：登记的界面，可按类关闭
 */
public class ActivityManager {

    private static ActivityManager instance;
    private List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) instance = new ActivityManager();
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭并移除该类的所有界面
     */
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // The class must match exactly, so instances of a subclass of cls are not closed.
            if (activity.getClass() == cls) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // loop is still running.
                it.remove();
                activity.finish();
            }
        }
    }
}
