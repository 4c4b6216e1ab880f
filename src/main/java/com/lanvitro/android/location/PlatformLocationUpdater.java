package com.lanvitro.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Base for version-specific updaters. The context and LocationManager come from the constructor;
 * the criteria and listener stay null until set.
 */
public abstract class PlatformLocationUpdater {

    private Context mContext;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private Criteria mCriteria;

    public PlatformLocationUpdater(Context context, LocationManager locationManager) {
        mContext = context;
        mLocationManager = locationManager;
    }

    protected Context getContext() {
        return mContext;
    }

    protected LocationManager getLocationManager() {
        return mLocationManager;
    }

    protected Criteria getCriteria() {
        return mCriteria;
    }

    protected void setCriteria(Criteria criteria) {
        mCriteria = criteria;
    }

    public LocationListener getLocationListener() {
        return mLocationListener;
    }

    /**
     * Without a listener, the Gingerbread updater never requests a fresh fix and only returns the
     * last known location.
     */
    public void setLocationListener(LocationListener locationListener) {
        mLocationListener = locationListener;
    }

    /**
     * LocationFinder calls this once right after construction; the Gingerbread updater creates
     * here the criteria and PendingIntent that cancel and getLastBestLocation use.
     */
    public abstract void initialize();

    public abstract void cancel();

    /**
     * Requests periodic location updates delivered through the given PendingIntent.
     *
     * @param minimumTime     minimum time interval between location updates, in milliseconds
     * @param minimumDistance minimum distance between location updates, in meters
     * @param criteria        a set of criteria used for selecting a provider
     * @param notificationIntent the PendingIntent fired for each location update
     */
    public abstract void requestLocationUpdates(long minimumTime, long minimumDistance,
                                                Criteria criteria, PendingIntent notificationIntent);

    /**
     * getLastBestLocation attempts to get the last known device location, which may be old or newly fresh.
     *
     * @param requiredDistance the requested accuracy, in meters
     * @param requiredTime     the time threshold compared against location timestamps, in milliseconds
     */
    public abstract Location getLastBestLocation(int requiredDistance, long requiredTime);

}
