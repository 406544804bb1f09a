/*
 * Describes the TBL_LOGIN_CHECK table of customer id and date text pairs, and reads one row into a
 * LoginCheck through the Cursor constructor; the table has no key, so rows can repeat.
 */
package com.valtarel.sdk.bean;

import android.database.Cursor;

public class LoginCheck{
	
	public static final String TABLE_NAME = "TBL_LOGIN_CHECK"; 
	
	public static final String CUST_ID = "CUST_ID";
	public static final String DATE = "DATE";
	
	public static final String CREATE_LOGIN_CHECK = 
			"CREATE TABLE " + TABLE_NAME + "(" +
			" " + CUST_ID + " TEXT," +
			" " + DATE + " TEXT );";
	
	public String custid = "";
	
	public String date = "";

	
	public LoginCheck() {
	}
	
	public LoginCheck(Cursor mCursor) {
		this.custid = mCursor.getString(mCursor
				.getColumnIndexOrThrow(CUST_ID));
		
		this.date = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DATE));
	}
}
