/*
 * Keeps the channel id and enabled flag in shared preferences and maps each channel to its app in
 * memory; unlike Baidu's SDK, which talks to its cloud service, each event here is an in-process
 * RECEIVE broadcast to the app's own package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Baidu's push service (stubs/, not Baidu's SDK). startWork binds the app to a
 * channel that this device keeps, and the service's answers and the messages sent to that channel
 * reach the app's PushMessageReceiver as broadcasts. The vendor proxies are not modelled.
 */
public class PushManager {

    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    private static final Map<String, Context> boundChannels = new ConcurrentHashMap<>();

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("baidu_push_service", Context.MODE_PRIVATE);
    }

    private static Intent event(Context context, String method) {
        return new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra("method", method);
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        String requestId = UUID.randomUUID().toString();
        if (apiKey == null || apiKey.isEmpty()) {
            context.sendBroadcast(event(context, "bind").putExtra("errorCode", 10001).putExtra("requestId", requestId));
            return;
        }
        SharedPreferences state = state(context);
        String channelId = state.getString("channel_id", null);
        if (channelId == null) {
            channelId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        }
        state.edit().putString("channel_id", channelId).putBoolean("enabled", true).commit();
        boundChannels.put(channelId, context.getApplicationContext());
        context.sendBroadcast(event(context, "bind").putExtra("errorCode", 0).putExtra("appid", apiKey)
                .putExtra("userId", context.getPackageName()).putExtra("channelId", channelId).putExtra("requestId", requestId));
    }

    public static void stopWork(Context context) {
        state(context).edit().putBoolean("enabled", false).commit();
        boundChannels.values().remove(context.getApplicationContext());
        context.sendBroadcast(event(context, "unbind").putExtra("errorCode", 0).putExtra("requestId", UUID.randomUUID().toString()));
    }

    public static void resumeWork(Context context) {
        String channelId = state(context).getString("channel_id", null);
        if (channelId != null) {
            state(context).edit().putBoolean("enabled", true).commit();
            boundChannels.put(channelId, context.getApplicationContext());
        }
    }

    public static boolean isPushEnabled(Context context) {
        return state(context).getBoolean("enabled", false);
    }

    /**
     * Empty, unlike Baidu's SDK, which switches on the vendor's proxy channel here.
     */
    public static void enableHuaweiProxy(Context context, boolean enabled) {
    }

    public static void enableMeizuProxy(Context context, boolean enabled, String appId, String appKey) {
    }

    public static void enableOppoProxy(Context context, boolean enabled, String appKey, String appSecret) {
    }

    public static void enableXiaomiProxy(Context context, boolean enabled, String appId, String appKey) {
    }

    public static void enableVivoProxy(Context context, boolean enabled) {
    }

    /**
     * The cloud's side: hands a transparent message to the app bound to the channel. False when
     * no app is bound to it.
     */
    public static boolean deliver(String channelId, String message) {
        Context context = boundChannels.get(channelId);
        if (context == null) {
            return false;
        }
        context.sendBroadcast(event(context, "message").putExtra("message", message)
                .putExtra("customContent", "").putExtra("notifyId", message.hashCode()));
        return true;
    }
}
