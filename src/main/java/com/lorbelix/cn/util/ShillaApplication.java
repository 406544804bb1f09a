/*
 * Application subclass that stores itself in a static field at startup and initializes push
 * messaging.
 */
package com.lorbelix.cn.util;

import android.app.Application;

public class ShillaApplication extends Application {

	private static ShillaApplication  minstance;

	private static final String TAG = "ShillaApplication.JPush";

	@Override
	public void onCreate() {
		super.onCreate();
		minstance = this;
		PushUtils.initializePMS(this);
	}

	public static ShillaApplication getInstance() {
		return minstance;
	}

}
