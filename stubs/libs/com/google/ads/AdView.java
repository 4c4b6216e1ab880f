/*
 * Stand-in for the AdMob SDK (com.google.ads.AdView), an ad service that is not rebuilt here: a
 * plain view that layouts can hold; it shows no ad and keeps the request it was last given.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest mLastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Only keeps the request; the real AdView fetches and shows an ad.
        mLastRequest = request;
    }

    public AdRequest getLastRequest() {
        return mLastRequest;
    }
}
