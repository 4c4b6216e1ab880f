/*
 * A fragment that shows one BikeStation passed to it in its arguments. newInstance stores the
 * station as a Serializable extra, and onCreateView reads it back. It fills in the name, bike and
 * empty dock counts, the locked or active status and the formatted last update, then picks a
 * warning line from the temporary flag and the removal date. setLocalBikeStation replaces the held
 * station and calls updateUI, which shows a toast with the station's string form.
 */
package com.lanvitro.borbik.ui.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitro.android.ui.fragment.FrameworkSimpleFragment;
import com.lanvitro.android.util.TimeUtil;
import com.lanvitro.borbik.Global;
import com.lanvitro.borbik.R;
import com.lanvitro.borbik.database.BikeStation;

import java.util.Date;

public class StationDetailFragment extends FrameworkSimpleFragment {

    /**
     * Reloaded from the arguments in each onCreateView, so a recreated view shows the station
     * given to newInstance.
     */
    private BikeStation mLocalBikeStation;
    private TextView mUIStationName;
    private TextView mUIAvailableBikes;
    private TextView mUIEmptyDocks;
    private TextView mUIStatus;
    private TextView mUILastUpdate;
    private TextView mUIWarning;

    /**
     * Use this factory, not the constructor. onCreateView reads the station from the arguments
     * Bundle, which the framework keeps when it recreates the fragment.
     */
    public static StationDetailFragment newInstance(BikeStation localBikeStation) {
        Bundle args = new Bundle();
        args.putSerializable(Global.IntentExtraKeys.STATION_INSTANCE, localBikeStation);

        StationDetailFragment fragment = new StationDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment built without newInstance has no arguments, and this line then throws.
        mLocalBikeStation = (BikeStation) getArguments().getSerializable(Global.IntentExtraKeys.STATION_INSTANCE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_station_detail, container, false);

        mUIStationName = (TextView) view.findViewById(R.id.text_detail_station_name);
        mUIAvailableBikes = (TextView) view.findViewById(R.id.text_detail_available_bikes);
        mUIEmptyDocks = (TextView) view.findViewById(R.id.text_detail_empty_docks);
        mUIStatus = (TextView) view.findViewById(R.id.text_detail_status);
        mUILastUpdate = (TextView) view.findViewById(R.id.text_detail_last_update);
        mUIWarning = (TextView) view.findViewById(R.id.text_detail_warning);

        mUIStationName.setText(mLocalBikeStation.getName());
        // The counts become strings first; an int passed to setText would be read as a resource
        // id.
        mUIAvailableBikes.setText(String.valueOf(mLocalBikeStation.getNbBikes()));
        mUIEmptyDocks.setText(String.valueOf(mLocalBikeStation.getNbEmptyDocks()));

        if (mLocalBikeStation.isLocked()) {
            mUIStatus.setText(R.string.label_status_locked);
        } else {
            mUIStatus.setText(R.string.label_status_active);
        }

        // Use broken down date time format for display purposes.
        String formattedDateTime = TimeUtil.formatUnixTimeAsDateTime(getActivity(),
                mLocalBikeStation.getLastUpdate());
        mUILastUpdate.setText(formattedDateTime);

        String removalDate = null;

        // Zero means no removal date is known. Otherwise Date reads the value as milliseconds
        // since the epoch, and it is formatted in the user's short date format.
        if (mLocalBikeStation.getRemovalDate() != 0) {
            removalDate = DateFormat.getDateFormat(getActivity()).format(
                    new Date(mLocalBikeStation.getRemovalDate()));
        }

        // A temporary station gets the dated temporary message if a removal date exists and the
        // undated one if not. A station that is not temporary but has a date gets the removed
        // message. Otherwise the warning is hidden.
        if (mLocalBikeStation.isTemporary()) {
            // Station is temporary and removal date may or may not be available.
            if (removalDate != null) {
                mUIWarning.setText(getString(R.string.msg_temporary_station_with_date, removalDate));
            } else {
                mUIWarning.setText(R.string.msg_temporary_station_no_date);
            }

            mUIWarning.setVisibility(View.VISIBLE);
        } else if (removalDate != null) {
            // Station is removed and we know when.
            mUIWarning.setText(getString(R.string.msg_removed_station, removalDate));

            mUIWarning.setVisibility(View.VISIBLE);
        } else {
            mUIWarning.setVisibility(View.GONE);
        }

        return view;
    }

    private void updateUI() {
        Toast.makeText(getActivity(), "Updating UI!!! " + mLocalBikeStation, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the field changes, and updateUI is called. The next onCreateView reads the station from
     * the arguments again, not this one.
     */
    public void setLocalBikeStation(BikeStation bikeStation) {
        mLocalBikeStation = bikeStation;
        updateUI();
    }
}
