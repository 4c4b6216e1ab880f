/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Marker): a marker
 * that its map keeps until it is removed; showing its info window asks the map's adapter for the
 * window's contents, as the real map does to draw it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final String mId;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        mMap = map;
        mId = id;
        mOptions = options;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getShownInfoWindowMarker() == this;
    }

    public void remove() {
        mMap.removeMarker(this);
    }
}
