/*
 * Process-wide holder of the app context and a few session flags, reached through getInstance. The
 * nested holder class creates the single instance the first time getInstance runs.
 */
package com.lorbelix.cn.util;

import android.content.Context;

public class Global {

	private static class Helper {
		static Global instance = new Global();
	}

	private final String TAG = "Global";

	private Context context;
	static public String PROXY_IP = "";
	static public int PROXY_PORT = 0;

	// 个推 cid
	private String getuiCID;

	/**
	 * All three flags start true until a setter changes them.
	 */
	private boolean updateUserid = true;
	private boolean isHomePage = true;
	private boolean isFirstLaunch = true;

	public static Global getInstance() {
		return Helper.instance;
	}

	private Global() {
	}

	public Context getContext() {
		// When no context was set, falls back to the application singleton's application context;
		// stays null if that singleton does not exist yet.
		if (context == null && ShillaApplication.getInstance() != null) {
			context = ShillaApplication.getInstance().getApplicationContext();
		}
		return context;
	}

	public void setContext(Context context) {
		synchronized("Global.setContext") {
			this.context = context;
		}
	}

	public void init() {

	}

	public String getGetuiCID() {
		return getuiCID;
	}

	public void setGetuiCID(String getuiCID) {
		this.getuiCID = getuiCID;
	}

	public boolean isUpdateUserid() {
		return updateUserid;
	}

	public void setUpdateUserid(boolean updateUserid) {
		this.updateUserid = updateUserid;
	}

	public boolean isHomePage() {
		return isHomePage;
	}

	public void setHomePage(boolean isHomePage) {
		this.isHomePage = isHomePage;
	}

	public boolean isFirstLaunch() {
		return isFirstLaunch;
	}

	public void setFirstLaunch(boolean isFirstLaunch) {
		this.isFirstLaunch = isFirstLaunch;
	}


}
