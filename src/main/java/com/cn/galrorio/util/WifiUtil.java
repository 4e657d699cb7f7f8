package com.cn.galrorio.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtil {

    /**
     * The SSID as WifiManager gives it: in quotes, or "<unknown ssid>" or a 0x.. hex name when
     * there is no usable one.
     */
    public static String getConnectWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }
}
