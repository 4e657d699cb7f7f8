/*
 * Stores per-device settings through BasePreferences under keys made of a fixed name followed by
 * the device address, while global values such as the first-run flag and the camera preview path
 * use the bare key. The config byte and battery level live instead in a static in-memory map that
 * is never written to preferences. setBatteryFIFO keeps a stored comma-separated history of
 * battery readings and returns their running average.
 */
package com.cn.galrorio.util;

import com.selletor.library.app.utils.BasePreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置类用于保存软件运行的所有配置
 */
public class Setting extends BasePreferences {

    private static final String KEY_DIS_CONNECT_ALERT = "DisConnectAlert";
    public static final String KEY_WIFI_REGION_ALERT = "WifiRegionAlert";
    public static final String KEY_RING = "ring";
    public static final String KEY_CAMERA_PREVIEW_IMAGE = "CameraPreviewImage";
    public static final String KEY_FIRST = "First";


    // 设备地址 -> [未用, 配置值, 电量]
    private static Map<String, Integer[]> map = new HashMap<String, Integer[]>();

    public static void setDisConnectAlert(boolean needAlert, String deviceAddress) {
        setValue(KEY_DIS_CONNECT_ALERT + deviceAddress, needAlert);
    }

    public static boolean getDisConnectAlert(String deviceAddress) {
        return getValue(KEY_DIS_CONNECT_ALERT + deviceAddress, false);
    }

    public static void setConfigVal(byte configVal, String deviceAddress) {
        Integer[] arr = map.get(deviceAddress);
        // A missing address gets a fresh three-slot array, and the other slots stay null until
        // their own setter runs.
        if (arr == null) {
            arr = new Integer[3];
        }
        arr[1] = Integer.valueOf(configVal);
        map.put(deviceAddress, arr);
    }

    public static byte getConfigVal(String deviceAddress) {
        Integer[] arr = map.get(deviceAddress);
        if (arr == null) {
            arr = new Integer[3];
        }
        byte result = 0;
        try {
            // For an address never set, or a null slot, the unboxing throws, and the catch leaves
            // the result at 0.
            result = arr[1].byteValue();
        } catch (Exception e) {
        }
        return result;
    }

    public static void setBattery(int battery, String deviceAddress) {
        Integer[] arr = map.get(deviceAddress);
        if (arr == null) {
            arr = new Integer[3];
        }
        arr[2] = battery;
        map.put(deviceAddress, arr);
    }

    public static byte getBattery(String deviceAddress) {
        Integer[] arr = map.get(deviceAddress);
        if (arr == null) {
            arr = new Integer[3];
        }
        byte result = 0;
        try {
            // The stored int is narrowed to a byte, so values from 0 to 127 come back unchanged,
            // but 200 comes back as -56.
            result = arr[2].byteValue();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 电量进队列
     */
    public static int setBatteryFIFO(String keyAddress, int changeVal) {
        int result = changeVal;
        final String KEY_FIFO = "FIFO";
        String key = KEY_FIFO + keyAddress;
        try {

            String history = getValue(key, "");
            L.v("Battery", "batteryList:" + history);
            // The history is readings joined by commas. An empty history stores "60," and returns
            // 60. With "50,", the split gives one entry, the trailing comma is cut, and "50,60"
            // averages to 55.
            if (history != null && history.length() > 0) {
                String[] entries = history.split(",");
                int entryCount = entries.length;
                if (entryCount > 0) {
                    if (1 == entryCount) {
                        history = history.substring(0, history.length() - 1);
                    }
                    // At sixteen entries the oldest reading is dropped before the new one is
                    // appended, so the history holds at most sixteen readings.
                    if (16 == entryCount) {
                        int position = history.indexOf(",");
                        history = history.substring(position + 1, history.length());
                    }
                    history += "," + changeVal;
                    setValue(key, history);
                    L.v("Battery", "batteryList-new:" + history);
                    String[] newEntries = history.split(",");
                    int newCount = newEntries.length;
                    L.v("Battery", "realcrrLength:" + newCount);
                    int sum = 0;
                    for (int i = 0; i < newCount; i++) {
                        sum += Integer.parseInt(newEntries[i]);
                    }
                    // Integer division: readings 50 and 61 give 55.
                    result = sum / newCount;
                }
            }
            else{
                setValue(key, changeVal + ",");
            }
        } catch (Exception e) {
            L.v("Battery", "eeee-----------:" + e.toString());
            setValue(key, changeVal + ",");
        }
        return result;
    }

    public static void batteryFIFOInit(String keyAddress) {
        final String KEY_FIFO = "FIFO";
        String key = KEY_FIFO + keyAddress;
        // An empty string sends the next setBatteryFIFO down its fresh-history path.
        setValue(key, "");
    }

    final private static String KEY_BATTERY_ALERT = "BatteryAlert";

    public static void setBatteryAlertMaxValue(int maxValue, String deviceAddress) {
        setValue(KEY_BATTERY_ALERT + deviceAddress, maxValue);
    }

    public static int getBatteryAlertMaxValue(String deviceAddress) {
        // Passes 20 as the default threshold for an address that has none saved.
        return getValue(KEY_BATTERY_ALERT + deviceAddress, 20);
    }

    public static void setWifiRegionAlert(boolean needWifiAlert, String deviceAddress) {
        setValue(KEY_WIFI_REGION_ALERT + deviceAddress, needWifiAlert);
    }

    public static boolean getWifiRegionAlert(String deviceAddress) {
        return getValue(KEY_WIFI_REGION_ALERT + deviceAddress, false);
    }
    public static void setRing(int position,String address) {
        setValue(KEY_RING+address,position);
    }

    public static int getRing(String address){
        return getValue(KEY_RING+address,0);
    }

    public static void setFirst(boolean isFirst){
        setValue(KEY_FIRST,isFirst);
    }

    public static boolean getFirst(){
       // Passes true as the default, so the flag reads true until setFirst stores a value.
       return getValue(KEY_FIRST,true);
    }

    public static void setCameraPreviewImage(String path){
        setValue(KEY_CAMERA_PREVIEW_IMAGE,path);
    }
    public static String getCameraPreviewImag(){
        // Passes null as the default, so callers must handle a missing path.
        return getValue(KEY_CAMERA_PREVIEW_IMAGE,null);
    }

}
