package com.lanvitro.android.location.impl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.lanvitro.android.location.LocationFinder;
import com.lanvitro.android.location.PlatformLocationUpdater;

import java.util.List;

/**
 * GingerbreadPlatformLocationUpdater used by LocationFinder to abstract platform-specific differences.
 */
public class GingerbreadPlatformLocationUpdater extends PlatformLocationUpdater {

    /**
     * One reusable broadcast PendingIntent; removing updates with it ends the pending single
     * request.
     */
    private PendingIntent mSingleUpdatePI;


    public GingerbreadPlatformLocationUpdater(Context context, LocationManager locationManager) {
        super(context, locationManager);
    }

    @Override
    public void initialize() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        setCriteria(criteria);

        Intent updateIntent = new Intent(LocationFinder.SINGLE_LOCATION_UPDATE_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras.
        mSingleUpdatePI = PendingIntent.getBroadcast(getContext(), 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void cancel() {
        getLocationManager().removeUpdates(mSingleUpdatePI);
        try {
            getContext().unregisterReceiver(singleUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // No single update was pending, so the receiver was not registered.
        }
    }

    @Override
    public void requestLocationUpdates(long minimumTime, long minimumDistance, Criteria criteria, PendingIntent notificationIntent) {
        getLocationManager().requestLocationUpdates(minimumTime, minimumDistance, criteria, notificationIntent);
    }

    @Override
    public Location getLastBestLocation(int requiredDistance, long requiredTime) {
        Location result = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MAX_VALUE;

        // Iterate through all the providers on the system, keeping the most accurate location older than
        // requiredTime. If there is none, keep the earliest location newer than requiredTime.
        List<String> matchingProviders = getLocationManager().getAllProviders();
        for (String provider : matchingProviders) {
            Location location = getLocationManager().getLastKnownLocation(provider);

            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // Example: with requiredTime 1000, fixes at 500 (50 m) and 800 (20 m) yield the 20
                // m fix; a fix at 1500 is kept only if no older fix was found.
                if (time < requiredTime && accuracy < bestAccuracy) {
                    result = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (time > requiredTime && bestAccuracy == Float.MAX_VALUE && time < bestTime) {
                    result = location;
                    bestTime = time;
                }
            }
        }

        // Request a single fresh update when the result does not meet the time or accuracy requirements.
        if (getLocationListener() != null && (bestTime < requiredTime || bestAccuracy > requiredDistance)) {
            requestSingleFix();
        }

        return result;
    }

    /**
     * Asks one fresh fix for the listener.
     */
    protected void requestSingleFix() {
        IntentFilter locIntentFilter = new IntentFilter(LocationFinder.SINGLE_LOCATION_UPDATE_ACTION);
        // The receiver unregisters itself on the first broadcast it gets, or in cancel.
        getContext().registerReceiver(singleUpdateReceiver, locIntentFilter);

        // The fresh fix reaches the listener later through the broadcast; getLastBestLocation
        // still returns the existing result immediately.
        getLocationManager().requestSingleUpdate(getCriteria(), mSingleUpdatePI);
    }

    protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first, so a later broadcast for the same action does not reach this
            // receiver again.
            context.unregisterReceiver(singleUpdateReceiver);

            Location location = (Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
            if (getLocationListener() != null && location != null) {
                getLocationListener().onLocationChanged(location);
            }

            // Ends the request tied to the PendingIntent once one fix has been handled.
            getLocationManager().removeUpdates(mSingleUpdatePI);
        }
    };

}
