package com.lanvitro.borbik.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * Abstract class that will provide the common methods for all data access objects
 * @see AbstractEntity
 *
 * @param <T>
 */
public abstract class AbstractBaseDAO<T extends AbstractEntity> {
    
    /** Database Helper object */
    private BorbikDatabaseHelper mDataBaseHelper;
    /** Database Context */
    private Context mContext;

    /**
     * Common constructor for database entities
     * @param context Application context
     * @throws IllegalStateException if the Context is <code>null</code>
     */
    public AbstractBaseDAO(final Context context) {
        // The check runs before the field is set, so a DAO never holds a null context.
        if (context == null) {
            throw new IllegalStateException("Context parameter can't be null");
        }
        mContext = context;
    }

    /**
     * Override this method to specify the BorbikDatabaseHelper
     * @return The SQLite helper
     * @see BorbikDatabaseHelper
     */
    protected BorbikDatabaseHelper getDatabaseHelper() {
        if (mDataBaseHelper == null) {
            // Created lazily and then reused, so each DAO instance owns one helper for its
            // lifetime.
            mDataBaseHelper = new BorbikDatabaseHelper(getContext());
        }
        return mDataBaseHelper;
    }

    /**
     * Insert the values of the entity into the database
     * @param entity Entity containing the values to insert
     */
    public void insert(final T entity) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        // The entity supplies its own table, null-column hint and value map, so one DAO method
        // works for any AbstractEntity.
        db.insert(entity.getTableName(), entity.getNullableColumn(), entity.toContentValues());
        db.close();
    }
    
    /**
     * Insert the values of a set of entities into the database
     * @param entities List of entities
     */
    public void insert(final List<T> entities) {
        // A null list is ignored. An empty list still opens and closes the database.
        if (entities != null) {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            for (T entity : entities) {
                db.insert(entity.getTableName(), entity.getNullableColumn(), entity.toContentValues());
            }
            db.close();
        }
    }

    /**
     * Executes an operation in the database (such as a DELETE or UPDATE)
     * @param sql the SQL query to execute
     */
    protected void executeUpdate(final String sql) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        try {
            db.execSQL(sql);
        } finally {
            // Checked before closing so a database already closed during the call is not closed
            // twice.
            if (db.isOpen()) {
                db.close();
            }
        }
    }
    
    /**
     * Executes an operation in the database (such as a DELETE or UPDATE) in a Transaction
     * @param sql the SQL query to execute
     */
    protected void executeUpdateInTransaction(final String sql) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        // Changes are committed only if setTransactionSuccessful is reached. Any exception from
        // execSQL rolls them back.
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction must run before close, so the commit or rollback happens on an open
            // database.
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
        }
    }
    
    /**
     * Executes the commands of a callback in the database in a Transaction
     * @param callback the callback running the SQL commands
     */
    protected void executeInTransaction(final InTransactionDAOCallback callback) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // A null callback still commits an empty transaction.
            if (callback != null) {
                callback.executeSQLCommandInTransaction(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Calculates the number of records that meet a criteria and returns a count
     * @param sql criteria to filter the records
     * @return the count of the number of records
     */
    protected long executeCount(final String sql) {
        long count;
        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
        SQLiteStatement stmt = null;
        try {
            // Any query returning one numeric value works here, including MAX, not only COUNT. A
            // query that yields no rows makes simpleQueryForLong throw SQLiteDoneException.
            stmt = db.compileStatement(sql);
            count = stmt.simpleQueryForLong();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return count;
    }
    
    /**
     * Close quietly the cursor as it implements Closeable
     * @param c The cursor to close
     */
    protected void closeCursor(final Cursor c) {
        // Safe to call with null or with an already closed cursor.
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Getter for the context
     * @return the context
     */
    protected Context getContext() {
        return mContext;
    }

	/**
	 * Callback definition to execute SQL commands inside a transaction
	 */
	public interface InTransactionDAOCallback {

		/**
		 * Executes a set of SQL commands in a transaction
		 * @param db Database
		 */
		void executeSQLCommandInTransaction(final SQLiteDatabase db);

	}

}
