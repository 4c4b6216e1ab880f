/*
 * Extends the Gingerbread updater for older platforms: the choice of last best fix is inherited,
 * while both the repeating requests and the single fresh fix go through requestLocationUpdates on
 * whichever enabled provider best fits the criteria. A single fix is asked with
 * singleUpdateListener, which hands the first fix on and then unregisters itself; cancel
 * unregisters it early.
 */
package com.lanvitro.android.location.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * LegacyPlatformLocationUpdater used by LocationFinder on platforms before Gingerbread. It picks
 * the last best fix as the Gingerbread updater does, but, as these platforms have no
 * requestSingleUpdate, it asks the fresh fix through ordinary updates on the provider that best
 * fits the criteria and stops them once the first fix arrives.
 */
public class LegacyPlatformLocationUpdater extends GingerbreadPlatformLocationUpdater {

    public LegacyPlatformLocationUpdater(Context context, LocationManager locationManager) {
        super(context, locationManager);
    }

    @Override
    public void cancel() {
        getLocationManager().removeUpdates(singleUpdateListener);
    }

    @Override
    public void requestLocationUpdates(long minimumTime, long minimumDistance, Criteria criteria, PendingIntent notificationIntent) {
        // getBestProvider with true considers only enabled providers; when none fits, null comes
        // back and no updates are requested, with no error for the caller.
        String provider = getLocationManager().getBestProvider(criteria, true);
        if (provider != null) {
            getLocationManager().requestLocationUpdates(provider, minimumTime, minimumDistance, notificationIntent);
        }
    }

    /**
     * Without an enabled provider that fits the criteria no fix is asked.
     */
    @Override
    protected void requestSingleFix() {
        String provider = getLocationManager().getBestProvider(getCriteria(), true);
        if (provider != null) {
            // Zero time and zero distance let the first fix through as soon as the provider has
            // one; the listener below ends the stream after it.
            getLocationManager().requestLocationUpdates(provider, 0, 0, singleUpdateListener);
        }
    }

    protected LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // With no listener set the fix is dropped, yet the updates are still removed below.
            if (getLocationListener() != null && location != null) {
                getLocationListener().onLocationChanged(location);
            }

            // Only one fix is handed on.
            getLocationManager().removeUpdates(singleUpdateListener);
        }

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
}
