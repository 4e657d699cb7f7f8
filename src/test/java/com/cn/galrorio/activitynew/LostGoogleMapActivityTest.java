/*
 * Robolectric tests of LostGoogleMapActivity, opened from the pin button of NewHomeActivity. tag()
 * stores a tag row and fourteen position rows, and pin() opens the screen. window(), records(),
 * map() and marker() then check the info window, the record tab and the single map marker.
 * Position i has time T0 plus i minutes, latitude 22.5 + i and longitude 114.0 + i, so every check
 * derives its expected values from i alone. Tests store their rows before calling pin(), and all
 * checks run after pin() has idled the main looper.
 */
package com.cn.galrorio.activitynew;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.Paired;
import com.cn.galrorio.db.DeviceLocationTable;
import com.cn.galrorio.db.DeviceLocationTableDBUtil;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.util.CurrentDevice;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Lost-location history with Google Maps (English phone): lost positions of a tag on the map and in the record tab. */
@RunWith(RobolectricTestRunner.class)
public class LostGoogleMapActivityTest {
    /**
     * Base time in epoch milliseconds. Row i is stamped T0 + i * 60000, one minute apart, so a
     * larger i is always newer.
     */
    static final long T0 = 1500000000000L;

    /** A tag whose icon file exists (or is gone), with 12 positions of this map type, then one of another tag and one of the other map type. */
    static DeviceTable tag(String address, int mapType, boolean icon) throws Exception {
        Paired.phone();
        // The path is stored in the tag row whether or not the PNG is written, so icon false
        // stores a path that this call wrote no file to.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icon.png");
        if (icon) {
            FileOutputStream out = new FileOutputStream(file);
            // An 8x8 blank bitmap is enough, because window() only compares it with the default
            // icon.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        DeviceTable tag = new DeviceTable(address, file.getPath(), "Keys", true);
        DeviceTableDBUtil.getInstance().getDao().create(tag);
        // Rows 0 to 11 carry this address and map type. Row 12 uses another address, and row 13
        // uses the other map type (1 - mapType turns 0 into 1 and 1 into 0). Both must be filtered
        // out, so row 11 stays the newest match even though rows 12 and 13 are later.
        for (int i = 0; i < 14; i++) {
            DeviceLocationTableDBUtil.getInstance().getDao().create(new DeviceLocationTable(i == 13 ? 1 - mapType : mapType,
                    i == 12 ? "B0:00:00:00:00:02" : address, "Street " + i, T0 + i * 60000L, 22.5 + i, 114.0 + i));
        }
        return tag;
    }

    /** The pin button on NewHomeActivity's page of this tag, as the user taps it. */
    static <T extends Activity> T pin(DeviceTable tag, Class<T> screen) {
        CurrentDevice.setDeviceTable(tag);
        List<DeviceTable> tags = new ArrayList<DeviceTable>();
        tags.add(tag);
        // A bare, unstarted Activity serves only as the context whose started intent Phone.next
        // picks up.
        Activity from = Robolectric.buildActivity(Activity.class).get();
        NewHomeActivity.startActivity(from, tags, tag);
        NewHomeActivity home = Phone.next(from, NewHomeActivity.class);
        home.findViewById(R.id.ivLostLocation).performClick();
        T lost = Phone.next(home, screen);
        // Lets work the new screen posted to the main looper run before callers check its views.
        Phone.idle();
        return lost;
    }

    /** The info window shows the name, place and time of position i, with the file icon or the default one. */
    static void window(Activity a, String name, int i, boolean fileIcon) {
        assertEquals(name, ((TextView) a.findViewById(R.id.tvInfoTitle)).getText().toString());
        assertEquals("Street " + i, ((TextView) a.findViewById(R.id.tvInfoLocation)).getText().toString());
        assertEquals(time(i), ((TextView) a.findViewById(R.id.tvInfoTime)).getText().toString());
        Bitmap icon = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivInfoIcon)).getDrawable()).getBitmap();
        // sameAs compares pixels. The 8x8 file icon must differ from the default mipmap, and a
        // missing file must match it.
        assertEquals(!fileIcon, icon.sameAs(((BitmapDrawable) a.getDrawable(R.mipmap.ic_device_icon)).getBitmap()));
    }

    static String time(int i) {
        // Formats in the JVM's default time zone to give the string expected for row i. For
        // example, i = 11 is T0 + 660000 ms.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(T0 + i * 60000L));
    }

    /** The record tab lists the 10 newest positions of the tag, newest first; tapping a row shows it on the map. */
    static void records(Activity a, View map) {
        // rbRight switches from the map to the record tab, and the map view must be hidden while
        // the list shows.
        a.findViewById(R.id.rbRight).performClick();
        ListView list = a.findViewById(R.id.lvLocation);
        assertTrue(list.isShown());
        assertFalse(map.isShown());
        assertEquals(10, list.getAdapter().getCount());
        // Row k must be position 11 - k. Row k = 0 is the newest (11) and k = 9 is position 2, so
        // positions 0 and 1 fall outside the ten.
        for (int k = 0; k < 10; k++) {
            View row = list.getAdapter().getView(k, null, list);
            assertEquals("Street " + (11 - k), ((TextView) row.findViewById(R.id.tvLocationName)).getText().toString());
            assertEquals(time(11 - k), ((TextView) row.findViewById(R.id.tvLocationTime)).getText().toString());
        }
        // Row 3 holds position 8, which is why the test then expects the marker and window of
        // position 8.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertTrue(map.isShown());
        assertFalse(list.isShown());
    }

    static GoogleMap map(Activity a) {
        // A one-element array lets the anonymous callback hand the map out. The result is set only
        // if getMapAsync calls back before it returns; otherwise null is returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0];
    }

    static void marker(GoogleMap map, int i) {
        // Exactly one marker must exist even after a record row was tapped, so showing a new
        // position must not leave the earlier marker behind.
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertTrue(marker.isInfoWindowShown());
        // For i = 11 the marker is at latitude 33.5, and the camera centres on longitude 125.0 at
        // zoom 15.
        assertEquals(22.5 + i, marker.getPosition().latitude, 1e-9);
        assertEquals(114.0 + i, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void pinShowsTheNewestPositionAndTheRecords() throws Exception {
        // Map type 0 is the type this screen shows, and the newest matching row is 11.
        LostGoogleMapActivity lost = pin(tag("A0:00:00:00:00:01", 0, true), LostGoogleMapActivity.class);
        GoogleMap map = map(lost);
        marker(map, 11);
        window(lost, "Keys", 11, true);
        records(lost, lost.findViewById(R.id.mapView));
        marker(map, 8);
        window(lost, "Keys", 8, true);
    }

    @Test
    public void noRecordsGiveTheTip() throws Exception {
        Paired.phone();
        // No position rows are stored for this tag, and its icon path is null.
        DeviceTable tag = new DeviceTable("A0:00:00:00:00:03", null, "Bag", true);
        DeviceTableDBUtil.getInstance().getDao().create(tag);
        LostGoogleMapActivity lost = pin(tag, LostGoogleMapActivity.class);
        assertEquals(lost.getString(R.string.no_record), ShadowToast.getTextOfLatestToast());
        assertTrue(map(lost).getMarkers().isEmpty());
    }

    @Test
    public void goneIconOrDeletedTagGiveTheDefaultIcon() throws Exception {
        DeviceTable tag = tag("A0:00:00:00:00:01", 0, false);
        LostGoogleMapActivity lost = pin(tag, LostGoogleMapActivity.class);
        window(lost, "Keys", 11, false);
        // Deleting the tag row leaves its position rows. The marker therefore still appears, but
        // the window shows an empty name and the default icon.
        DeviceTableDBUtil.getInstance().getDao().delete(tag);
        lost = pin(tag, LostGoogleMapActivity.class);
        window(lost, "", 11, false);
        marker(map(lost), 11);
    }
}
