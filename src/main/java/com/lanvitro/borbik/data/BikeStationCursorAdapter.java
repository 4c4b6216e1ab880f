/*
 * Binds rows of a station cursor to list items. newView inflates the station row layout once and
 * caches its child views in a holder stored as the view's tag. bindView then reads that holder,
 * converts the current cursor row into a BikeStation and fills in the name, the area and the two
 * counts. Each count gets an icon and a colour from three bands: zero, one to four, and five or
 * more.
 */
package com.lanvitro.borbik.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitro.borbik.R;
import com.lanvitro.borbik.database.BikeStation;

public class BikeStationCursorAdapter extends CursorAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	public BikeStationCursorAdapter(Context context, Cursor c) {
		// Flags of 0 turn off auto-requery and content observation, so the adapter shows new data
		// only when its owner changes or swaps the cursor.
		super(context, c, 0);
		
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = mLayoutInflater.inflate(R.layout.listitem_station, parent, false);
        
        StationItemViewHolder viewHolder = new StationItemViewHolder();
        viewHolder.textStationName = (TextView) view.findViewById(R.id.text_station_name);
        viewHolder.textStationArea = (TextView) view.findViewById(R.id.text_station_area);
        viewHolder.textBikesAvailable = (TextView) view.findViewById(R.id.text_available_bikes);
        viewHolder.textEmptyDocks = (TextView) view.findViewById(R.id.text_empty_docks);
        viewHolder.imageBikesAvailable = (ImageView) view.findViewById(R.id.img_available_bikes);
        viewHolder.imageEmptyDocks = (ImageView) view.findViewById(R.id.img_empty_docks);
        // Caching the holder lets bindView skip findViewById on every rebind of a recycled row.
        view.setTag(viewHolder);

        return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        
        StationItemViewHolder viewHolder = (StationItemViewHolder) view.getTag();
        
        // When no station can be built from the row, the view keeps whatever text and colours it
        // had from its previous binding.
        BikeStation station = BikeStation.fromCursor(cursor);
        if (station != null) {
            int bikes = station.getNbBikes();
            int docks = station.getNbEmptyDocks();
            Resources res = mContext.getResources();
            
            viewHolder.textStationName.setText(station.getName());
            viewHolder.textStationArea.setText(station.getArea());
            
            viewHolder.textBikesAvailable.setText(String.valueOf(bikes));
            // Example: 0 bikes gives the empty icon in red, 3 gives the low icon in orange and 7
            // the good icon in green; any negative count falls into the orange branch.
            if (bikes == 0) {
                viewHolder.imageBikesAvailable.setImageResource(R.drawable.ic_bike_empty);
                viewHolder.textBikesAvailable.setTextColor(res.getColor(R.color.web_red));
            } else if (bikes < 5) {
                viewHolder.imageBikesAvailable.setImageResource(R.drawable.ic_bike_low);
                viewHolder.textBikesAvailable.setTextColor(res.getColor(R.color.web_orange));
            } else {
                viewHolder.imageBikesAvailable.setImageResource(R.drawable.ic_bike_good);
                viewHolder.textBikesAvailable.setTextColor(res.getColor(R.color.web_green));
            }

            viewHolder.textEmptyDocks.setText(String.valueOf(docks));
            // Docks use the same thresholds as bikes, e.g. 4 empty docks shows the low dock icon
            // in orange.
            if (docks == 0) {
                viewHolder.imageEmptyDocks.setImageResource(R.drawable.ic_dock_empty);
                viewHolder.textEmptyDocks.setTextColor(res.getColor(R.color.web_red));
            } else if (docks < 5) {
                viewHolder.imageEmptyDocks.setImageResource(R.drawable.ic_dock_low);
                viewHolder.textEmptyDocks.setTextColor(res.getColor(R.color.web_orange));
            } else {
                viewHolder.imageEmptyDocks.setImageResource(R.drawable.ic_dock_good);
                viewHolder.textEmptyDocks.setTextColor(res.getColor(R.color.web_green));
            }
        }
	}

    static class StationItemViewHolder {
       TextView textStationName;
       TextView textStationArea;
       TextView textBikesAvailable;
       TextView textEmptyDocks;
       ImageView imageBikesAvailable;
       ImageView imageEmptyDocks;
    }
}
