package com.lanvitro.android;

import android.app.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base application class that lets subclasses configure their features on creation.
 */
public abstract class FrameworkApplication extends Application {

    private static final Logger log = LoggerFactory.getLogger(FrameworkApplication.class);

    @Override
    public void onCreate() {

        // The platform's own setup runs first, so subclasses configure their features on a fully
        // created application.
        super.onCreate();
        onConfigureApplicationFeatures();
    }

    /**
     * Subclasses can provide their own feature configurations here.
     */
    protected abstract void onConfigureApplicationFeatures();

}
