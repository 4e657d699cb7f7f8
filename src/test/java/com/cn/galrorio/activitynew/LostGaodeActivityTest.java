/*
 * Tests LostGaodeActivity under the zh-rCN qualifiers, reusing pin, tag, window and records from
 * LostGoogleMapActivityTest. marker checks the AMap markers and camera. gps feeds fixes through
 * the shadow LocationManager, and step moves the clock and every looper forward. The second test
 * binds the SDK's location service and opens a tag with no records. It then feeds GPS fixes until
 * the map has its own location and checks that later fixes leave that location unchanged.
 */
package com.cn.galrorio.activitynew;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.APSService;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.Paired;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cn.galrorio.activitynew.LostGoogleMapActivityTest.pin;
import static com.cn.galrorio.activitynew.LostGoogleMapActivityTest.records;
import static com.cn.galrorio.activitynew.LostGoogleMapActivityTest.tag;
import static com.cn.galrorio.activitynew.LostGoogleMapActivityTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lost-location history with the Gaode map (Chinese phone): lost positions of a tag on the map and in the record tab. */
@RunWith(RobolectricTestRunner.class)
public class LostGaodeActivityTest {

    @Test
    public void pinShowsTheNewestPositionAndTheRecords() throws Exception {
        // The qualifier is set before pin builds the activity, so the activity is created under
        // the zh-rCN locale.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        LostGaodeActivity lost = pin(tag("A0:00:00:00:00:01", 1, true), LostGaodeActivity.class);
        AMap map = ((MapView) lost.findViewById(R.id.mapView)).getMap();
        marker(map, 11);
        // pin shows record 11 first; after the record tab, record 8 is pinned.
        window(lost, "Keys", 11, true);
        records(lost, lost.findViewById(R.id.mapView));
        marker(map, 8);
        window(lost, "Keys", 8, true);
    }

    /**
     * Expects exactly one marker with its info window open, at latitude 22.5 + i, and the camera
     * on longitude 114 + i at zoom 15; for i = 11 these are 33.5 and 125.0.
     */
    static void marker(AMap map, int i) {
        assertEquals(1, map.getMapScreenMarkers().size());
        Marker marker = map.getMapScreenMarkers().get(0);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(22.5 + i, marker.getPosition().latitude, 1e-5);
        assertEquals(114.0 + i, map.getCameraPosition().target.longitude, 1e-5);
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    /** A GPS fix as the phone's receiver gives it (satellites, altitude, speed; the SDK drops fixes without them as mocked). */
    static void gps(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(50);
        l.setSpeed(1);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        // The time and elapsed-realtime stamps come from the current clocks.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        // Delivers the fix to the listeners registered for GPS.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** 50 ms of the phone's time, with the SDK's own looper threads brought up to it. */
    static void step() {
        Phone.wait(50);
        Phone.idleOtherLoopers();
        Phone.idle();
    }

    @Test
    public void noRecordsGiveTheTipAndThePhonesPositionOnce() throws Exception {
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Application app = RuntimeEnvironment.getApplication();
        // The phone runs the AMap location service that the SDK binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class),
                Robolectric.buildService(APSService.class).create().get().onBind(new Intent()));
        Paired.phone();
        // GPS is enabled so the SDK's request for fixes can be served.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceTable tag = new DeviceTable("A0:00:00:00:00:03", null, "Bag", true);
        DeviceTableDBUtil.getInstance().getDao().create(tag);
        LostGaodeActivity lost = pin(tag, LostGaodeActivity.class);
        // With no stored positions the screen shows the no_record toast and no markers.
        assertEquals(lost.getString(R.string.no_record), ShadowToast.getTextOfLatestToast());
        AMap map = ((MapView) lost.findViewById(R.id.mapView)).getMap();
        assertTrue(map.getMapScreenMarkers().isEmpty());
        // At most 200 steps, 10 s of clock, each feeding the same fix until the map has its own
        // location; otherwise getMyLocation is still null below.
        for (int i = 0; i < 200 && map.getMyLocation() == null; i++) {
            gps(39.9087, 116.3975);
            step();
        }
        // The check accepts 39.909 to 39.911, which excludes the fed 39.9087, so the map's
        // location differs from the raw fix.
        assertEquals(39.910, map.getMyLocation().getLatitude(), 0.001);
        // No GPS requests remain once the position has been taken.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Two more seconds of a different fix leave the map's location unchanged, so the position
        // is taken only once.
        for (int i = 0; i < 40; i++) {
            gps(31.2304, 121.4737);
            step();
        }
        assertEquals(39.910, map.getMyLocation().getLatitude(), 0.001);
    }
}
