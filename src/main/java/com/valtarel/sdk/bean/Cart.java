/*
 * Describes the TBL_CART table and turns its rows into Cart objects. The static strings give the
 * table, its column names and the CREATE TABLE statement, and the Cursor constructor copies each
 * of the four columns of the current row into a field.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class Cart {
	
	public static final String TABLE_NAME = "TBL_CART"; 
	
	public static final String _ID = "_id";
	/**
	 * The code field lives in a column named KEY, and every value, quantity included, is stored as
	 * TEXT.
	 */
	public static final String CODE = "KEY";
	public static final String QUANTITY = "QUANTITY";
	public static final String TIME = "TIME";
	
	public static final String CREATE_CART = 
			"CREATE TABLE " + TABLE_NAME + "(" +
			" " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			" " + CODE + " TEXT," +
			" " + QUANTITY + " TEXT,"  +
			" " + TIME + " TEXT );";
	
	public String id = "-1";

	public String code = "";

	public String quantity = "";

	public String time = "";

	
	public Cart() {
	}
	
	public Cart(Cursor mCursor) {
		this.id = mCursor.getString(mCursor
				.getColumnIndexOrThrow(_ID));
		
		this.code = mCursor.getString(mCursor
				.getColumnIndexOrThrow(CODE));
		
		this.quantity = mCursor.getString(mCursor
				.getColumnIndexOrThrow(QUANTITY));
		
		this.time  = mCursor.getString(mCursor
				.getColumnIndexOrThrow(TIME));
	}
}
