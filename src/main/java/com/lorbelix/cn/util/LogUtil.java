/*
 * Writes info lines to the Android log, under a fixed tag or under the caller class's simple name.
 */
package com.lorbelix.cn.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "Lorbelix";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void info(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), msg);
	}
}
