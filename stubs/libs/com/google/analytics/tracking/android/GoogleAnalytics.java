/*
 * Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.GoogleAnalytics), a
 * service that is not rebuilt here: one instance per application that keeps its trackers and the
 * opt-out flag; nothing leaves the machine.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mApplicationContext;
    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    private Tracker mDefaultTracker;
    private boolean mAppOptOut;

    private GoogleAnalytics(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A new application context replaces the instance, with its trackers and opt-out flag; the
        // real getInstance keeps its first instance for the whole process.
        if (sInstance == null || sInstance.mApplicationContext != applicationContext) {
            sInstance = new GoogleAnalytics(applicationContext);
        }
        return sInstance;
    }

    /**
     * Ignored; the real call turns on debug logging.
     */
    public void setDebug(boolean debug) {
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return mAppOptOut;
    }

    public Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        mDefaultTracker = tracker;
    }

    public Tracker getDefaultTracker() {
        return mDefaultTracker;
    }
}
