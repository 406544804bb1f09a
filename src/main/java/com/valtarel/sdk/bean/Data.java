/*
 * Describes the TBL_DATA key/value table and reads the cursor's current row into a Data object.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class Data {
	
	public static final String TABLE_NAME = "TBL_DATA"; 
	
	public static final String KEY = "KEY";
	public static final String VALUE = "VALUE";
	
	/**
	 * The table has no primary key or unique constraint, so the same KEY may appear in several
	 * rows.
	 */
	public static final String CREATE_DATA = 
			"CREATE TABLE " + TABLE_NAME + "(" +
			" " + KEY + " TEXT," +
			" " + VALUE + " TEXT );";
	
	public String key = "";

	public String value = "";

	
	public Data() {
	}
	
	public Data(Cursor mCursor) {
		this.key = mCursor.getString(mCursor
				.getColumnIndexOrThrow(KEY));
		
		this.value = mCursor.getString(mCursor
				.getColumnIndexOrThrow(VALUE));
	}
}
