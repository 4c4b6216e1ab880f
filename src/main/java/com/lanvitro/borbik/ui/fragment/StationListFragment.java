/*
 * A fragment with a ListView of bike stations, backed by a BikeStationListAdapter, that reports
 * taps to the host activity. onAttach casts the host to OnStationListFragmentListener,
 * onCreateView creates the adapter once and binds it, and onItemClick passes the tapped station to
 * the host. setFragmentData hands new items to the adapter, so it needs onCreateView to have run
 * first, since that is where the adapter is created.
 */
package com.lanvitro.borbik.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvitro.android.ui.fragment.FrameworkSimpleFragment;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.data.BikeStationListAdapter;
import com.lanvitro.borbik.database.BikeStation;

import java.util.List;

public class StationListFragment extends FrameworkSimpleFragment
        implements AdapterView.OnItemClickListener {

    /** Hint for the loader manager dispatcher. Do NOT duplicate #'s for loader IDs. */
    public static final int FRAGMENT_LOADER_ID = StationListFragment.class.getName().hashCode();

    private ListView mUIListView;
    private BikeStationListAdapter mStationListAdapter;

    /** Activity that implements the widget needs to implement this interface. */
    public interface OnStationListFragmentListener {
        public void onStationListItemClicked(BikeStation bikeStation);
    }

    /**
     * The host activity, assigned in onAttach and used by onItemClick.
     */
    private OnStationListFragmentListener mCallback;

    public static StationListFragment newInstance() {
        return new StationListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that lacks the interface fails here with a ClassCastException naming its
            // class.
            mCallback = (OnStationListFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implement OnStationListFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);

        // Reference UI elements.
        mUIListView = (ListView) view.findViewById(R.id.list);

        // The adapter lives in a field that outlives the view, so a recreated view binds the same
        // adapter and its items, not an empty one.
        if (mStationListAdapter == null) {
            mStationListAdapter = new BikeStationListAdapter(getActivity());
        }

        mUIListView.setAdapter(mStationListAdapter);
        mUIListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current items. getItem returns Object, hence the cast.
        mCallback.onStationListItemClicked((BikeStation) mStationListAdapter.getItem(position));
    }

    /**
     * The items go to the adapter field, which outlives the view, so they are still bound after
     * the view is recreated.
     */
    public void setFragmentData(List<BikeStation> items) {
        mStationListAdapter.setItems(items);
    }


}
