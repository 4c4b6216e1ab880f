/*
 * The thread policy applies to the thread that calls enableStrictMode and the VM policy to the
 * whole process; with penaltyLog as the only penalty, a violation is written to the log and never
 * stops the app.
 */
package com.lanvitro.android.strictmode;

import android.annotation.TargetApi;
import android.os.StrictMode;

/**
 * Gingerbread: the checks that platform has (disk, network, leaked SQLite objects), each violation
 * logged.
 */
@TargetApi(9)
public class LegacyStrictModeEnabler implements StrictModeHelper.StrictModeEnabler {

	@Override
	public void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
	}
}
