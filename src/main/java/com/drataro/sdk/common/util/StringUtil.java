package com.drataro.sdk.common.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when any of the strings is empty.
     */
    public static boolean isEmptyArr(String[] strs) {
        for (String str : strs) {
            if (isEmpty(str)) return true;
        }
        return false;
    }
}
