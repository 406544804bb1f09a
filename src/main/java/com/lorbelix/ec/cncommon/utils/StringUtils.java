package com.lorbelix.ec.cncommon.utils;

public class StringUtils {

    /**
     * Null-safe: false when either string is null.
     */
    public static boolean contains(String str, String search) {
        return str != null && search != null && str.contains(search);
    }
}
