/*
 * Loads assets/pms.properties on first use and answers later lookups from memory, with values
 * trimmed.
 */
package com.drataro.sdk.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK settings file (assets/pms.properties), once per process. A missing file or key
 * reads as "".
 */
public class ProPertiesFileUtil {

    private static final String PROPERTY_FILE_NAME = "pms.properties";

    private static Properties properties;

    public static synchronized String getString(Context context, String key) {
        // Synchronized, so concurrent first calls load the file once. After a failed load, the
        // empty Properties object stays in place and the file is never read again.
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = context.getAssets().open(PROPERTY_FILE_NAME)) {
                properties.load(in);
            } catch (IOException e) {
                CLog.w(PROPERTY_FILE_NAME + ": " + e.getMessage());
            }
        }
        // Trimming removes trailing spaces left in the file, so "a " reads as "a".
        return properties.getProperty(key, "").trim();
    }
}
