/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap), a renderer that
 * is not rebuilt here: it draws nothing, but keeps its markers, camera position, settings and
 * listeners, and tells the listeners as the real map would.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2.0F, 0F, 0F);
    private int mNextMarkerId;
    private Marker mShownInfoWindowMarker;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Ignored, so the my-location listener is never called here; the real map turns on its
     * location layer and reports each new fix to that listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /** Nothing is drawn, so the animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mShownInfoWindowMarker = null;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        if (mShownInfoWindowMarker == marker) {
            mShownInfoWindowMarker = null;
        }
    }

    /** Called by Marker.showInfoWindow: builds the window's view as the real map does to draw it. */
    public void showInfoWindow(Marker marker) {
        if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null) {
            mInfoWindowAdapter.getInfoContents(marker);
        }
        mShownInfoWindowMarker = marker;
    }

    /** Called by Marker.isInfoWindowShown. */
    public Marker getShownInfoWindowMarker() {
        return mShownInfoWindowMarker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        // Returns a copy; the real GoogleMap has no method that lists its markers.
        return new ArrayList<Marker>(mMarkers);
    }
}
