/*
 * Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.GAServiceManager): there
 * is nothing to dispatch, as no hit leaves the machine.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager sInstance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    /**
     * Ignored; the real call sets how often hits are sent.
     */
    public void setDispatchPeriod(int dispatchPeriodInSeconds) {
    }
}
