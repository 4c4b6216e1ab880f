package com.lanvitro.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class AndroidUtil {

	private static final String EMULATOR_MODEL = "google_sdk";
	
	/**
	 * Only an exact match of the model name counts as an emulator.
	 */
	public static boolean isEmulator() {
		if (Build.MODEL.equals(EMULATOR_MODEL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines whether connectivity is available for the device.
	 * 
	 * @param context
	 * @return boolean flag which indicates whether connectivity is available.
	 */
	public static boolean isNetworkConnected(Context context) {
		// Ensure that network connectivity is available
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which counts as not connected.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A NameNotFoundException for the Maps package is the "not installed" signal.
	 */
	public static boolean isGoogleMapsInstalled(Context context) {
	    try
	    {
	        context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
	        return true;
	    }
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}
}
