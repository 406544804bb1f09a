/*
 * Small static helpers for device facts: whether the active network is Wi-Fi or mobile, the app
 * and OS versions, the device model, a persistent random device id and a check for the API level
 * that has expanded notification styles.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.UUID;

public class PhoneState {

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both lead to false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The type must match, so while Wi-Fi is active, get3GState returns false even if mobile
        // data is on.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean getWifiState(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean get3GState(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "" when the package manager cannot find this app's own package.
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Gives the device its lasting id ("unique_id") on first use.
     */
    public static void createDeviceToken(Context context) {
        // The id is generated only when none is stored, so it is kept across calls and launches.
        if (StringUtil.isEmpty(PMSUtil.getUUID(context))) {
            PMSUtil.setUUID(context, UUID.randomUUID().toString());
        }
    }

    /**
     * Expanded notification styles exist from Jelly Bean on.
     */
    public static boolean isNotificationNewStyle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
