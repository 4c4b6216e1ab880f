/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.MarkerOptions): the
 * title, position and icon that a new marker takes.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String mTitle;
    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
