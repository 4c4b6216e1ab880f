/*
 * Fragment-capable activity base that meets the framework activity contract by handing
 * application, preference and panel lookups to ActivityUtil. It also calls ActivityUtil in the
 * post-create, save and restore lifecycle steps. Only the activity mode and the resumed flag are
 * kept in the activity itself, and the mode is simply whatever the last setActivityMode call
 * stored.
 */
package com.lanvitro.android.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanvitro.android.FrameworkApplication;
import com.lanvitro.android.util.ActivityUtil;

public abstract class FrameworkFragmentActivity extends SherlockFragmentActivity implements FrameworkActivity {

    /**
     * Holds whatever ActivityUtil.onRestoreInstanceState returns, and stays false when no state is
     * restored.
     */
    private boolean mActivityResumed;
    
    /**
     * Null until setActivityMode is called.
     */
    private ActivityMode mActivityMode;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActivityUtil.onPostCreate(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityUtil.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mActivityResumed = ActivityUtil.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
	public FrameworkApplication getFrameworkApplication() {
		return ActivityUtil.getFrameworkApplication(this);
	}

    @Override
	public FrameworkActivity getFrameworkActivity() {
		return this;
	}

    @Override
	public boolean isSinglePanelActivity() {
		// This is the negation of the multi-panel check, so exactly one of the two panel queries
		// is true.
		return !ActivityUtil.isMultiPanelActivity(this);
	}

    @Override
	public boolean isMultiPanelActivity() {
		return ActivityUtil.isMultiPanelActivity(this);
	}

    @Override
	public SharedPreferences getApplicationPreferences() {
		return ActivityUtil.getApplicationPreferences(this);
	}

	@Override
	public ActivityMode getActivityMode() {
		return mActivityMode;
	}

	@Override
	public void setActivityMode(ActivityMode activityMode) {
		this.mActivityMode = activityMode;
	}

	public boolean isActivityResumed() {
		return mActivityResumed;
	}

}
