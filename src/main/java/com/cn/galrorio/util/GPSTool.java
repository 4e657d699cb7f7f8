/*
 * Reports whether the system LocationManager has the GPS provider enabled; network location does
 * not count.
 */
package com.cn.galrorio.util;

import android.content.Context;
import android.location.LocationManager;

public class GPSTool {
    public final static boolean isOPen( Context context){
        LocationManager locationManager
                = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
