/*
 * Contract for fragment base classes that reach the application and the panel layout through their
 * hosting framework activity.
 */
package com.lanvitro.android.ui.fragment;

import com.lanvitro.android.FrameworkApplication;
import com.lanvitro.android.ui.activity.FrameworkActivity;

public interface FrameworkFragment {

	public FrameworkApplication getFrameworkApplication();
	
	public FrameworkActivity getFrameworkActivity();
	
	public boolean isMultiPanelActivity();
}
