/*
 * Drives the whole home screen on the stored sample stations: list and map fragments, markers and
 * info windows, refresh, search suggestions, view mode, recreation, location fixes, reset and the
 * about dialog. setUp starts the feed server, installs Maps, marks the app initialized and stores
 * the stations before building HomeActivity, then waits until the list adapter holds all six
 * stations. row and band flatten a row or info window into "name|area|bikes|docks", each count
 * followed by its colour and icon resource names, so one string checks both thresholds. Map
 * listeners are read from the map's private fields with ReflectionHelpers and called directly.
 */
package com.lanvitro.borbik.ui;

import static com.lanvitro.borbik.BorbikTestSupport.*;
import static com.lanvitro.borbik.data.SearchSuggestionContentProviderTest.*;
import static com.lanvitro.borbik.feed.UpdateFeedServiceTest.storeSampleStations;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvitro.android.map.GoogleMapFragment;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.data.SearchSuggestionContentProviderTest.PlacesGeocoder;
import com.lanvitro.borbik.database.BikeStation;
import com.lanvitro.borbik.database.BikeStationDAO;
import com.lanvitro.borbik.feed.UpdateFeedService;
import com.lanvitro.borbik.ui.phone.StationDetailActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.FeedServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class HomeStationsTest {
    private FeedServerStandIn mServer;
    private ActivityController<HomeActivity> mController;
    private HomeActivity mHome;
    private ListView mList;
    private GoogleMap mMap;

    @Before
    public void setUp() throws Exception {
        mServer = startFeedServer();
        installGoogleMaps();
        // Marking the app initialized keeps the first-run welcome dialog from appearing over the
        // screen.
        markInitialized();
        // Stations are stored before the activity is built, so its first load already finds them.
        storeSampleStations();
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        mHome = mController.get();
        mList = (ListView) mHome.findViewById(R.id.list);
        // The list fills after setup returns; the wait ends when the adapter holds the six sample
        // stations.
        waitFor(() -> mList.getAdapter().getCount() == 6);
        mMap = ((GoogleMapFragment<?>) mHome.getSupportFragmentManager().findFragmentById(R.id.fragment_home_map)).getMap();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A station row or info window: name|area|bikes colour icon|docks colour icon. */
    static String row(View v) {
        return text(v, R.id.text_station_name) + "|" + text(v, R.id.text_station_area) + "|"
                + band(v, R.id.text_available_bikes, R.id.img_available_bikes) + "|" + band(v, R.id.text_empty_docks, R.id.img_empty_docks);
    }

    static String band(View v, int textId, int imageId) {
        // The text colour is compared with the red, orange and green resources. A match gives the
        // resource name, and no match leaves "?", so an unexpected colour still shows in the
        // failure message.
        int colour = ((TextView) v.findViewById(textId)).getCurrentTextColor();
        String name = "?";
        for (int c : new int[] { R.color.web_red, R.color.web_orange, R.color.web_green }) {
            if (app().getResources().getColor(c) == colour) {
                name = app().getResources().getResourceEntryName(c);
            }
        }
        // Reads the resource id the shown drawable was created from, turned below into a name such
        // as "ic_bike_low".
        int icon = shadowOf(((ImageView) v.findViewById(imageId)).getDrawable()).getCreatedFromResId();
        return text(v, textId) + " " + name + " " + app().getResources().getResourceEntryName(icon);
    }

    private String row(int position) {
        // A null convertView makes the adapter build a fresh row for the position.
        return row(mList.getAdapter().getView(position, null, mList));
    }

    static String at(LatLng p) {
        // Casting to float trims double noise, so stored coordinates compare as written, for
        // example "51.5181 -0.1198".
        return (float) p.latitude + " " + (float) p.longitude;
    }

    private Marker marker(String title) {
        // Takes the first marker with the title; get throws if no marker matches.
        return mMap.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Drains the queue of started services, reporting an intent without a component by its
        // action.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            started.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void startOfAnInitializedAppUpdatesTheFeed() {
        assertTrue(startedServices().contains(UpdateFeedService.class.getName()));
    }

    @Test
    public void listShowsStationsInBandsAndReloadsOnDataChanged() {
        // Rows are in name order. The sample values show 0 in red with the empty icons, 1 to 4 in
        // orange with the low icons, and 5 or more in green with the good icons.
        assertEquals("Bellfounder Street|Whitechapel|0 web_red ic_bike_empty|0 web_red ic_dock_empty", row(0));
        assertEquals("Copper Wharf|Wapping|7 web_green ic_bike_good|13 web_green ic_dock_good", row(1));
        assertEquals("Heron Gardens|Kensington|5 web_green ic_bike_good|1 web_orange ic_dock_low", row(2));
        assertEquals("Tanner Row|Southwark|3 web_orange ic_bike_low|4 web_orange ic_dock_low", row(5));
        BikeStationDAO dao = new BikeStationDAO(app());
        // Station 106 is row 0. Raising its bikes from 0 to 4 and broadcasting DATA_CHANGED must
        // reload the list, and the wait covers the reload, which finishes after sendBroadcast
        // returns.
        BikeStation s = dao.findById(106);
        s.setNbBikes(4);
        dao.updateFromFeed(asList(s));
        app().sendBroadcast(new Intent("com.lanvitro.borbik.intent.ACTION_DATA_CHANGED"));
        waitFor(() -> row(0).contains("|4 web_orange ic_bike_low|"));
    }

    @Test
    public void mapHasAMarkerPerStationAndFillsItsInfoWindow() {
        // One marker per station, titled by station name in name order.
        assertEquals("Bellfounder Street,Copper Wharf,Heron Gardens,Orchard Mews,Quill Lane,Tanner Row",
                mMap.getMarkers().stream().map(Marker::getTitle).collect(Collectors.joining(",")));
        Marker quill = marker("Quill Lane");
        assertEquals("51.5181 -0.1198", at(quill.getPosition()));
        // The info window adapter is read from the map's private field.
        GoogleMap.InfoWindowAdapter adapter = ReflectionHelpers.getField(mMap, "mInfoWindowAdapter");
        // The info window uses the same view ids as a list row, so row gives comparable strings.
        assertEquals("Quill Lane|Holborn|0 web_red ic_bike_empty|19 web_green ic_dock_good", row(adapter.getInfoContents(quill)));
        assertEquals("Tanner Row|Southwark|3 web_orange ic_bike_low|4 web_orange ic_dock_low",
                row(adapter.getInfoContents(marker("Tanner Row"))));
        assertEquals("Orchard Mews|Islington|12 web_green ic_bike_good|0 web_red ic_dock_empty",
                row(adapter.getInfoContents(marker("Orchard Mews"))));
    }

    @Test
    public void refreshUpdatesAndShowsItsStatusThenHidesIt() {
        ViewGroup status = (ViewGroup) mHome.findViewById(R.id.status_message_view);
        List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.lanvitro.borbik.intent.ACTION_UPDATE_STARTED");
        filter.addAction("com.lanvitro.borbik.intent.ACTION_UPDATE_COMPLETE");
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Records visibility (0 is View.VISIBLE) and the first child's text at the moment
                // each broadcast arrives.
                seen.add(status.getVisibility() + " " + ((TextView) status.getChildAt(0)).getText());
            }
        }, filter);
        // Drains the start-up services, so the next started service is the one the refresh click
        // starts.
        startedServices();
        shadowOf(mHome).clickMenuItem(R.id.menu_action_refresh);
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateFeedService.class.getName(), update.getComponent().getClassName());
        runService(update);
        assertEquals(1, mServer.getRequestCount());
        // The status view is visible with the progress text at start and the success text at
        // completion.
        assertEquals(asList("0 Updating stations…", "0 Update successful"), seen);
        // The expected text formats the feed time with the same pattern in the US locale.
        assertEquals("Updated at " + new SimpleDateFormat("h:mm a 'on' M/d/yy", Locale.US).format(1765874400000L),
                text(mHome.getWindow().getDecorView(), R.id.text_tfl_updated));
        // Advancing the main looper four seconds lets the delayed hide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void pickingASuggestionShowsTheStationOrThePlace() {
        // The place list is replaced here instead of being added to.
        PlacesGeocoder.places = asList(place("Tanner Hall", "1", "London"));
        Cursor c = suggest("tanner");
        c.moveToFirst();
        // Keeps the first row's data, which belongs to the place, for the second intent.
        String placeData = c.getString(4);
        c.moveToNext();
        // The second row is the station Tanner Row. Delivering its action with its data as
        // EXTRA_DATA_KEY opens that marker's info window and centres the camera on it at zoom 16.
        mController.newIntent(new Intent(c.getString(3)).putExtra(SearchManager.EXTRA_DATA_KEY, c.getString(4)));
        Marker tanner = marker("Tanner Row");
        assertTrue(tanner.isInfoWindowShown());
        CameraPosition camera = mMap.getCameraPosition();
        assertEquals(at(tanner.getPosition()) + " 16.0", at(camera.target) + " " + camera.zoom);

        mController.newIntent(new Intent(c.getString(3)).putExtra(SearchManager.EXTRA_DATA_KEY, placeData));
        // The place adds a seventh marker at index 6 at the place's coordinates, and the camera
        // moves there.
        Marker place = mMap.getMarkers().get(6);
        assertEquals("51.5 -0.09", at(place.getPosition()));
        assertEquals("51.5 -0.09", at(mMap.getCameraPosition().target));
        MenuItem search = optionsMenu(mHome).findItem(R.id.menu_action_search);
        search.expandActionView();
        search.collapseActionView();
        // Expanding and then collapsing the search item removes the place marker, leaving the six
        // station markers.
        assertEquals(6, mMap.getMarkers().size());
    }

    @Test
    public void infoWindowClickOpensTheStationDetail() {
        // Calls the click listener stored in the map's private field, as a tap on Copper Wharf's
        // info window would.
        ReflectionHelpers.<GoogleMap.OnInfoWindowClickListener>getField(mMap, "mOnInfoWindowClickListener")
                .onInfoWindowClick(marker("Copper Wharf"));
        Intent intent = nextStartedActivity(mHome);
        assertEquals(StationDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail intent carries the station id in "station.id"; 104 is Copper Wharf.
        assertEquals(104, intent.getIntExtra("station.id", 0));
        View detail = Robolectric.buildActivity(StationDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Copper Wharf", text(detail, R.id.text_detail_station_name));
    }

    private String shown() {
        // Concatenates the visible fragments, giving "list", "map" or "listmap".
        return (fragment(R.id.fragment_home_list).isHidden() ? "" : "list")
                + (fragment(R.id.fragment_home_map).isHidden() ? "" : "map");
    }

    private Fragment fragment(int id) {
        return mHome.getSupportFragmentManager().findFragmentById(id);
    }

    static String camera(GoogleMap map) {
        return at(map.getCameraPosition().target) + " " + map.getCameraPosition().zoom;
    }

    @Test
    public void viewModeSwitchesAndIsRestoredAtTheNextStart() {
        // On a normal screen the map is shown first.
        assertEquals("map", shown());
        shadowOf(mHome).clickMenuItem(R.id.menu_action_view_mode);
        idle();
        assertEquals("list", shown());
        MenuItem item = optionsMenu(mHome).findItem(R.id.menu_action_view_mode);
        // In list mode the item offers the map, with its title and icon.
        assertEquals(mHome.getString(R.string.label_view_as_map), item.getTitle());
        assertEquals(R.drawable.ic_action_view_map, shadowOf(item.getIcon()).getCreatedFromResId());
        // A separately built activity, not a recreation, also starts in list mode, so the chosen
        // mode is kept across starts.
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals("list", shown());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsListAndMapWithoutTheViewModeItem() {
        // With the large qualifier the activity is multi-panel, shows both fragments and hides the
        // view-mode item.
        assertTrue(mHome.isMultiPanelActivity());
        assertEquals("listmap", shown());
        assertFalse(optionsMenu(mHome).findItem(R.id.menu_action_view_mode).isVisible());
    }

    @Test
    public void listRowClickShowsTheStationOnTheMap() {
        shadowOf(mHome).clickMenuItem(R.id.menu_action_view_mode);
        idle();
        // Position 4 in name order is Quill Lane. Clicking it switches back to the map, centres on
        // its marker at zoom 16 and opens its info window.
        mList.performItemClick(mList.getAdapter().getView(4, null, mList), 4, 4);
        idle();
        assertEquals("map", shown());
        Marker quill = marker("Quill Lane");
        assertEquals(at(quill.getPosition()) + " 16.0", camera(mMap));
        assertTrue(quill.isInfoWindowShown());
    }

    @Test
    public void recreationKeepsTheViewModeAndTheCamera() {
        shadowOf(mHome).clickMenuItem(R.id.menu_action_view_mode);
        // The camera is set to 51.6, -0.2 at zoom 13 before recreation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.6, -0.2), 13));
        mHome = mController.recreate().get();
        idle();
        assertEquals("list", shown());
        // The map is fetched again from the recreated fragment, and the camera still has the
        // target and zoom set before recreation.
        assertEquals("51.6 -0.2 13.0", camera(((GoogleMapFragment<?>) fragment(R.id.fragment_home_map)).getMap()));
    }

    @Test
    public void onlyTheFirstLocationFixMovesTheCamera() {
        // Two fixes, at 51.52 and then 51.4 with longitude left at 0.0, both leave the camera on
        // the first fix at zoom 16.
        GoogleMap.OnMyLocationChangeListener listener = ReflectionHelpers.getField(mMap, "mOnMyLocationChangeListener");
        for (double latitude : new double[] { 51.52, 51.4 }) {
            Location fix = new Location("gps");
            fix.setLatitude(latitude);
            listener.onMyLocationChange(fix);
            assertEquals("51.52 0.0 16.0", camera(mMap));
        }
    }

    @Test
    public void resetDeletesTheStationsAndRestarts() {
        // The reset item is hidden, yet clicking it still runs the reset. The activity finishes
        // and restarts with an equal intent, all stations are deleted, and "app.initialized" is
        // stored as false.
        assertFalse(optionsMenu(mHome).findItem(R.id.menu_action_reset).isVisible());
        shadowOf(mHome).clickMenuItem(R.id.menu_action_reset);
        assertTrue(mHome.isFinishing());
        assertTrue(mHome.getIntent().filterEquals(nextStartedActivity(mHome)));
        assertTrue(new BikeStationDAO(app()).findAll().isEmpty());
        assertFalse(mHome.getApplicationPreferences().getBoolean("app.initialized", true));
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensTheStore() {
        // Each pass opens the about dialog, checks its name and version, and clicks one button.
        // The button must start its market URI and dismiss the dialog.
        String[] uris = { "market://details?id=com.lanvitro.borbik", "market://search?q=pub:Example%20Developer" };
        int[] buttons = { R.id.btn_feedback, R.id.btn_more_apps };
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(mHome).clickMenuItem(R.id.menu_action_info);
            idle();
            View about = ((DialogFragment) mHome.getSupportFragmentManager().findFragmentByTag("fragment_about_dialog")).getView();
            assertEquals("Borbik|Version 1.0.0", text(about, R.id.text_about_appname) + "|" + text(about, R.id.text_about_version));
            about.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(uris[i], nextStartedActivity(mHome).getDataString());
            assertNull(mHome.getSupportFragmentManager().findFragmentByTag("fragment_about_dialog"));
        }

        // Without a store the button still closes the dialog.
        shadowOf(app()).checkActivities(true);
        // With Robolectric's checkActivities on, the market intent has no handling activity, so
        // the click cannot open the store but must still dismiss the dialog.
        shadowOf(mHome).clickMenuItem(R.id.menu_action_info);
        idle();
        ((DialogFragment) mHome.getSupportFragmentManager().findFragmentByTag("fragment_about_dialog")).getView()
                .findViewById(R.id.btn_feedback).performClick();
        idle();
        assertNull(mHome.getSupportFragmentManager().findFragmentByTag("fragment_about_dialog"));
    }
}
