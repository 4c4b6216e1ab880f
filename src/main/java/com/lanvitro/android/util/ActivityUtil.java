/*
 * Static helpers shared by framework activities: a lifecycle check, a saved-state marker, and
 * access to the application object and default preferences. An activity sets its mode in onCreate,
 * calls onPostCreate afterwards, writes the marker in onSaveInstanceState and passes the saved
 * bundle to onRestoreInstanceState to learn whether it is being restored.
 */
package com.lanvitro.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanvitro.android.FrameworkApplication;
import com.lanvitro.android.ui.activity.ActivityMode;
import com.lanvitro.android.ui.activity.FrameworkActivity;

public class ActivityUtil {

	private static final String STATE_ACTIVITY_RESUMED = "framework.stateActivityResumed";
	
	/**
	 * Throws if the activity has no mode by this point, so the mode must be assigned during
	 * onCreate, which runs before onPostCreate.
	 */
	public static void onPostCreate(FrameworkActivity activity, Bundle savedInstance) {
		if (activity.getActivityMode() == null) {
			throw new RuntimeException("Activity mode must be set in onCreate()");
		}
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_ACTIVITY_RESUMED, true);
	}
	
	/**
	 * Checks if an activity is being restored from a previous state.
	 * 
	 * @param savedInstanceState
	 * @return boolean - true if being restored
	 */
	public static boolean onRestoreInstanceState(Bundle savedInstanceState) {
		// Defaults to false, so only a bundle written by onSaveInstanceState yields true.
		return savedInstanceState.getBoolean(STATE_ACTIVITY_RESUMED, false);
	}
	
	public static FrameworkApplication getFrameworkApplication(Activity activity) {
		Application application = activity.getApplication();
		if (application instanceof FrameworkApplication) {
			return (FrameworkApplication) application;
		} else {
			throw new RuntimeException("Application must implement FrameworkApplication");
		}
	}
	
	public static boolean isMultiPanelActivity(FrameworkActivity activity) {
		return activity.getActivityMode() == ActivityMode.MULTI_PANEL;
	}
	
	public static SharedPreferences getApplicationPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

}
