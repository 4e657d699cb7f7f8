package com.cn.galrorio.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;

import java.io.IOException;
import java.util.List;

/**
 * Positioning through the phone's LocationManager (GPS and network), for phones outside China.
 */
public class GoogleMapUtil implements IMapLocation {

    private static GoogleMapUtil instance;

    private LocationManager locationManager;
    private Geocoder geocoder;
    private LocationListener listener;

    private android.location.LocationListener providerListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) listener.onLocationChanged(location);
        }

        // The three below are abstract before API 30; there is nothing to do on them.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private GoogleMapUtil(Context context) {
        context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    // The first context passed is kept and later calls do nothing.
    public static void init(Context context) {
        if (instance == null) instance = new GoogleMapUtil(context);
    }

    public static GoogleMapUtil getInstance() {
        return instance;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Asks each enabled provider, GPS and network, that the app's location permission allows for
     * one fix; it arrives on the main thread, whichever thread starts. stopLocation drops the
     * requests still open.
     */
    @Override
    public void startLocation() {
        List<String> allowed = locationManager.getProviders(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (allowed.contains(provider)) {
                locationManager.requestSingleUpdate(provider, providerListener, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void stopLocation() {
        locationManager.removeUpdates(providerListener);
    }

    /**
     * The place name of a position, its address lines joined, or "" when none is known.
     */
    public String getLocationAddress(Location location) {
        StringBuilder sb = new StringBuilder();
        try {
            List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) sb.append(" ");
                    sb.append(address.getAddressLine(i));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
