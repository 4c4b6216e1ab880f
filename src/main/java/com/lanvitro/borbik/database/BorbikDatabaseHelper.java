package com.lanvitro.borbik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite Database Helper for the Borbik Data
 */
public class BorbikDatabaseHelper extends SQLiteOpenHelper {

    /** Version of the Database */
    public static final int DATABASE_VERSION = 1;
    /** Database name */
    public static final String DATABASE_NAME = "borbik.db";
    
    /**
     * Constructor for the Borbik data helper
     * @param context Application context
     */
    public BorbikDatabaseHelper(final Context context) {
        // Raising DATABASE_VERSION triggers onUpgrade, which recreates all tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Tables are dropped first because the FTS create statement has no IF NOT EXISTS.
        db.execSQL(BikeStation.SQL_DROP_TABLE);
        db.execSQL(BikeStation.SQL_DROP_FTS_TABLE);
        db.execSQL(BikeStation.SQL_CREATE_TABLE);
        db.execSQL(BikeStation.SQL_CREATE_FTS_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored data, favourites included, is discarded.
        onCreate(db); // Just recreate the database
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade also rebuilds the tables from scratch.
        onUpgrade(db, oldVersion, newVersion); // Just upgrade at this point
    }

}
