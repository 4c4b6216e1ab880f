/*
 * A Froyo-level location updater that adds no behaviour of its own, passing its context and
 * location manager to the legacy updater it extends.
 */
package com.lanvitro.android.location.impl;

import android.content.Context;
import android.location.LocationManager;

/**
 * FroyoPlatformLocationUpdater used by LocationFinder to abstract platform-specific differences.
 */
public class FroyoPlatformLocationUpdater extends LegacyPlatformLocationUpdater {

    public FroyoPlatformLocationUpdater(Context context, LocationManager locationManager) {
        super(context, locationManager);
    }

}
