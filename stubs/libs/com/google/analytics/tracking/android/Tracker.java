/*
 * Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.Tracker), a service that
 * is not rebuilt here: it keeps the hits it is given, and none while the app has opted out.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final List<String> mSentHits = new ArrayList<String>();

    Tracker(GoogleAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void sendView(String screen) {
        keep("view " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        // The value is dropped from the kept hit; the real tracker sends it with the event.
        keep("event " + category + "/" + action + "/" + label);
    }

    /** The hits kept, such as "event ui_action/menuitem_click/refresh". */
    public List<String> getSentHits() {
        return mSentHits;
    }

    private void keep(String hit) {
        if (!mAnalytics.getAppOptOut()) {
            mSentHits.add(hit);
        }
    }
}
