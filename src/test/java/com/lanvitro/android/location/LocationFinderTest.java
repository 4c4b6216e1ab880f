/*
 * Robolectric tests of last-best-fix selection and single fresh-fix delivery that drive
 * ShadowLocationManager directly. mFixes collects the time of every fix the listener receives
 * during a test, so each deliver result is cumulative, and an unchanged list after a later deliver
 * shows that nothing new arrived.
 */
package com.lanvitro.android.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.lanvitro.android.location.impl.GingerbreadPlatformLocationUpdater;
import com.lanvitro.android.location.impl.LegacyPlatformLocationUpdater;
import com.lanvitro.borbik.BorbikTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    private static final String GPS = LocationManager.GPS_PROVIDER;
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    private ShadowLocationManager mManager;
    private final List<Long> mFixes = new ArrayList<Long>();
    private final LocationListener mListener = location -> mFixes.add(location.getTime());

    @Before
    public void setUp() {
        mManager = shadowOf((LocationManager) BorbikTestSupport.app().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    private static long best(LocationFinder finder) {
        return finder.getLastBestLocation(100, 1000).getTime();
    }

    /** Simulates GPS fixes; returns the times the listener got. */
    private List<Long> deliver(long... times) {
        // The main looper idles after each fix, so the listener has run and unregistered itself
        // before the next fix is simulated.
        for (long time : times) {
            mManager.simulateLocation(fix(GPS, time, 3));
            BorbikTestSupport.idle();
        }
        return mFixes;
    }

    @Test
    public void bestFixIsTheMostAccurateOlderOneElseTheEarliestNewerOne() {
        LocationFinder finder = new LocationFinder(BorbikTestSupport.app());
        assertNull(finder.getLastBestLocation(100, 1000));
        // Traced with 100 and 1000: GPS at 1500 alone gives 1500. Adding NETWORK at 500 makes 500
        // best despite accuracy 50 against 5. Replacing GPS with 800 at accuracy 20 gives 800, the
        // more accurate of two fixes both earlier than 1000.
        mManager.setLastKnownLocation(GPS, fix(GPS, 1500, 5));
        assertEquals(1500, best(finder));
        mManager.setLastKnownLocation(NETWORK, fix(NETWORK, 500, 50));
        assertEquals(500, best(finder));
        mManager.setLastKnownLocation(GPS, fix(GPS, 800, 20));
        assertEquals(800, best(finder));
    }

    @Test
    public void finderAsksOneFreshFixForTheUpdatersListenerUntilCancelled() {
        LocationFinder finder = new LocationFinder(BorbikTestSupport.app());
        PlatformLocationUpdater updater = ReflectionHelpers.getField(finder, "mLocationUpdater");
        // Under the test's SDK LocationFinder chooses the Gingerbread updater; the private field
        // is read by reflection to reach it.
        assertEquals(GingerbreadPlatformLocationUpdater.class, updater.getClass());
        updater.setLocationListener(mListener);
        mManager.setLastKnownLocation(NETWORK, fix(NETWORK, 500, 5));
        // This call also asks for one fresh fix: of the two GPS fixes that follow, only 2000
        // reaches the listener.
        assertEquals(500, best(finder));
        assertEquals(List.of(2000L), deliver(2000, 3000));

        finder.getLastBestLocation(100, 1000);
        // After a second request, cancel must stop both the location updates and the broadcast
        // route: neither the GPS fix at 4000 nor a direct broadcast at 5000 reaches the listener.
        finder.cancel();
        assertEquals(List.of(2000L), deliver(4000));
        BorbikTestSupport.app().sendBroadcast(new Intent(LocationFinder.SINGLE_LOCATION_UPDATE_ACTION)
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, fix(GPS, 5000, 3)));
        BorbikTestSupport.idle();
        assertEquals(List.of(2000L), mFixes);
    }

    @Test
    public void legacyUpdaterPicksTheSameFixAndDeliversOneFreshFix() {
        mManager.setLastKnownLocation(GPS, fix(GPS, 1500, 5));
        mManager.setLastKnownLocation(NETWORK, fix(NETWORK, 800, 20));
        LocationManager manager = (LocationManager) BorbikTestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        LegacyPlatformLocationUpdater legacy = new LegacyPlatformLocationUpdater(BorbikTestSupport.app(), manager);
        legacy.initialize();
        // GPS 1500 with accuracy 5 and NETWORK 800 with accuracy 20 give 800 from both the legacy
        // updater and LocationFinder.
        assertEquals(800, legacy.getLastBestLocation(100, 1000).getTime());
        assertEquals(800, best(new LocationFinder(BorbikTestSupport.app())));

        legacy.setLocationListener(mListener);
        legacy.getLastBestLocation(100, 1000);
        // Here delivery runs through singleUpdateListener: one fix, and after cancel the fix at
        // 4000 stays out.
        assertEquals(List.of(2000L), deliver(2000, 3000));
        legacy.getLastBestLocation(100, 1000);
        legacy.cancel();
        assertEquals(List.of(2000L), deliver(4000));
    }
}
