/*
 * Application subclass whose feature-configuration hook only logs a startup message and configures
 * nothing else.
 */
package com.lanvitro.borbik;

import com.lanvitro.android.FrameworkApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BorbikApplication extends FrameworkApplication {

	private static final Logger log = LoggerFactory.getLogger(BorbikApplication.class);

	@Override
	protected void onConfigureApplicationFeatures() {
		log.info("Starting Borbik...");
	}
}
