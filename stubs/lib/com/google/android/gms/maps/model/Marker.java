// Stand-in for com.google.android.gms.maps.model.Marker (no Google Maps on this phone): a marker
// added to a GoogleMap; the map makes it and shows its info window.
package com.google.android.gms.maps.model;

public abstract class Marker {
    private final MarkerOptions options;

    protected Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public abstract void showInfoWindow();

    public abstract boolean isInfoWindowShown();
}
