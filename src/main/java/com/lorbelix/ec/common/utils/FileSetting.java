/*
 * Persists the app's login, session, registration and flag values in one private SharedPreferences
 * file named by SETTING_FILENAME. Static put/get pairs read and write it, keyed by the constants
 * declared here. Every writer opens the file, changes keys through an Editor and calls commit,
 * which writes synchronously; the boolean result of commit is ignored. Readers return a fixed
 * default when a key was never written: an empty string for text, false for flags and -1 for the
 * auto-login value. Several writers share keys, so the last commit wins.
 */
package com.lorbelix.ec.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileSetting {

	/**
	 * Keys are public so callers can pass them to removePreferences. The strings are the names
	 * stored in the file, so renaming one leaves values saved under the old name unreadable.
	 */
	public static final String AUTOLOGIN = "autologin";
	public static final String LOGINID = "loginId";
	public static final String TOKEN = "token";
	public static final String REGID = "regid";
	public static final String PUSHALARM = "pushalarm";
	public static final String APPLAUNCH = "app_launch";
	public static final String APPOSD_LAUNCH = "apposd_launch";
	public static final String GUIDENORETRYCHECK = "guidenoretrycheck";
	public static final String OSDGUIDENORETRYCHECK = "osdguidenoretrycheck";
	/**
	 * Unlike the other keys this one is private, so only putPushSelected and getPushSelected use
	 * it, though removeAllPreferences still clears it.
	 */
	private static final String PUSH_SELECTED = "push_selected";
	public static final String BLEAUTOSETTING = "bleautosetting";
	public static final String POSITIONINFO = "positioninfo";
	public static final String JSESSIONID = "jsessionID";
	public static final String OSDFIRSTCHECK = "osdfirstcheck";
	public static final String SERVICEPLAY = "serviceplay";
	public static final String MEMTYPE = "memType"; 
	public static final String EC_GUIDE_DO_NOT_SHOW = "EC_GUIDE_DO_NOT_SHOW"; 
	public static final String ISOVERFIRSTSERVICEPLAY = "isoverfirstserviceplay";
	
	
	/**
	 * The file name and mode 0, which is Context.MODE_PRIVATE, are repeated in every method. They
	 * must all agree, or a reader would open a different file.
	 */
	private static final String SETTING_FILENAME = "setting_pref";

	public static void putIsOverFirstServicePlay(Context context, boolean isoverfirstserviceplay){
		OLog.filelog("putIsOverFirstServicePlay " + isoverfirstserviceplay);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ISOVERFIRSTSERVICEPLAY, isoverfirstserviceplay);
		editor.commit();
	}

	public static boolean getIsOverFirstServicePlay(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		// false is also returned before anything was stored, so a first launch and an explicitly
		// stored false look the same.
		boolean isoverfirstserviceplay = pref.getBoolean(ISOVERFIRSTSERVICEPLAY, false);
		OLog.filelog("getIsOverFirstServicePlay " + isoverfirstserviceplay);
		return isoverfirstserviceplay;
	}
	
	
	public static void putMemType(Context context, String memtype){
		OLog.filelog("putMemType " + memtype);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(MEMTYPE, memtype);
		editor.commit();
	}
	public static String getMemType(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		String memtype = pref.getString(MEMTYPE, "");
		OLog.filelog("getMemType " + memtype);
		return memtype;
	}
	
	public static void putRegID(Context context, String regid){
		OLog.filelog("putRegID " + regid);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(REGID, regid);
		editor.commit();
	}
	public static String getRegID(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		// The local is named jsessionID but holds the REGID value. An empty string means no
		// registration id was stored.
		String jsessionID = pref.getString(REGID, "");
		OLog.filelog("getRegID " + jsessionID);
		return jsessionID;
	}
	
	/**
	 * Writes the id, the pass argument and the auto-login value in one commit, so the three keys
	 * change together. pass is stored under TOKEN, the same key getToken reads and putToken
	 * overwrites. The log line includes id and autoLogin but not pass.
	 */
	public static void putLoginInfo(Context context, String id, String pass, int autoLogin){
		OLog.filelog("save : id:" + id + " / autoLogin : " + autoLogin);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(LOGINID, id);
		editor.putString(TOKEN, pass);
		editor.putInt(AUTOLOGIN, autoLogin);
		editor.commit();
	}
	
	/**
	 * result is a boxed Boolean while putBoolean takes a primitive, so a null argument throws
	 * NullPointerException during unboxing, before anything is committed.
	 */
	public static void putOsdFirstCheck(Context context, Boolean result){
		OLog.filelog("putOsdFirstCheck " + result);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(OSDFIRSTCHECK, result);
		editor.commit();
	}
	/**
	 * Returns a Boolean boxed from the primitive that was read, so the result is never null.
	 */
	public static Boolean getOsdFirstCheck(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean jsessionID = pref.getBoolean(OSDFIRSTCHECK, false);
		OLog.filelog("getOsdFirstCheck " + jsessionID);
		return jsessionID;
	}
	
	
	
	public static void putJsessionID(Context context, String jsessionID){
		// Unlike most setters, this log line carries only the method name and not the stored
		// value; getJsessionID does the same.
		OLog.filelog("putJsessionID");
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(JSESSIONID, jsessionID);
		editor.commit();
	}
	public static String getJsessionID(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		String jsessionID = pref.getString(JSESSIONID, "");
		OLog.filelog("getJsessionID");
		return jsessionID;
	}
	
	public static void putAutoLogin(Context context, int autoLogin){
		// Overwrites only AUTOLOGIN and leaves the id and token from putLoginInfo in place.
		OLog.filelog("putAutoLogin " + autoLogin);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(AUTOLOGIN, autoLogin);
		editor.commit();
	}
	public static int getAutoLogin(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		// -1 marks a value that was never stored, as distinct from any int that putLoginInfo or
		// putAutoLogin wrote. For example, after removeAllPreferences this returns -1.
		int autoLogin = pref.getInt(AUTOLOGIN, -1);
		OLog.filelog("getAutoLogin " + autoLogin);
		return autoLogin;
	}
	public static String getLoginId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		String id = pref.getString(LOGINID, "");
		OLog.filelog("getLoginId " + id);
		return id;
	}
	
	public static void putLoginId(Context context, String loginId) {
		// Writes LOGINID without logging and without touching TOKEN or AUTOLOGIN.
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(LOGINID, loginId);
		editor.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		
		// Reads the TOKEN key, which putLoginInfo fills from its pass argument and putToken
		// replaces. The two log calls after it carry fixed text, never the value.
		String token = pref.getString(TOKEN, "");
		OLog.filelog("token 1");
		
		OLog.filelog("getLoginPass 2");
		return token;
	}

	public static void putToken(Context context, String token) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(TOKEN, token);
		editor.commit();
	}

	public static void putServicePlay(Context context, boolean is){
		OLog.filelog("putServicePlay " + is);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(SERVICEPLAY, is);
		editor.commit();
	}
	public static boolean getServicePlay(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean is = pref.getBoolean(SERVICEPLAY, false);
		OLog.filelog("getServicePlay " + is);
		return is;
	}
	
	public static void putAppOSDGuideNoRetry(Context context, boolean is) {
		// The OSD guide flag and the plain guide flag use separate keys, OSDGUIDENORETRYCHECK and
		// GUIDENORETRYCHECK, so setting one leaves the other unchanged.
		OLog.filelog("putApp_OSDGuideNoRetry " + is);
		
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(OSDGUIDENORETRYCHECK, is);
		editor.commit();
	}

	public static boolean getAppOSDGuideNoRetry(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean is = pref.getBoolean(OSDGUIDENORETRYCHECK, false);
		OLog.filelog("getApp_OSDGuideNoRetry " + is);
		return is;
	}
	
	public static void putAppGuideNoRetry(Context context, boolean is) {
		OLog.filelog("putApp_GuideNoRetry " + is);
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(GUIDENORETRYCHECK, is);
		editor.commit();
	}
	
	public static boolean getAppGuideNoRetry(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean is = pref.getBoolean(GUIDENORETRYCHECK, false);
		OLog.filelog("getApp_GuideNoRetry " + is);
		return is;
	}
	
	public static void putAppOsdLaunch(Context context, boolean is){
		// Stores under APPOSD_LAUNCH, a key separate from the APPLAUNCH key used by putAppLaunch,
		// so the two launch flags change independently.
		OLog.filelog("putAppOsd_Launch " + is);
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(APPOSD_LAUNCH, is);
		editor.commit();
	}
	
	public static boolean getAppOsdLaunch(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean is = pref.getBoolean(APPOSD_LAUNCH, false);
		OLog.filelog("getAppOsd_Launch " + is);
		return is;
	}
	
	public static void putPushSelected(Context context, boolean is){
		// This is the only flag setter with no log call, and its getter also returns the stored
		// value without logging it.
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PUSH_SELECTED, is);
		editor.commit();
	}
	
	public static boolean getPushSelected(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		return pref.getBoolean(PUSH_SELECTED, false);
	}
	
	public static void putAppLaunch(Context context, boolean is){
		OLog.filelog("putApp_Launch " + is);
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(APPLAUNCH, is);
		editor.commit();
	}
	
	public static boolean getAppLaunch(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean is = pref.getBoolean(APPLAUNCH, false);
		OLog.filelog("getApp_Launch " + is);
		return is;
	}

	public static void putPositionInfo(Context context, boolean is){
		OLog.filelog("putPositionInfo : " + is);	
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(POSITIONINFO, is);
		editor.commit();
	}
	
	public static boolean getPositionInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean is = pref.getBoolean(POSITIONINFO, false);
		OLog.filelog("getPositionInfo : " + is);	
		return is;
	}
	
	public static void putPushAlarm(Context context, boolean is){
		OLog.filelog("putPushAlarm : " + is);
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PUSHALARM, is);
		editor.commit();
	}
	
	public static boolean getPushAlarm(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		boolean is = pref.getBoolean(PUSHALARM, false);
		OLog.filelog("getPushAlarm : " + is);
		return is;
	}
    public static void putBleAutoSetting(Context context, boolean is){
        OLog.filelog("putBleAutoSetting : " + is);
        SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(BLEAUTOSETTING, is);
        editor.commit();
    }

    public static boolean getBleAutoSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
        // Defaults to false, so the flag reads as off until putBleAutoSetting stores true.
        boolean is = pref.getBoolean(BLEAUTOSETTING, false);
        OLog.filelog("getBleAutoSetting : " + is);
        return is;
    }

	public static void removePreferences(Context context, String key) {
		// Deletes one key by name; a key that is absent leaves the file unchanged, though the
		// commit still runs. Pass one of the constants above, since a mistyped string silently
		// removes nothing.
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
	}

	public static void removeAllPreferences(Context context) {
		// Clears every key in this file at once, including the login id, token, session id and all
		// flags. Each getter then returns its default, such as -1 from getAutoLogin.
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILENAME,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

}
