/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate): a change
 * that turns the map's camera position into a new one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current);
}
