/*
 * Builds the app's custom Intent action strings. Each one is formed by appending a fixed suffix to
 * the running package name, so two apps sharing this code produce distinct actions. Every method
 * is static and takes only a Context, for its package name. It passes the finished string to
 * OLog.pntlog and then returns it. Nothing is cached: each call rebuilds the string, and a sender
 * and receiver match only when both get the action from the same method under the same package.
 */
package com.lorbelix.ec.common.utils;

import android.content.Context;

public final class ActionManager {
	public final static String startbroadcastaction(Context context) {
		// For a package named com.example.app this yields com.example.app.PNTSERVICE.START. A null
		// context throws NullPointerException before anything reaches OLog.
		String action = context.getPackageName() + ".PNTSERVICE.START";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String endbroadcastaction(Context context) {
		// The PNTSERVICE prefix is shared with the start, branch-change and geofence actions, so
		// only the final segment tells them apart.
		String action = context.getPackageName() + ".PNTSERVICE.END";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String paymentreadyaction(Context context) {
		String action = context.getPackageName() + ".PAYMENTREADY";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String branchchangecompletebroadcastaction(
			Context context) {
		String action = context.getPackageName()
				+ ".PNTSERVICE.BRANCH_CHANGE_COMPLETE";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String geofenceenterbroadcastaction(Context context) {
		String action = context.getPackageName()
				+ ".PNTSERVICE.GEOFENCE_ENTER";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String geofenceleavebroadcastaction(Context context) {
		String action = context.getPackageName()
				+ ".PNTSERVICE.GEOFENCE_LEAVE";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String pagechageaction(Context context) {
		String action = context.getPackageName() + ".MAINPAGECHANGE";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String landingactivityaction(Context context) {
		String action = context.getPackageName() + ".LANDINGACTIVITY";
		OLog.pntlog("action/" + action);
		return action;
	}
	
	public final static String osdactivityaction(Context context) {
		String action = context.getPackageName() + ".OSDACTIVITY";
		OLog.pntlog("action/" + action);
		return action;
	}
	
	public final static String quickmenuaction(Context context) {
		String action = context.getPackageName() + ".QUICKMENU";
		OLog.pntlog("action/" + action);
		return action;
	}
	
	public final static String quickmenusecondaction(Context context) {
		// The suffix QUICKMENU_SECONDS begins with the QUICKMENU suffix of quickmenuaction, so the
		// two actions share a prefix and only an exact equality check separates them.
		String action = context.getPackageName() + ".QUICKMENU_SECONDS";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String notibroadcastreceiveraction(Context context) {
		String action = context.getPackageName() + ".NOTIBROADCASTRECEIVER";
		OLog.pntlog("action/" + action);
		return action;
	}

	public final static String pushserviceaction(Context context) {
		// The on/off, login, logout, set and read-message push actions in this and the next
		// methods differ only after the shared PUSHSERVICE_ prefix.
		String action = context.getPackageName() + ".PUSHSERVICE_ONOFF";
		OLog.pntlog("action/" + action);
		return action;
	}
	public final static String pushserviceactionlogin(Context context) {
		String action = context.getPackageName() + ".PUSHSERVICE_LOGIN";
		OLog.pntlog("action/" + action);
		return action;
	}
	public final static String pushserviceactionlogout(Context context) {
		String action = context.getPackageName() + ".PUSHSERVICE_LOGOUT";
		OLog.pntlog("action/" + action);
		return action;
	}
	public final static String pushserviceactionset(Context context) {
		String action = context.getPackageName() + ".PUSHSERVICE_SET";
		OLog.pntlog("action/" + action);
		return action;
	}
	public final static String pushserviceactionreadMsg(Context context) {
		String action = context.getPackageName() + ".PUSHSERVICE_READMSG";
		OLog.pntlog("action/" + action);
		return action;
	}
	
	
	public final static String ecaction(Context context) {
		String action = context.getPackageName() + ".EC_MAIN";
		OLog.pntlog("action/" + action);
		return action;
	}
	
	public final static String splashaction(Context context) {
		String action = context.getPackageName() + ".SPLASH";
		OLog.pntlog("action/" + action);
		return action;
	}
}
