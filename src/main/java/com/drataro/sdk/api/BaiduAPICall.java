/*
 * Wraps the static start, stop, resume and status calls of the Baidu PushManager. Each catches any
 * Exception and logs it as a warning instead of passing it on, and isBaiduPushEnabled reports
 * false when the check throws.
 */
package com.drataro.sdk.api;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

public class BaiduAPICall {
    public static void baiduStartWork(Context context) {
        // The key comes from PMSUtil settings and is logged exactly as it is passed on.
        String baiduApiKey = PMSUtil.getBaiduAPIKey(context);
        CLog.i("[baiduStartWork] baidu api key : " + baiduApiKey);
        try {
            PushManager.startWork(context, 0, baiduApiKey);
        } catch (Exception t) {
            CLog.w(t.toString());
        }
    }
    
    public static void baiduStopWork(Context context) {
        CLog.i("[baiduStopWork]");
        try {
            PushManager.stopWork(context);
        } catch (Exception t) {
            CLog.w(t.toString());
        }
    }
    
    public static void baiduResumeWork(Context context) {
        CLog.i("[baiduResumeWork]");
        try {
            PushManager.resumeWork(context);
        } catch (Exception t) {
            CLog.w(t.toString());
        }
    }
    
    public static boolean isBaiduPushEnabled(Context context) {
        try {
            return PushManager.isPushEnabled(context);
        } catch (Exception t) {
            CLog.w(t.toString());
        }
        return false;
    }
}
