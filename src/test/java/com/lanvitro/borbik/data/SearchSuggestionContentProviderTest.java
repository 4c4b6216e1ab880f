/*
 * Checks the search-suggestion provider: a query returns geocoder places first, then stored
 * stations whose words start with any typed word, and an empty query returns no cursor. The
 * PlacesGeocoder shadow answers Geocoder's bounded name look-up from the static places list and
 * records its arguments in asked. Each test therefore refills places and then reads asked after
 * querying. suggest, rows and place are static, so HomeStationsTest can reuse them to get
 * suggestion cursors.
 */
package com.lanvitro.borbik.data;

import static com.lanvitro.borbik.BorbikTestSupport.app;
import static com.lanvitro.borbik.feed.UpdateFeedServiceTest.storeSampleStations;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.lanvitro.borbik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchSuggestionContentProviderTest.PlacesGeocoder.class)
public class SearchSuggestionContentProviderTest {

    /** The places a geocoder finds; Robolectric's ShadowGeocoder leaves out the bounded look-up. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Every shadowed Geocoder reads this one static list. setUp gives each test a fresh list
         * so places added by one test never reach the next.
         */
        public static List<Address> places = new ArrayList<>();
        static String asked;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double s, double w, double n, double e) {
            // Locale.US keeps a dot as the decimal mark, so the box prints the same on any default
            // locale. The two decimals round the corners, giving for example "tanner 10 51.44
            // -0.28 51.58 0.05".
            asked = String.format(Locale.US, "%s %d %.2f %.2f %.2f %.2f", name, max, s, w, n, e);
            return places;
        }
    }

    public static Address place(String premises, String feature, String locality) {
        // Every place gets the fixed coordinates 51.5, -0.09, which reappear in its suggestion URI
        // as "lat=51.5&lon=-0.09".
        Address a = new Address(Locale.UK);
        a.setPremises(premises);
        a.setFeatureName(feature);
        a.setLocality(locality);
        a.setCountryName("United Kingdom");
        a.setLatitude(51.5);
        a.setLongitude(-0.09);
        return a;
    }

    /** Asks the provider as the search framework does for searchable.xml. */
    public static Cursor suggest(String text) {
        // The selection is the literal " ?" and the typed text is the only selection argument;
        // projection and sort order are null.
        return app().getContentResolver().query(Uri.parse("content://" + SearchSuggestionContentProvider.PROVIDER_AUTHORITY
                + "/search_suggest_query"), null, " ?", new String[] { text }, null);
    }

    static List<String> rows(Cursor c) {
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // Only columns 1 and 2 are compared, joined as "text1|text2", for example "Tanner
            // Row|Southwark".
            rows.add(c.getString(1) + "|" + c.getString(2));
        }
        return rows;
    }

    @Before
    public void setUp() throws Exception {
        // Stations are stored before each test so station suggestions have rows to match.
        storeSampleStations();
        PlacesGeocoder.places = new ArrayList<>();
    }

    @Test
    public void suggestsPlacesFirstThenStations() {
        PlacesGeocoder.places.add(place("Tanner Hall", "1", "London"));
        Cursor c = suggest("tanner");
        // The geocoder gets the query text unchanged, at most 10 results, and the fixed box shown.
        assertEquals("tanner 10 51.44 -0.28 51.58 0.05", PlacesGeocoder.asked);
        // The place row comes before the station row. Its second line joins locality and country;
        // with a null locality, as in the next test, only the country is left.
        assertEquals(asList("Tanner Hall|London, United Kingdom", "Tanner Row|Southwark"), rows(c));
        c.moveToFirst();
        assertEquals("com.lanvitro.borbik.intent.ACTION_VIEW_LOCATION", c.getString(3));
        // A place row carries id=-1 and its own coordinates. A station row carries its station id,
        // here 102, and is matched by prefix because its coordinates are stored doubles.
        assertEquals("content://com.lanvitro.borbik.data/location?id=-1&lat=51.5&lon=-0.09", c.getString(4));
        assertEquals(R.drawable.ic_action_place, c.getInt(5));
        c.moveToNext();
        assertTrue(c.getString(4), c.getString(4).matches("content://com.lanvitro.borbik.data/location\\?id=102&lat=51.50.*&lon=-0.09.*"));
        assertEquals(R.drawable.ic_action_place, c.getInt(5));
    }

    @Test
    public void matchesAnyWordByPrefixAndNeedsText() {
        PlacesGeocoder.places.add(place(null, "Bow Church", null));
        // The two words each match a different station, "Orchard Mews" by "orch" and "Copper
        // Wharf" by the area "Wapping". The place is listed first even though neither word appears
        // in its name.
        assertEquals(asList("Bow Church|United Kingdom", "Copper Wharf|Wapping", "Orchard Mews|Islington"),
                rows(suggest("orch wapp")));
        // Once the active network is null, places are left out: "Bow Church" is still in places
        // but is missing from the next result.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(asList("Quill Lane|Holborn"), rows(suggest("holb")));
        // A leading space in the text does not change the matches.
        assertEquals(asList("Quill Lane|Holborn"), rows(suggest(" holb")));
        // Empty text yields a null cursor, not an empty one.
        assertNull(suggest(""));
    }
}
