/*
 * Arms and cancels one wake-up alarm 15 minutes ahead that broadcasts MQTT.RESTART to
 * RestartReceiver. Both paths build the PendingIntent from the same component, action, request
 * code and flags, so cancelSchedule matches what setSchedule armed. FLAG_UPDATE_CURRENT lets
 * repeated setSchedule calls reuse that PendingIntent, so the alarm is replaced rather than
 * stacked. The AlarmManager is fetched on first use and kept on the singleton.
 */
package com.drataro.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;

import java.util.Calendar;

public class MQTTScheduler {
	/**
	 * 1000 * 60 * 15 = 900000 ms.
	 */
	public static final long DEFAULT_SCHEDULE_TIME = 1000 * 60 * 15; // 15min

	private static MQTTScheduler instance;

	private static final int SCHEDULE_ALARM_UNIQUE_ID = 901232;

	/**
	 * Fetched by the first setSchedule or cancelSchedule call and reused afterwards.
	 */
	public AlarmManager privateAlarm;
	
	public static MQTTScheduler getInstance() {
		if (null == instance) {
			instance = new MQTTScheduler();
		}
		return instance;
	}

	private MQTTScheduler() {

	}

	public void setSchedule(Context context) {
		if (null == privateAlarm) {
			privateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		// RTC_WAKEUP works in wall-clock time, so the trigger is the current wall time plus 900000
		// ms.
		long futureInMillis = Calendar.getInstance().getTimeInMillis() + DEFAULT_SCHEDULE_TIME;

		CLog.d("AlarmManager Schedule next alarm at " + DateUtil.getMillisecondsToDate(futureInMillis));

		int apiVersion = Build.VERSION.SDK_INT;
		CLog.i("Device os version: " + apiVersion + ", Release version: " + Build.VERSION.RELEASE);

		try {
			// setExactAndAllowWhileIdle, available from API 23, can fire during Doze; older
			// versions use setExact.
			if (apiVersion >= Build.VERSION_CODES.M && (apiVersion >= 23)) {
				CLog.d("Alarm schedule using setExactAndAllowWhileIdle.");

				privateAlarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureInMillis, makePendingIntent(context));

			} else {
				CLog.d("Alarm schedule using setExact.");

				privateAlarm.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, makePendingIntent(context));
			}

		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
	}
	
	public void cancelSchedule(Context context) {
		CLog.d("cancelSchedule init..");

		if (null == privateAlarm) {
			privateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		try {

			Intent intent = new Intent(context, RestartReceiver.class);
			intent.setAction("MQTT.RESTART");
			PendingIntent sender = PendingIntent.getBroadcast(context, 
															SCHEDULE_ALARM_UNIQUE_ID,
															intent,
															getPendingIntentFlag());

			// Removes the alarm; sender.cancel then also invalidates the PendingIntent, so a later
			// getBroadcast creates a new one.
			privateAlarm.cancel(sender);

			sender.cancel();

		} catch (Exception e) {
			CLog.e("[ cancelSchedule ] exception: " + e.getMessage());
		}
	}

	private PendingIntent makePendingIntent(Context context) {
		Intent intent = new Intent(context, RestartReceiver.class);
		intent.setAction("MQTT.RESTART");
		return PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, intent, getPendingIntentFlag());
	}

	private int getPendingIntentFlag() {
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;

		// FLAG_IMMUTABLE is added from API 30 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		}

		return flag;
	}
	 
}
