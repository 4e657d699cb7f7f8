// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (no Google Maps on this phone):
// the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
