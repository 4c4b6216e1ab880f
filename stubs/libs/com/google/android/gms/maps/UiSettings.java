/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.UiSettings): keeps nothing,
 * as nothing is drawn.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * Settings are dropped; the real class keeps each one.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
