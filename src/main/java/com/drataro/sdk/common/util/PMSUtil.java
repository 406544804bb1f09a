/*
 * Stores and resolves configuration for a push-notification SDK, and adds helpers for rich-message
 * HTML, read-receipt batching, cached notification bitmaps and package queries. Each setting is
 * kept as a string through DataKeyUtil.setDBKey and read back with getDBKey under a fixed key.
 * Booleans are written as "Y"/"N" and numbers as decimal strings. Most getters resolve in a fixed
 * order: the stored value first, then the properties file (ProPertiesFileUtil) or the manifest
 * meta-data, then a hardcoded default. The class holds no state of its own, so each setter and
 * getter pair only through the shared key string, and renaming a key on one side silently breaks
 * the other.
 */
package com.drataro.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * SDK 관련 기본 Util
 */
public class PMSUtil implements IPMSConsts {

    // BaiduAPIKey 설정
    public static void setBaiduAPIKey(Context context, String baiduAPIKey) {
        // getBaiduAPIKey prefers this stored value over the manifest meta-data, so setting it
        // overrides the manifest entry.
        DataKeyUtil.setDBKey(context, "baidu_api_key", baiduAPIKey);
    }

    // BaiduAPIKey 획득(DB or meta-data)
    public static String getBaiduAPIKey(Context context) {
        // The manifest's "api_key" meta-data entry is used only when the stored key is empty or
        // absent.
        String baiduKey = DataKeyUtil.getDBKey(context, "baidu_api_key");
        if (!TextUtils.isEmpty(baiduKey)) {
            return baiduKey;
        } else {
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                return (String) bundle.get("api_key");
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package entry gives "" rather than null, so callers can test the
                // result with an emptiness check alone.
                CLog.e(e.toString());
                return "";
            }
        }
    }

    // baiduChannelId 값 설정
    public static void setBaiduChannelId(Context context, String regStr) {
        // Whatever is stored here is returned by getBaiduChannelId; an empty value reads back as
        // "noToken".
        DataKeyUtil.setDBKey(context, "baidu_channel_id", regStr);
    }

    // baiduChannelId 값 조회
    public static String getBaiduChannelId(Context context) {
        String baiduChannelId = DataKeyUtil.getDBKey(context, "baidu_channel_id");
        // An empty or absent channel id is reported as the literal "noToken", so this getter never
        // returns null or "".
        if (TextUtils.isEmpty(baiduChannelId)) {
            return "noToken";
        } else {
            return baiduChannelId;
        }
    }

    // UUID 저장
    public static void setUUID(Context context, String uuid) {
        // Paired with getUUID on "unique_id"; there is no fallback source, so an unset id reads
        // back as whatever getDBKey gives for a missing key.
        DataKeyUtil.setDBKey(context, "unique_id", uuid);
    }

    // UUID 조회
    public static String getUUID(Context context) {
        return DataKeyUtil.getDBKey(context, "unique_id");
    }

    // MQTT 서버 주소 설정
    public static void setMQTTServerUrl(Context context, String... mqttServerUrl) {
        // SSL type
        if (!TextUtils.isEmpty(mqttServerUrl[0])) {
            // Index 0 is the SSL address and index 1 the TCP address. Each is written only when
            // non-empty, so passing (s, "") replaces the stored SSL address and keeps the old TCP
            // one.
            DataKeyUtil.setDBKey(context, "mqtt_server_ssl_url", mqttServerUrl[0]);
        }
        // TCP type
        if (!TextUtils.isEmpty(mqttServerUrl[1])) {
            // Index 1 is read even when the caller passed a single argument, so callers must
            // always supply both positions, using "" for the one to keep.
            DataKeyUtil.setDBKey(context, "mqtt_server_tcp_url", mqttServerUrl[1]);
        }
    }

    // MQTT 서버 주소 획득
    public static String getMQTTServerUrl(Context context) {
        try {
            // A private protocol of exactly "S" selects the SSL address; any other value, unset
            // included, selects TCP. Each branch tries the address saved by setMQTTServerUrl, then
            // a properties key whose name differs from the stored key. Any exception turns into
            // "".
            if ("S".equals(getPrivateProtocol(context))) {
                // SSL type
                String str = DataKeyUtil.getDBKey(context, "mqtt_server_ssl_url");
                if (TextUtils.isEmpty(str)) {
                    return ProPertiesFileUtil.getString(context, "mqtt_server_url_ssl");
                } else {
                    return str;
                }

            } else {
                // TCP type
                String str = DataKeyUtil.getDBKey(context, "mqtt_server_tcp_url");
                if (TextUtils.isEmpty(str)) {
                    return ProPertiesFileUtil.getString(context, "mqtt_server_url_tcp");
                } else {
                    return str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    // applicationKey 설정
    public static void setApplicationKey(Context context, String applicationKey) {
        // Empty keys are ignored, so once a key is stored it can't be cleared here, and
        // getApplicationKey keeps returning it instead of the properties value.
        if (!TextUtils.isEmpty(applicationKey)) {
            DataKeyUtil.setDBKey(context, "app_key", applicationKey);
        }
    }

    // applicationKey 획득(DB or properties)
    public static String getApplicationKey(Context context) {
        try {
            // Resolution order is the stored "app_key", then the properties "app_key"; any
            // exception is logged and gives "".
            String str = DataKeyUtil.getDBKey(context, "app_key");

            if (!TextUtils.isEmpty(str)) {
                return str;
            } else {
                return ProPertiesFileUtil.getString(context, "app_key");
            }
        } catch (Exception e) {
            CLog.e(e.toString());
            return "";
        }
    }

    // Server URL 설정
    public static void setServerUrl(Context context, String serverUrl) {
        // Empty URLs are ignored, so this setter can't send getServerUrl back to the properties
        // fallback.
        if (!TextUtils.isEmpty(serverUrl)) {
            DataKeyUtil.setDBKey(context, "server_url", serverUrl);
        }
    }

    // Server URL 획득
    public static String getServerUrl(Context context) {
        try {
            // Stored "server_url" wins; otherwise the properties key "api_server_url" is used. An
            // exception is logged and falls through to the final "".
            String str = DataKeyUtil.getDBKey(context, "server_url");
            if (!TextUtils.isEmpty(str)) {
                return str;
            } else {
                return ProPertiesFileUtil.getString(context, "api_server_url");
            }
        } catch (Exception e) {
            CLog.e(e.toString());
        }
        return "";
    }

    public static void setEncKey(Context context, String encKey) {
        // Stored without the emptiness check that setServerUrl and setApplicationKey apply;
        // getEncKey has no fallback source.
        DataKeyUtil.setDBKey(context, "enc_key", encKey);
    }

    public static String getEncKey(Context context) {
        return DataKeyUtil.getDBKey(context, "enc_key");
    }


    // App User ID 저장
    public static void setAppUserId(Context context, String appUserId) {
        // The id goes to two stores: the DB key that getAppUserId reads, and the
        // "pref_app_user_id" preference, which no getter in this class reads back.
        DataKeyUtil.setDBKey(context, "app_user_id", appUserId);
        Prefs prefs = new Prefs(context);
        prefs.putString("pref_app_user_id", appUserId);
    }

    // App User ID 획득
    public static String getAppUserId(Context context) {
        return DataKeyUtil.getDBKey(context, "app_user_id");
    }

    // Cust ID 저장
    public static void setCustId(Context context, String custId) {
        DataKeyUtil.setDBKey(context, "cust_id", custId);
    }

    // Cust ID 획득
    public static String getCustId(Context context) {
        return DataKeyUtil.getDBKey(context, "cust_id");
    }


    /*
     *  PMS Activity 설정 관련
     */
    // 포그라운드일 때 Push Message Popup Activity 사용 설정
    public static void setShowPopupActivityWhenForeground(Context context, Boolean p_flag) {
        // The flag is a boxed Boolean and the ternary unboxes it, so callers must not pass null.
        DataKeyUtil.setDBKey(context, "ispopup_activity", p_flag ? "Y" : "N");
    }

    public static boolean isShowPopupActivityWhenForeground(Context context) {
        String pOption = DataKeyUtil.getDBKey(context, "ispopup_activity");
        // Only the exact string "Y" enables the popup; unset, "N" or any other text reads as
        // false.
        return (!TextUtils.isEmpty(pOption) && "Y".equals(pOption));
    }

    /**
     * 펼침 푸시 이미지 scaletype 설정 (default : center_crop)
     */
    public static void setImageScaleType(Context context, int scaleType){
        // The int is kept as text, and getImageScaleType reads it back as an ImageView.ScaleType
        // ordinal, so the value passed must be such an ordinal.
        DataKeyUtil.setDBKey(context, "notification_expanded_image_scale_type", String.valueOf(scaleType));
    }

    public static ImageView.ScaleType getImageScaleType(Context context){
        // CENTER_CROP is returned when nothing is stored, the text is not an integer, or no
        // constant has that ordinal. For example, a stored "-1" matches no constant and gives
        // CENTER_CROP.
        ImageView.ScaleType retScaleType = ImageView.ScaleType.CENTER_CROP;
        try{
            String scaleType = DataKeyUtil.getDBKey(context, "notification_expanded_image_scale_type");
            if (!TextUtils.isEmpty(scaleType)){
                int i = Integer.parseInt(scaleType);
                // The values are searched for a matching ordinal rather than indexed with
                // values()[i], so an out-of-range number simply ends the loop with no match.
                for(ImageView.ScaleType type : ImageView.ScaleType.values()) {
                    if(type.ordinal() == i) return type;
                }
            }
        } catch (Exception e){}
        return retScaleType;
    }

    // Push Message Popup Activity or Noti 시 디스플레이 선택 설정
    public static void setNotiOrPopup(Context context, Boolean p_flag) {
        // As with setShowPopupActivityWhenForeground, the Boolean is unboxed, so null is not
        // accepted.
        DataKeyUtil.setDBKey(context, "notiorpopup_setting", p_flag ? "Y" : "N");
    }

    public static Boolean getNotiOrPopup(Context context) {
        String pOption = DataKeyUtil.getDBKey(context, "notiorpopup_setting");
        // An unset key gives Boolean.FALSE, so the boxed result is never null.
        return "Y".equals(pOption);
    }

    public static void setDeviceCertStatus(Context context, String value) {
        // Device certification status lives in Prefs under "pref_devicecert_status", not in the DB
        // store that most settings here use.
        new Prefs(context).putString("pref_devicecert_status", value);
    }

    public static String getDeviceCertStatus(Context context) {
        return new Prefs(context).getString("pref_devicecert_status");
    }

    // 라이센스 플래그
    public static void setLicenseFlag(Context context, String licenseFlag) {
        // License and lock flags are stored and returned verbatim with no default or fallback;
        // callers interpret their meaning.
        DataKeyUtil.setDBKey(context, "license_flag", licenseFlag);
    }

    public static String getLicenseFlag(Context context) {
        String licenseFlag = DataKeyUtil.getDBKey(context, "license_flag");

        return licenseFlag;
    }

    // SDK Lock 플래그
    public static void setSDKLockFlag(Context context, String SDKLockFlag) {
        DataKeyUtil.setDBKey(context, "sdk_lock_flag", SDKLockFlag);
    }

    public static String getSDKLockFlag(Context context) {
        String SDKLockFlag = DataKeyUtil.getDBKey(context, "sdk_lock_flag");

        return SDKLockFlag;
    }

    // MQTT 서버 푸시 사용 여부
    public static String getMQTTFlag(Context context) {
        try {
            // Resolution order is the stored "mqtt_flag", then the properties "mqtt_flag", then
            // "N". An exception also gives "N", so the result is never empty.
            String mqttFlag = DataKeyUtil.getDBKey(context, "mqtt_flag");
            if (!TextUtils.isEmpty(mqttFlag)) {
                return mqttFlag;
            } else {
                mqttFlag = ProPertiesFileUtil.getString(context, "mqtt_flag");
                if (!TextUtils.isEmpty(mqttFlag)) {
                    return mqttFlag;
                } else {
                    return "N";
                }
            }
        } catch (Exception e) {
            CLog.e(e.toString());
            return "N";
        }
    }

    // MQTT 서버 푸시 사용 여부
    public static void setMQTTFlag(Context context, boolean mqttFlag) {
        // A stored value always wins over the properties file in getMQTTFlag, so writing "N" here
        // overrides a properties "Y".
        DataKeyUtil.setDBKey(context, "mqtt_flag", mqttFlag ? "Y" : "N");
    }

    // PRIVATE_APP 옵션
    public static String getPrivateFlag(Context context) {
        // Read verbatim from the DB store with no default, so an unset flag comes back as whatever
        // getDBKey gives for a missing key.
        String privateFlag = DataKeyUtil.getDBKey(context, "private_flag");
        return privateFlag;
    }

    // PRIVATE_APP 로그 옵션
    public static String getPrivateLogFlag(Context context) {
        String privateLogFlag = DataKeyUtil.getDBKey(context, "private_log_flag");
        return privateLogFlag;
    }

    // PRIVATE_APP PROTOCOL 옵션
    public static String getPrivateProtocol(Context context) {
        // getMQTTServerUrl compares this value with "S" to choose between the SSL and TCP
        // addresses.
        String privateProtocol = DataKeyUtil.getDBKey(context, "private_protocol");
        return privateProtocol;
    }

    // MQTT 서버 keepalive
    public static String getMQTTServerKeepAlive(Context context) {
        try {
            // Keepalive comes only from the properties file, with no stored override. A null or ""
            // value, or any exception, gives "400".
            String mqttServerKeepAlive = ProPertiesFileUtil.getString(context, "mqtt_server_keepalive");
            if (mqttServerKeepAlive != null && !mqttServerKeepAlive.equals("")) {
                return mqttServerKeepAlive;
            }
        } catch (Exception e) {
            CLog.e(e.toString());
        }
        return "400";
    }

    public static void setNotificationToExpandable(Context context, boolean bigMode) {
        DataKeyUtil.setDBKey(context, "big_text_mode", bigMode ? "Y" : "N");
    }

    public static boolean isNotificationToExpandable(Context context) {
        // Resolution order is stored, then properties, then "Y", so notifications are expandable
        // unless a source says otherwise.
        String returnVal = DataKeyUtil.getDBKey(context, "big_text_mode");

        if (TextUtils.isEmpty(returnVal)) {
            returnVal = ProPertiesFileUtil.getString(context, "big_text_mode");
        }
        if (TextUtils.isEmpty(returnVal)) returnVal = "Y";
        return "Y".equals(returnVal) ? true : false;
    }

    public static void setNotificationToGroupable(Context context, boolean groupable) {
        DataKeyUtil.setDBKey(context, "noti_group_flag", groupable ? "Y" : "N");
    }

    public static boolean isNotificationToGroupable(Context context) {
        // The default of true survives only when both sources are empty; any non-"Y" value in the
        // first non-empty source disables grouping.
        boolean returnVal = true;
        String groupableCond = DataKeyUtil.getDBKey(context, "noti_group_flag");

        if (!TextUtils.isEmpty(groupableCond)) {
            returnVal = "Y".equals(groupableCond);
        } else {
            groupableCond = ProPertiesFileUtil.getString(context, "noti_group_flag");
            if (!TextUtils.isEmpty(groupableCond)){
                returnVal = "Y".equals(groupableCond);
            }
        }

        return returnVal;
    }

    // Set notification grouping condition
    public static void setNotificationToStackable(Context context, boolean stackable) {
        DataKeyUtil.setDBKey(context, "notification_stackable", stackable ? "Y" : "N");
    }

    public static boolean isNotificationToStackable(Context context) {
        boolean returnVal = true;

        // The default of true applies when both sources are empty.
        String groupCond = DataKeyUtil.getDBKey(context, "notification_stackable");

        if (!TextUtils.isEmpty(groupCond)) {
            returnVal = "Y".equals(groupCond);
        } else {
            // The fallback reads the properties key "noti_group_flag", the same key that
            // isNotificationToGroupable uses, so one properties entry sets both defaults when
            // neither stored key exists.
            groupCond = ProPertiesFileUtil.getString(context, "noti_group_flag");
            if (!TextUtils.isEmpty(groupCond)){
                returnVal = "Y".equals(groupCond);
            }
        }

        return returnVal;
    }

    public static void setNotificationBadgeEnabled(Context context, boolean badgeEnabled) {
        DataKeyUtil.setDBKey(context, "noti_o_badge", badgeEnabled ? "Y" : "N");
    }

    public static boolean isNotificationBadgeEnabled(Context context) {
        // Badges default to off: stored "noti_o_badge" first, then the properties key of the same
        // name, and false when both are empty.
        boolean returnVal = false;

        String badgeEnabled = DataKeyUtil.getDBKey(context, "noti_o_badge");

        if (!TextUtils.isEmpty(badgeEnabled)) {
            returnVal = "Y".equals(badgeEnabled);
        } else {
            badgeEnabled = ProPertiesFileUtil.getString(context, "noti_o_badge");
            if (!TextUtils.isEmpty(badgeEnabled)){
                returnVal = "Y".equals(badgeEnabled);
            }
        }

        return returnVal;
    }

    public static void setLauncherBadgeEnabled(Context context, boolean badgeEnabled) {
        DataKeyUtil.setDBKey(context, "launcher_badge_enabled", badgeEnabled ? "Y" : "N");
    }

    public static boolean isLauncherBadgeEnabled(Context context) {
        // Only the stored value counts; there is no properties fallback, and unset means false.
        String badgeEnabled = DataKeyUtil.getDBKey(context, "launcher_badge_enabled");
        if (!TextUtils.isEmpty(badgeEnabled)) {
            return "Y".equals(badgeEnabled);
        } else {
            return false;
        }
    }

    /**
     * Badge 자동 업데이트 기능을 활성화/비활성화 (기본값 false)
     */
    public static void setLauncherBadgeAutoUpdateEnabled(Context context, boolean updatable) {
        DataKeyUtil.setDBKey(context, "launcher_badge_auto_update_enabled", updatable ? "Y" : "N");
    }

    public static boolean isLauncherBadgeAutoUpdateEnabled(Context context) {
        // Stored value only; unset means auto-update is off.
        String updatable = DataKeyUtil.getDBKey(context, "launcher_badge_auto_update_enabled");
        if (!TextUtils.isEmpty(updatable)) {
            return "Y".equals(updatable);
        } else {
            return false;
        }
    }

    /**
     * Badge 자동 클리어 기능을 활성화/비활성화 (기본값 true)
     */
    public static void setLauncherBadgeAutoClearEnabled(Context context, boolean clearable) {
        DataKeyUtil.setDBKey(context, "launcher_badge_auto_clear_enabled", clearable ? "Y" : "N");
    }

    public static boolean isLauncherBadgeAutoClearEnabled(Context context) {
        // Auto-clear is on unless a stored value other than "Y" exists.
        boolean returnVal = true;

        String clearable = DataKeyUtil.getDBKey(context, "launcher_badge_auto_clear_enabled");
        if (!TextUtils.isEmpty(clearable)) {
            returnVal = "Y".equals(clearable);
        }

        return returnVal;
    }

    public static void setPopupActivity(Context context, Class popupActivity) {
        if (popupActivity != null) {
            // The canonical class name is stored. Null is ignored, so an earlier activity stays
            // set; getPopupActivity falls back to the properties key "push_popup_activity" when
            // nothing is stored.
            DataKeyUtil.setDBKey(context, "push_popup_activity", popupActivity.getCanonicalName());
        }
    }

    public static String getPopupActivity(Context context) {
        String className = DataKeyUtil.getDBKey(context, "push_popup_activity");
        if (!TextUtils.isEmpty(className)){
            return className;
        } else {
            return ProPertiesFileUtil.getString(context, "push_popup_activity");
        }
    }

    // 알림 Content 메시지 형식 설정 (null 이면 저장하지 않음)
    public static void setBigNotiContextMsg(Context context, String msg) {
        // Only null is rejected. An empty string is stored, and getBigNotiContextMsg then returns
        // that "" instead of consulting the meta-data.
        if (msg != null) DataKeyUtil.setDBKey(context, "PMS_NOTI_CONTENT", msg);
    }

    public static String getBigNotiContextMsg(Context context) {
        try {
            String msg = DataKeyUtil.getDBKey(context, "PMS_NOTI_CONTENT");
            // This branch tests for null, not emptiness, so any stored value, "" included, is
            // returned as is. The meta-data path turns an empty entry into null, while a missing
            // package gives "".
            if (msg != null) {
                return msg;
            } else {
                // AndroidManifest.xml 의 meta-data 에서 조회
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                msg = (String) bundle.get("PMS_NOTI_CONTENT");
                return TextUtils.isEmpty(msg) ? null : msg;
            }
        } catch (PackageManager.NameNotFoundException e) {
            CLog.e(e.toString());
            return "";
        }
    }

    public static void setIconId(Context context, int iconId) {
        DataKeyUtil.setDBKey(context, "PMS_SET_ICON", String.valueOf(iconId));
    }

    public static int getIconId(Context context) {
        // The manifest meta-data "PMS_SET_ICON" is checked first, the reverse of the other icon
        // getters, so a manifest entry overrides setIconId. A missing bundle or entry, or a
        // non-integer value, throws inside the try and leaves 0.
        int iconId = 0;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            iconId = (int) bundle.get("PMS_SET_ICON");
        } catch (Exception e) {
        }
        if (iconId == 0) {
            // Reached only when the manifest gave 0. With no meta-data and a stored "123", the
            // result is 123.
            String iconIdStr = DataKeyUtil.getDBKey(context, "PMS_SET_ICON");
            if (!TextUtils.isEmpty(iconIdStr)) iconId = Integer.parseInt(iconIdStr);
        }
        return iconId;
    }

    public static void setLargeIconId(Context context, int largeIconId) {
        DataKeyUtil.setDBKey(context, "PMS_SET_LARGE_ICON", String.valueOf(largeIconId));
    }

    public static int getLargeIconId(Context context) {
        try {
            // Stored value first, then the "PMS_SET_LARGE_ICON" meta-data. Any failure (no bundle,
            // no entry, non-numeric text) is caught and gives 0.
            String largeIconIdStr = DataKeyUtil.getDBKey(context, "PMS_SET_LARGE_ICON");
            if (!TextUtils.isEmpty(largeIconIdStr)) {
                return Integer.parseInt(largeIconIdStr);
            } else {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                return (int) bundle.get("PMS_SET_LARGE_ICON");
            }
        } catch (Exception e) {
            return 0;
        }
    }

    // 화면 wake up 기능
    public static void setWakeLockScreen(Context context, boolean isWakeLockScreen) {
        DataKeyUtil.setDBKey(context, "screen_wakeup_flag", isWakeLockScreen ? "Y" : "N");
    }

    public static boolean isWakeLockScreen(Context context) {
        // Resolution order is stored, then properties, then true, so screen wake-up is on by
        // default.
        String privateValue = DataKeyUtil.getDBKey(context, "screen_wakeup_flag");
        if (!TextUtils.isEmpty(privateValue)) {
            return "Y".equals(privateValue);
        }
        String publicValue = ProPertiesFileUtil.getString(context, "screen_wakeup_flag");
        if (!TextUtils.isEmpty(publicValue)) {
            return "Y".equals(publicValue);
        }
        return true;
    }
    public static void setNotiSound(Context context, int iconId) {
        // The int is stored as its decimal string and getNotiSound parses it back.
        DataKeyUtil.setDBKey(context, "PMS_SET_NOTI_SOUND", String.valueOf(iconId));
    }

    public static int getNotiSound(Context context) {
        try {
            // Same order as getLargeIconId: stored value, then the "PMS_SET_NOTI_SOUND" meta-data,
            // and 0 on any failure.
            String notiIdStr = DataKeyUtil.getDBKey(context, "PMS_SET_NOTI_SOUND");
            if (!TextUtils.isEmpty(notiIdStr)) {
                return Integer.parseInt(notiIdStr);
            } else {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                return (int) bundle.get("PMS_SET_NOTI_SOUND");
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setNotiBackColor(Context context, int iconId) {
        DataKeyUtil.setDBKey(context, "PMS_NOTI_BACK", String.valueOf(iconId));
    }

    public static String getNotiBackColor(Context context) {
        try {
            String colorBackId = DataKeyUtil.getDBKey(context, "PMS_NOTI_BACK");
            if (!TextUtils.isEmpty(colorBackId)) {
                // The stored int has its alpha byte masked off and is formatted as six uppercase
                // hex digits. For example, a stored "-65536" (0xFFFF0000) becomes "#FF0000", and
                // "255" becomes "#0000FF".
                return String.format("#%06X", (0xffffff & Integer.parseInt(colorBackId)));
            } else {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                // The manifest value is returned unchanged, so its format is whatever the manifest
                // holds, not necessarily "#RRGGBB".
                String colorCode = (String) bundle.get("PMS_NOTI_BACK");
                if (!TextUtils.isEmpty(colorCode)) {
                    return colorCode;
                } else {
                    return "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

    }

    public static void setNotificationChannelImportance(Context context, int importance) {
        DataKeyUtil.setDBKey(context, "notification_importance", String.valueOf(importance));
    }

    public static int getNotificationChannelImportance(Context context) {
        int returnVal = 4; // Default : NotificationManager.IMPORTANCE_HIGH
        String importance = DataKeyUtil.getDBKey(context, "notification_importance");

        try{
            // An unset or non-numeric stored value keeps the default of 4; there is no properties
            // fallback.
            if (!TextUtils.isEmpty(importance)) {
                returnVal =  Integer.parseInt(importance);
            }
        } catch (Exception e){};

        return returnVal;
    }

    public static void setNotificationPriority(Context context, int priority) {
        DataKeyUtil.setDBKey(context, "notification_priority", String.valueOf(priority));
    }

    public static int getNotificationPriority(Context context) {
        // The default of 2 is kept when the stored value is unset or not an integer.
        int returnVal = 2;
        String priority = DataKeyUtil.getDBKey(context, "notification_priority");

        try{
            if (!TextUtils.isEmpty(priority)) {
                returnVal =  Integer.parseInt(priority);
            }
        } catch (Exception e){};

        return returnVal;
    }

    public static void setNotificationChannelName(Context context, String name) {
        // Null is ignored. An empty name is stored, but the getter treats it as unset and uses the
        // application name.
        if (name != null) DataKeyUtil.setDBKey(context, "notification_channel_name", name);
    }

    public static String getNotificationChannelName(Context context) {
        String name = DataKeyUtil.getDBKey(context, "notification_channel_name");
        // Falls back to getApplicationName, which in turn falls back to the package name, so the
        // channel always gets some name.
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return getApplicationName(context);
        }
    }

    public static void setNotificationChannelDescription(Context context, String description) {
        if (description != null) DataKeyUtil.setDBKey(context, "notification_channel_description", description);
    }

    public static String getNotificationChannelDescription(Context context) {
        // No fallback: an unset description comes back as whatever getDBKey gives for a missing
        // key.
        return (DataKeyUtil.getDBKey(context, "notification_channel_description"));
    }

    public static void setNotificationChannelMutedName(Context context, String name) {
        if (name != null) DataKeyUtil.setDBKey(context, "notification_channel_muted_name", name);
    }

    public static String getNotificationChannelMutedName(Context context) {
        String name = DataKeyUtil.getDBKey(context, "notification_channel_muted_name");
        // An empty or unset muted-channel name falls back to the fixed Korean label below.
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return "무음 알림";
        }
    }

    public static void setNotificationChannelMutedDescription(Context context, String description) {
        if (description != null) DataKeyUtil.setDBKey(context, "notification_channel_muted_description", description);
    }

    public static String getNotificationChannelMutedDescription(Context context) {
        // Like the main channel description, this has no fallback.
        return (DataKeyUtil.getDBKey(context, "notification_channel_muted_description"));
    }

    public static void setCanModifyNotificationChannelByUser(Context context,  boolean isCanModifyNotificationChannelByUser) {
        // isCanModifyNotificationChannelByUser returns false until "Y" has been stored here.
        DataKeyUtil.setDBKey(context, "can_modify_notification_channel_by_user", isCanModifyNotificationChannelByUser ? "Y" : "N");
    }

    public static boolean isCanModifyNotificationChannelByUser(Context context) {
        String isCanModifyNotificationChannelByUser = DataKeyUtil.getDBKey(context, "can_modify_notification_channel_by_user");
        if (!TextUtils.isEmpty(isCanModifyNotificationChannelByUser)) {
            return isCanModifyNotificationChannelByUser.equals("Y");
        } else {
            return false;
        }
    }

    public static void setNotificationClickListenerAction(Context context, String notificationClickAction) {
        if (!TextUtils.isEmpty(notificationClickAction)) {
            // Empty actions are ignored, so a stored action can't be reset to the package-derived
            // default through this setter.
            DataKeyUtil.setDBKey(context, "noti_receiver", notificationClickAction);
        }
    }

    public static String getNotificationClickListenerAction(Context context) {
        String returnStr = null;
        // Resolution order is the stored "noti_receiver", then the properties "noti_receiver",
        // then the default built from the package name, so the result is never null.
        String notificationClickActionReceiver = DataKeyUtil.getDBKey(context, "noti_receiver");

        if (!TextUtils.isEmpty(notificationClickActionReceiver)){
            returnStr = notificationClickActionReceiver;
        } else {
            notificationClickActionReceiver = ProPertiesFileUtil.getString(context, "noti_receiver");
            if (!TextUtils.isEmpty(notificationClickActionReceiver)) {
                returnStr = notificationClickActionReceiver;
            }
        }

        // The default action is built from the package name. For example, package a.b gives
        // com.drataro.sdk.click.a.b, so each host app gets its own action string.
        if (returnStr == null) returnStr = "com.drataro.sdk.click." + context.getPackageName();
        return returnStr;
    }

    // PMS NotificationReceiver 클래스 설정
    public static void setNotificationClickListenerClass(Context context, Class notificationReceiverClazz) {
        if (notificationReceiverClazz != null) {
            // The canonical name is stored; the getter returns it, or else the properties
            // "noti_receiver_class" value.
            DataKeyUtil.setDBKey(context, "noti_receiver_class", notificationReceiverClazz.getCanonicalName());
        }
    }

    public static String getNotificationClickListenerClass(Context context) {
        String receiverClass = DataKeyUtil.getDBKey(context, "noti_receiver_class");
        if (!TextUtils.isEmpty(receiverClass)){
            return receiverClass;
        } else {
            return ProPertiesFileUtil.getString(context, "noti_receiver_class");
        }
    }

    public static void setNotificationEventListenerAction(Context context, String notificationEventAction) {
        if (!TextUtils.isEmpty(notificationEventAction)) {
            DataKeyUtil.setDBKey(context, "push_receiver_action", notificationEventAction);
        }
    }

    public static String getNotificationEventListenerAction(Context context) {
        String returnStr = null;
        // Uses the same stored, then properties, then package-default order as
        // getNotificationClickListenerAction, with "push_receiver_action" as the key for both
        // sources.
        String NotificationEventActionReceiver = DataKeyUtil.getDBKey(context, "push_receiver_action");

        if (!TextUtils.isEmpty(NotificationEventActionReceiver)){
            returnStr = NotificationEventActionReceiver;
        } else {
            NotificationEventActionReceiver = ProPertiesFileUtil.getString(context, "push_receiver_action");
            if (!TextUtils.isEmpty(NotificationEventActionReceiver)) {
                returnStr = NotificationEventActionReceiver;
            }
        }

        // Built the same way as the click action. For example, package a.b gives
        // com.drataro.sdk.push.a.b.
        if (returnStr == null) returnStr = "com.drataro.sdk.push." + context.getPackageName();

        return returnStr;
    }

    public static void setNotificationEventListenerClass(Context context, Class notificationEventReceiverClazz) {
        if (notificationEventReceiverClazz != null) {
            DataKeyUtil.setDBKey(context, "push_receiver_class", notificationEventReceiverClazz.getCanonicalName());
        }
    }

    public static String getNotificationEventListenerClass(Context context) {
        // Stored canonical name first, then the properties "push_receiver_class".
        String receiverClass = DataKeyUtil.getDBKey(context, "push_receiver_class");
        if (!TextUtils.isEmpty(receiverClass)){
            return receiverClass;
        } else {
            return ProPertiesFileUtil.getString(context, "push_receiver_class");
        }
    }


    public static void setNotificationClickActivityAction(Context context, String IntentFilterAction) {
        if (!TextUtils.isEmpty(IntentFilterAction)) {
            // The stored key is "NotificationClickActivityAction", but the getter's properties
            // fallback uses a different key, "push_click_activity_action".
            DataKeyUtil.setDBKey(context, "NotificationClickActivityAction", IntentFilterAction);
        }
    }

    public static String getNotificationClickActivityAction(Context context) {
        String returnStr = null;
        // Stored action, then the properties action, then the package-derived default, so the
        // result is never null.
        String activityAction = DataKeyUtil.getDBKey(context, "NotificationClickActivityAction");

        if (!TextUtils.isEmpty(activityAction)){
            returnStr = activityAction;
        } else {
            activityAction = ProPertiesFileUtil.getString(context, "push_click_activity_action");
            if (!TextUtils.isEmpty(activityAction)) {
                returnStr = activityAction;
            }
        }

        // For package a.b, the default is com.drataro.sdk.push.clickActivity.a.b.
        if (returnStr == null) returnStr = "com.drataro.sdk.push.clickActivity." + context.getPackageName();

        return returnStr ;
    }

    public static void setNotificationClickActivityClass(Context context, Class clickActivityClazz) {
        // Unlike the other class setters, null is not ignored here: it stores "". The getter
        // treats "" as unset, so it then falls back to the properties "push_click_activity_class"
        // instead of returning nothing.
        if(clickActivityClazz != null) {
            DataKeyUtil.setDBKey(context, "NotificationClickActivityClass", clickActivityClazz.getCanonicalName());
        } else {
            DataKeyUtil.setDBKey(context, "NotificationClickActivityClass", "");
        }
    }

    public static String getNotificationClickActivityClass(Context context) {
        String returnStr = null;
        // Stored class, then the properties class; "" rather than null when neither names one.
        String activityClass = DataKeyUtil.getDBKey(context, "NotificationClickActivityClass");

        if (!TextUtils.isEmpty(activityClass)){
            returnStr = activityClass;
        } else {
            activityClass = ProPertiesFileUtil.getString(context, "push_click_activity_class");
            if (!TextUtils.isEmpty(activityClass)) {
                returnStr = activityClass;
            }
        }

        return returnStr != null? returnStr : "";
    }

    public static void setNotificationClickActivityUseBackStack(Context context, boolean useBackStack) {
        // Both branches write, so false is kept as "N" and overrides a properties value of "Y".
        if(useBackStack) {
            DataKeyUtil.setDBKey(context, "NotificationClickActivityUseBackStack", "Y");
        } else {
            DataKeyUtil.setDBKey(context, "NotificationClickActivityUseBackStack", "N");
        }
    }

    public static boolean getNotificationClickActivityUseBackStack(Context context) {
        boolean returnVal = false;
        // Resolution order is the stored value, then the properties
        // "push_click_activity_backstack", then false.
        String privateValue = DataKeyUtil.getDBKey(context, "NotificationClickActivityUseBackStack");
        if(!TextUtils.isEmpty(privateValue)){
            return "Y".equals(privateValue);
        }
        String publicValue = ProPertiesFileUtil.getString(context, "push_click_activity_backstack");
        if (!TextUtils.isEmpty(publicValue)){
            return "Y".equals(publicValue);
        }

        return returnVal;
    }

    public static void setNotificationClickActivityFlag(Context context, int activityFlag) {
        // The flags are kept as a decimal string and returned as a string by the getter. For
        // example, 5 is stored and read back as "5", and callers must parse it.
        DataKeyUtil.setDBKey(context, "NotificationClickActivityFlags", String.format("%d", activityFlag));
    }

    public static String getNotificationClickActivityFlag(Context context) {
        String returnStr = null;
        // Stored flags, then the properties "push_click_activity_flag", then "". Whether the flags
        // are applied is read separately through getNotificationClickActivityFlagEnable.
        String activityFlag = DataKeyUtil.getDBKey(context, "NotificationClickActivityFlags");

        if (!TextUtils.isEmpty(activityFlag)){
            returnStr = activityFlag;
        } else {
            activityFlag = ProPertiesFileUtil.getString(context, "push_click_activity_flag");
            if (!TextUtils.isEmpty(activityFlag)) {
                returnStr = activityFlag;
            }
        }

        return returnStr != null? returnStr : "";
    }

    public static void setNotificationClickActivityFlagEnable(Context context, boolean activityFlag) {
        DataKeyUtil.setDBKey(context, "NotificationClickActivityFlagsEnable", activityFlag? "Y" : "N");
    }

    public static boolean getNotificationClickActivityFlagEnable(Context context) {
        // Resolution order is stored, then properties "push_click_activity_flag_enable", then
        // false.
        String returnStr = DataKeyUtil.getDBKey(context, "NotificationClickActivityFlagsEnable");

        if(!TextUtils.isEmpty(returnStr)) {
            return "Y".equals(returnStr);
        } else {
            returnStr = ProPertiesFileUtil.getString(context, "push_click_activity_flag_enable");
            if (!TextUtils.isEmpty(returnStr)) {
                return "Y".equals(returnStr);
            } else {
                return false;
            }
        }
    }

    public static void setColorized(Context context, boolean isColorized) {
        DataKeyUtil.setDBKey(context, "notification_colorized", isColorized? "Y" : "N");
    }

    public static boolean isColorized(Context context) {
        // Only a stored "Y" enables colorizing; unset means false.
        return "Y".equals(DataKeyUtil.getDBKey(context, "notification_colorized"));
    }

    public static void setShowThumbnail(Context context, boolean showThumbnail) {
        DataKeyUtil.setDBKey(context, "notification_show_thumbnail", showThumbnail? "Y" : "N");
    }

    public static boolean isShowThumbnail(Context context) {
        // Only a stored "Y" shows the thumbnail; unset means false.
        return "Y".equals(DataKeyUtil.getDBKey(context, "notification_show_thumbnail"));
    }

    public static void setShowThumbnailWhenExpanded(Context context, boolean showThumbnail) {
        DataKeyUtil.setDBKey(context, "notification_show_thumbnail_when_expanded", showThumbnail? "Y" : "N");
    }

    public static boolean isShowThumbnailWhenExpanded(Context context) {
        String str = DataKeyUtil.getDBKey(context, "notification_show_thumbnail_when_expanded");

        // Unlike isShowThumbnail, an unset value here means true.
        if (TextUtils.isEmpty(str))  return true;
        return "Y".equals(str);
    }

    public static void setShowLargeIconWhenExpanded(Context context, boolean showLargeIcon) {
        DataKeyUtil.setDBKey(context, "notification_show_large_icon_when_expanded", showLargeIcon? "Y" : "N");
    }

    public static boolean isShowLargeIconWhenExpanded(Context context) {
        String str = DataKeyUtil.getDBKey(context, "notification_show_large_icon_when_expanded");
        // An unset value means the large icon is shown when expanded.
        if (TextUtils.isEmpty(str))  return true;
        return "Y".equals(str);
    }

    public static Map<Integer, String> getLinkFromHtml(String html) {
        // The pattern needs the same quote character on both sides of the URL through
        // backreference \1, or none at all, and a closing </a>. Group 2 is the bare URL.
        Map<Integer, String> result = new HashMap<Integer, String>();
        Matcher aMatcher = Pattern
                .compile("<a\\s*href\\s*=\\s*([\"\']*)([^\"\'>\\s]+)\\1(.*?)>(.*?)</a>")
                .matcher(html);
        int index = 1;
        while (aMatcher.find()) {
            // For example, "<a href='b.html' class=\"x\">B</a><a href=c.html>C</a>" gives
            // {1="b.html", 2="c.html"}. An empty or null-free string with no anchors gives an
            // empty map.
            result.put(index++, aMatcher.group(2));
        }
        return result;
    }

    /**
     * Returns a script that, once injected into a rich message page, rewrites its anchors so that
     * each click is reported with the message id, a link number and the push type.
     */
    public static String loadJsScript() {
        return "" +
                "var isExecute = false;\n" +
                "var prefix = 'javascript:parent.location.href=';\n" +
                "\n" +
                "var replacePMSLink = function() {\n" +
                "    if (isExecute) {\n" +
                "        return false;\n" +
                "    }\n" +
                "    var metas = document.getElementsByTagName(\"meta\");\n" +
                "    var msgId;\n" +
                "    var msgPushType;\n" +
                "    for (var metaName in metas) {\n" +
                "        var metaTag = metas[metaName];\n" +
                "        if (metaTag.name == 'msgId') {\n" +
                "            if (msgId == null) {\n" +
                "                msgId = metaTag.content;\n" +
                "            }\n" +
                "        } else if (metaTag.name == 'msgPushType') {\n" +
                "            if (msgPushType == null) {\n" +
                "                msgPushType = metaTag.content;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "\n" +
                "    var result = '';\n" +
                "    var body = document.body;\n" +
                "    try {\n" +
                "        linkSeq = 0;\n" +
                "        result = body.innerHTML.replace(\n" +
                "            /<a\\s*href\\s*=\\s*([\"']*)([^'\">\\s]+)\\1(.*?)>/g,\n" +
                "            function($0, $1, $2, $3) {\n" +
                "                return getATag(msgId, ++(linkSeq), msgPushType, $2);\n" +
                "            }\n" +
                "        );\n" +
                "        body.innerHTML=result;\n" +
                "        return true;\n" +
                "    } catch (err) {\n" +
                "        return false;\n" +
                "    } finally {\n" +
                "        isExecute = true;\n" +
                "    }\n" +
                "};\n" +
                "\n" +
                "// get a tag\n" +
                "var getATag = function(msgId, linkSeq, msgPushType, href) {\n" +
                "    if (isAndroidPMS()) {\n" +
                "        // android\n" +
                "        var listener = 'return onClickPMS(\\'' + msgId + '\\', \\'' + linkSeq + '\\', \\'' + msgPushType + '\\');';\n" +
                "        return '<a href=\\\"' + href + '\\\" onmousedown=\\\"' + listener + '\\\">';\n" +
                "    } else  {\n" +
                "        // ios\n" +
                "        var idx = href.indexOf(prefix);\n" +
                "        var url = idx < 0 ? href : href.substr(idx + prefix.length);\n" +
                "\n" +
                "        var aHref = (idx < 0 ? '' : prefix);\n" +
                "        aHref += 'pms://||'+msgId+'||'+linkSeq+'||'+msgPushType+'||'+url;\n" +
                "\n" +
                "        return '<a href=\\\"' + aHref + '\\\">';\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "var onClickPMS = function(msgId, linkSeq, msgPushType) {\n" +
                "    try {\n" +
                "        // android\n" +
                "        window.pms.addRichClick(msgId, linkSeq, msgPushType);\n" +
                "    } catch(err) {\n" +
                "        // ios\n" +
                "        // location.href='pms://||'+msgId+'||'+linkSeq+'||'+msgPushType;\n" +
                "    }\n" +
                "    return true;\n" +
                "};\n" +
                "\n" +
                "// only android\n" +
                "var isAndroidPMS = function() {\n" +
                "    try {return window.pms.isReplaceLink();} catch(err) {return false;}\n" +
                "};\n" +
                "\n" +
                "if (isAndroidPMS()) {\n" +
                "    // only android\n" +
                "    replacePMSLink();\n" +
                "}\n" +
                "";
    }

    public static String loadJsScript(Context context, String assetJS) {
        try {
            // Reads the asset into a buffer sized by available() and decodes it with the platform
            // default charset.
            InputStream is = context.getAssets().open(assetJS);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The extra 50 characters leave room for the two wrapper tags, 31 for the opening tag
            // and 9 for the closing tag, so the builder does not need to grow when it wraps.
            StringBuilder sb = new StringBuilder(50 + size);
            sb.append(new String(buffer).toString());
            // Each tag is added only when missing, so an asset holding just alert(1) becomes
            // <script type="text/javascript">alert(1)</script>, while an asset that is already
            // wrapped is returned unchanged.
            if (sb.indexOf("<script") < 0) {
                sb.insert(0, "<script type=\"text/javascript\">");
            }
            if (sb.lastIndexOf("</script>") < 0) {
                sb.append("</script>");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException, for example a missing asset, gives "" rather than null.
        return "";
    }

    public static String replaceLink(String html) {
        // Matcher.appendReplacement writes into a StringBuffer, which is why that type is used
        // here.
        StringBuffer sb = new StringBuffer();
        Matcher aMatcher = Pattern
                .compile("<a\\s*href\\s*=\\s*([\"\']*)([^\"\'>\\s]+)\\1(.*?)>(.*?)</a>")
                .matcher(html);
        int index = 1;
        while (aMatcher.find()) {
            aMatcher.appendReplacement(sb, Matcher.quoteReplacement(aMatcher.group(0).replace(aMatcher.group(2), "click://" + (index++))));
        }
        // appendTail copies the text after the last match; without it, everything after the final
        // link would be dropped.
        aMatcher.appendTail(sb);

        return sb.toString();
    }

    public static String[] findTopActivity(Context context) {
        // The result is {package, class} of the top activity; both entries stay null when no task
        // is returned.
        String[] ret = new String[2];
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task makes the loop run at most once. On newer platform versions this
        // call reports only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> lstTaskInfo = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : lstTaskInfo) {
            ret[0] = taskInfo.topActivity.getPackageName();
            ret[1] = taskInfo.topActivity.getClassName();
        }
        return ret;
    }

    public static boolean isRunnedApp(Context context) {
        boolean isRunnedApp = false;
        String[] tops = PMSUtil.findTopActivity(context);
        String pkgName = context.getPackageName();

        // Since pkgName is never null here, equals with a null tops[0] is simply false, so an
        // empty task list means the app is not on top.
        if (pkgName.equals(tops[0])) {
            isRunnedApp = true;
        }

        return isRunnedApp;
    }

    public static boolean isScreenOn(Context context) {
        try {
            // PMS.clear() runs in the finally block after every check, whether isScreenOn returned
            // or threw; any exception gives false.
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } catch (Exception e) {
            return false;
        } finally {
            PMS.clear();
        }
    }

    public static JSONObject getReadParam(String msgid) {
        // Builds {"msgId": msgid, "workday": DateUtil.getNowDate()}. On failure it logs and
        // returns null, so callers must null-check.
        JSONObject readParam = new JSONObject();
        try {
            readParam.put("msgId", msgid);
            readParam.put("workday", DateUtil.getNowDate());
        } catch (Exception e) {
            CLog.e(e.toString());
            return null;
        }
        return readParam;
    }

    public static void addReadMsgBatchListToPrefs(Context ctx, String key, Object value) {
        Prefs prefs = new Prefs(ctx);
        // Appends one value to the JSON array text stored under key. A stored "" starts a new
        // array; text that fails to parse is caught silently, and the value is then not saved.
        String beforeReadList = prefs.getString(key);

        try {
            JSONArray readListArray;
            if ("".equals(beforeReadList)) {
                // creat new one
                readListArray = new JSONArray();
            } else {
                // get exist one
                readListArray = new JSONArray(beforeReadList);
            }

            // add param to list
            readListArray.put(value);

            // save
            String readListStr = readListArray.toString();
            prefs.putString(key, readListStr);
        } catch (Exception e) {
        }
    }

    public static void addReadMsgBatchListToPrefs(Context ctx, JSONArray data) {
        // The incoming items go first and the stored history after them. For example, data [c]
        // with history [a,b] is saved as [c,a,b].
        JSONArray strReadListSum = new JSONArray();
        try {
            for (int i = 0; i < data.length(); i++) {
                strReadListSum.put(data.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Prefs prefs = new Prefs(ctx);
        //기존에 있는 문자열 읽기
        String history = prefs.getString("read_list");
        // An empty history is skipped. A history that fails to parse is logged, and only the new
        // items are saved, which replaces the old text.
        if (!TextUtils.isEmpty(history)) {
            try {
                JSONArray srcReadListArr = new JSONArray(history);
                //Array하나로 합치기
                for (int i = 0; i < srcReadListArr.length(); i++) {
                    strReadListSum.put(srcReadListArr.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String readListStr = strReadListSum.toString();
        CLog.i("addReadMsgBatchListToPrefs " + readListStr);
        prefs.putString("read_list", readListStr);
    }

    public static void clearReadMsgBatchList(Context ctx) {
        Prefs prefs = new Prefs(ctx);
        // Writes "" instead of removing the key. The get methods then fail to parse it and return
        // an empty array, and the batch add treats it as no history.
        prefs.putString("read_list", "");
    }

    public static JSONArray getReadMsgBatchListToPrefs(Context ctx, String key) {
        Prefs prefs = new Prefs(ctx);
        String beforeReadList = prefs.getString(key);
        // The empty array is the result whenever the stored text is missing or is not a JSON
        // array.
        JSONArray readListArray = new JSONArray();

        try {
            readListArray = new JSONArray(beforeReadList);
        } catch (Exception e) {
        }

        return readListArray;
    }

    public static JSONArray getReadMsgBatchListToPrefs(Context ctx) {
        Prefs prefs = new Prefs(ctx);
        String beforeReadList = prefs.getString("read_list");
        // Same fallback as the keyed overload, fixed to the "read_list" preference.
        JSONArray readListArray = new JSONArray();

        try {
            readListArray = new JSONArray(beforeReadList);
        } catch (Exception e) {

        }

        return readListArray;
    }

    // target version
    public static int getTargetVersion(Context context) {
        try {
            // Passing 0 as the flags skips meta-data. Any failure is logged through CLog and gives
            // 0; getTargetSdkVersion does the same but prints the stack trace instead.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return appInfo.targetSdkVersion;
        } catch (Exception e) {
            CLog.e(e.toString());
            return 0;
        }
    }


    /**
     * Returns the target SDK version as defined in this host application's manifest file.
     *
     * @param context context
     * @return targetSdkVersion
     */
    @SuppressWarnings("all")
    public static int getTargetSdkVersion(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return appInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // If the lookup fails for any reason, the package name is returned in place of a
            // label.
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
            return context.getPackageName();
        } catch (final Throwable e) {
            applicationInfo = null;
            return context.getPackageName();
        }

        // On success the result is the manifest label as resolved by the package manager, cast to
        // String.
        final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : context.getPackageName());
        return applicationName;
    }

    public static boolean isCancellable(Context context) {
        // The popup dialog's boolean options below are true only for a stored "Y", so unset means
        // false.
        String returnValue = DataKeyUtil.getDBKey(context, "isCancellable");
        return  "Y".equals(returnValue) ? true : false;
    }

    public static int getCornerStyle(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "cornerStyle");

        try{
            // parseInt throws on null and on non-numeric text, so an unset style falls to the
            // default of 1.
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return 1; // default corner style
        }
    }

    public static boolean isHasShadow(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "hasShadow");
        return  "Y".equals(returnValue) ? true : false;
    }

    public static boolean isDimOnOutside(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "isDimOnOutside");
        return  "Y".equals(returnValue) ? true : false;
    }

    public static boolean isHasTransition(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "hasTransition");
        return  "Y".equals(returnValue) ? true : false;
    }

    public static boolean isShowOnLockScreen(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "showOnLockScreen");
        return  "Y".equals(returnValue) ? true : false;
    }

    public static int getBackgroundColor(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "backgroundColor");

        try{
            // The same parse-or-default approach is used by every int popup style getter that
            // follows.
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return -1; // default popup background color (white)
        }
    }

    public static int getTitleTextColor(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "titleTextColor");

        try{
            // An unset or unparsable title colour gives Color.BLACK.
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return Color.BLACK; // default title text color (black)
        }
    }

    public static int getTitleTextSize(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "titleTextSize");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return 20; // default title text size
        }
    }

    public static int getContentTextColor(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "contentTextColor");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return Color.BLACK; // default content Text Color (black)
        }
    }

    public static int getContentTextSize(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "contentTextSize");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return 16; // default content text size
        }
    }

    public static int getLeftButtonTextColor(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "leftButtonTextColor");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return Color.BLACK; // default left button text color (black)
        }
    }

    public static int getLeftButtonTextSize(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "leftButtonTextSize");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return 16; // default left button text size
        }
    }

    public static int getLeftButtonBackgroundColor(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "leftButtonBackgroundColor");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return -2039584; // default Left Button Background Color (#E0E0E0)
        }
    }

    public static int getRightButtonTextColor(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "rightButtonTextColor");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return Color.BLACK; // default right button text color (black)
        }
    }

    public static int getRightButtonTextSize(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "rightButtonTextSize");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return 16; // default right button text size
        }
    }

    public static int getRightButtonBackgroundColor(Context context) {
        String returnValue = DataKeyUtil.getDBKey(context, "rightButtonBackgroundColor");

        try{
            return Integer.parseInt(returnValue);
        } catch (Exception e){
            return -2039584; // default Right Button Background Color (#E0E0E0)
        }
    }

    public static String getLeftButtonText(Context context) {
        return DataKeyUtil.getDBKey(context, "leftButtonText");
    }

    public static String getRightButtonText(Context context) {
        return DataKeyUtil.getDBKey(context, "rightButtonText");
    }

    public static String getLeftButtonClickListenerAction(Context context) {
        // With nothing stored, the fixed action "sdk.defaultdialog.click.left" is returned, so the
        // result is never empty.
        String returnStr = DataKeyUtil.getDBKey(context, "leftButtonClickListenerAction");

        if (!TextUtils.isEmpty(returnStr)){
            return returnStr;
        }

        return "sdk.defaultdialog.click.left";
    }

    public static String getLeftButtonClickListenerReceiver(Context context) {
        // There is no default receiver: unset reads back as whatever getDBKey gives for a missing
        // key.
        return DataKeyUtil.getDBKey(context, "leftButtonClickListenerReceiver");
    }

    public static String getRightButtonClickListenerAction(Context context) {
        // With nothing stored, the fixed action "sdk.defaultdialog.click.right" is used.
        String returnStr = DataKeyUtil.getDBKey(context, "rightButtonClickListenerAction");

        if (!TextUtils.isEmpty(returnStr)){
            return returnStr;
        }

        return "sdk.defaultdialog.click.right";
    }

    public static String getRightButtonClickListenerReceiver(Context context) {
        return DataKeyUtil.getDBKey(context, "rightButtonClickListenerReceiver");
    }

    public static void setCancellable(Context context, boolean isCancellable) {
        // The popup setters below write "Y"/"N" or decimal strings that the matching getters above
        // parse back.
        DataKeyUtil.setDBKey(context, "isCancellable", isCancellable ? "Y" : "N");
    }

    public static void setCornerStyle(Context context, int cornerStyle) {
        DataKeyUtil.setDBKey(context, "cornerStyle", String.valueOf(cornerStyle));
    }

    public static void setHasShadow(Context context, boolean hasShadow) {
        DataKeyUtil.setDBKey(context, "hasShadow", hasShadow ? "Y" : "N");
    }

    public static void setDimOnOutside(Context context, boolean isDimOnOutside) {
        DataKeyUtil.setDBKey(context, "isDimOnOutside", isDimOnOutside ? "Y" : "N");
    }

    public static void setHasTransition(Context context, boolean hasTransition) {
        DataKeyUtil.setDBKey(context, "hasTransition", hasTransition ? "Y" : "N");
    }

    public static void setShowOnLockScreen(Context context, boolean showOnLockScreen) {
        DataKeyUtil.setDBKey(context, "showOnLockScreen", showOnLockScreen ? "Y" : "N");
    }

    public static void setBackgroundColor(Context context, int color) {
        DataKeyUtil.setDBKey(context, "backgroundColor", String.valueOf(color));
    }

    public static void setTitleTextColor(Context context, int color) {
        // A colour int is stored as signed decimal. For example, Color.RED is stored as "-65536",
        // and getTitleTextColor parses it back to the same int.
        DataKeyUtil.setDBKey(context, "titleTextColor", String.valueOf(color));
    }

    public static void setTitleTextSize(Context context, int size) {
        DataKeyUtil.setDBKey(context, "titleTextSize", String.valueOf(size));
    }

    public static void setContentTextColor(Context context, int color) {
        DataKeyUtil.setDBKey(context, "contentTextColor", String.valueOf(color));
    }

    public static void setContentTextSize(Context context, int size) {
        DataKeyUtil.setDBKey(context, "contentTextSize", String.valueOf(size));
    }

    public static void setLeftButtonTextColor(Context context, int color) {
        DataKeyUtil.setDBKey(context, "leftButtonTextColor", String.valueOf(color));
    }

    public static void setLeftButtonTextSize(Context context, int size) {
        DataKeyUtil.setDBKey(context, "leftButtonTextSize", String.valueOf(size));
    }

    public static void setLeftButtonBackgroundColor(Context context, int color) {
        DataKeyUtil.setDBKey(context, "leftButtonBackgroundColor", String.valueOf(color));
    }

    public static void setRightButtonTextColor(Context context, int color) {
        DataKeyUtil.setDBKey(context, "rightButtonTextColor", String.valueOf(color));
    }

    public static void setRightButtonTextSize(Context context, int size) {
        DataKeyUtil.setDBKey(context, "rightButtonTextSize", String.valueOf(size));
    }

    public static void setRightButtonBackgroundColor(Context context, int color) {
        DataKeyUtil.setDBKey(context, "rightButtonBackgroundColor", String.valueOf(color));
    }

    public static void setLeftButtonText(Context context, String leftButtonText) {
        // Null is ignored; an empty string is stored as given.
        if (leftButtonText != null) DataKeyUtil.setDBKey(context, "leftButtonText", leftButtonText);
    }

    public static void setRightButtonText(Context context, String rightButtonText) {
        if (rightButtonText != null) DataKeyUtil.setDBKey(context, "rightButtonText", rightButtonText);
    }

    public static void setLeftButtonClickListenerAction(Context context, String leftButtonClickListenerAction) {
        // Empty actions are ignored, so once an action is set, the fixed default can't be restored
        // through this setter.
        if (!TextUtils.isEmpty(leftButtonClickListenerAction)) {
            DataKeyUtil.setDBKey(context, "leftButtonClickListenerAction", leftButtonClickListenerAction);
        }
    }

    public static void setLeftButtonClickListenerReceiver(Context context, Class leftButtonClickListenerReceiver) {
        if (leftButtonClickListenerReceiver != null) {
            // The canonical class name is stored; null leaves any earlier receiver in place.
            DataKeyUtil.setDBKey(context, "leftButtonClickListenerReceiver", leftButtonClickListenerReceiver.getCanonicalName());
        }
    }

    public static void setRightButtonClickListenerAction(Context context, String rightButtonClickListenerAction) {
        if (!TextUtils.isEmpty(rightButtonClickListenerAction)) {
            DataKeyUtil.setDBKey(context, "rightButtonClickListenerAction", rightButtonClickListenerAction);
        }
    }

    public static void setRightButtonClickListenerReceiver(Context context, Class rightButtonClickListenerReceiver) {
        if (rightButtonClickListenerReceiver != null) {
            DataKeyUtil.setDBKey(context, "rightButtonClickListenerReceiver", rightButtonClickListenerReceiver.getCanonicalName());
        }
    }

    public static int getNetworkRetryCount(Context context) {
        // With nothing stored, the retry count is 1.
        String returnStr = DataKeyUtil.getDBKey(context, "networkRetryCount");
        if(!TextUtils.isEmpty(returnStr)) {
            return Integer.parseInt(returnStr);
        } else {  // Default
            return 1;
        }
    }

    public static void setNetworkRetryCount(Context context, int retryCount) {
        // Values of 0 or less are only logged, and the previous count stays. For example,
        // setNetworkRetryCount(0) leaves the stored count unchanged.
        if(retryCount > 0) {
            DataKeyUtil.setDBKey(context, "networkRetryCount", String.valueOf(retryCount));
        } else {
            CLog.i("networkRetryCount must be > 0");
        }
    }

    public static int getNetworkTimeout(Context context) {
        // With nothing stored, the timeout is 2500.
        String returnStr = DataKeyUtil.getDBKey(context, "networkTimeout");
        if(!TextUtils.isEmpty(returnStr)) {
            return Integer.parseInt(returnStr);
        } else {  // Default
            return 2500;
        }
    }

    public static void setNetworkTimeout(Context context, int timeout) {
        // Values of 0 or less are only logged and not stored.
        if(timeout > 0) {
            DataKeyUtil.setDBKey(context, "networkTimeout", String.valueOf(timeout));
        } else {
            CLog.i("networkTimeout must be > 0");
        }
    }

    public static float getNetworkBackoffMultiplier(Context context) {
        String returnStr = DataKeyUtil.getDBKey(context, "networkBackoffMultiplier");
        if(!TextUtils.isEmpty(returnStr)) {
            // With nothing stored, the multiplier is 1.0.
            return Float.parseFloat(returnStr);
        } else {  // Default
            return 1.0F;
        }
    }

    public static void setNetworkBackoffMultiplier(Context context, float backoffMultiplier) {
        // String.valueOf turns 1.5f into "1.5", which the getter reads back with parseFloat.
        if(backoffMultiplier > 0) {
            DataKeyUtil.setDBKey(context, "networkBackoffMultiplier", String.valueOf(backoffMultiplier));
        } else {
            CLog.i("networkBackoffMultiplier must be > 0");
        }
    }

    public static void setLargeIconBitmap(Context context, Bitmap largeIcon) {
        // The icon is cached at <cacheDir>/image/largeIcon.png, the same path that
        // getLargeIconBitmap reads.
        File imageFileRoot = new File(context.getCacheDir(), "image");
        File largeIconFile = new File(context.getCacheDir(), "image/largeIcon.png");

        if(largeIcon != null) {
            // The image directory is created on demand.
            if (!imageFileRoot.exists() || !imageFileRoot.isDirectory()) {
                imageFileRoot.mkdirs();
            }
            try {
                // A failure here is only logged; the FileOutputStream below still tries to open
                // the file.
                largeIconFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            largeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] byteArray = stream.toByteArray();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(largeIconFile);
                fos.write(byteArray);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A null bitmap deletes the cached file, so getLargeIconBitmap then returns null.
            if(largeIconFile.exists()) largeIconFile.delete();
        }
    }

    public static Bitmap getLargeIconBitmap(Context context) {
        Bitmap largeIcon = null;

        File imageFileRoot = new File(context.getCacheDir(), "image");
        File largeIconFile = new File(context.getCacheDir(), "image/largeIcon.png");
        try {
            // Null is returned when the directory or file is missing. BitmapFactory.decodeFile
            // also gives null for a file it can't decode.
            if (imageFileRoot.exists() && imageFileRoot.isDirectory() && largeIconFile.exists()) {
                largeIcon = BitmapFactory.decodeFile(largeIconFile.getPath());
            }
        }catch (Exception e) {}

        return largeIcon;
    }

    public static void setThumbnailBitmap(Context context, Bitmap thumbnail) {
        File imageFileRoot = new File(context.getCacheDir(), "image");
        // The thumbnail follows the same cache scheme as the large icon, at
        // <cacheDir>/image/thumbnail.png.
        File thumbnailFile = new File(context.getCacheDir(), "image/thumbnail.png");

        if(thumbnail != null) {
            if (!imageFileRoot.exists() || !imageFileRoot.isDirectory()) {
                imageFileRoot.mkdirs();
            }
            try {
                thumbnailFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] byteArray = stream.toByteArray();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thumbnailFile);
                fos.write(byteArray);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Passing null removes the cached thumbnail, so getThumbnailBitmap returns null.
            if(thumbnailFile.exists()) thumbnailFile.delete();
        }
    }

    public static Bitmap getThumbnailBitmap(Context context) {
        Bitmap thumbnail = null;

        File imageFileRoot = new File(context.getCacheDir(), "image");
        File thumbnailFile = new File(context.getCacheDir(), "image/thumbnail.png");
        try {
            if (imageFileRoot.exists() && imageFileRoot.isDirectory() && thumbnailFile.exists()) {
                // As with the large icon, the result is null when the file is missing or can't be
                // decoded.
                thumbnail = BitmapFactory.decodeFile(thumbnailFile.getPath());
            }
        } catch (Exception e) {}

        return thumbnail;
    }

    public static void setNotificationInterceptorAction(Context context, String notificationInterceptorAction) {
        // Empty actions are ignored, so the package-derived default can't be restored once an
        // action is set.
        if (!TextUtils.isEmpty(notificationInterceptorAction)) {
            DataKeyUtil.setDBKey(context, "notificationInterceptorAction", notificationInterceptorAction);
        }
    }

    public static String getNotificationInterceptorAction(Context context) {
        // Only the stored value is checked before the default below is used.
        String notificationInterceptorAction = DataKeyUtil.getDBKey(context, "notificationInterceptorAction");
        if (!TextUtils.isEmpty(notificationInterceptorAction)) {
            return notificationInterceptorAction;
        }

        // For package a.b, the default is com.drataro.sdk.push.interceptor.a.b. There is no properties
        // fallback.
        return "com.drataro.sdk.push.interceptor." + context.getPackageName();
    }

    public static void setNotificationInterceptorClass(Context context, Class notificationInterceptorClazz) {
        if (notificationInterceptorClazz != null) {
            // The canonical name is stored under "notificationInterceptorReceiver", the key that
            // getNotificationInterceptorClass reads.
            DataKeyUtil.setDBKey(context, "notificationInterceptorReceiver", notificationInterceptorClazz.getCanonicalName());
        }
    }

    public static String getNotificationInterceptorClass(Context context) {
        // With nothing stored, the result is "" rather than null, and there is no properties
        // fallback.
        String new_class = DataKeyUtil.getDBKey(context, "notificationInterceptorReceiver");
        if (!TextUtils.isEmpty(new_class)) {
            return new_class;
        }

        return "";
    }

    /**
     * Check if broadcaster is declared in Manifest.xml
     */
    public static boolean isDeclaredBroadcastReceiver(Context context, Class broadcaster) {
        boolean isDeclared = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            // Only receivers declared in this app's own manifest are listed, because the lookup
            // uses the app's own package name.
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationId(context), PackageManager.GET_RECEIVERS);
            ActivityInfo[] activities = packageInfo.receivers;
            // The loop does not stop at the first match; the result is true if any declared
            // receiver name equals the class's canonical name.
            for (int i = 0; i < activities.length; i++) {
                if (broadcaster.getCanonicalName().equals(activities[i].name)) {
                    isDeclared = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isDeclared;
    }

    public static boolean isDeclaredBroadcastReceiver(Context context, String broadcaster) {
        boolean isDeclared = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            // This overload compares the given string exactly against each declared receiver name.
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationId(context), PackageManager.GET_RECEIVERS);
            ActivityInfo[] activities = packageInfo.receivers;
            for (int i = 0; i < activities.length; i++) {
                if (broadcaster.equals(activities[i].name)) {
                    isDeclared = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isDeclared;
    }

    public static Bundle jsonToBundle(JSONObject json) {
        // Every value is put into the bundle as a string through getString. For example,
        // {"a":1,"b":true} gives "1" and "true", and a nested object gives its JSON text.
        Bundle bundle = new Bundle();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, json.getString(key));
            }
        } catch (Exception e) {
            // On an exception, the bundle keeps the keys copied so far and is still returned.
            CLog.e(e.toString());
        }
        return bundle;
    }
}
