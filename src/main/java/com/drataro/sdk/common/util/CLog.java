/*
 * Static log wrapper whose mode and name are shared by the whole process. Each call checks
 * debugMode at the moment it logs.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.util.Log;

/**
 * SDK log. Lines are written only while debug mode is on, under the debug name as tag.
 */
public class CLog {

    /**
     * On until setDebugMode turns it off, so lines are written from the first call.
     */
    private static boolean debugMode = true;
    private static String debugName = "PMS";

    public static void setDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }

    public static void setDebugName(Context context, String name) {
        debugName = name;
    }

    public static void d(String msg) {
        d(debugName, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (debugMode) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(debugName, msg);
    }

    public static void i(String tag, String msg) {
        if (debugMode) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (debugMode) Log.w(debugName, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (debugMode) Log.e(debugName, String.valueOf(msg));
    }
}
