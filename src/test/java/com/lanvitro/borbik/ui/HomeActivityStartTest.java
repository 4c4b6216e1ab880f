/*
 * Covers two start-up dialogs of HomeActivity. Without Google Maps, an alert offers the Maps store
 * page or closes the activity. On a first run, the welcome dialog fragment refuses Continue
 * without network and closes the activity on Cancel. press clicks a button of the latest alert and
 * then idles, so the click's results are in place before the assertions.
 */
package com.lanvitro.borbik.ui;

import static com.lanvitro.borbik.BorbikTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.lanvitro.borbik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 the Maps-missing check, J3 the first-run welcome without network and its Cancel. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityStartTest {

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work queued by the click, such as finishing or starting the store
        // activity.
        idle();
    }

    @Test
    public void withoutGoogleMapsADialogOffersTheInstallOrFinishes() {
        HomeActivity home = startHome();
        assertEquals(home.getString(R.string.msg_missing_maps),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Positive finishes the activity and opens the Maps details page in the market.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertEquals("market://details?id=com.google.android.apps.maps", nextStartedActivity(home).getDataString());

        home = startHome();
        // Negative finishes the activity without starting any other activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertNull(nextStartedActivity(home));
    }

    @Test
    public void firstRunWelcomeNeedsTheNetworkAndCancelFinishes() {
        installGoogleMaps();
        HomeActivity home = startHome();
        View welcome = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("fragment_initialize_dialog")).getView();
        // Clears services started during start-up, so the check below sees only what Continue
        // starts.
        shadowOf(app()).clearStartedServices();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        welcome.findViewById(R.id.btn_continue).performClick();
        assertEquals(home.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
        // Continue without network shows the toast and starts no service.
        assertNull(shadowOf(app()).getNextStartedService());
        welcome.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(home.isFinishing());
    }
}
