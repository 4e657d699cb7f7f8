/*
 * Broadcast action strings; each value is the fixed prefix android.broadcast. followed by the
 * constant's own name.
 */
package com.cn.galrorio.util;

public class Constants {
    public static final String BROADCAST_NOTIFY_BLESCANNERLISTENER = "android.broadcast.BROADCAST_NOTIFY_BLESCANNERLISTENER";
    public static final String BROADCAST_NOTIFY_DATA_SET_CHANGE = "android.broadcast.BROADCAST_NOTIFY_DATA_SET_CHANGE";

    public static final String BROADCAST_CAN_COMMUNICATION= "android.broadcast.BROADCAST_CAN_COMMUNICATION";

}
