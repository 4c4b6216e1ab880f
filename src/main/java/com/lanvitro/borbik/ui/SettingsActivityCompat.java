/*
 * Shows the general preference screen from R.xml.pref_general inside an action bar activity and
 * reports each change of the analytics setting as a tracker event. onCreate gets the default
 * GoogleAnalytics tracker and loads the preferences. onResume attaches this activity as the
 * shared-preference listener and onPause detaches it, so onSharedPreferenceChanged runs only while
 * the screen is in the foreground. The action bar's home button closes the activity.
 */
package com.lanvitro.borbik.ui;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.R;

/**
 * TargetApi(9) only silences lint's API-level checks; it does not stop the class from loading on
 * older devices.
 */
@TargetApi(9)
public class SettingsActivityCompat extends SherlockPreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private GoogleAnalytics mAnalyticsInstance;
    /**
     * Taken in onCreate, which runs before onResume registers the listener, so
     * onSharedPreferenceChanged always finds it set.
     */
    private Tracker mAnalyticsTracker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnalyticsInstance = GoogleAnalytics.getInstance(this);
        mAnalyticsTracker = mAnalyticsInstance.getDefaultTracker();

        // The up arrow's click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addPreferencesFromResource(R.xml.pref_general);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener while paused
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        // Changes to every other key are ignored. Calling equals on the constant means a null key
        // does not throw.
        if (Global.PreferenceKeys.ANALYTICS_ENABLED.equals(key)) {
            // The preference with this key must be a CheckBoxPreference on this screen, or the
            // cast or the isChecked call below fails.
            final CheckBoxPreference trackingPref = (CheckBoxPreference) findPreference(key);

            // isChecked gives the box's new state: ticking it sends the label enabled, and
            // clearing it sends disabled.
            if (trackingPref.isChecked()) {
                mAnalyticsTracker.sendEvent(
                        "ui_action",
                        "pref_analytics_tracking",
                        "enabled",
                        null);
            } else {
                mAnalyticsTracker.sendEvent(
                        "ui_action",
                        "pref_analytics_tracking",
                        "disabled",
                        null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up acts like Back here. finish returns to the activity that opened settings, and
            // returning true marks the item as handled.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
