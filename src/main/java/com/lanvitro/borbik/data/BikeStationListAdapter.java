/*
 * Shows an in-memory list of stations with the same row layout and colour bands as the cursor
 * adapter. The list starts unset, so getCount reports zero until setItems supplies one and tells
 * the list view to redraw. getView inflates a row and caches its child views in a tag holder only
 * when no recycled view is offered, then binds the station at that position.
 */
package com.lanvitro.borbik.data;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitro.borbik.R;
import com.lanvitro.borbik.database.BikeStation;

import java.util.List;

public class BikeStationListAdapter extends BaseAdapter {

	private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setItems is called; the adapter holds the caller's list reference rather than a
     * copy.
     */
    private List<BikeStation> mItems;
    
    public BikeStationListAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
         
        View view;
        StationItemViewHolder viewHolder;
        // A recycled convertView already carries its holder in the tag, so inflation and view
        // lookups happen only for new rows.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.listitem_station, parent, false);
            viewHolder = new StationItemViewHolder();
            viewHolder.textStationName = (TextView) view.findViewById(R.id.text_station_name);
            viewHolder.textStationArea = (TextView) view.findViewById(R.id.text_station_area);
            viewHolder.textBikesAvailable = (TextView) view.findViewById(R.id.text_available_bikes);
            viewHolder.textEmptyDocks = (TextView) view.findViewById(R.id.text_empty_docks);
            viewHolder.imageBikesAvailable = (ImageView) view.findViewById(R.id.img_available_bikes);
            viewHolder.imageEmptyDocks = (ImageView) view.findViewById(R.id.img_empty_docks);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (StationItemViewHolder) view.getTag();
        }
        
        // Reads mItems without a null check; this relies on the list view asking only for
        // positions below getCount, which is zero while mItems is null.
        BikeStation station = mItems.get(position);
        // A null element leaves the row showing the data of whatever station it last displayed.
        if (station != null) {
            int bikes = station.getNbBikes();
            int docks = station.getNbEmptyDocks();
            Resources res = mContext.getResources();
            
            viewHolder.textStationName.setText(station.getName());
            viewHolder.textStationArea.setText(station.getArea());
            
            viewHolder.textBikesAvailable.setText(String.valueOf(bikes));
            // Bands: 0 is red with the empty icon, 1 to 4 orange with the low icon, 5 and up
            // green; e.g. 12 bikes shows green.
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
        return view;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position past the end, e.g. position 3 of a
		// three-item list.
		return (mItems != null && mItems.size() > position) ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a station when setItems reorders the list.
		return position;
	}

	@Override
	public int getCount() {
		return (mItems == null) ? 0 : mItems.size();
	}

	
	public void setItems(List<BikeStation> items) {
		mItems = items;
		notifyDataSetChanged();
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
