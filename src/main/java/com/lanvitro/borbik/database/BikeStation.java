package com.lanvitro.borbik.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.lanvitro.borbik.R;

/**
 * Bike Station entity for data persistance on the DB
 */
public class BikeStation extends AbstractEntity {

	/** Auto-generated SerialVersionUID */
	private static final long serialVersionUID = 7049244691238737438L;
	
	/** Number of available bicycles */ 
	public static final String NB_BIKES = "nb_bikes";
	/** Number of available docks to leave the bicycle */
	public static final String NB_EMPTY_DOCKS = "nb_empty_docks";
	/** Number of docks on the station */
	public static final String NB_DOCKS = "nb_docks";
	/** Boolean value indicating that the station is locked and will not accept inputs or outputs of bicycles */
	public static final String LOCKED = "locked";
	/** Latitude of the station (Google Maps latitude coordinate) */
	public static final String LATITUDE = "latitude";
	/** Longitude of the station (Google Maps longitude coordinate) */
	public static final String LONGITUDE = "longitude";
	/** Name of the station */
	public static final String NAME = "name";
	/** General area were the station is located in the city */
	public static final String AREA = "area";
	/** True for installed stations, false for the ones being installed */
	public static final String INSTALLED = "installed";
	/** True for temporary stations, false for the permanent ones */
	public static final String TEMPORARY = "temporary";
	/** Install date of the bike station */
	public static final String INSTALL_DATE = "install_date";
	/** Removal date of the bike station */
	public static final String REMOVAL_DATE = "removal_date";
	/** Last update of the bike station from the feed */
	public static final String LAST_UPDATE = "last_update";
	/** Date when the status of the station changed from OPEN to CLOSED or vice versa */
	public static final String STATUS_CHANGE_DATE = "status_change_date";
	/** Favourite flag */
	public static final String FAVOURITE = "favourite";
	/** Search Data */
	public static final String SEARCH_DATA = "search_data";

	/** Positional index for ID (Index: 0) */
	public static final int IDX_ID = 0;
	/** Positional index for name (Index: 1) */
	public static final int IDX_NAME = 1;
	/** Positional index for area (Index: 2) */
	public static final int IDX_AREA = 2;
	/** Positional index for latitude (Index: 3) */
	public static final int IDX_LATITUDE = 3;
	/** Positional index for longitude (Index: 4) */
	public static final int IDX_LONGITUDE = 4;
	/** Positional index for nb_bikes (Index: 5) */
	public static final int IDX_NB_BIKES = 5;
	/** Positional index for nb_empty_docks (Index: 6) */
	public static final int IDX_NB_EMPTY_DOCKS = 6;
	/** Positional index for nb_docks (Index: 7) */
	public static final int IDX_NB_DOCKS = 7;
	/** Positional index for installed (Index: 8) */
	public static final int IDX_INSTALLED = 8;
	/** Positional index for locked (Index: 9) */
	public static final int IDX_LOCKED = 9;
	/** Positional index for temporary (Index: 10) */
	public static final int IDX_TEMPORARY = 10;
	/** Positional index for install_date (Index: 11) */
	public static final int IDX_INSTALL_DATE = 11;
	/** Positional index for removal_date (Index: 12) */
	public static final int IDX_REMOVAL_DATE = 12;
	/** Positional index for last_update (Index: 13) */
	public static final int IDX_LAST_UPDATE = 13;
	/** Positional index for status_change_date (Index: 14) */
	public static final int IDX_STATUS_CHANGE_DATE = 14;
	/** Positional index for favourite (Index: 15) */
	public static final int IDX_FAVOURITE = 15;
	/** Full projection with all the fields */
	public static final String[] FULL_PROJECTION = new String[] {
		_ID, NAME, AREA, LATITUDE, LONGITUDE, NB_BIKES, NB_EMPTY_DOCKS, NB_DOCKS,
		INSTALLED, LOCKED, TEMPORARY, INSTALL_DATE, REMOVAL_DATE, LAST_UPDATE, STATUS_CHANGE_DATE,
		FAVOURITE
	};
	/** Projection with the fields used by the search */
	public static final String[] SEARCH_PROJECTION = new String[] {
		_ID, NAME, AREA, LATITUDE, LONGITUDE
	};
	/** Table Name */
    public static final String TABLE_NAME = "bikestation";
    /** FTS Table Name */
    public static final String FTS_TABLE_NAME = TABLE_NAME + "_search";
    /** Nullable Column */
    public static final String NULLABLE_COLUMN = NAME;
    
    /** SQL Statement to create the table */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                                                  + _ID + " INTEGER PRIMARY KEY,"
                                                  + _COUNT + " INTEGER,"
                                                  + NB_BIKES + " INTEGER,"
                                                  + NB_EMPTY_DOCKS + " INTEGER,"
                                                  + NB_DOCKS + " INTEGER,"
                                                  + LATITUDE + " REAL,"
                                                  + LONGITUDE + " REAL,"
                                                  + LOCKED + " INTEGER,"
                                                  + NAME + " TEXT,"
                                                  + AREA + " TEXT,"
                                                  + INSTALLED + " INTEGER,"
                                                  + TEMPORARY + " INTEGER,"
                                                  + INSTALL_DATE + " INTEGER,"
                                                  + REMOVAL_DATE + " INTEGER,"
                                                  + LAST_UPDATE + " INTEGER,"
                                                  + STATUS_CHANGE_DATE + " INTEGER,"
                                                  + FAVOURITE + " INTEGER)";

    /** SQL Statement to drop the table */
    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /** SQL Statement to drop the FTS table */
    public static final String SQL_DROP_FTS_TABLE = "DROP TABLE IF EXISTS " + FTS_TABLE_NAME;
    /** SQL Statement to select all the stations */
    public static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    /** SQL Statement to select by ID */
    public static final String SQL_SELECT_BY_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + _ID + "=?";
    /** SQL Statement to select for the latest update */
    public static final String SQL_LAST_UPDATE = "SELECT MAX(" + LAST_UPDATE + ") FROM " + TABLE_NAME;
    /** SQL Statement to select the latest status change date */
    public static final String SQL_MAX_STATUSCHANGEDATE = "SELECT MAX(" + STATUS_CHANGE_DATE + ") FROM " + TABLE_NAME;
    /** SQL Statement to delete all the items in the table */
    public static final String SQL_DELETE_ALL = "DELETE FROM " + TABLE_NAME;
    /** SQL Statement to update the favourite flag of a station */
    public static final String SQL_UPDATE_FAVOURITE = "UPDATE " + TABLE_NAME + " SET " + FAVOURITE + "=? WHERE " + _ID + "=?";
    
    /** SQL Statement to create the FTS table */
    public static final String SQL_CREATE_FTS_TABLE = "CREATE VIRTUAL TABLE " + FTS_TABLE_NAME + " USING fts3 ("
    																			+ _ID + ","
    																			+ SEARCH_DATA + ")";
    /** SQL Statement to search stations, returning search suggestion columns */
    public static final String SQL_SELECT_SEARCH = "SELECT DISTINCT "
    												+ TABLE_NAME + "." + _ID + " AS " + _ID + ", "
    												+ NAME + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1 + ", "
    												+ AREA + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_2 + ", "
    												+ "'com.lanvitro.borbik.intent.ACTION_VIEW_LOCATION' AS " + SearchManager.SUGGEST_COLUMN_INTENT_ACTION + ", "
    												+ "'content://com.lanvitro.borbik.data/location?id=' || " + TABLE_NAME + "." + _ID + " || '&lat=' || " + LATITUDE + " || '&lon=' || " + LONGITUDE + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA + ", "
    												+ R.drawable.ic_action_place + " AS " + SearchManager.SUGGEST_COLUMN_ICON_1
                                                   + " FROM " + TABLE_NAME + ", " + FTS_TABLE_NAME
                                                   + " WHERE " + TABLE_NAME + "." + _ID + " = " + FTS_TABLE_NAME + "." + _ID + ""
                                                   + " AND " + FTS_TABLE_NAME + "." + SEARCH_DATA + " MATCH ?"
                                                   + " ORDER BY " + NAME;
    
    /** Station identifier */
	private int id;
	/** Number of available bicycles */
	private int nbBikes;
	/** Number of available docks to leave the bicycle */
	private int nbEmptyDocks;
	/** Number of docks on the station */
	private int nbDocks;
	/** Boolean value indicating that the station is locked and will not accept inputs or outputs of bicycles */
	private boolean locked;
	/** Latitude of the station (Google Maps latitude coordinate) */
	private float latitude;
	/** Longitude of the station (Google Maps longitude coordinate) */
	private float longitude;
	/** Name of the station */
	private String name;
	/** General area were the station is located in the city */
	private String area;
	/** True for installed stations, false for the ones being installed */
	private boolean installed;
	/** True for temporary stations, false for the permanent ones */
	private boolean temporary;
	/** Install date of the bike station */
	private long installDate;
	/** Removal date of the bike station */
	private long removalDate;
	/** Last update of the bike station from the feed */
	private long lastUpdate;
	/** Date when the status of the station changed from OPEN to CLOSED or vice versa */
	private long statusChangeDate;
	/** Favourite flag */
	private boolean favourite;
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTableName() {
		// Used by the base DAO insert methods to pick the target table.
		return TABLE_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getNullableColumn() {
		// Only needed by SQLite when the value map is empty. toContentValues always puts _ID, so
		// that case does not arise from this entity.
		return NULLABLE_COLUMN;
	}

	/**
	 * Converts the database record in a cursor to an object instance
	 * @param cursor Cursor object from a SQL query
	 * @return Entity with the data
	 */
	public static BikeStation fromCursor(final Cursor cursor) {
		// The cursor must come from a query using FULL_PROJECTION and be positioned on a row. The
		// IDX constants are positions in that projection, not in the table's own column order. A
		// query with a different column list, such as SELECT *, would fill the fields with the
		// wrong columns.
		BikeStation bs = new BikeStation();
		
		// _ID is an INTEGER PRIMARY KEY read as long and narrowed to int. Values above
		// Integer.MAX_VALUE would not fit.
		bs.setId((int) cursor.getLong(IDX_ID));
		bs.setNbBikes(cursor.getInt(IDX_NB_BIKES));
		bs.setNbEmptyDocks(cursor.getInt(IDX_NB_EMPTY_DOCKS));
		bs.setNbDocks(cursor.getInt(IDX_NB_DOCKS));
		// Flags are stored as INTEGER and any non-zero value reads as true. A NULL column reads as
		// 0, so it gives false.
		bs.setLocked(cursor.getInt(IDX_LOCKED) != 0);
		bs.setName(cursor.getString(IDX_NAME));
		bs.setArea(cursor.getString(IDX_AREA));
		// LATITUDE and LONGITUDE are REAL columns read back as float, so they carry float
		// precision only.
		bs.setLatitude(cursor.getFloat(IDX_LATITUDE));
		bs.setLongitude(cursor.getFloat(IDX_LONGITUDE));
		bs.setInstalled(cursor.getInt(IDX_INSTALLED) != 0);
		bs.setTemporary(cursor.getInt(IDX_TEMPORARY) != 0);
		// Dates are kept as plain long values, and a NULL column reads as 0.
		bs.setInstallDate(cursor.getLong(IDX_INSTALL_DATE));
		bs.setRemovalDate(cursor.getLong(IDX_REMOVAL_DATE));
		bs.setStatusChangeDate(cursor.getLong(IDX_STATUS_CHANGE_DATE));
		bs.setFavourite(cursor.getInt(IDX_FAVOURITE) != 0);
		bs.setLastUpdate(cursor.getLong(IDX_LAST_UPDATE));
		
		return bs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ContentValues toContentValues() {
		// Column names come from the constants above, so renaming a column only needs the constant
		// and the create statement to change.
		ContentValues cv = new ContentValues();
		
		// _ID is always put, even when it is 0. With replace, an existing row with the same _ID is
		// overwritten.
		cv.put(_ID, getId());
		cv.put(NB_BIKES, getNbBikes());
		cv.put(NB_EMPTY_DOCKS, getNbEmptyDocks());
		cv.put(NB_DOCKS, getNbDocks());
		cv.put(LATITUDE, getLatitude());
		cv.put(LONGITUDE, getLongitude());
		// Boolean values are stored by SQLite as 1 or 0 in the INTEGER column, which matches the
		// non-zero test in fromCursor.
		cv.put(LOCKED, isLocked());
		cv.put(NAME, getName());
		cv.put(AREA, getArea());
		cv.put(INSTALLED, isInstalled());
		cv.put(TEMPORARY, isTemporary());
		cv.put(INSTALL_DATE, getInstallDate());
		cv.put(REMOVAL_DATE, getRemovalDate());
		cv.put(LAST_UPDATE, getLastUpdate());
		// FAVOURITE is not put here. The flag is written only through the favourite update
		// statement; rows inserted from this map leave that column unset, and a feed update
		// keeps the stored flag.
		cv.put(STATUS_CHANGE_DATE, getStatusChangeDate());
		
		return cv;
	}
	
	/**
	 * Converts object data to a FTS map of content values
	 * @return map of column-value for inserting in the search table
	 * @see ContentValues
	 */
	public ContentValues toSearchContentValues() {
		// Builds the row for the FTS table, whose columns are _ID and SEARCH_DATA only.
		ContentValues cv = new ContentValues();
		
		// An id of 0 is left out so the caller can set _ID from the row id of the main table
		// insert.
		if (getId() != 0) {
			cv.put(_ID, getId());
		}
		// Name and area are joined with one space, so a MATCH on either word finds the station.
		// For example, name "Plaza" and area "Centro" give "Plaza Centro". A null name or area is
		// written as the text "null".
		String searchData = new StringBuilder(String.valueOf(getName())).append(" ").append(getArea()).toString();
		cv.put(SEARCH_DATA, searchData);
		
		return cv;
	}
	
	/**
	 * Converts the latitude-longitude coordinates to a map location
	 * @return map location
	 */
	public LatLng getMapLocation() {
        // The float fields are widened to double for LatLng.
        return new LatLng(latitude, longitude);
    }

    /**
     * Getter for the id
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Setter for the id
     * @param id the id
     */
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * Getter for the bike amount
     * @return the bike amount
     */
    public int getNbBikes() {
        return nbBikes;
    }

    /**
     * Setter for the bike amount
     * @param nbBikes the bike amount
     */
    public void setNbBikes(final int nbBikes) {
        this.nbBikes = nbBikes;
    }

    /**
     * Getter for the empty docks
     * @return the empty docks
     */
    public int getNbEmptyDocks() {
        return nbEmptyDocks;
    }

    /**
     * Setter for the empty docks
     * @param nbEmptyDocks the empty docks
     */
    public void setNbEmptyDocks(final int nbEmptyDocks) {
        this.nbEmptyDocks = nbEmptyDocks;
    }

    /**
     * Getter for the docks amount
     * @return the docks amount
     */
    public int getNbDocks() {
        return nbDocks;
    }

    /**
     * Setter for the docks amount
     * @param nbDocks the docks amount
     */
    public void setNbDocks(final int nbDocks) {
        this.nbDocks = nbDocks;
    }

    /**
     * Getter for the locked flag
     * @return the locked flag
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Setter for the locked flag
     * @param locked the locked flag
     */
    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    /**
     * Getter for the latitude
     * @return the latitude
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * Setter for the latitude
     * @param latitude the latitude
     */
    public void setLatitude(final float latitude) {
        this.latitude = latitude;
    }

    /**
     * Getter for the longitude
     * @return the longitude
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * Setter for the longitude
     * @param longitude the longitude
     */
    public void setLongitude(final float longitude) {
        this.longitude = longitude;
    }

    /**
     * Getter for the name
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for the name
     * @param name the name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Getter for the area
     * @return the area
     */
    public String getArea() {
        return area;
    }

    /**
     * Setter for the area
     * @param area the area
     */
    public void setArea(final String area) {
        this.area = area;
    }

    /**
     * Getter for the installed flag
     * @return the installed flag
     */
    public boolean isInstalled() {
        return installed;
    }

    /**
     * Setter for the installed flag
     * @param installed the installed flag
     */
    public void setInstalled(final boolean installed) {
        this.installed = installed;
    }

    /**
     * Getter for the temporary flag
     * @return the temporary flag
     */
    public boolean isTemporary() {
        return temporary;
    }

    /**
     * Setter for the temporary flag
     * @param temporary the temporary flag
     */
    public void setTemporary(final boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Getter for the install date
     * @return the install date
     */
    public long getInstallDate() {
        return installDate;
    }

    /**
     * Setter for the install date
     * @param installDate the install date
     */
    public void setInstallDate(final long installDate) {
        this.installDate = installDate;
    }

    /**
     * Getter for the removal date
     * @return the removal date
     */
    public long getRemovalDate() {
        return removalDate;
    }

    /**
     * Setter for the removal date
     * @param removalDate the removal date
     */
    public void setRemovalDate(final long removalDate) {
        this.removalDate = removalDate;
    }

    /**
     * Getter for the last update
     * @return the last update
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Setter for the last update
     * @param lastUpdate the last update
     */
    public void setLastUpdate(final long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Getter for the status change date
     * @return the status change date
     */
    public long getStatusChangeDate() {
        return statusChangeDate;
    }

    /**
     * Setter for the status change date
     * @param statusChangeDate the status change date
     */
    public void setStatusChangeDate(final long statusChangeDate) {
        this.statusChangeDate = statusChangeDate;
    }

    /**
     * Getter for the favourite flag
     * @return the favourite flag
     */
    public boolean isFavourite() {
        return favourite;
    }

    /**
     * Setter for the favourite flag
     * @param favourite the favourite flag
     */
    public void setFavourite(final boolean favourite) {
        this.favourite = favourite;
    }
    
    @Override
    public String toString() {
        // Lists every field for logging and debugging. It does not read the database.
        return "BikeStation [id=" + id + ", nbBikes=" + nbBikes + ", nbEmptyDocks=" + nbEmptyDocks + ", nbDocks=" + nbDocks
               + ", locked=" + locked + ", latitude=" + latitude + ", longitude=" + longitude + ", name=" + name + ", area=" + area
               + ", installed=" + installed + ", temporary=" + temporary + ", installDate=" + installDate + ", removalDate=" + removalDate
               + ", lastUpdate=" + lastUpdate + ", statusChangeDate=" + statusChangeDate + ", favourite=" + favourite + "]";
    }

}
