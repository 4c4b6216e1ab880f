/*
 * Supplies search suggestions from two sources: geocoder addresses inside a fixed bounding box and
 * bike stations matched in the local database. query takes the typed text, builds a MatrixCursor
 * of place rows and places it ahead of the station cursor in a MergeCursor. Each place row carries
 * a view-location action and a URI string holding its coordinates as intent extra data.
 */
package com.lanvitro.borbik.data;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanvitro.android.util.AndroidUtil;
import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.database.BikeStationDAO;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchSuggestionContentProvider extends SearchRecentSuggestionsProvider {

	private static final Logger log = LoggerFactory.getLogger(SearchSuggestionContentProvider.class);
	
    public final static String PROVIDER_AUTHORITY = "com.lanvitro.borbik.data.SearchSuggestionContentProvider";
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    
    /**
     * The four bounds are the lower-left and upper-right corners of the rectangle the geocoder
     * searches within.
     */
    public static final double BOUNDS_SOUTHWEST_LAT = 51.441885988149515;
    public static final double BOUNDS_SOUTHWEST_LON = -0.28300758451223373;
    public static final double BOUNDS_NORTHEAST_LAT = 51.578214884103986;
    public static final double BOUNDS_NORTHEAST_LON = 0.04945825785398483;
    public static final int MAX_GEOCODER_RESULTS = 10;
    
    private static final String[] MATRIX_PROJECTION = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            SearchManager.SUGGEST_COLUMN_ICON_1
    };
    
    private BikeStationDAO mBikeStationDAO;
    private Geocoder mGeocoder;
    
    public SearchSuggestionContentProvider() {
        // The base provider requires setupSuggestions to be called from the constructor with the
        // authority and mode it serves.
        setupSuggestions(PROVIDER_AUTHORITY, MODE);
    }
    
    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        
        // The search framework passes the user's typed text as the first selection argument.
        String query = selectionArgs[0];
        MergeCursor mergeCursor = null;
        
        // Null or empty text returns a null cursor; recent queries kept by the base class are
        // never returned because super.query is not called.
        if (query != null && query.length() != 0) {
            
            // search database for local bike stations
            Cursor stationCursor = getBikeStationDAO().findByMatch(query);

            // search the geocoder for places of interest
            Cursor locationCursor = findLocationsFromName(query);

            mergeCursor = new MergeCursor(new Cursor[] { locationCursor, stationCursor });
        }
        
        return mergeCursor;
    }

    private Cursor findLocationsFromName(String query) {
        
        MatrixCursor cursor = new MatrixCursor(MATRIX_PROJECTION);
        // Without a connection the geocoder is skipped and an empty cursor is returned.
        boolean isNetworkConnected = AndroidUtil.isNetworkConnected(getContext());
 
        // only search for locations from network if necessary
        try {
	        if (isNetworkConnected) {
	        	
	        	 List<Address> addresses = getGeocoder().getFromLocationName(query, MAX_GEOCODER_RESULTS, 
	        			 BOUNDS_SOUTHWEST_LAT, BOUNDS_SOUTHWEST_LON, BOUNDS_NORTHEAST_LAT, BOUNDS_NORTHEAST_LON);
	             if (addresses != null) {
	                 for (Address address: addresses) {
	                     String text1 = null;
	                     StringBuilder text2 = new StringBuilder();
	                     // Premises are preferred for the first line; otherwise the feature name
	                     // is used, which may itself be null.
	                     if (address.getPremises() != null) {
	                         text1 = address.getPremises();
	                     } else {
	                         text1 = address.getFeatureName();
	                     }
	     
	                     // Second-line examples: a locality and a country give "Camden, United
	                     // Kingdom", only one of them gives that value alone, and neither leaves
	                     // an empty string.
	                     if (address.getLocality() != null && address.getCountryName() != null) {
	                         text2.append(address.getLocality())
	                             .append(", ")
	                             .append(address.getCountryName());
	                     } else if (address.getLocality() != null) {
	                         text2.append(address.getLocality());
	                     } else if (address.getCountryName() != null) {
	                         text2.append(address.getCountryName());
	                     }
	     
	                     // use a negative row ID to indicate this is not from the database
	                     Object[] row = createRow(text1, text2.toString(), 
	                    		 address.getLatitude(),address.getLongitude());
	                     cursor.addRow(row);
	                 }
	             }
	        }
        } catch (IOException e) {
        	// Only the geocoder call can throw here, before any row is added, so the caller gets
        	// an empty cursor.
        	log.error("Error getting geocoder suggestions", e);
        }

        return cursor;
    }

    private Object[] createRow(String text1, String text2, double latitude, double longitude) {
        // Every place row shares _ID -1; coordinates use Java's default double text, e.g. 51.5 and
        // -0.1 give lat=51.5&lon=-0.1.
        return new Object[]{
            -1, text1, text2, Global.ApplicationIntent.ACTION_VIEW_LOCATION,
            // Use the intent extra data column to hold the latitude/longitude
            "content://com.lanvitro.borbik.data/location?id=-1&lat=" + latitude + "&lon=" + longitude,
            R.drawable.ic_action_place
        };
    }
    
    private BikeStationDAO getBikeStationDAO() {
    	// Created lazily because the provider's context is not yet available while the constructor
    	// runs.
    	if (mBikeStationDAO == null) {
    		mBikeStationDAO = new BikeStationDAO(getContext());
    	}
    	return mBikeStationDAO;
    }
    
    private Geocoder getGeocoder() {
    	if (mGeocoder == null) {
    		mGeocoder = new Geocoder(getContext());
    	}
    	return mGeocoder;
    }
}
