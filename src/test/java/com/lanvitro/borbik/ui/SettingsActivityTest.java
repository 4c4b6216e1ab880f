/*
 * Robolectric tests of the settings screen's analytics checkbox, judged by the hit list of the
 * stub tracker. setUp reaches SettingsActivity as a user does, through HomeActivity's settings
 * menu item and the intent that click starts. Turning the box off must be reported once and
 * honoured by the next HomeActivity, and changes made while the screen is paused must not be
 * reported.
 */
package com.lanvitro.borbik.ui;

import static com.lanvitro.borbik.BorbikTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The tracker's own list, not a copy, so hits sent later in the test show up in it.
     */
    private List<String> mHits;
    private ActivityController<SettingsActivity> mSettings;
    private CheckBoxPreference mCheckbox;

    @Before
    public void setUp() {
        installGoogleMaps();
        markInitialized();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Read only after HomeActivity's setup, since the stub's default tracker stays null until
        // something sets it.
        mHits = GoogleAnalytics.getInstance(home).getDefaultTracker().getSentHits();
        assertTrue(shadowOf(home).clickMenuItem(com.lanvitro.borbik.R.id.menu_action_settings));
        Intent intent = nextStartedActivity(home);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the home screen actually started, so a menu item aimed at another
        // screen fails setUp.
        mSettings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        mCheckbox = (CheckBoxPreference) mSettings.get().findPreference("settings.analytics_enabled");
    }

    /**
     * Clicks through the screen's item-click handler at the checkbox's index, so the preference
     * toggles as a tap would. Only a direct child of the screen is found; inside a category it
     * would never be clicked.
     */
    private void click() {
        PreferenceScreen screen = mSettings.get().getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) == mCheckbox) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        idle();
    }

    @Test
    public void optOutIsReportedAndHonouredOnTheNextStart() {
        assertTrue(mCheckbox.isChecked());
        click();
        assertEquals("event ui_action/pref_analytics_tracking/disabled", mHits.get(mHits.size() - 1));
        assertTrue(shadowOf(mSettings.get()).clickMenuItem(android.R.id.home));
        assertTrue(mSettings.get().isFinishing());

        // A new HomeActivity must start opted out, and the stub tracker keeps no hit while opted
        // out, so the count must not change.
        int sent = mHits.size();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(GoogleAnalytics.getInstance(next).getAppOptOut());
        assertEquals(sent, mHits.size());
    }

    @Test
    public void onlyChangesWhileResumedAreReported() {
        click();
        mSettings.pause();
        int reported = mHits.size();
        mCheckbox.setChecked(true);
        idle();
        assertEquals(reported, mHits.size());
        mSettings.resume();
        // The box was set true while paused, so this click turns tracking off and the next turns
        // it on again, so the last hit is the enabled event.
        click();
        click();
        assertEquals("event ui_action/pref_analytics_tracking/enabled", mHits.get(mHits.size() - 1));
    }
}
