/*
 * Drives the restart cycle. For MQTT.RESTART, MQTT.START, MQTT.FORCE_START or boot completion,
 * with both the MQTT and private flags set to Y, it re-arms the 15-minute alarm and starts one
 * connection run. Every other case cancels the alarm. The alarm broadcasts MQTT.RESTART back here,
 * so each accepted broadcast schedules the next, and the cycle repeats until a flag is no longer
 * Y.
 */
package com.drataro.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

public class RestartReceiver extends BroadcastReceiver implements IPMSConsts {

	public static final long DEFAULT_CONNECTING_TIME = 1000 * 60; // 1min
	
	@Override
	public synchronized void onReceive(final Context context, final Intent intent) {

		MQTTScheduler scheduler = MQTTScheduler.getInstance();

		if (null != intent) {
			String intentAction = intent.getAction();
			CLog.i("[RestartReceiver] onReceive() action: " + intentAction);

			if (TextUtils.isEmpty(intentAction)) {
				scheduler.cancelSchedule(context);
				CLog.w("[ RestartReceiver ] intent action is empty");

				return;
			}

			if ("MQTT.RESTART".equals(intentAction) || "MQTT.START".equals(intentAction) || "MQTT.FORCE_START".equals(intentAction)
					||Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {

				// Both flags must equal Y exactly; null or any other value cancels the alarm.
				if ("Y".equals(PMSUtil.getMQTTFlag(context)) && "Y".equals(PMSUtil.getPrivateFlag(context))) {

					// Re-armed before the work starts, so the cycle continues even if this
					// connection run fails.
					scheduler.setSchedule(context);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// From Android O on the work goes through JobIntentService; the Intent
						// passed here is not read by onHandleWork.
						MQTTJobIntentService.enqueueWork(context, new Intent(context, RestartReceiver.class));

					} else {
						context.startService(new Intent(context, MQTTIntentService.class));
					}

				} else {
					scheduler.cancelSchedule(context);
					CLog.w("[ RestartReceiver ] private is not enabled");

					return;
				}

			} else {
				scheduler.cancelSchedule(context);
				CLog.w("[ RestartReceiver ] not support action: " + intentAction);

				return;
			}

		} else {
			scheduler.cancelSchedule(context);
			CLog.w("[ RestartReceiver ] intent is null");
			return;
		}
	}
}
