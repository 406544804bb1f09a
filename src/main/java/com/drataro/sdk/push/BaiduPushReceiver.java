/*
 * Receives callbacks from the Baidu push client and turns them into the SDK's own broadcasts. On
 * bind it stores the channel id under "baidu_channel_id", or "noToken" on failure. Message and
 * notification-arrival payloads are sent to PushReceiver as an explicit broadcast. That broadcast
 * uses action INTENT_RECEIVED_MSG, the app's package name as category, and the payload in the
 * "org.mosquitto.android.mqtt.MSG" extra. Tag, click and unbind callbacks do no work beyond
 * logging.
 */
package com.drataro.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends PushMessageReceiver implements IPMSConsts {

    public static final String INTENT_RECEIVED_MSG = "com.baidu.push.intent.RECEIVE";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        CLog.i("onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId+ " requestId=" + requestId);
        // Only errorCode 0 counts as success; any other code overwrites a previously stored
        // channel id with the "noToken" marker.
        if (errorCode == 0) {
            DataKeyUtil.setDBKey(context, "baidu_channel_id", channelId);
        } else {
            DataKeyUtil.setDBKey(context, "baidu_channel_id", "noToken");
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString, int msgId) {
        // msgId is dropped; handling is shared with the three-argument overload.
        onMessage(context, message, customContentString);
    }

    public void onMessage(Context context, String message, String customContentString) {
        CLog.i("PushMessageReceiver", "투명푸시 message=\"" + message + "\" customContentString=" + customContentString);

        Intent intent = new Intent(context, PushReceiver.class).setAction(INTENT_RECEIVED_MSG);

        intent.addCategory(context.getPackageName());

        // The message must be a JSON object with a string "custom_content" field, and only that
        // field is forwarded; bad JSON or a missing key is logged and nothing is broadcast.
        try {
            JSONObject messageJson = new JSONObject(message);
            intent.putExtra("org.mosquitto.android.mqtt.MSG", messageJson.getString("custom_content"));

            context.sendBroadcast(intent);

        } catch (JSONException e) {
            CLog.e(e.toString());
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    // 알람클릭 이벤트
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        CLog.i("알람클릭 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString);

        Intent intent = new Intent(context, PushReceiver.class);

        intent.setAction(INTENT_RECEIVED_MSG);
        intent.addCategory(context.getPackageName());

        // Unlike onMessage, the custom content is forwarded as received, without JSON parsing, so
        // it may be null or non-JSON.
        intent.putExtra("org.mosquitto.android.mqtt.MSG", customContentString);

        context.sendBroadcast(intent);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        CLog.i("onUnbind errorCode=" + errorCode + " requestId = " + requestId);
    }
}
