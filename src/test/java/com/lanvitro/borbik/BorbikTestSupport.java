/*
 * Static helpers that set up Robolectric shadows and pump work that a device would run by itself.
 * The main looper is idled explicitly after each step, started services are built and run by class
 * name, and waitFor polls with real sleeps for work done off the main thread. StartAppTest calls
 * the setup helpers first, then startHome, runStartedServices and waitFor.
 */
package com.lanvitro.borbik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.lanvitro.borbik.license.InAppPurchase;
import com.lanvitro.borbik.ui.HomeActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.BillingServiceStandIn;
import standin.FeedServerStandIn;

/**
 * What the tests share: the outside world as a device has it (Google Maps installed, the store's
 * billing bound, the feed server), running the services the app starts, and waiting for loaders.
 */
public final class BorbikTestSupport {

    private BorbikTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void installGoogleMaps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        // Registering the package lets package-manager lookups for it succeed.
        shadowOf(app().getPackageManager()).installPackage(maps);
    }

    public static BillingServiceStandIn bindBilling() {
        BillingServiceStandIn billing = new BillingServiceStandIn(app());
        // Any bindService with exactly this action and package connects to the billing object
        // built above, which is returned so a test can reach it.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppPurchase.BILLING_BIND_ACTION).setPackage(InAppPurchase.BILLING_PACKAGE),
                new ComponentName("com.android.vending", "BillingService"), billing);
        return billing;
    }

    public static void markInitialized() {
        // commit writes synchronously, so the flag is visible to whatever reads it next.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("app.initialized", true).commit();
    }

    /** Runs every service that the app has started, as the platform would, until none is left. */
    public static void runStartedServices() {
        idle();
        Intent intent;
        // The queue is read again after each run, so services started by a service also run; the
        // loop ends when the queue is empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Binding the store's billing is recorded here too; the store is not ours to run.
            if (intent.getComponent() != null) {
                runService(intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startCommand(0, 1) passes no flags and start id 1. An IntentService only posts the
            // intent to its own looper, so that looper is reached by reflection on mServiceLooper
            // and idled to make the handler run.
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            if (service instanceof IntentService) {
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        // Idling afterwards delivers the broadcasts and posts the service made on the main looper.
        idle();
    }

    /** HomeActivity started as the launcher starts it, with its first messages handled. */
    public static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; loaders run on a real thread pool. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline with 10 ms polls; the condition is tested first, so one that already
        // holds returns without sleeping or idling.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each pass delivers to the main thread the results that worker threads posted to it.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The options menu as the action bar builds it. */
    public static MenuBuilder optionsMenu(SherlockFragmentActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // Prepare runs after create, so any visibility it changes shows in the returned menu.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    public static FeedServerStandIn startFeedServer() {
        try {
            return new FeedServerStandIn().start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
