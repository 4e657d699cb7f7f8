// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (no Google Maps on this phone).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
