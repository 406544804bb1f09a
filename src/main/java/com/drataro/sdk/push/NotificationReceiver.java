/*
 * Receives push-click broadcasts, stores the context and intent, and logs the action and
 * richPushType. When the intent targets the click listener class and action configured in PMSUtil,
 * it stops the rich-notification service picked by richPushType. Subclasses that call
 * super.onReceive first can then use requestReadMsg, getPushMsg and getAppLink, which read the
 * stored intent's extras.
 */
package com.drataro.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클릭 이벤트를 전달하는 BroadcastReceiver
 * 
 */
public class NotificationReceiver extends BroadcastReceiver implements IPMSConsts {
	/**
	 * Context passed to onReceive; each helper refuses to run while it is null.
	 */
	private Context context;
	private Intent intent;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in fields so helper calls made after super.onReceive can reach this broadcast.
		this.context = context;
		this.intent = intent;

		StringBuilder sb = new StringBuilder();
		sb.append("[NotificationReceiver] onReceive()");

		// The action is logged only if non-empty; richPushType is always appended, printing "null"
		// when the extra is absent.
		if (!TextUtils.isEmpty(intent.getAction())) {
			sb.append(" action=" + intent.getAction());
		}

		sb.append(" notificationKey=" + intent.getStringExtra("richPushType"));

		closeForegroundServiceNotification(intent);

		CLog.i(sb.toString());
	}

	/**
	 * MODE_FORGROUND 처리시 Notification을 종료한다.
	 *
	 * @param intent
	 */
	private void closeForegroundServiceNotification(Intent intent) {
		// Uses the click listener class and action from PMSUtil, not the activity settings; a
		// mismatch leaves the services running.
		if (PMSUtil.getNotificationClickListenerClass(context).equals(intent.getComponent().getClassName())
				&& PMSUtil.getNotificationClickListenerAction(context).equals(intent.getAction())) {
			String richPushType = intent.getStringExtra("richPushType");
			// "A" stops NotificationAnimatedService, "S" stops NotificationSlideService, and other
			// values stop nothing.
			if (!TextUtils.isEmpty(richPushType)) {
				if ("A".equals(richPushType)) {
					Intent service = new Intent(context, NotificationAnimatedService.class);
					context.stopService(service);
				} else if ("S".equals(richPushType)) {
					Intent service = new Intent(context, NotificationSlideService.class);
					context.stopService(service);
				}
			}
		}
	}

	/**
	 * 웹에 읽음 처리 요청을 한다.
	 *
	 * @param callback
	 */
	public void requestReadMsg(final APIManager.APICallback callback) {
		if (context == null || intent == null) {
			CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return;
		}

		// Here a null callback ends the call, so no read request is sent without a listener.
		if (callback == null) {
			CLog.i("[NotificationReceiver] requestReadMsg() callback is null");
			return;
		}

		PushMsg pushMsg = new PushMsg(intent.getExtras());
		String msgId = pushMsg.msgId;

		// Without a msgId there is no message to mark read.
		if (TextUtils.isEmpty(msgId)) {
			CLog.i("[NotificationReceiver] requestReadMsg() msgId is null");
			return;
		}

		// The anonymous callback forwards code and json unchanged to the caller's callback.
		new ReadMsg(context).request(msgId, new APIManager.APICallback() {

			@Override
			public void response(String code, JSONObject json) {
				callback.response(code, json);
			}

		});
	}

	/**
	 * 푸시 메시지 정보를 파싱해 읽어들인다.
	 *
	 * @return intent 가 없을 경우 null
	 */
	public PushMsg getPushMsg() {
		if (context == null || intent == null) {
			CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return null;
		}

		// Parses a fresh PushMsg from the stored extras each time.
		return new PushMsg(intent.getExtras());
	}

	/**
	 * 푸시 데이터에서 앱 링크를 읽어들인다.
	 *
	 * @return 앱 스킴정보가 없을 경우 null
	 */
	public String getAppLink() {
		if (context == null || intent == null) {
			CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return null;
		}

		// The link is the "l" value of the JSON object in data, e.g. {"l":"x"} returns "x"; empty
		// data returns null before any parsing.
		PushMsg pm = new PushMsg(intent.getExtras());
		String data = pm.data;

		if (TextUtils.isEmpty(data)) {
			CLog.e("[NotificationReceiver] getPushMsg() onParsed error");
			return null;
		} else {
			// A missing "l" key or data that is not a JSON object throws JSONException, caught as
			// null; an empty "l" also gives null.
			try {
				JSONObject json = new JSONObject(data);
				String appLinkUrl = json.getString("l");

				if (TextUtils.isEmpty(appLinkUrl)) {
					CLog.i("[NotificationReceiver] getPushMsg() appLinkUrl is empty");
					return null;
				}

				return appLinkUrl;
			} catch (JSONException e) {
				CLog.e("[NotificationReceiver] getPushMsg() onParsed error");
				return null;
			}
		}
	}
}
