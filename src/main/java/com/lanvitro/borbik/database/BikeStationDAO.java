/*
 * Reads and writes bike stations in the station table and its fts3 search table, using the base
 * DAO's database helper. Each method opens its own database handle and closes it before returning.
 * The one exception is findByMatch, which hands an open cursor to the caller. updateFromFeed
 * upserts every station and its search row in a single transaction. Among the methods shown,
 * toggleFavourite alone writes the favourite column.
 */
package com.lanvitro.borbik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bike Station DAO
 * @see BikeStation
 */
public class BikeStationDAO extends AbstractBaseDAO<BikeStation> {

	/** Logger */
	private final static Logger log = LoggerFactory.getLogger(BikeStationDAO.class);
	
	/**
	 * Common constructor for database entities
	 * @param context Application context
	 * @throws IllegalStateException if the Context is <code>null</code>
	 */
	public BikeStationDAO(final Context context) {
		super(context);
	}
	
	/**
	 * Retrieves the latest update time from the table
	 * @return the latest update time
	 */
	public long getLastUpdateTime() {
		// executeCount runs any single-value query, so this returns MAX(last_update) rather than a
		// row count.
		return executeCount(BikeStation.SQL_LAST_UPDATE);
	}
	
	/**
	 * Uses the same single-value path as getLastUpdateTime, returning MAX(status_change_date).
	 */
	public long getMaxStatusChangeDate() {
        return executeCount(BikeStation.SQL_MAX_STATUSCHANGEDATE);
    }
	
	/**
	 * Returns null when no row has this id; only the first matching row is mapped.
	 */
	public BikeStation findById(final long id) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(BikeStation.TABLE_NAME);
		BikeStation result = null;

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
        	db = getDatabaseHelper().getReadableDatabase();
            c = qb.query(db, BikeStation.FULL_PROJECTION, BikeStation._ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
            if (c != null && c.moveToFirst()) {
            	result = BikeStation.fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null && db.isOpen()) {
            	db.close();
            }
        }
        
        return result;
	}
	
	/**
	 * Sets the flag to the given value rather than flipping it: true binds 1, false binds 0. If no
	 * row has the id, nothing changes.
	 */
	public void toggleFavourite(final long id, final boolean value) {
	    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
	    SQLiteStatement stmt = null;
	    try {
	        stmt = db.compileStatement(BikeStation.SQL_UPDATE_FAVOURITE);
	        stmt.bindLong(1, (value) ? 1 : 0);
	        stmt.bindLong(2, id);
	        stmt.execute();
	    } finally {
	        if (stmt != null) {
	            stmt.close();
	        }
            if (db.isOpen()) {
                db.close();
            }
	    }
	}
	
	/**
	 * If the callback throws, setTransactionSuccessful is skipped, so endTransaction rolls back
	 * every station written in this call.
	 */
	public void updateFromFeed(final List<BikeStation> stations) {
	    executeInTransaction(new InTransactionDAOCallback() {
        
            @Override
            public void executeSQLCommandInTransaction(SQLiteDatabase db) {
                for (BikeStation bs : stations) {
                    
                    // A station already present is updated in place, so it is not duplicated and
                    // keeps the columns that the feed does not carry, such as the favourite flag.
                    // A new station is inserted.
                    ContentValues cv = bs.toContentValues();
                    long id = bs.getId();
                    // update returns the number of rows changed, so 0 means the station is new.
                    // insert then returns the new row id, which replaces the entity id for the
                    // search row.
                    if (db.update(BikeStation.TABLE_NAME, cv, BikeStation._ID + "=?", new String[] { String.valueOf(id) }) == 0) {
                        id = db.insert(BikeStation.TABLE_NAME, BikeStation.NULLABLE_COLUMN, cv);
                    }
                    
                    ContentValues cvFTS = bs.toSearchContentValues();
                    // For a station whose id is 0, toSearchContentValues leaves out _ID, so the id
                    // from the update or insert step is added here.
                    if (!cvFTS.containsKey(BikeStation._ID)) {
                        cvFTS.put(BikeStation._ID, id);
                    }
                    db.replace(BikeStation.FTS_TABLE_NAME, BikeStation.NULLABLE_COLUMN, cvFTS);
                }
            }
        });
	}
	
	/**
	 * The statement targets only the station table; search rows are left in place.
	 */
	public void deleteAll() {
	    executeUpdate(BikeStation.SQL_DELETE_ALL);
	}
	
	/**
	 * Rows come back ordered by name. On SQLiteException the error is logged and the rows read so
	 * far are returned, possibly an empty list.
	 */
	public List<BikeStation> findAll() {
		List<BikeStation> result = new ArrayList<BikeStation>();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables(BikeStation.TABLE_NAME);

	    Cursor c = null;
	    SQLiteDatabase db = null;
	    try {
	    	db = getDatabaseHelper().getReadableDatabase();
	        c = qb.query(db, BikeStation.FULL_PROJECTION, null, null, null, null, BikeStation.NAME);
	        if (c != null) {
	        	while (c.moveToNext()) {
	                BikeStation row = BikeStation.fromCursor(c);
	                result.add(row);
	            }
	        }
	    } catch (SQLiteException e) {
	        log.error("Error loading bikestations data", e);
	    } finally {
	        closeCursor(c);
	        if (db != null && db.isOpen()) {
	        	db.close();
	        }
	    }
		
		return result;
	}
	
	/**
	 * Builds an fts MATCH expression that prefix-matches each word, any word being enough. For
	 * example, "gran  via" becomes "gran* OR via*". A blank query is kept as one word, so "  "
	 * becomes "  *". Returns null on SQLiteException; the caller must close a returned cursor.
	 */
	public Cursor findByMatch(final String query) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables(BikeStation.TABLE_NAME);
	    Cursor c = null;
	    try {
	        String[] splitQuery;
	        if (query.trim().length() > 0) {
	            splitQuery = query.trim().split("\\s+"); // split on runs of whitespace
	        } else {
	            splitQuery = new String[] { query };
	        }

	        // Prefix match on every word, any word may match
	        StringBuilder parsedQuery = new StringBuilder();
	        boolean first = true;
	        for (String word : splitQuery) {
	            if (!first) {
	                parsedQuery.append(" OR ");
	            } else {
	                first = false;
	            }
	            parsedQuery.append(word);
	            parsedQuery.append("*");
	        }

	        // This handle is not closed here because the returned cursor still reads from it.
	        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
	        c = db.rawQuery(BikeStation.SQL_SELECT_SEARCH,
	                        new String[] { parsedQuery.toString() });
	    } catch (SQLiteException e) {
	        log.error("Error loading bikestations data", e);
	    }
	    return c;
	}
	
	public List<BikeStation> findFavourites() {
        List<BikeStation> result = new ArrayList<BikeStation>();
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(BikeStation.TABLE_NAME);

	    Cursor c = null;
	    SQLiteDatabase db = null;
	    try {
	    	db = getDatabaseHelper().getReadableDatabase();
	        // toggleFavourite stores favourites as 1, so only rows with that value match. Results
	        // are not ordered.
	        c = queryBuilder.query(db, BikeStation.FULL_PROJECTION, BikeStation.FAVOURITE + "=?", new String[] { "1" }, null, null, null);
	        if (c != null) {
	        	while (c.moveToNext()) {
	                BikeStation row = BikeStation.fromCursor(c);
	                result.add(row);
	            }
	        }
	    } catch (SQLiteException e) {
	        // Errors are handled as in findAll: logged, with any rows read so far returned.
	        log.error("Error loading bikestations data", e);
	    } finally {
	        closeCursor(c);
	        if (db != null && db.isOpen()) {
	        	db.close();
	        }
	    }
		
		return result;
    }

}
