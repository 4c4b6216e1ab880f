package com.lanvitro.borbik.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * Similar to Spring JDBC, this abstract class fits as a mapper between the table definition and
 * an entity that can be shared in the application
 */
public abstract class AbstractEntity implements BaseColumns, Serializable {

	/** Auto-Generated SerialVersionUID */
	private static final long serialVersionUID = 5696298787100678695L;
	
	/**
	 * Getter for the table name
	 * @return the table name
	 */
	public abstract String getTableName();
	/**
	 * Getter for the nullable column
	 * @return nullable column
	 */
	public abstract String getNullableColumn();
	
	/**
	 * Converter from the entity to a map of content values compatible with Android's storage
	 * @return map of column-values
	 * @see ContentValues
	 */
	public abstract ContentValues toContentValues();

    
}
