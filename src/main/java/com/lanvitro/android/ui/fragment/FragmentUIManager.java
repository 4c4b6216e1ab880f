/*
 * Ties one data object of type D to the fragments that show it. Fragments register here,
 * requestUpdate starts an update, and once the subclass reports completion the data is pushed to
 * each registered fragment that is added. Every request goes through UpdateHandler, and mUpdating
 * keeps at most one update in progress. The data is kept across activity recreation in the
 * saved-state bundle.
 */
package com.lanvitro.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.lanvitro.android.ui.activity.FrameworkActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FragmentUIManager<F extends FragmentUIManager.ManagedDataFragment<D>, D extends Serializable> {
	
	private static final Logger log = LoggerFactory.getLogger(FragmentUIManager.class);
	private static final String DATA_SUFFIX = "_data";
	private static final int MSG_UPDATE_REQUEST = 100;
	private static final int MSG_CANCEL_UPDATE = 200;
	private static final int MSG_UPDATE_COMPLETE = 300;
	
	private boolean mUpdating;
	private Context mContext;
	private FrameworkActivity mFrameworkActivity;
	private D mManagedData;
	private Set<F> mManagedFragments;
	private Handler mUpdateHandler;
	
	public FragmentUIManager(Context context) {
		mUpdateHandler = new UpdateHandler<F, D>(this);
		
		this.mContext = context;
		// The context must implement FrameworkActivity, otherwise this cast throws
		// ClassCastException.
		mFrameworkActivity = (FrameworkActivity)context;
	}
	
	public final void requestUpdate() {
		requestUpdate(false);
	}
	
	public final void requestUpdate(boolean force) {
		Message msg = Message.obtain(mUpdateHandler, MSG_UPDATE_REQUEST, force);
		// dispatchMessage calls handleMessage directly instead of queueing the message, so the
		// request is handled on the caller's thread before this method returns.
		mUpdateHandler.dispatchMessage(msg);
	}
	
	public final void cancelUpdate() {
		Message msg = Message.obtain(mUpdateHandler, MSG_CANCEL_UPDATE);
		mUpdateHandler.dispatchMessage(msg);
	}
	
	public final void notifyUpdateComplete() {
		Message msg = Message.obtain(mUpdateHandler, MSG_UPDATE_COMPLETE);
		mUpdateHandler.dispatchMessage(msg);
	}

	public abstract void onRequestUpdate();
	
	public abstract void onCancelUpdate();
	
	public abstract void onUpdateComplete();
	
	public void onActivitySaveInstanceState(Bundle outState) {
	    if (mManagedData != null) {
	        // The key is the concrete subclass name plus "_data", so a manager class
	        // com.example.NewsManager stores its data under com.example.NewsManager_data. Nothing
	        // is written when the data is null.
	        outState.putSerializable(getClass().getName() + DATA_SUFFIX, mManagedData);
	    }
	}
	
	@SuppressWarnings("unchecked")
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mManagedData = (D)savedInstanceState.getSerializable(getClass().getName() + DATA_SUFFIX);
        }
    }
	
	public abstract void onActivityAttachFragment(Fragment fragment);
	
	public D getManagedData() {
		return mManagedData;
	}
	
	public void setManagedData(D managedData) {
	    mManagedData = managedData;
	    // Setting data pushes it straight to the added fragments without touching the updating
	    // flag.
	    dispatchManagerDataChanged(managedData);
	}
	
	protected void dispatchManagerDataChanged(D data) {
	    if (mManagedFragments != null && mManagedFragments.size() > 0) {
	        Iterator<F> iter = mManagedFragments.iterator();
	        F df;
	        
	        while (iter.hasNext()) {
	            df = iter.next();
	            // Fragments that are registered but not currently added are skipped and miss this
	            // value.
	            if (df.isAdded()) {
	                df.onManagerDataChanged(data);
	            }
	        }
	    }
	}
	
	/**
	 * Register a fragment to be managed by this fragment UI manager. The fragment listed will
	 * receive data from the Fragment UI Manager and be affected by update requests.
	 * @param managedFragment fragment to be managed
	 */
	public void registerManagedFragment(F managedFragment) {
		if (mManagedFragments == null) {
			mManagedFragments = new HashSet<F>();
		}
		
		// The HashSet keeps a fragment only once, but the manager is set on the fragment on every
		// call.
		managedFragment.setFragmentUIManager(this);
	    mManagedFragments.add(managedFragment);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public FrameworkActivity getFrameworkActivity() {
		return mFrameworkActivity;
	}
	
	protected boolean isUpdating() {
		return mUpdating;
	}
	
	protected void setUpdating(boolean updating) {
		mUpdating = updating;
	}
	
	public static interface ManagedDataFragment<D> {
		
		public FragmentUIManager<?, ?> getFragmentUIManager();
		
		public void setFragmentUIManager(FragmentUIManager<?, ?> fragmentUIManager);
		
		public void onManagerDataChanged(D managedData);
		
		public boolean isAdded();
	} 
	
	/**
	 * Handles the three message codes against the manager, which is held through a weak reference
	 * so the handler does not keep it reachable.
	 */
	static class UpdateHandler<F extends ManagedDataFragment<D>, D extends Serializable> extends Handler {

		private final WeakReference<FragmentUIManager<F, D>> mTarget;
		
		public UpdateHandler(FragmentUIManager<F, D> target) {
			mTarget = new WeakReference<FragmentUIManager<F, D>>(target);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			FragmentUIManager<F, D> mgr = mTarget.get();
			D data = mgr.getManagedData();
			
			switch (msg.what) {
			
				case MSG_UPDATE_REQUEST:
	                // An update starts only when none is running and either no data exists yet or
	                // the caller forced it. For example, requestUpdate(false) with data already
	                // loaded skips onRequestUpdate and just sends the data to the fragments again.
	                if (!mgr.isUpdating() && (data == null || (((Boolean)msg.obj).booleanValue()))) {
                        mgr.setUpdating(true);
                        mgr.onRequestUpdate();
	                }
	                else if (data != null) {
	                    mgr.dispatchManagerDataChanged(data);
	                }
					break;
				case MSG_CANCEL_UPDATE:
					// Cancel and completion are ignored unless an update is running, so a stray
					// notifyUpdateComplete does nothing.
					if (mgr.isUpdating()) {
						mgr.onCancelUpdate();
						mgr.setUpdating(false);
					}
					break;
				case MSG_UPDATE_COMPLETE:
					if (mgr.isUpdating()) {
						mgr.onUpdateComplete();
						mgr.setUpdating(false);
						// The flag is cleared before fragments are notified, so a fragment calling
						// requestUpdate(true) from onManagerDataChanged starts a new update.
						mgr.dispatchManagerDataChanged(data);
					}
					break;
			}
		}
	}
}
