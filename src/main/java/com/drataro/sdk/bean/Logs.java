/*
 * Maps rows of the TBL_LOGS table to Logs objects. The static strings name the table and its
 * columns and build the CREATE TABLE statement, and the Cursor constructor fills the fields from
 * the current row. Which columns it reads depends on the row's LOG_TYPE_FLAG: an "A" row carries
 * api, param and result values, and a "P" row carries a private log text.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

public class Logs{
	
	public static final String TABLE_NAME = "TBL_LOGS"; 
	
	public static final String _ID = "_ID";
	public static final String _DATE = "_DATE";
	public static final String _TIME = "_TIME";
	public static final String LOG_TYPE_FLAG = "LOG_TYPE_FLAG";
	public static final String API = "API";
	public static final String PARAM = "PARAM";
	public static final String RESULT = "RESULT";
	public static final String PRIVATELOG = "PRIVATELOG";
	
	public static final String TYPE_A = "A";
	public static final String TYPE_P = "P";
	
	public static final String START = "0";
	public static final String SUCCSESS = "1";
	public static final String FAIL = "2";
	public static final String STOP = "3";
	
	public static final String CREAT_LOGS = 
			"CREATE TABLE " + TABLE_NAME + "(" +
			 _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			 " " + _DATE + " TEXT," + 
			 " " + _TIME + " TEXT," + 
			 " " + LOG_TYPE_FLAG + " TEXT," +
			 " " + API + " TEXT," +
			 " " + PARAM + " TEXT," +
			 " " + RESULT + " TEXT," +
			 " " + PRIVATELOG + " TEXT );";
	
	/**
	 * These defaults hold for objects built with the no-argument constructor, and for any column
	 * the Cursor constructor skips.
	 */
	public String id = "-1";

	public String date = "";
	
	public String time = "";
	
	public String logFlag = "";
	
	public String api = "";
	
	public String param = "";
	
	public String result = "";
	
	public String privateLog = "";
	
	
	public Logs() {
	}
	
	/**
	 * The cursor must already sit on a row, and getColumnIndexOrThrow throws
	 * IllegalArgumentException if a named column is missing from the query.
	 */
	public Logs(Cursor mCursor) {
		this.id = mCursor.getString(mCursor.getColumnIndexOrThrow(_ID));
		
		this.logFlag = mCursor.getString(mCursor.getColumnIndexOrThrow(LOG_TYPE_FLAG));
		
		// Only the columns of the flag's type are read; a row whose flag is neither "A" nor "P"
		// keeps every field except id and logFlag at its empty default.
		if(TYPE_A.equals(this.logFlag)) {
			this.date = mCursor.getString(mCursor.getColumnIndexOrThrow(_DATE));
			this.time = mCursor.getString(mCursor.getColumnIndexOrThrow(_TIME));
			this.api = mCursor.getString(mCursor.getColumnIndexOrThrow(API));
			this.param = mCursor.getString(mCursor.getColumnIndexOrThrow(PARAM));
			this.result = mCursor.getString(mCursor.getColumnIndexOrThrow(RESULT));
		} else if(TYPE_P.equals(this.logFlag)) {
			this.date = mCursor.getString(mCursor.getColumnIndexOrThrow(_DATE));
			this.time = mCursor.getString(mCursor.getColumnIndexOrThrow(_TIME));
			this.privateLog = mCursor.getString(mCursor.getColumnIndexOrThrow(PRIVATELOG));
		}
	}
}
