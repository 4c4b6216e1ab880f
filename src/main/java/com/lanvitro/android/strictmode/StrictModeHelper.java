/*
 * Turns on strict mode through whichever enabler matches the platform flags. It prefers the
 * Honeycomb enabler, falls back to the legacy one, and only logs a message when neither flag is
 * set.
 */
package com.lanvitro.android.strictmode;

import com.lanvitro.android.FrameworkGlobal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrictModeHelper {

	private static final Logger log = LoggerFactory.getLogger(StrictModeHelper.class);
	
	protected static String TAG = "StrictModeHelper";
	
	public static void enableStrictMode() {
		
		StrictModeEnabler enabler = null;
		
		// This flag is checked first, so the Honeycomb enabler wins when both flags are true.
		if (FrameworkGlobal.SUPPORTS_HONEYCOMB) {
			log.info("Strict Mode: using Honeycomb strict mode enabler");
			enabler = new HoneycombStrictModeEnabler();
		}
		else if (FrameworkGlobal.SUPPORTS_GINGERBREAD) {
			log.info("Strict Mode: using Legacy strict mode enabler");
			enabler = new LegacyStrictModeEnabler();
		}
		
		if (enabler != null) {
		    enabler.enableStrictMode();
		}
		else {
			log.info("Strict Mode: not supported by this platform");
		}
	}
	
	
	public interface StrictModeEnabler {
		
		void enableStrictMode();
	}
	
}
