/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor):
 * names the drawable resource of a marker's icon; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
