/*
 * Runs the app end to end: the feed server, the Maps package and the billing binding are set up
 * before each test, then HomeActivity starts, Continue is clicked, started services run, and the
 * test waits for the station list to fill. It prints the visible action bar items, the update line
 * and one formatted line per station, then checks them.
 */
package com.lanvitro.borbik;

import static com.lanvitro.borbik.BorbikTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.lanvitro.borbik.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FeedServerStandIn;

/**
 * The start: a fresh install on a phone, Google Maps installed and billing bound; the user presses
 * Continue on the welcome dialog, the services the app starts run, and the home screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private FeedServerStandIn mFeedServer;

    @Before
    public void setUp() {
        mFeedServer = startFeedServer();
        installGoogleMaps();
        bindBilling();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test releases it for the next one.
        mFeedServer.stop();
    }

    @Test
    public void startShowsTheStationsOfTheFeed() {
        HomeActivity home = startHome();

        DialogFragment welcome = (DialogFragment) home.getSupportFragmentManager()
                                                      .findFragmentByTag("fragment_initialize_dialog");
        assertNotNull("welcome dialog", welcome);
        welcome.getDialog().findViewById(R.id.btn_continue).performClick();
        runStartedServices();

        ListView list = (ListView) home.findViewById(R.id.list);
        // The adapter is filled off the main thread, so one idle is not enough and waitFor polls.
        waitFor(() -> list.getAdapter().getCount() > 0);

        List<String> lines = new ArrayList<String>();
        MenuBuilder menu = optionsMenu(home);
        StringBuilder items = new StringBuilder("Action bar:");
        for (int i = 0; i < menu.size(); i++) {
            // Only visible items count, so hidden entries never appear in the expected line.
            if (menu.getItem(i).isVisible()) {
                items.append(" [").append(menu.getItem(i).getTitle()).append(']');
            }
        }
        lines.add(items.toString());
        lines.add(((TextView) home.findViewById(R.id.text_tfl_updated)).getText().toString());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Names are left-aligned in 22 columns and areas in 14, and counts are right-aligned
            // in 2; for example, Bellfounder Street has 18 characters and gets 4 trailing spaces.
            lines.add(String.format("%-22s %-14s bikes %2s  docks %2s",
                    text(row, R.id.text_station_name), text(row, R.id.text_station_area),
                    text(row, R.id.text_available_bikes), text(row, R.id.text_empty_docks)));
        }
        for (String line : lines) {
            System.out.println(line);
        }

        // After Continue the dialog is either gone or no longer showing.
        assertTrue(welcome.getDialog() == null || !welcome.getDialog().isShowing());
        assertEquals("Action bar: [Search] [View as list] [Refresh] [Remove ads] [Settings] [About]", lines.get(0));
        // The line itself is the failure message, so a mismatch shows the full text.
        assertTrue(lines.get(1), lines.get(1).startsWith("Updated at "));
        assertEquals(6, adapter.getCount());
        assertEquals("Bellfounder Street", text(adapter.getView(0, null, list), R.id.text_station_name));
    }
}
