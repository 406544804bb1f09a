/*
 * Routes two broadcast actions to the push wrapper: an action containing the device-cert string
 * starts certification, one containing the push-init string starts registration, and any other
 * action is ignored.
 */
package com.lorbelix.ec.cncommon.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushpiaApiCallBroadcastReceiver extends BroadcastReceiver {
    private final String tag = "PushpiaApiCallReceiver";
    private final PushpiaApiCallCn api = new PushpiaApiCallCn();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The check uses contains, not equals, so a longer action string that includes this text
        // still matches.
        if(action.contains("com.lorbelix.cn.PUSHPIA_DEVICE_CERT")) {
            Log.d(tag, "device cert start (" + action + ")");
            api.deviceCert(context);
        } else if(action.contains("com.lorbelix.cn.PUSHPIA_PUSH_INIT")) {
            Log.d(tag, "push init (" + action + ")");
            api.pushInit(context);
        }
    }
}
