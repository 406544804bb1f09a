/*
 * Sends the session-start call and keeps the local launch counters that go with it. request first
 * closes a session flagged as started but not ended. Then checkSDKStatus classifies this launch
 * and stores the new_user, unique_User and retained_User flags, and only after that does getParam
 * read those flags into the JSON body, so the two calls must stay in this order. A "000" reply
 * sets the started flag that the next request reads, and may broadcast SENDER.START.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.service.SenderSeviceReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStart extends BaseRequest {

	public SessionStart(Context context) {
		super(context);
	}

	private JSONObject getParam(long nowTime) {
		JSONObject mainJs = new JSONObject();
		try {
			// The session id is the device token with hyphens removed, followed by the launch time
			// in milliseconds; for example, token "ab-cd" at 1700 gives "abcd1700". It is stored
			// under session_id before the call goes out.
			String _id = PhoneState.getGlobalDeviceToken(mContext).replace("-", "") + nowTime;
			String startTime = DateUtil.getNowDate(Long.valueOf(nowTime));
			String network = "";
			
			DataKeyUtil.setDBKey(mContext, "session_id", _id);
			mPrefs.putString("pref_start_time", startTime);
			mPrefs.putLong("pref_system_start_time", nowTime);

			// Wi-Fi is checked first, so a device reporting both sends "wifi"; with neither,
			// networkState is sent empty.
			if (PhoneState.getWifiState(mContext)) {
				network = "wifi";
			} else if (PhoneState.get3GState(mContext)) {
				network = "3g";
			}

			String ipAddress = PhoneState.checkAvailableConnection(mContext);

			mainJs.put("sessionId", _id);
			mainJs.put("appUserId", APMSUtil.getAppUserId(mContext));
			mainJs.put("deviceId", PhoneState.getGlobalDeviceToken(mContext));
			mainJs.put("appKey", APMSUtil.getApplicationKey(mContext));
			mainJs.put("pushToken", APMSUtil.getGCMToken(mContext));
			mainJs.put("appVersion", PhoneState.getAppVersion(mContext));
			mainJs.put("device", PhoneState.getDeviceName());
			mainJs.put("platform", "A");
			mainJs.put("sdkVersion", "1.0.2");
			mainJs.put("osVersion", PhoneState.getOsVersion());
			mainJs.put("ipAddress", ipAddress);
			mainJs.put("networkState", network);
			mainJs.put("apptractState", "Y");
			mainJs.put("startTime", startTime);
			mainJs.put("newUser", DataKeyUtil.getDBKey(mContext, "new_user"));
			mainJs.put("uniqueUser", DataKeyUtil.getDBKey(mContext, "unique_User"));
			mainJs.put("retainedUser", DataKeyUtil.getDBKey(mContext, "retained_User"));
			mainJs.put("jailBreak", PhoneState.checkRooting());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mainJs;
	}

	public void request(final APIManager.APICallback apiCallback) {
		try {

			long time = System.currentTimeMillis();

			String sFlag = DataKeyUtil.getDBKey(mContext, "session_start_falg");
			String eFlag = DataKeyUtil.getDBKey(mContext, "session_end_falg");
			CLog.e(sFlag+" "+eFlag);
			// A start flag without a matching end flag means the last session was left open, so it
			// is closed here, with no callback, before the new one opens.
			if("Y".equals(sFlag) && "N".equals(eFlag)) {
				SessionEnd sessionEnd = new SessionEnd(mContext);
				sessionEnd.request(null);
			}
			
			checkSDKStatus(time);

			apiManager.call("sessionStart.m", getParam(time), new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {
					// Only code "000" changes local state, but the caller's callback sees every
					// code.
					if ("000".equals(code)) {
						requiredResultProc(json);
					}
					if (apiCallback != null) {
						apiCallback.response(code, json);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean requiredResultProc(JSONObject json) {

		// The sender broadcast goes out only when immediately_sender is "N". The method always
		// returns true, and request ignores the value.
		if ("N".equals(DataKeyUtil.getDBKey(mContext, "immediately_sender"))) {
			Intent i = new Intent(mContext, SenderSeviceReceiver.class);
			i.setAction("SENDER.START");
			mContext.sendBroadcast(i);
		}

		DataKeyUtil.setDBKey(mContext, "session_start_falg", "Y");
		
		return true;
	}

	private void checkSDKStatus(long nowTime) {
		CLog.d("checkSDKStatus");
		long lastStartTime = mPrefs.getLong("pref_last_start_time");
		long durationTime;
		// A stored duration of -1 counts as zero.
		if(mPrefs.getLong("pref_start_duration_time").longValue() == -1) { 
			durationTime = 0;
		} else {
			durationTime = mPrefs.getLong("pref_start_duration_time");
		}
		
		boolean isRetainedRun = mPrefs.getBoolean("pref_is_retained_run");

		if (lastStartTime == -1) {
			// 첫 실행시
			mPrefs.putLong("pref_last_start_time", nowTime);

			DataKeyUtil.setDBKey(mContext, "new_user", "Y");
			DataKeyUtil.setDBKey(mContext, "unique_User", "Y");
			DataKeyUtil.setDBKey(mContext, "retained_User", "N");

		} else { // 첫 실행이 아닌 모든 실행
			long todayStartTime = nowTime;
			// The gap since the last launch plus the carried duration measures how long the
			// current 24-hour window has been open. Launches at 0 h and 10 h store 36,000,000 ms,
			// so a third launch at 20 h gives 36,000,000 + 36,000,000 = 72,000,000 ms, which is
			// still inside the window.
			long distinctionTime = todayStartTime - lastStartTime + durationTime;

			if (distinctionTime > (1000 * 60 * 60 * 24)) { // 지난 실행 시작시간이 24시간이 지났다면
				CLog.d("first start");
				DataKeyUtil.setDBKey(mContext, "unique_User", "Y");
				DataKeyUtil.setDBKey(mContext, "retained_User", "N");
				
				// The part past whole days becomes the new duration: a 30 h gap (108,000,000 ms)
				// leaves 21,600,000 ms, which is carried into the next check.
				long minusTime = distinctionTime % (1000 * 60 * 60 * 24);

				mPrefs.putLong("pref_start_duration_time", minusTime);
				mPrefs.putBoolean("pref_is_retained_run", false);
			} else {
				// The first later launch within the window counts as retained and sets
				// pref_is_retained_run. Further launches in that window then count as neither
				// unique nor retained, until a gap over 24 hours clears the flag.
				if (!isRetainedRun) {
					CLog.d("second start");
					// 지난 실행 시작시간으로부터 24시간이 지나지 않았고 isRetainedRun == false
					DataKeyUtil.setDBKey(mContext, "unique_User", "N");
					DataKeyUtil.setDBKey(mContext, "retained_User", "Y");

					mPrefs.putBoolean("pref_is_retained_run", true);
				} else {
					CLog.d("over third start");
					// 지난 실행 시작시간으로부터 24시간이 지나지 않았고 isRetainedRun == true
					DataKeyUtil.setDBKey(mContext, "unique_User", "N");
					DataKeyUtil.setDBKey(mContext, "retained_User", "N");
				}

				mPrefs.putLong("pref_start_duration_time", distinctionTime);
			}

			DataKeyUtil.setDBKey(mContext, "new_user", "N");
			mPrefs.putLong("pref_last_start_time", nowTime);
		}
	}
}
