/*
 * Wraps one private SharedPreferences file under a fixed name, so callers store and read strings,
 * booleans and ints by key without opening it themselves. Each put overload opens the file, writes
 * one value and commits; each getValue overload opens it again and returns the stored value or the
 * caller's default. The public string constants are the keys other code passes in: push, guide,
 * first-install and cookie entries, with the cookie keys kept apart per scheme and per KR or CN.
 */
package com.lorbelix.ec.cncommon;

import android.content.Context;
import android.content.SharedPreferences;

public class ECPreferences {
	/**
	 * Every method uses this one file name, so all keys share a single namespace and the overloads
	 * see each other's writes.
	 */
	private static final String PREF_NAME = "com.lorbelix.comm.ec";
	
	public static final String PUSHIPIA_LOGINED_KR = "PUSHIPIA_LOGINED_KR";
	public static final String PUSHIPIA_LOGINED_CN = "PUSHIPIA_LOGINED_CN";

	public static final String DONT_SHOW_1ST_GUILDE = "DONT_SHOW_1ST_GUILDE";
	public static final String PUSH_RECV_ALLOW_KR = "PUSH_RECV_ALLOW_KR";
	public static final String DONT_SHOW_PUSH_RECV_CHOIS_ALERT = "DONT_SHOW_PUSH_RECV_CHOIS_ALERT";

	// 한국 앱 최초 설치 구분값 
	public static final String JOINED_KR_FIRST_INSTALL_EVENT = "JOINED_KR_FIRST_INSTALL_EVENT";

	/**
	 * Cookies live under four keys, one per scheme and language pair, so the http and https sets
	 * for KR and CN never overwrite each other.
	 */
	public static final String HTTP_ALL_COOKIE_KR = "HTTP_ALL_COOKIE_KR";
	public static final String HTTPS_ALL_COOKIE_KR = "HTTPS_ALL_COOKIE_KR";

	public static final String HTTP_ALL_COOKIE_CN = "HTTP_ALL_COOKIE_CN";
	public static final String HTTPS_ALL_COOKIE_CN = "HTTPS_ALL_COOKIE_CN";

	public static void put(Context context, String putData, String putValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(putData, putValue);

		// commit writes to storage before returning rather than in the background.
		editor.commit();
	}	
	
	public static void put(Context context, String putData, boolean putValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(putData, putValue);
		editor.commit();
	}
		
	public static void put(Context context, String putData, int putValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(putData, putValue);
		editor.commit();
	}
	
	public static String getValue(Context context, String putData, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String return_value = defaultValue;
		// A key stored with another type makes the typed getter throw ClassCastException; the
		// catch turns that into the default, so put(ctx, "K", 5) followed by getValue(ctx, "K",
		// "x") returns "x".
		try {
			return_value = pref.getString(putData, defaultValue);
		} catch (Exception e) {
		}
		return return_value;
	}
	
	public static int getValue(Context context, String putData, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int return_value = defaultValue;
		try {
			// Same fallback as the string getter: a missing key, or one stored as another type,
			// yields defaultValue.
			return_value = pref.getInt(putData, defaultValue);
		} catch (Exception e) {
		}
		return return_value;
	}
	
	public static boolean getValue(Context context, String putData, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean return_value = defaultValue;
		try {
			return_value = pref.getBoolean(putData, defaultValue);
		} catch (Exception e) {
		}
		return return_value;
	}
	
}
