/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.SupportMapFragment): a
 * support-library fragment whose map exists from the fragment's creation on; its view is an empty
 * frame, as nothing is drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public final GoogleMap getMap() {
        // Never null here; the real getMap gives null until the map is ready.
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
