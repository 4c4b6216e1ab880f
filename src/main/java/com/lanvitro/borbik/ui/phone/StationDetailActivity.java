/*
 * Shows one bike station on a single-panel screen. The station is loaded from the id in the
 * launching intent and handed to a detail fragment, and an action bar item drives its favourite
 * flag. The loaded station is shared state: menu preparation reads its flag to pick the icon, and
 * a toggle writes the new flag to the database, then the icon, then the station object. The data
 * access object is created on first use and reused after that.
 */
package com.lanvitro.borbik.ui.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvitro.android.ui.activity.ActivityMode;
import com.lanvitro.android.ui.activity.FrameworkFragmentActivity;
import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.database.BikeStation;
import com.lanvitro.borbik.database.BikeStationDAO;
import com.lanvitro.borbik.ui.fragment.StationDetailFragment;

/**
 * An activity representing a single station detail in a single panel.
 *
 */
public class StationDetailActivity extends FrameworkFragmentActivity {
    /**
     * populateDetail passes this station to the fragment and onPrepareOptionsMenu reads its
     * favourite flag, so onCreate loads it before either runs.
     */
    private BikeStation mLocalBikeStation;
    /**
     * Null until the first call to getLocalBikeStationDAO, so code should use that getter rather
     * than this field.
     */
    private BikeStationDAO mLocalBikeStationDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);

        setActivityMode(ActivityMode.SINGLE_PANEL);

        // retrieve the station id
        int stationId = getIntent().getIntExtra(Global.IntentExtraKeys.STATION_ID, -1);
        // A missing extra gives -1, which is passed to findById unchanged; what comes back for
        // that id is up to the data access object.
        mLocalBikeStation = getLocalBikeStationDAO().findById(stationId);

        setupActionBar();

        populateDetail();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_station_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the two handled items return true; only other items take the superclass
        // result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_action_toggle_favourite:
                toggleFavourite(item);
                break;
            // The home button, shown as up by setupActionBar, just closes this activity.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_action_toggle_favourite);
        // The icon is set from the in-memory flag each time the menu is prepared, so it matches
        // whatever toggleFavourite last stored in the station object.
        updateFavouriteUI(item, mLocalBikeStation.isFavourite());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Set up the action bar with the home button shown as up.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void toggleFavourite(MenuItem item) {
        // The new value is computed once and used for the database, the icon and the object; for
        // example, a station that is a favourite (true) gets false in all three.
        boolean newFavourite = !mLocalBikeStation.isFavourite();

        // toggle favourite in the database
        getLocalBikeStationDAO().toggleFavourite(mLocalBikeStation.getId(), newFavourite);

        // update UI
        updateFavouriteUI(item, newFavourite);

        // update instance
        mLocalBikeStation.setFavourite(newFavourite);
    }

    /**
     * Picks the enabled icon for true and the disabled one for false; it is used both when the
     * menu is prepared and after a toggle.
     */
    private void updateFavouriteUI(MenuItem item, boolean toggleValue) {
        if (toggleValue) {
            item.setIcon(R.drawable.ic_action_favourite_enabled);
        } else {
            item.setIcon(R.drawable.ic_action_favourite_disabled);
        }
    }


    /**
     * Populate the detail fragment.
     */
    private void populateDetail() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = StationDetailFragment.newInstance(mLocalBikeStation);
        // replace rather than add, so the container holds one detail fragment even when the
        // activity is recreated.
        ft.replace(R.id.fragment_station_detail, fragment);
        ft.commit();
    }

    /**
     * Builds one data access object bound to this activity on the first call and returns that same
     * object on later calls.
     */
    public BikeStationDAO getLocalBikeStationDAO() {
        if(mLocalBikeStationDAO == null) {
            mLocalBikeStationDAO = new BikeStationDAO(this);
        }
        return mLocalBikeStationDAO;
    }
}
