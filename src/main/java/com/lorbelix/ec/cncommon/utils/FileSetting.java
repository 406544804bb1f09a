/*
 * Stores app settings and login data in one private SharedPreferences file named setting_pref,
 * with put and get methods for most keys. Every put opens the file, writes its value (putLoginInfo
 * writes three) and calls commit, which writes to disk before returning. When a key was never
 * written, the getters return false, an empty string or -1, and most of them log the value through
 * OLog.filelog, with the session id and token masked. removePreferences drops one key and
 * removeAllPreferences empties the whole file.
 */
package com.lorbelix.ec.cncommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileSetting {

	/**
	 * Every accessor uses this file name; changing it leaves values already stored under the old
	 * name unreadable by this class.
	 */
	private static final String SETTING_FILENAME = "setting_pref";

	/**
	 * LOGINID is written by both putLoginId and putLoginInfo, so the later call wins.
	 */
	public static final String LOGINID = "loginId";

	/**
	 * This key is private, unlike the others, so outside code reaches it through putPushSelected
	 * and getPushSelected or by passing the literal to removePreferences.
	 */
	private static final String PUSH_SELECTED = "push_selected";
	
	public static final String REGID = "regid";
	
	public static final String MEMTYPE = "memType";
	/**
	 * Holds what putToken writes and also the pass argument of putLoginInfo; both share this key,
	 * so the later write wins.
	 */
	public static final String TOKEN = "token";

	/**
	 * ISOVERFIRSTSERVICEPLAY is declared below this method, which Java allows for a static field
	 * used inside a method body.
	 */
	public static void putIsOverFirstServicePlay(Context context, boolean input) {
		OLog.filelog("putIsOverFirstServicePlay " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(ISOVERFIRSTSERVICEPLAY, input);

		// commit writes synchronously, so a call from the main thread waits for the disk write;
		// every put in this class does the same.
		editor.commit();
	}
	public static final String ISOVERFIRSTSERVICEPLAY = "isoverfirstserviceplay";

	public static boolean getIsOverFirstServicePlay(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// Returns false until putIsOverFirstServicePlay(true) has been committed.
		boolean value = settings.getBoolean(ISOVERFIRSTSERVICEPLAY, false);
		OLog.filelog("getIsOverFirstServicePlay " + value);
		return value;
	}
	
	public static void putMemType(Context context, String input) {
		OLog.filelog("putMemType " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(MEMTYPE, input);

		editor.commit();
	}

	public static String getMemType(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// Never null: putMemType(context, null) removes the key, as SharedPreferences does for a
		// null string, and this getter then returns "" again.
		String value = settings.getString(MEMTYPE, "");
		OLog.filelog("getMemType " + value);
		return value;
	}

	public static void putRegID(Context context, String input) {
		OLog.filelog("putRegID " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(REGID, input);

		editor.commit();
	}
	
	public static String getRegID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		String value = settings.getString(REGID, "");
		OLog.filelog("getRegID " + value);
		return value;
	}
	
	public static void putLoginInfo(Context context, String id, String pass, int autologin){
		// Only the id and the autologin value are logged; the password appears as ***.
		OLog.filelog("save : id:"+id+" / pass : *** / autoLogin : "+autologin);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(LOGINID, id);
		// The pass argument is stored under TOKEN, so getToken returns it afterwards.
		editor.putString(TOKEN, pass);
		// All three values go through one editor and one commit, so they are written together.
		editor.putInt(AUTOLOGIN, autologin);

		editor.commit();
	}

	/**
	 * The parameter is a boxed Boolean, so a null input fails when it is unboxed for putBoolean;
	 * pass true or false.
	 */
	public static void putOsdFirstCheck(Context context, Boolean input) {
		OLog.filelog("putOsdFirstCheck " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(OSDFIRSTCHECK, input);

		editor.commit();
	}
	public static final String OSDFIRSTCHECK = "osdfirstcheck";

	public static Boolean getOsdFirstCheck(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// getBoolean returns a primitive that is boxed here, so the result is never null and is
		// false when unset.
		Boolean value = settings.getBoolean(OSDFIRSTCHECK, false);
		OLog.filelog("getOsdFirstCheck " + value);
		return value;
	}

	public static void putJsessionID(Context context, String input) {
		// The session id is kept out of the log, as it is in getJsessionID; only *** is written.
		OLog.filelog("putJsessionID ***");
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(JSESSIONID, input);

		editor.commit();
	}
	public static final String JSESSIONID = "jsessionID";

	public static String getJsessionID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		String value = settings.getString(JSESSIONID, "");
		OLog.filelog("getJsessionID ***");
		return value;
	}

	public static void putAutoLogin(Context context, int input) {
		OLog.filelog("putAutoLogin " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(AUTOLOGIN, input);

		editor.commit();
	}
	public static final String AUTOLOGIN = "autologin";

	public static int getAutoLogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// -1 marks a value that was never set, kept apart from any value written by putAutoLogin
		// or putLoginInfo.
		int value = settings.getInt(AUTOLOGIN, -1);
		OLog.filelog("getAutoLogin " + value);
		return value;
	}

	public static String getLoginId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// Returns "" when no id has been stored or the key was removed.
		String value = settings.getString(LOGINID, "");
		OLog.filelog("getLoginId " + value);
		return value;
	}
	
	/**
	 * Unlike putLoginInfo, this writes only LOGINID and logs nothing, leaving TOKEN and AUTOLOGIN
	 * untouched.
	 */
	public static void putLoginId(Context context, String input) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(LOGINID, input);

		editor.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		String value = settings.getString(TOKEN, "");
		// Both log lines mask the token; the value is returned but never logged.
		OLog.filelog("token 1 ***");
		OLog.filelog("getLoginPass 2 ***");
		return value;
	}

	/**
	 * Overwrites TOKEN, including a password that putLoginInfo stored there.
	 */
	public static void putToken(Context context, String input) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(TOKEN, input);

		editor.commit();
	}

	public static void putServicePlay(Context context, boolean input) {
		OLog.filelog("putServicePlay " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(SERVICEPLAY, input);

		editor.commit();
	}
	public static final String SERVICEPLAY = "serviceplay";

	public static boolean getServicePlay(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// Reads false until putServicePlay(true) has been committed or after the key is removed.
		boolean value = settings.getBoolean(SERVICEPLAY, false);
		OLog.filelog("getServicePlay " + value);
		return value;
	}

	public static void putAppOSDGuideNoRetry(Context context, boolean input) {
		// The log tag putApp_OSDGuideNoRetry differs from the method name, so logs must be
		// searched by the tag.
		OLog.filelog("putApp_OSDGuideNoRetry " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(OSDGUIDENORETRYCHECK, input);

		editor.commit();
	}

	public static final String OSDGUIDENORETRYCHECK = "osdguidenoretrycheck";

	public static boolean getAppOSDGuideNoRetry(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		boolean value = settings.getBoolean(OSDGUIDENORETRYCHECK, false);
		OLog.filelog("getApp_OSDGuideNoRetry " + value);
		return value;
	}
	
	public static void putAppGuideNoRetry(Context context, boolean input) {
		OLog.filelog("putApp_GuideNoRetry " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(GUIDENORETRYCHECK, input);

		editor.commit();
	}
	public static final String GUIDENORETRYCHECK = "guidenoretrycheck";

	public static boolean getAppGuideNoRetry(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		boolean value = settings.getBoolean(GUIDENORETRYCHECK, false);
		OLog.filelog("getApp_GuideNoRetry " + value);
		return value;
	}
	
	public static void putAppOsdLaunch(Context context, boolean input) {
		OLog.filelog("putAppOsd_Launch " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(APPOSD_LAUNCH, input);

		editor.commit();
	}
	public static final String APPOSD_LAUNCH = "apposd_launch";

	public static boolean getAppOsdLaunch(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		boolean value = settings.getBoolean(APPOSD_LAUNCH, false);
		OLog.filelog("getAppOsd_Launch " + value);
		return value;
	}

	/**
	 * The put and get for PUSH_SELECTED write no log lines, unlike most accessors here.
	 */
	public static void putPushSelected(Context context, boolean input) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(PUSH_SELECTED, input);

		editor.commit();
	}

	public static boolean getPushSelected(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		boolean value = settings.getBoolean(PUSH_SELECTED, false);
		return value;
	}

	public static void putAppLaunch(Context context, boolean input) {
		OLog.filelog("putApp_Launch " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(APPLAUNCH, input);

		editor.commit();
	}
	public static final String APPLAUNCH = "app_launch";

	public static boolean getAppLaunch(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		boolean value = settings.getBoolean(APPLAUNCH, false);
		OLog.filelog("getApp_Launch " + value);
		return value;
	}

	public static void putPositionInfo(Context context, boolean input) {
		OLog.filelog("putPositionInfo : " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(POSITIONINFO, input);

		editor.commit();
	}
	public static final String POSITIONINFO = "positioninfo";

	public static boolean getPositionInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		boolean value = settings.getBoolean(POSITIONINFO, false);
		OLog.filelog("getPositionInfo : " + value);
		return value;
	}

	public static void putPushAlarm(Context context, boolean input) {
		OLog.filelog("putPushAlarm : " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(PUSHALARM, input);

		editor.commit();
	}
	public static final String PUSHALARM = "pushalarm";

	public static boolean getPushAlarm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// Push alarm reads as false until putPushAlarm has committed a value.
		boolean value = settings.getBoolean(PUSHALARM, false);
		OLog.filelog("getPushAlarm : " + value);
		return value;
	}

	public static void putBleAutoSetting(Context context, boolean input) {
		OLog.filelog("putBleAutoSetting : " + input);
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(BLEAUTOSETTING, input);

		editor.commit();
	}
	public static final String BLEAUTOSETTING = "bleautosetting";

	public static boolean getBleAutoSetting(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		// Reads false until putBleAutoSetting has committed a value.
		boolean value = settings.getBoolean(BLEAUTOSETTING, false);
		OLog.filelog("getBleAutoSetting : " + value);
		return value;
	}

	/**
	 * key may be any string; removing an absent key still commits with no change, and afterwards
	 * the matching getter returns its default (false, "" or -1).
	 */
	public static void removePreferences(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.remove(key);

		editor.commit();
	}
	
	/**
	 * Clears every key in setting_pref, including login id, token and auto-login, and leaves other
	 * SharedPreferences files untouched.
	 */
	public static void removeAllPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.clear();

		editor.commit();
	}

	/**
	 * Only the key string is defined here; this class has no put or get method for it.
	 */
	public static final String EC_GUIDE_DO_NOT_SHOW = "EC_GUIDE_DO_NOT_SHOW";

}
