/*
 * Retries sending the stored batch of read-message reports on a short alarm, up to a fixed count.
 * Either start action arms one exact alarm ten seconds ahead through getPendingIntent. When that
 * alarm fires, the resend action raises a counter kept in Prefs and posts the batch with
 * ReadMsg.requestResend, clearing the counter on a "000" reply. Once the counter reaches
 * MAX_READMSG_RESEND_COUNT, the next start action resets it and schedules nothing.
 */
package com.drataro.sdk.api.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsgResendScheduler extends BroadcastReceiver {
    /**
     * Request code shared by getPendingIntent and checkRunningAlready. Both must also use
     * ACTION_RESEND_RESEND and this class, or the armed alarm would not be found or cancelled.
     */
    private static final int SCHEDULE_ALARM_UNIQUE_ID = 901231;
    public static final String ACTION_RESEND_START_FROM_READMSG = "ACTION_RESEND_START_FROM_READMSG";
    public static final String ACTION_RESEND_START_FROM_DEVICECERT = "ACTION_RESEND_START_FROM_DEVICECERT";
    public static final String ACTION_RESEND_RESEND = "ACTION_RESEND_RESEND";

    public static final int MAX_READMSG_RESEND_COUNT = 5;
    public static final long DEFAULT_SCHEDULE_TIME = 10*1000L;

    public static final String PREF_READMSG_RESEND_COUNT = "PREF_READMSG_RESEND_COUNT";

    private AlarmManager alarmManager;


    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        CLog.i("[onReceive] action=" + action);

        // When the stored batch is null or empty, nothing is scheduled or sent and the counter is
        // left as it is.
        JSONArray array = PMSUtil.getReadMsgBatchListToPrefs(context);
        if (array != null && array.length() > 0) {

            Prefs prefs = new Prefs(context);
            int resendReadMsg = prefs.getInt(PREF_READMSG_RESEND_COUNT, 0);

            if (ACTION_RESEND_START_FROM_READMSG.equals(action) || ACTION_RESEND_START_FROM_DEVICECERT.equals(action)) {
                CLog.i("[ReadMsgResend] resendCount=" + resendReadMsg);

                // With the limit of 5, a start is honoured while the counter is 0 to 4. After five
                // resends without a "000" reply, the next start resets the counter to 0 instead of
                // scheduling.
                if (resendReadMsg < MAX_READMSG_RESEND_COUNT) {
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // 이미 스케줄 되어있는 경우는 취소한다.
                    if (checkRunningAlready(context)) {
                        CLog.i("[ReadMsgResend] already Scheduled");
                        alarmManager.cancel(getPendingIntent(context));
                    }

                    scheduleAlarmForResend(context, alarmManager);
                } else {
                    CLog.i("[ReadMsgResend] resend failed " + array.toString());
                    // 실패
                    prefs.putInt(PREF_READMSG_RESEND_COUNT, 0);
                }
            } else if (ACTION_RESEND_RESEND.equals(action)) {
                // The counter is raised before the send, so a send that never replies still
                // counts. This branch schedules no further alarm; another try needs a new start
                // broadcast.
                ++resendReadMsg;
                prefs.putInt(PREF_READMSG_RESEND_COUNT, resendReadMsg);

                ReadMsg readMsg = new ReadMsg(context);
                readMsg.requestResend(array, new APIManager.APICallback() {
                    @Override
                    public void response(String code, JSONObject json) {
                        CLog.i("[ReadMsgResend] code : " + code + " json : " + json.toString());
                        if ("000".equals(code)) {
                            // 성공시 횟수 초기화
                            Prefs pref = new Prefs(context);
                            pref.putInt(PREF_READMSG_RESEND_COUNT, 0);
                        }
                    }
                });
            }
        } else {
            CLog.i("[ReadMsgResend] completed");
        }
    }

    private void scheduleAlarmForResend(Context context, AlarmManager alarmManager) {

        long alarmTime = Calendar.getInstance().getTimeInMillis();

        alarmTime = alarmTime + DEFAULT_SCHEDULE_TIME;

        CLog.d("AlarmManager Scheduled, next alarm at " + DateUtil.getMillisecondsToDate(alarmTime));

        int sdkVersion = Build.VERSION.SDK_INT;
        CLog.i("Device os version: " + sdkVersion);

        try {
            PendingIntent pi = getPendingIntent(context);
            // From API 23, setExactAndAllowWhileIdle lets the alarm fire while the device is idle;
            // older versions use setExact. Any exception while scheduling is logged and no new
            // alarm is set.
            if (sdkVersion < Build.VERSION_CODES.M) {
                //Old phone uses this method
                CLog.d("Alarm schedule using setExact.");
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
            } else if (sdkVersion >= Build.VERSION_CODES.M) {
                //new API for android M or greater using setExactAndAllowWhileIdle
                CLog.d("Alarm schedule using setExactAndAllowWhileIdle.");
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pi);

            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    private PendingIntent getPendingIntent(Context context) {
        Intent resendIntent = new Intent(context, ReadMsgResendScheduler.class);
        resendIntent.setAction(ACTION_RESEND_RESEND);
        PendingIntent pi = null;

        // Apps targeting API 31 or higher must state mutability, so FLAG_IMMUTABLE is added there.
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for this request code and intent.
        if (PMSUtil.getTargetSdkVersion(context) >= 31) {
            pi = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, resendIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, resendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pi;
    }

    private boolean checkRunningAlready (Context context) {
        Intent checkIntent = new Intent(context, ReadMsgResendScheduler.class);
        checkIntent.setAction(ReadMsgResendScheduler.ACTION_RESEND_RESEND);
        PendingIntent checkPi = null;


        if (PMSUtil.getTargetSdkVersion(context) >= 31) {
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null
            // result means one with the same request code, component and action already exists.
            checkPi = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, checkIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        } else {
            checkPi = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, checkIntent, PendingIntent.FLAG_NO_CREATE);
        }

        if (checkPi != null)
            return true;

        return false;
    }

}
