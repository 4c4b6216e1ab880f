/*
 * Contract shared by the framework's activity base classes, giving fragments and managers access
 * to the application object, preferences, panel layout and a stored activity mode.
 */
package com.lanvitro.android.ui.activity;

import android.content.SharedPreferences;

import com.lanvitro.android.FrameworkApplication;

public interface FrameworkActivity {
	
	public FrameworkApplication getFrameworkApplication();
    
	public FrameworkActivity getFrameworkActivity();
	
	public boolean isSinglePanelActivity();
	
	public boolean isMultiPanelActivity();
	
	public SharedPreferences getApplicationPreferences();
	
	public ActivityMode getActivityMode();

	public void setActivityMode(ActivityMode activityMode);
	
	public boolean isFinishing();
}
