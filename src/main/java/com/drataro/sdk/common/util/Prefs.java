/*
 * Typed get and put on one private preference file, with each write committed at once.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preference file. Absent keys read as "", 0 or false.
 */
public class Prefs {

    private static final String PREF_FILE_NAME = "pref_pms";

    private final SharedPreferences pref;

    public Prefs(Context context) {
        pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is written, so
        // a read right after a put sees the value.
        pref.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    public long getLong(String key) {
        return pref.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        pref.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }
}
