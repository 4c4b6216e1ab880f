package com.lanvitro.borbik.feed;

import static com.lanvitro.borbik.BorbikTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.lanvitro.borbik.database.BikeStation;
import com.lanvitro.borbik.database.BikeStationDAO;
import com.lanvitro.borbik.database.BorbikDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FeedServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateFeedServiceTest {
    /**
     * The shared prefix of the app's intent actions. onReceive strips it, so mActions holds short
     * names such as "UPDATE_COMPLETE".
     */
    static final String I = "com.lanvitro.borbik.intent.ACTION_";
    /**
     * The lastUpdate time the sample feed carries. A successful update copies it onto every
     * station and into "service.lastFeedUpdate".
     */
    static final long FEED_TIME = 1765874400000L;
    private FeedServerStandIn mServer;
    private final List<String> mActions = new ArrayList<>();
    private SharedPreferences mPrefs;

    /** Stores the sample feed's stations as a finished update would. */
    public static void storeSampleStations() throws Exception {
        // The whole sample feed is parsed into a list first and then handed to updateFromFeed in
        // one call.
        new BikeStationDAO(app()).updateFromFeed(parse(FeedServerStandIn.class.getResourceAsStream(FeedServerStandIn.SAMPLE_FEED)));
    }

    static List<BikeStation> parse(InputStream in) throws Exception {
        List<BikeStation> stations = new ArrayList<>();
        // The parser hands each station to the callback as it reads it, so the list keeps feed
        // order.
        UpdateFeedXMLParser.parse(in, stations::add);
        return stations;
    }

    @Before
    public void setUp() {
        mServer = startFeedServer();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(app());
        IntentFilter filter = new IntentFilter();
        for (String a : asList("UPDATE_STARTED", "UPDATE_COMPLETE", "DATA_CHANGED")) {
            filter.addAction(I + a);
        }
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Stores only the part after the prefix, for example "DATA_CHANGED".
                mActions.add(i.getAction().substring(I.length()));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void update() {
        runService(new Intent(app(), UpdateFeedService.class));
    }

    private long count(String sql) {
        // Each call opens a new helper and reads the long in the first column of the first row. It
        // serves both COUNT queries and the single _id look-up.
        return DatabaseUtils.longForQuery(new BorbikDatabaseHelper(app()).getReadableDatabase(), sql, null);
    }

    @Test
    public void updateStoresTheFeedAndTellsTheApp() {
        update();
        // DATA_CHANGED follows UPDATE_COMPLETE only when stations were actually stored. The
        // skipped, wrong-version and offline cases end after UPDATE_COMPLETE.
        assertEquals(asList("UPDATE_STARTED", "UPDATE_COMPLETE", "DATA_CHANGED"), mActions);
        assertEquals(6, count("SELECT COUNT(*) FROM bikestation"));
        // The full-text table bikestation_search matches the area word "holborn" to station 101.
        assertEquals(101, count("SELECT _id FROM bikestation_search WHERE search_data MATCH 'holborn'"));
        BikeStation s = new BikeStationDAO(app()).findById(104);
        // Joins name, bikes, empty docks and docks with the temporary flag, so one assertion
        // checks every parsed field of station 104.
        assertEquals("Copper Wharf 7/13/20 temporary", s.getName() + " " + s.getNbBikes() + "/" + s.getNbEmptyDocks()
                + "/" + s.getNbDocks() + (s.isTemporary() ? " temporary" : ""));
        assertEquals(FEED_TIME, s.getLastUpdate());
        assertEquals(FEED_TIME, mPrefs.getLong("service.lastFeedUpdate", 0));
        assertTrue(mPrefs.getBoolean("app.initialized", false));
    }

    @Test
    public void updateWithinThreeMinutesOfTheStoredFeedTimeIsSkipped() {
        // A stored feed time 60 seconds old is within three minutes, so the service broadcasts
        // start and completion but never contacts the server or stores anything.
        mPrefs.edit().putLong("service.lastFeedUpdate", System.currentTimeMillis() - 60000).commit();
        update();
        assertEquals(asList("UPDATE_STARTED", "UPDATE_COMPLETE"), mActions);
        assertEquals(0, mServer.getRequestCount());
        assertEquals(0, count("SELECT COUNT(*) FROM bikestation"));

        // At 240 seconds old the stored time is outside the limit, so the same call now makes one
        // request and stores all six stations.
        mPrefs.edit().putLong("service.lastFeedUpdate", System.currentTimeMillis() - 240000).commit();
        update();
        assertEquals(1, mServer.getRequestCount());
        assertEquals(6, count("SELECT COUNT(*) FROM bikestation"));
    }

    @Test
    public void feedOfAnotherVersionChangesNothing() throws Exception {
        storeSampleStations();
        // Changes the version from 2.0 to 3.0 and every "<nbBikes>0</nbBikes>" to 9. If this feed
        // were stored, station 101's bike count would change from 0.
        mServer.serve(new String(FeedServerStandIn.readSampleFeed(), "UTF-8").replace("version=\"2.0\"", "version=\"3.0\"")
                .replace("<nbBikes>0</nbBikes>", "<nbBikes>9</nbBikes>").getBytes("UTF-8"));
        update();
        assertEquals(asList("UPDATE_STARTED", "UPDATE_COMPLETE"), mActions);
        assertEquals(1, mServer.getRequestCount());
        // Nothing from the rejected feed is kept: station 101 still has 0 bikes, no feed time is
        // recorded and the app is not marked initialized.
        assertEquals(0, new BikeStationDAO(app()).findById(101).getNbBikes());
        assertFalse(mPrefs.contains("service.lastFeedUpdate"));
        assertFalse(mPrefs.getBoolean("app.initialized", false));
    }

    @Test
    public void withoutNetworkTheUpdateStillCompletes() {
        // A null active network makes the service finish without a request, though it still
        // broadcasts start and completion.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        update();
        assertEquals(asList("UPDATE_STARTED", "UPDATE_COMPLETE"), mActions);
        assertEquals(0, mServer.getRequestCount());
    }

    @Test
    public void parserSplitsNamesKeepsGoodFieldsAndChecksTheVersion() throws Exception {
        // "Mill Lane, Bow" is split at the comma into name "Mill Lane" and area "Bow". The
        // unreadable nbBikes "x" becomes 0 while nbDocks 9 is kept, and the root's lastUpdate="5"
        // is copied to the station.
        String feed = "<stations lastUpdate=\"5\" version=\"2.0\"><station><id>7</id><name>Mill Lane, Bow</name>"
                + "<nbBikes>x</nbBikes><nbDocks>9</nbDocks></station></stations>";
        BikeStation s = parse(new ByteArrayInputStream(feed.getBytes())).get(0);
        assertEquals("7 Mill Lane|Bow 0/9 5", s.getId() + " " + s.getName() + "|" + s.getArea() + " "
                + s.getNbBikes() + "/" + s.getNbDocks() + " " + s.getLastUpdate());
        // The same feed with version 1.0 makes parse throw UpdateFeedXMLParserException.
        assertThrows(UpdateFeedXMLParserException.class,
                () -> parse(new ByteArrayInputStream(feed.replace("2.0", "1.0").getBytes())));
    }
}
