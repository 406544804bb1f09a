/*
 * Compares dotted numeric versions part by part, padding the shorter with zeros: "1.2" vs "1.2.1"
 * gives true, "1.10" vs "1.9" false, equal versions false.
 */
package com.lorbelix.cn.update;

public class VersionComparator {

    public static boolean isLower(String current, String latest) {
        String[] cur = current.split("\\.");
        String[] lat = latest.split("\\.");

        int maxLen = Math.max(cur.length, lat.length);

        for (int i = 0; i < maxLen; i++) {
            int curPart = i < cur.length ? Integer.parseInt(cur[i]) : 0;
            int latPart = i < lat.length ? Integer.parseInt(lat[i]) : 0;

            if (curPart < latPart) return true;
            if (curPart > latPart) return false;
        }

        return false;
    }
}
