/*
 * Builds action strings by appending a fixed suffix to the calling app's package name, so each app
 * that includes this module gets its own action names. Every method logs the string through
 * OLog.pntlog before returning it, so each lookup leaves a log line. Sender and receiver must call
 * the same method with a context from the same package, or the actions will not match.
 */
package com.lorbelix.ec.cncommon.utils;

import android.content.Context;

public final class ActionManager {
	/**
	 * For package com.example.app this returns com.example.app.PNTSERVICE.START;
	 * endbroadcastaction builds the matching .PNTSERVICE.END.
	 */
	public static final String startbroadcastaction(Context context) {

		String action = context.getPackageName() + ".PNTSERVICE.START";
		
		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String endbroadcastaction(Context context) {

		String action = context.getPackageName() + ".PNTSERVICE.END";
		
		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String paymentreadyaction(Context context) {

		// This suffix has no PNTSERVICE segment, unlike the service start and end actions.
		String action = context.getPackageName() + ".PAYMENTREADY";
		
		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String branchchangecompletebroadcastaction(Context context) {

		// Shares the .PNTSERVICE. segment with the start, end and geofence actions, but is a
		// separate exact string.
		String action = context.getPackageName() + ".PNTSERVICE.BRANCH_CHANGE_COMPLETE";

		OLog.pntlog("action/" + action);

		return action;
	}

	/**
	 * geofenceenter 액션명
	 */
	public static final String geofenceenterbroadcastaction(Context context) {

		// Geofence enter and leave differ only in the last segment, GEOFENCE_ENTER versus
		// GEOFENCE_LEAVE.
		String action = context.getPackageName() + ".PNTSERVICE.GEOFENCE_ENTER";

		OLog.pntlog("action/" + action);

		return action;
	}

	/**
	 * geofenceleave 액션명
	 */
	public static final String geofenceleavebroadcastaction(Context context) {

		String action = context.getPackageName() + ".PNTSERVICE.GEOFENCE_LEAVE";

		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String pagechageaction(Context context) {

		String action = context.getPackageName() + ".MAINPAGECHANGE";

		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String landingactivityaction(Context context) {

		String action = context.getPackageName() + ".LANDINGACTIVITY";

		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String osdactivityaction(Context context) {

		String action = context.getPackageName() + ".OSDACTIVITY";

		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String quickmenuaction(Context context) {

		String action = context.getPackageName() + ".QUICKMENU";

		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String quickmenusecondaction(Context context) {

		// QUICKMENU_SECONDS is distinct from quickmenuaction's QUICKMENU, so a filter that matches
		// one exact action does not receive the other.
		String action = context.getPackageName() + ".QUICKMENU_SECONDS";

		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String notibroadcastreceiveraction(Context context) {

		String action = context.getPackageName() + ".NOTIBROADCASTRECEIVER";

		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String pushserviceaction(Context context) {

		// The five PUSHSERVICE_ actions (ONOFF, LOGIN, LOGOUT, SET, READMSG) share a prefix but
		// are separate exact strings.
		String action = context.getPackageName() + ".PUSHSERVICE_ONOFF";

		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String pushserviceactionlogin(Context context) {

		String action = context.getPackageName() + ".PUSHSERVICE_LOGIN";

		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String pushserviceactionlogout(Context context) {

		String action = context.getPackageName() + ".PUSHSERVICE_LOGOUT";

		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String pushserviceactionset(Context context) {

		String action = context.getPackageName() + ".PUSHSERVICE_SET";

		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String pushserviceactionreadMsg(Context context) {

		String action = context.getPackageName() + ".PUSHSERVICE_READMSG";

		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String ecaction(Context context) {

		String action = context.getPackageName() + ".EC_MAIN";

		OLog.pntlog("action/" + action);

		return action;
	}
	
	public static final String splashaction(Context context) {

		// Like the others, the string is rebuilt and logged on every call, so a caller can keep
		// the returned value instead of calling again.
		String action = context.getPackageName() + ".SPLASH";

		OLog.pntlog("action/" + action);

		return action;
	}

	public static final String permitGuide(Context context) {

		String action = context.getPackageName() + ".PERMIT_GUIDE";

		OLog.pntlog("action/" + action);

		return action;
	}

}
