package com.drataro.sdk.common.util;

import android.content.Context;

/**
 * The SDK's settings and state, kept by key. An absent key reads as "".
 */
public class DataKeyUtil {

    private static final String DATA_KEY_FILE_NAME = "pms_data_key";

    public static String getDBKey(Context context, String key) {
        return context.getSharedPreferences(DATA_KEY_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setDBKey(Context context, String key, String value) {
        context.getSharedPreferences(DATA_KEY_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
