/*
 * Describes the TBL_EVENT table, whose rows hold an autoincrement id with a text key and value,
 * and builds an Event from the current cursor row by reading all three columns by name.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class Event {
	
	public static final String TABLE_NAME = "TBL_EVENT"; 
	
	public static final String _ID = "_id";
	public static final String KEY = "KEY";
	public static final String VALUE = "VALUE";
	
	public static final String CREATE_EVENT = 
			"CREATE TABLE " + TABLE_NAME + "(" +
			" " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			" " + KEY + " TEXT," +
			" " + VALUE + " TEXT );";
	
	public String id = "-1";
	
	public String key = "";

	public String value = "";

	
	public Event() {
	}
	
	/**
	 * A column missing from the query makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public Event(Cursor mCursor) {
		this.id = mCursor.getString(mCursor
				.getColumnIndexOrThrow(_ID));
		
		this.key = mCursor.getString(mCursor
				.getColumnIndexOrThrow(KEY));
		
		this.value = mCursor.getString(mCursor
				.getColumnIndexOrThrow(VALUE));
	}
}
