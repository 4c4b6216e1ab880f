/*
 * Plain fragment base whose application and multi-panel queries are answered by the hosting
 * FrameworkActivity.
 */
package com.lanvitro.android.ui.fragment;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanvitro.android.FrameworkApplication;
import com.lanvitro.android.ui.activity.FrameworkActivity;

public abstract class FrameworkSimpleFragment extends SherlockFragment implements FrameworkFragment {

    @Override
    public FrameworkActivity getFrameworkActivity() {
        Activity activity = getActivity();
        // A null activity, as before attach or after detach, and a non-framework host both raise
        // the same RuntimeException, which the two forwarding methods pass on.
        if (activity != null && activity instanceof FrameworkActivity) {
            return (FrameworkActivity)activity;
        } else {
            throw new RuntimeException("Activity must implement FrameworkActivity");
        }
    }

    @Override
    public FrameworkApplication getFrameworkApplication() {
        return getFrameworkActivity().getFrameworkApplication();
    }
    
    @Override
	public boolean isMultiPanelActivity() {
    	return getFrameworkActivity().isMultiPanelActivity();
    }
}
