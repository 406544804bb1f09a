/*
 * Starts, reconnects or stops the MQTT push service in response to broadcasts. Each broadcast is
 * first written to a connect log, then acted on only when both the MQTT flag and the private flag
 * read Y. No action, boot or package restart starts the service; MQTT.CHANGERECONNECT asks for a
 * network-change restart; MQTT.STOP stops it; USER_PRESENT sends MQTTService an explicit
 * MQTT.FORCE_START intent. Any other action is ignored.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.FileUtil;

/**
 * -EN- MQTT Restart BroadcastReceiver.
 * -KR- MQTT Restart BroadcastReceiver.
 */
public class RestartReceiver extends BroadcastReceiver implements IAPMSConsts {
	private final static String TAG = "MQTT";

	@Override
	synchronized public void onReceive(Context context, Intent intent) {
		CLog.d(TAG, "onReceive() "+intent);

		/** Connect Log */
		FileUtil fcu = new FileUtil();
		try {
			// A null action is logged as the text null.
			fcu.getConnectLogUtil(context, 5, (intent.getAction()!=null?intent.getAction():"null"));
		} catch(Exception e) {
			e.printStackTrace();
		}

		CLog.i(TAG, "MQTT_FLAG -> "+APMSUtil.getMQTTFlag(context)+", PRIVATE_FLAG -> "+APMSUtil.getPrivateFlag(context));

		if ("Y".equals(APMSUtil.getMQTTFlag(context)) && "Y".equals(APMSUtil.getPrivateFlag(context))) {

			String action = intent.getAction();
			if ( null == action ) {
				MQTTService.actionStart(context.getApplicationContext());
			} else if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.PACKAGE_RESTARTED")) {
				MQTTService.actionStart(context.getApplicationContext());
			} else if (action.equals("MQTT.CHANGERECONNECT")) {
				MQTTService.actionNetworkChangeRestart(context.getApplicationContext());
			} else if (action.equals("MQTT.STOP")) { // 서비스 중지
				MQTTService.actionStop(context.getApplicationContext());
			}
			else if (action.equals("android.intent.action.USER_PRESENT")) {
				Intent mqttserv = new Intent(context, MQTTService.class);
				mqttserv.setAction("MQTT.FORCE_START");
				context.startService(mqttserv);
			}
		}
	}
}
