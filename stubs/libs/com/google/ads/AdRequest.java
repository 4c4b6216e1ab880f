/*
 * Stand-in for the AdMob SDK (com.google.ads.AdRequest), an ad service that is not rebuilt here: a
 * request that keeps the test devices it is given.
 */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

    private final Set<String> mTestDevices = new LinkedHashSet<String>();

    public AdRequest addTestDevice(String testDevice) {
        mTestDevices.add(testDevice);
        return this;
    }

    public Set<String> getTestDevices() {
        return mTestDevices;
    }
}
