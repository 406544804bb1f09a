/*
 * Describes the TBL_PURCHASE table and builds Purchase objects from it. The static strings name
 * the table and columns and form the CREATE TABLE statement, and the Cursor constructor reads all
 * five columns of the current row by name.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class Purchase {
	
	public static final String TABLE_NAME = "TBL_PURCHASE"; 
	
	public static final String _ID = "_id";
	/**
	 * The code field is stored in a column named KEY, and quantity and units are TEXT columns, so
	 * they come back from the cursor as strings.
	 */
	public static final String CODE = "KEY";
	public static final String QUANTITY = "QUANTITY";
	public static final String UNITS = "UNITS";
	public static final String TIME = "TIME";
	
	public static final String CREATE_PURCHASE = 
			"CREATE TABLE " + TABLE_NAME + "(" +
			" " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			" " + CODE + " TEXT," +
			" " + QUANTITY + " TEXT,"  +
			" " + UNITS + " TEXT," +
			" " + TIME + " TEXT );";
	
	public String id = "-1";

	public String code = "";
	
	public String quantity = "";
	
	public String units = "";

	public String time = "";

	
	public Purchase() {
	}
	
	public Purchase(Cursor mCursor) {
		this.id = mCursor.getString(mCursor
				.getColumnIndexOrThrow(_ID));
		
		this.code = mCursor.getString(mCursor
				.getColumnIndexOrThrow(CODE));
		
		this.quantity = mCursor.getString(mCursor
				.getColumnIndexOrThrow(QUANTITY));
		
		this.units  = mCursor.getString(mCursor
				.getColumnIndexOrThrow(UNITS));
		
		this.time  = mCursor.getString(mCursor
				.getColumnIndexOrThrow(TIME));
	}
}
