/*
 * Reads and replaces the current DeviceTable through GoFinder's static accessors and keeps no
 * state of its own.
 */
package com.cn.galrorio.util;

import com.cn.galrorio.GoFinder;
import com.cn.galrorio.db.DeviceTable;

public class CurrentDevice {
    public static DeviceTable getCurrentDevice(){
       return  GoFinder.getmDeviceTable();
    }
    public static void setDeviceTable(DeviceTable mDeviceTable){
        GoFinder.setmDeviceTable(mDeviceTable);
    }

}
