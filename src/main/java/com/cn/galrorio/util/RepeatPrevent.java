/*
 * Tracks which device addresses are in a disconnect alert, stored as prefixed strings in one
 * static list shared by all callers.
 */
package com.cn.galrorio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 防止重复的检查器
 */
public class RepeatPrevent {

    private final static String DIS_CONNECTED_ALERTING = "DisConnectedAlerting";
    static List<String> list = new ArrayList<String>();

    /**
     * 断开报警
     */
    public static boolean hasDisConnectedAlerting(String devicAddress) {
        return list.contains(DIS_CONNECTED_ALERTING + devicAddress);
    }
    public static  int getDisConnectedCount(){
        return list.size();
    }

    public static void addDisConnectedAlerting(String deviceAddress) {
        // There is no duplicate check: an address added twice needs two removals, and
        // getDisConnectedCount counts both entries.
        list.add( DIS_CONNECTED_ALERTING + deviceAddress);
    }

    public static void removeDisConnectedAlerting(String deviceAddress) {
        list.remove( DIS_CONNECTED_ALERTING + deviceAddress);
    }

}
