/*
 * Central constants for the app: preference keys, custom intent action names, intent extra keys,
 * an activity request code, a default map coordinate, an analytics tracker ID and a publisher
 * name. Other classes read these instead of repeating literals; for example,
 * SearchSuggestionContentProvider tags geocoder suggestions with ACTION_VIEW_LOCATION.
 */
package com.lanvitro.borbik;

import com.google.android.gms.maps.model.LatLng;

public class Global {

    /**
     * Mirrors BuildConfig.DEBUG, which is false here, so any branch keyed on this flag stays off.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * A list of preference keys used in the application.
     *
     */
    public static class PreferenceKeys {
        public static final String LICENSE_KEY = "licence.key";
        public static final String HOME_VIEW_MODE = "app.homeActivityMode";
        public static final String INITIALIZED = "app.initialized";
        public static final String ANALYTICS_ENABLED = "settings.analytics_enabled";
        public static final String LAST_FEED_UPDATE = "service.lastFeedUpdate";
    }

    /**
     * Action strings carry the app package as a prefix so these intents and broadcasts do not
     * share names with other apps' actions.
     */
    public static class ApplicationIntent {
        public static final String ACTION_LICENSE_CHECK = "com.lanvitro.borbik.intent.ACTION_LICENSE_CHECK";
        public static final String ACTION_LICENSE_GRANTED = "com.lanvitro.borbik.intent.ACTION_LICENSE_GRANTED";
        public static final String ACTION_LICENSE_FAIL = "com.lanvitro.borbik.intent.ACTION_LICENSE_FAIL";
        public static final String ACTION_UPDATE_STARTED = "com.lanvitro.borbik.intent.ACTION_UPDATE_STARTED";
        public static final String ACTION_UPDATE_COMPLETE = "com.lanvitro.borbik.intent.ACTION_UPDATE_COMPLETE";
        public static final String ACTION_PUBLISH_STATUS = "com.lanvitro.borbik.intent.ACTION_PUBLISH_STATUS";
        /**
         * BikeStationLoader's receiver registers for this action and forces a reload when it
         * arrives.
         */
        public static final String ACTION_DATA_CHANGED = "com.lanvitro.borbik.intent.ACTION_DATA_CHANGED";
        public static final String ACTION_VIEW_LOCATION = "com.lanvitro.borbik.intent.ACTION_VIEW_LOCATION";
    }

    public static class IntentExtraKeys {
        public static final String STYLE    = "extra.style";
        public static final String MESSAGE  = "extra.message";
        public static final String STATION_ID    = "station.id";
        public static final String STATION_INSTANCE    = "station.instance";
    }

    public static class ActivityRequestId {
        public static final int RELOAD_DATA_REQUIRED = 100;
    }

    
    /** Maps related parameters **/
    public static final LatLng LOCATION_LONDON = new LatLng(51.50722, -0.12750);

    /** Google Analytics tracker ID **/
    public static final String ANALYTICS_TRACKER_ID = "UA-XXXXXXXX-X";

    /** Name of the publisher */
    public static final String PUBLISHER_ID = "Example Publisher Ltd.";
}
