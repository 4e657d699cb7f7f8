// Stand-in for com.google.android.gms.maps.GoogleMap (no Google Maps or its servers on this phone):
// keeps its markers and camera, and puts a marker's info window into its MapView. getMarkers() is
// this stand-in's own, for reading the map state.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Markers exist only as objects in a list. The anonymous Marker subclass sends showInfoWindow back
 * here, which builds the view and hands it to the MapView, and shownMarker tracks the open window
 * until clear() runs.
 */
public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindowAdapter infoWindowAdapter;
    private Marker shownMarker;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void clear() {
        markers.clear();
        shownMarker = null;
        mapView.showInfoWindow(null);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void showInfoWindow() {
                GoogleMap.this.showInfoWindow(this);
            }

            @Override
            public boolean isInfoWindowShown() {
                return shownMarker == this;
            }
        };
        markers.add(marker);
        return marker;
    }

    /**
     * Only the stored camera changes, because this stub draws no map.
     */
    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    // The adapter's whole window, else its contents (or title and snippet) in a plain frame.
    private void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            Context context = mapView.getContext();
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                TextView text = new TextView(context);
                text.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle()
                        : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(context);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        shownMarker = marker;
        // The window is added live in the middle of the MapView, not above the marker. Google Maps
        // instead draws it there as a still image.
        mapView.showInfoWindow(window);
    }
}
