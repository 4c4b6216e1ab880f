/*
 * Robolectric tests of the phone station-detail screen against the sample stations that
 * storeSampleStations writes. Each screen is opened by an intent carrying a "station.id" extra,
 * and detail() flattens its six texts into one string to compare. The tests cover counts, status,
 * the last-update time and the three warning cases (temporary, being removed, none). They also
 * check that the favourite menu item writes its flag through BikeStationDAO, keeps it across a new
 * store of the samples and swaps its icon, and that up finishes the activity.
 */
package com.lanvitro.borbik.ui.phone;

import static com.lanvitro.borbik.BorbikTestSupport.*;
import static com.lanvitro.borbik.feed.UpdateFeedServiceTest.storeSampleStations;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.database.BikeStation;
import com.lanvitro.borbik.database.BikeStationDAO;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationDetailActivityTest {
    /**
     * Reads the favourite flag the activity writes, and changes a station behind the activity's
     * back.
     */
    private BikeStationDAO mDAO;

    @Before
    public void setUp() throws Exception {
        storeSampleStations();
        mDAO = new BikeStationDAO(app());
    }

    private static StationDetailActivity open(int id) {
        // setup() runs create, start, post-create, resume and visible, so the views and options
        // menu are filled when this returns.
        return Robolectric.buildActivity(StationDetailActivity.class,
                new Intent(app(), StationDetailActivity.class).putExtra("station.id", id)).setup().get();
    }

    /** name|bikes|docks|status|last update|warning, "-" for a hidden warning. */
    private static String detail(int id) {
        StringBuilder s = new StringBuilder();
        // Opens a fresh activity on every call, so a change written through the DAO shows in the
        // next call.
        View v = open(id).getWindow().getDecorView();
        for (int t : new int[] { R.id.text_detail_station_name, R.id.text_detail_available_bikes, R.id.text_detail_empty_docks,
                R.id.text_detail_status, R.id.text_detail_last_update, R.id.text_detail_warning }) {
            TextView text = (TextView) v.findViewById(t);
            // Only GONE counts as hidden; an INVISIBLE text still adds its text. The warning comes
            // last, so it alone gets no trailing separator.
            s.append(text.getVisibility() == View.GONE ? "-" : text.getText()).append(t == R.id.text_detail_warning ? "" : "|");
        }
        return s.toString();
    }

    private static String date(String pattern, long time) {
        // Locale.US fixes month order and the AM/PM marker. The time zone is the JVM default, so
        // the expected text follows the machine the test runs on.
        return new SimpleDateFormat(pattern, Locale.US).format(time);
    }

    private static String icon(MenuItem item) {
        // Compares icons by resource entry name: Robolectric's shadow drawable keeps the resource
        // id it was created from, and the entry name is the drawable's file name, such as
        // ic_action_favourite_enabled.
        return app().getResources().getResourceEntryName(shadowOf(item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void detailShowsCountsStatusAndWarnings() {
        // All three stations carry the same update time, so one expected string serves 104, 105
        // and 106.
        String updated = date("M/d/yy h:mm a", 1765874400000L);
        assertEquals("Copper Wharf|7|13|Active|" + updated + "|This is a temporary station.", detail(104));
        String removal = date("M/d/yy", 1767225600000L);
        assertEquals("Heron Gardens|5|1|Active|" + updated + "|This station is removed on " + removal + ".", detail(105));
        assertEquals("Bellfounder Street|0|0|Locked|" + updated + "|-", detail(106));
        // Giving the temporary station 104 a removal date must switch it to the combined text, not
        // the plain removal text that 105 shows.
        BikeStation s = mDAO.findById(104);
        s.setRemovalDate(1767225600000L);
        mDAO.updateFromFeed(asList(s));
        assertTrue(detail(104).endsWith("|This is a temporary station until " + removal + "."));
    }

    @Test
    public void favouriteIsWrittenAndSwapsItsIconAndUpFinishes() throws Exception {
        StationDetailActivity detail = open(101);
        MenuItem item = optionsMenu(detail).findItem(R.id.menu_action_toggle_favourite);
        assertEquals("ic_action_favourite_disabled", icon(item));
        detail.onOptionsItemSelected(item);
        assertTrue(mDAO.findById(101).isFavourite());
        // Storing the sample stations again must not clear the favourite flag.
        storeSampleStations();
        assertTrue(mDAO.findById(101).isFavourite());
        // The same MenuItem object must have swapped its icon, and a newly opened screen must
        // build its menu from the stored flag.
        assertEquals("ic_action_favourite_enabled", icon(item));
        assertEquals("ic_action_favourite_enabled", icon(optionsMenu(open(101)).findItem(R.id.menu_action_toggle_favourite)));
        detail.onOptionsItemSelected(item);
        assertFalse(mDAO.findById(101).isFavourite());
        assertEquals("ic_action_favourite_disabled", icon(item));
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }
}
