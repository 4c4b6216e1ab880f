package com.lanvitro.borbik.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;

import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.database.BikeStation;
import com.lanvitro.borbik.database.BikeStationDAO;

import java.util.List;

/**
 * A custom loader for retrieving station data from the database. The loader will display all items.
 * 
 * The loader reloads from the database when a broadcast indicates that the data has changed.
 *
 */
public class BikeStationLoader extends AsyncTaskLoader<List<BikeStation>> {

	/**
	 * Both fields refer to the same list after a load.
	 */
	private List<BikeStation> mAllItems;
	private List<BikeStation> mFilteredItems;
	private BikeStationDAO mBikeStationDAO;
	private BikeStationLoaderReceiver mObserver;
	
	public BikeStationLoader(Context context) {
        super(context);
        
        mBikeStationDAO = new BikeStationDAO(context);
	}

	@Override
	public List<BikeStation> loadInBackground() {
        
		mAllItems = mBikeStationDAO.findAll();

		// publish the matched items as these are the displayed items
		mFilteredItems = mAllItems;

        return mFilteredItems;
	}

	@Override
	protected void onStartLoading() {

		// Shows cached results at once, before any reload.
		if (mFilteredItems != null) {
            deliverResult(mFilteredItems);
		}
        
        // The receiver is created once and registers itself in its constructor. It stays
        // registered until onReset.
        if (mObserver == null) {
        	mObserver = new BikeStationLoaderReceiver(this);
        }
        
		// Reloads when a broadcast arrived while stopped or when nothing has been loaded yet.
		if (takeContentChanged() || mAllItems == null|| mFilteredItems == null) {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(List<BikeStation> newItems) {
		
		// A result that arrives after reset is released and not delivered.
		if (isReset()) {
			if (newItems != null) {
				onReleaseResources(newItems);
			}
		}
		
		// If the Loader is in a started state, deliver the results to the client.
		if (isStarted()) {
			super.deliverResult(newItems);
		}
	}
	
	@Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
	
	@Override
    public void onCanceled(List<BikeStation> newItems) {
        super.onCanceled(newItems);
        onReleaseResources(newItems);
    }
	
	@Override
	protected void onReset() {
		// Drops cached lists so the next start loads again. Also unregisters the receiver, which
		// would otherwise stay registered with the context.
		super.onReset();
		
		// stop the loader
        onStopLoading();

        // clear any existing data sets
        if (mFilteredItems != null) {
        	mFilteredItems = null;
        }
        
        if (mAllItems != null) {
        	mAllItems = null;
        }
        
        // unregister for changes in underlying data
        if (mObserver != null) {
            getContext().unregisterReceiver(mObserver);
            mObserver = null;
        }
        
	}
	
	protected void onReleaseResources(List<BikeStation> items) {
		// nothing to do
	}
	
	/**
	 * Broadcast receiver which is responsible for signalling to the loader when the database has changed
	 * to force a reload.
	 *
	 */
	public static class BikeStationLoaderReceiver extends BroadcastReceiver {

		private final BikeStationLoader mLoader;
		
		/**
		 * Registration happens on construction, so each instance must be unregistered exactly
		 * once.
		 */
		public BikeStationLoaderReceiver(BikeStationLoader loader) {
			mLoader = loader;
			
			IntentFilter intentFilter = new IntentFilter(Global.ApplicationIntent.ACTION_DATA_CHANGED);
			mLoader.getContext().registerReceiver(this, intentFilter);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads immediately if the loader is started. Otherwise it flags the change for
			// takeContentChanged() in onStartLoading.
			mLoader.onContentChanged();			
		}
	}
	
}
