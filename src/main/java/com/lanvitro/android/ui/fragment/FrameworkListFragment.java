/*
 * List fragment base that resolves its host as a FrameworkActivity and forwards application and
 * panel queries to it.
 */
package com.lanvitro.android.ui.fragment;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockListFragment;
import com.lanvitro.android.FrameworkApplication;
import com.lanvitro.android.ui.activity.FrameworkActivity;

public abstract class FrameworkListFragment extends SherlockListFragment implements FrameworkFragment {

    @Override
    public FrameworkActivity getFrameworkActivity() {
        Activity activity = getActivity();
        // Throws instead of returning null when the fragment is detached or hosted by another
        // activity type, so every forwarding method below fails the same way.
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
