// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (no Google Maps on this phone).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
