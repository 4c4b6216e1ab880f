package com.lanvitro.android.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment provides a reusable map fragment. Calling {@link #setFragmentData(List)}
 * creates a marker for each item, using the hosting activity's {@link OnGoogleMapFragmentListener}.
 * <p/>
 * <h2>State management:</h2> Fragment state includes the currently selected marker on the map,
 * stored in mLastSelectedMarker. Rather than serializing the Marker, the selected item's ID
 * is saved to the instance state and used to select the matching marker again when data is set.
 */
public class GoogleMapFragment<T> extends SupportMapFragment implements OnMarkerClickListener {

    private static final Logger log = LoggerFactory.getLogger(GoogleMapFragment.class);

    public static interface OnGoogleMapFragmentListener<T> {
        /**
         * onMapCreateLoader returns a loader responsible for loading the map items.
         *
         * @param id
         * @param args
         * @param map
         * @return
         */
        public Loader<List<T>> onMapCreateLoader(int id, Bundle args, GoogleMap map);

        /**
         * onMapReady is called when the fragment's view has been created, with the fragment's map.
         *
         * @param map
         */
        public void onMapReady(GoogleMap map);

        /**
         * onMapCreateMarkerOptions given a base data model type, should return a MarkerOptions which
         * describes its marker.
         */
        public MarkerOptions onMapCreateMarkerOptions(T data);

        /**
         * onGetMapItemId returns an identifier associated with the model type. This
         * is used to persist the selected map item across config changes.
         *
         * @param data base data type
         * @return identifier associated with data
         */
        public String onGetMapItemId(T data);

    }

    /**
     * Argument key under which newInstance stores the GoogleMapOptions.
     */
    private static String SUPPORT_MAP_BUNDLE_KEY = "MapOptions";

    /**
     * Written only while the selected marker's info window is showing.
     */
    private static String STATE_LAST_ITEM_ID = "map.stateLastItemId";
    private OnGoogleMapFragmentListener<T> mCallback;
    private Marker mLastSelectedMarker;
    private HashMap<String, T> mMarkerItemMap;
    private HashMap<String, Marker> mItemIdMarkerMap;
    private String mLastSelectedItemId;
    private Marker mTemporaryLocationMarker;


    /**
     * clazz only fixes the type parameter; it is not stored.
     */
    public static <T> GoogleMapFragment<T> newInstance(Class<T> clazz) {
        return new GoogleMapFragment<T>();
    }

    public static <T> GoogleMapFragment<T> newInstance(GoogleMapOptions options, Class<T> clazz) {
        // Add the map's options to the Fragment's Bundle arguments.
        Bundle fragmentOptions = new Bundle();
        fragmentOptions.putParcelable(SUPPORT_MAP_BUNDLE_KEY, options);

        // Add the map fragment with the given options.
        GoogleMapFragment<T> fragment = new GoogleMapFragment<T>();
        fragment.setArguments(fragmentOptions);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Only the interface type is checked at runtime; T is erased and cannot be verified
            // here.
            mCallback = (OnGoogleMapFragmentListener<T>) getActivity();

        } catch (ClassCastException e) {
            // Rethrown with the activity's class name, so a host that lacks the interface fails at
            // attach time.
            throw new ClassCastException(getActivity().getClass().getName() +
                    " must implement OnGoogleMapFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before any markers exist; setFragmentData later matches this ID to a marker.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_LAST_ITEM_ID)) {
                mLastSelectedItemId = savedInstanceState.getString(STATE_LAST_ITEM_ID);
            }
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mCallback != null && getMap() != null) {
            // getMap is read only after super.onCreateView has built the map view.
            mCallback.onMapReady(getMap());
        }

        // Register this fragment to track marker selection.
        if (getMap() != null) {
            getMap().setOnMarkerClickListener(this);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a selection whose info window is open is persisted; a marker with a closed window
        // is not reselected after recreation.
        if (mLastSelectedMarker != null &&
                mLastSelectedMarker.isInfoWindowShown()) {
            outState.putString(STATE_LAST_ITEM_ID, mLastSelectedItemId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.maps.GoogleMap.OnMarkerClickListener#onMarkerClick(com.google.android.gms.maps.model.Marker)
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Compared by marker ID, because the temporary marker has no entry in the item maps.
        if (mTemporaryLocationMarker != null &&
                marker.getId().equals(mTemporaryLocationMarker.getId())) {
            // The temporary marker is not tracked as a selection.
            return true;
        }

        // Returning false lets the map run its default click handling.
        mLastSelectedMarker = marker;
        mLastSelectedItemId = mCallback.onGetMapItemId(getItemFromMarker(marker));
        return false;
    }

    public void setFragmentData(List<T> modelData) {
        // Clearing the map removes the temporary and selected markers too, so their references are
        // dropped to match.
        if (getMap() != null) {
            // Clear any existing Markers.
            getMap().clear();

            // Clear the Temporary Marker and the selected one; the selection is found again by
            // its item ID below.
            mTemporaryLocationMarker = null;
            mLastSelectedMarker = null;
        }

        // Return if no valid data is set or there is no map.
        if (modelData == null || modelData.isEmpty() || getMap() == null) {
            // Null or empty data leaves the map without markers.
            return;
        }

        // Create new instances to hold the Markers.
        mMarkerItemMap = new HashMap<String, T>();
        mItemIdMarkerMap = new HashMap<String, Marker>();

        // Create a Marker for each item.
        for (T data : modelData) {
            MarkerOptions markerOptions = mCallback.onMapCreateMarkerOptions(data);

            Marker marker = getMap().addMarker(markerOptions);
            mMarkerItemMap.put(marker.getId(), data);
            String itemId = mCallback.onGetMapItemId(data);
            // If two items share an ID, only the last one's marker is kept here.
            mItemIdMarkerMap.put(itemId, marker);

            // Reselects the marker whose item ID was saved, so a selection survives recreation and
            // data reloads.
            if (mLastSelectedItemId != null && itemId.equals(mLastSelectedItemId)) {
                mLastSelectedMarker = marker;
            }
        }

        if (mLastSelectedMarker != null) {
            // Reopens the info window of the restored selection.
            mLastSelectedMarker.showInfoWindow();
        }
    }

    public T getItemFromMarker(Marker marker) {
        return mMarkerItemMap.get(marker.getId());
    }

    /**
     * Returns null for an unknown item ID.
     */
    public Marker getMarkerFromItemId(String itemId) {
        return mItemIdMarkerMap.get(itemId);
    }

    public Marker getLastSelectedMarker() {
        return mLastSelectedMarker;
    }

    public void showTemporaryLocationMarker(LatLng latLng) {
        clearTemporaryLocationMarker();
        MarkerOptions options = new MarkerOptions().position(latLng);
        // Not entered in the item maps; onMarkerClick ignores clicks on it.
        mTemporaryLocationMarker = getMap().addMarker(options);
    }

    public void clearTemporaryLocationMarker() {
        // Does nothing when no temporary marker has been shown.
        if (mTemporaryLocationMarker != null) {
            mTemporaryLocationMarker.remove();
        }
    }
}
