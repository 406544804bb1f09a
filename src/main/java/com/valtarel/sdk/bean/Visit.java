/*
 * Describes the TBL_VISIT table and turns the current cursor row into a Visit, reading the
 * autoincrement id, the code and the time by column name.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class Visit {
	
	public static final String TABLE_NAME = "TBL_VISIT"; 
	
	public static final String _ID = "_id";
	/**
	 * The code field maps to a column named KEY, as in the cart and purchase tables.
	 */
	public static final String CODE = "KEY";
	public static final String TIME = "TIME";
	
	public static final String CREATE_VISIT = 
			"CREATE TABLE " + TABLE_NAME + "(" +
			" " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			" " + CODE + " TEXT," +
			" " + TIME + " TEXT );";
	
	public String id = "-1";

	public String code = "";
	
	public String time = "";

	
	public Visit() {
	}
	
	public Visit(Cursor mCursor) {
		this.id = mCursor.getString(mCursor
				.getColumnIndexOrThrow(_ID));
		
		this.code = mCursor.getString(mCursor
				.getColumnIndexOrThrow(CODE));
		
		this.time = mCursor.getString(mCursor
				.getColumnIndexOrThrow(TIME));
	}
}
