/*
 * Both policies are built with detectAll, so the checks follow whatever the running platform
 * supports; penaltyLog alone means a violation is logged and the app keeps running.
 */
package com.lanvitro.android.strictmode;

import android.annotation.TargetApi;
import android.os.StrictMode;

/**
 * Honeycomb and later: every check for threads and the VM, each violation logged.
 */
@TargetApi(11)
public class HoneycombStrictModeEnabler implements StrictModeHelper.StrictModeEnabler {

	@Override
	public void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
	}
}
