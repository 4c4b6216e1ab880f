package com.lanvitro.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lanvitro.android.FrameworkGlobal;
import com.lanvitro.android.location.impl.FroyoPlatformLocationUpdater;
import com.lanvitro.android.location.impl.GingerbreadPlatformLocationUpdater;
import com.lanvitro.android.location.impl.LegacyPlatformLocationUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LocationFinder helper class for acquiring a device location. The task of detecting
 * device location is further abstracted by a {@link PlatformLocationUpdater}
 * which can be implemented against various platform versions of Android.
 */
public class LocationFinder {

    /**
     * Broadcast action shared by the Gingerbread updater's PendingIntent and its receiver filter;
     * both must use this same string for the single update to arrive.
     */
    public static final String SINGLE_LOCATION_UPDATE_ACTION = "com.lanvitro.action.SINGLE_LOCATION_UPDATE_ACTION";

	private static final Logger log = LoggerFactory.getLogger(LocationFinder.class);
    private Context mContext;
    private LocationManager mLocationManager;
    private PlatformLocationUpdater mLocationUpdater;

    /**
     * Initializes LocationFinder component in preparation for acquiring new updates.
     *
     * @param context the application context, though Activity context will work
     */
    public LocationFinder(Context context) {
        mContext = context;

        initialize();
    }

    private void initialize() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mLocationUpdater = null;

        // Checked newest first: a Gingerbread device also passes the Froyo test, so reordering
        // these branches would pick an older updater.
        if (FrameworkGlobal.SUPPORTS_GINGERBREAD) {
            log.info("Initializing LocationFinder [Gingerbread+]");
            mLocationUpdater = new GingerbreadPlatformLocationUpdater(mContext, mLocationManager);
        } else if (FrameworkGlobal.SUPPORTS_FROYO) {
            log.info("Initializing LocationFinder [Froyo]");
            mLocationUpdater = new FroyoPlatformLocationUpdater(mContext, mLocationManager);
        } else {
            log.info("Initializing LocationFinder [Legacy]");
            mLocationUpdater = new LegacyPlatformLocationUpdater(mContext, mLocationManager);
        }

        // Every branch assigns an updater, so initialize always runs on a non-null instance.
        mLocationUpdater.initialize();
    }

    /**
     * The Gingerbread updater returns null here when no provider has a last known location.
     */
    public Location getLastBestLocation(int distanceInMeters, long timeInMillis) {
        Location location = null;

        if (mLocationUpdater != null) {
            location = mLocationUpdater.getLastBestLocation(distanceInMeters, timeInMillis);
        }

        return location;
    }

    public void cancel() {
        if (mLocationUpdater != null) {
            mLocationUpdater.cancel();
        }
    }

}
