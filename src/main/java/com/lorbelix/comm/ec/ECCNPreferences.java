/*
 * Stores app settings in one private SharedPreferences file, keyed by the constant names declared
 * in the class. Each put overload opens the file, writes one typed value and commits it before
 * returning. Each getValue overload reads a value of the matching type and returns the caller's
 * default when the key is absent or the read throws. A key must be read with the same type it was
 * written with, or the read falls back to the default.
 */
package com.lorbelix.comm.ec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 個別設定内容が保存されたファイル
 */
public class ECCNPreferences {
    // Preference(XML)名
    private static final String PREF_NAME = "com.lorbelix.comm.ec.cn";


    // ↓ 保存に使うKeyを定義する。 ------------------------------------------------------------------------
    // 中国版
    /** WeChatアプリID */
    public static final String WECHAT_APPID                     = "YOUR_WECHAT_APP_ID";
    /** Pushpiaにログイン済みか否か */
    public static final String PUSHIPIA_LOGINED_CN = "PUSHIPIA_LOGINED_CN";
    /** 1回目のガイドを起動しないフラグ */
    public static final String DONT_SHOW_1ST_GUILDE             = "DONT_SHOW_1ST_GUILDE";

    /** push受信許容 最終設定が保存されたフラグ */
    public static final String PUSH_RECV_ALLOW_CN               = "PUSH_RECV_ALLOW_CN";
    /** 「Pushの受信許容」設定確認アラート表示をしないフラグ */
    public static final String DONT_SHOW_PUSH_RECV_CHOIS_ALERT  = "DONT_SHOW_PUSH_RECV_CHOIS_ALERT";

    /** http Cookie */
    public static final String HTTP_ALL_COOKIE_CN                       ="HTTP_ALL_COOKIE_CN";

    /** https Cookie */
    public static final String HTTPS_ALL_COOKIE_CN                      ="HTTPS_ALL_COOKIE_CN";

    // 保存処理 -------------------------------------------------------------
    // String値保存
    public static void put(Context context, String key, String val) {
        // The file is looked up by name on every call, and MODE_PRIVATE keeps it readable only by
        // this app.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, val);
        // commit() writes synchronously on the calling thread; its boolean result is not checked,
        // so a failed write is not reported to the caller.
        edit.commit();
    }
    // Boolean値保存
    public static void put(Context context, String key, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, val);
        edit.commit();
    }
    // Int値保存
    public static void put(Context context, String key, int val) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, val);
        edit.commit();
    }

    // 保存データを取得する処理 -----------------------------------------------
    // String値取得
    public static String getValue(Context context, String key
            , String devVal ) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String val;
        try {
            // SharedPreferences throws ClassCastException when the key holds a non-String value,
            // for example one saved through the boolean put; the catch turns that into devVal.
            val = pref.getString(key, devVal);
        } catch (Exception e) {
            // 保存値が異常
            val = devVal; // デフォルト値とする
        }
        return val;
    }
    // Int値取得
    public static int getValue(Context context, String key
            , int devVal ) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int val;
        try {
            // Same fallback as the String read: a key stored as a String or boolean makes getInt
            // throw, and devVal is returned instead.
            val = pref.getInt(key, devVal);
        } catch (Exception e) {
            // 保存値が異常
            val = devVal; // デフォルト値とする
        }
        return val;
    }
    // Boolean値取得
    public static boolean getValue(Context context, String key
            , boolean devVal ) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean val;
        try {
            // A missing key returns devVal directly, without going through the catch.
            val = pref.getBoolean(key, devVal);
        } catch (Exception e) {
            // 保存値が異常
            val = devVal; // デフォルト値とする
        }
        return val;
    }
}
