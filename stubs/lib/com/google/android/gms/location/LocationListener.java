// Stand-in for com.google.android.gms.location.LocationListener (Google Play services are not on
// this phone); GoogleMapUtil feeds it fixes from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
