package com.lorbelix.ec.cncommon.utils;

import android.util.Log;

/**
 * Log of the common library; each kind of line goes under its own tag.
 */
public class OLog {
    private static final String TAG = "OLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Push (Pushpia) calls */
    public static void applog(String msg) {
        Log.i(TAG + ".app", String.valueOf(msg));
    }

    /** Service actions */
    public static void pntlog(String msg) {
        Log.i(TAG + ".pnt", String.valueOf(msg));
    }

    /** Stored settings */
    public static void filelog(String msg) {
        Log.d(TAG + ".file", String.valueOf(msg));
    }
}
