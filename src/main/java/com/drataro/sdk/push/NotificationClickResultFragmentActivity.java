/*
 * Gives a FragmentActivity the same push-click handling as the plain and AppCompat variants. On
 * creation and on each new intent, the extras are parsed into a PushMsg and checked for non-empty
 * msgId, notiTitle, notiMsg and msgType. A valid push is rebroadcast to PushReceiver as a click,
 * and the richPushType service is stopped if the intent targets the configured click activity and
 * action. The public helpers share the stored context and intent, so they work only after
 * super.onCreate or super.onNewIntent.
 */
package com.drataro.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FragmentActivity based NotificationClickResultActivity
 * 클릭 이벤트 값을 전달하는 Activity
 */
public class NotificationClickResultFragmentActivity extends FragmentActivity implements IPMSConsts {
	/**
	 * Application context set in onCreate and onNewIntent; the null check in each helper relies on
	 * it staying null before then.
	 */
	private Context context;
	/**
	 * The intent now being handled, swapped on every onNewIntent.
	 */
	private Intent intent;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		context = getApplicationContext();
		intent = getIntent();
		
		// The four required push fields gate both steps; otherwise this activity opens without
		// side effects here.
		if (isAvailablePush(intent.getExtras())) {
			sendClickEventToPushReceiver(intent);
			closeForegroundServiceNotification(intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    
		context = getApplicationContext();
		// Needed because onNewIntent leaves getIntent() on the old intent; the helpers would
		// otherwise report the previous push.
		this.intent = intent;
		
		if (isAvailablePush(intent.getExtras())) {
			sendClickEventToPushReceiver(intent);
			closeForegroundServiceNotification(intent);
		}
	}
	
	private boolean isAvailablePush(Bundle bundle) {
		PushMsg pushMsg = new PushMsg(bundle);
		// One empty field is enough to reject the push, e.g. a missing notiTitle.
		return !StringUtil.isEmpty(pushMsg.msgId) &&
				!StringUtil.isEmpty(pushMsg.notiTitle) &&
				!StringUtil.isEmpty(pushMsg.notiMsg) &&
				!StringUtil.isEmpty(pushMsg.msgType);
	}
	
	/**
	 * 클릭 이벤트 전달용 Intent를 구성한다.
	 * @param intent
	 */
	private void sendClickEventToPushReceiver(Intent intent) {
		// Targets PushReceiver explicitly and forwards all extras, so the receiver can parse the
		// same PushMsg alongside the badge type.
		Intent badge = new Intent(context, PushReceiver.class);
		badge.setAction("pushreceiver.badge.action");
		badge.putExtras(intent.getExtras());
	
		// badge type 2 : 클릭
		badge.putExtra("pushreceiver.badge.type", 2);
		context.sendBroadcast(badge);
	}
	
	/**
	 * MODE_FORGROUND 처리시 Notification을 종료한다.
	 *
	 * @param intent
	 */
	private void closeForegroundServiceNotification(Intent intent) {
		// Compares the intent's class and action with the click activity settings from PMSUtil; a
		// mismatch skips the service stop entirely.
		if (PMSUtil.getNotificationClickActivityClass(context).equals(intent.getComponent().getClassName())
				&& PMSUtil.getNotificationClickActivityAction(context).equals(intent.getAction())) {
			String richPushType = intent.getStringExtra("richPushType");
			// "A" stops NotificationAnimatedService and "S" stops NotificationSlideService;
			// nothing is stopped for other or empty values.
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
		// Before the fields are set there is no push to read, so the call logs and returns.
		if (context == null || intent == null) {
			CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return;
		}

		// A null callback is logged, and the request is still sent.
		if (callback == null) {
			CLog.i("[NotificationClickResultActivity] requestReadMsg() callback is null");
		}

		PushMsg pushMsg = new PushMsg(intent.getExtras());
		String msgId = pushMsg.msgId;

		// A push with no msgId cannot be marked read, so the method returns.
		if (TextUtils.isEmpty(msgId)) {
			CLog.i("[NotificationClickResultActivity] requestReadMsg() msgId is null");
			return;
		}

		// ReadMsg sends the msgId and reports through the given callback.
		new ReadMsg(context).request(msgId, callback);
	}

	/**
	 * 웹에 읽음 처리 요청을 한다.
	 *
	 * @param callback
	 */
	public void requestReadMsg(final ReadMsg.Callback callback) {
		// Mirror of the APICallback overload that takes a ReadMsg.Callback.
		if (context == null || intent == null) {
			CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return;
		}

		if (callback == null) {
			CLog.i("[NotificationClickResultActivity] requestReadMsg() callback is null");
		}

		PushMsg pushMsg = new PushMsg(intent.getExtras());
		String msgId = pushMsg.msgId;

		if (TextUtils.isEmpty(msgId)) {
			CLog.i("[NotificationClickResultActivity] requestReadMsg() msgId is null");
			return;
		}

		new ReadMsg(context).request(msgId, callback);
	}

	/**
	 * 푸시 메시지 정보를 파싱해 읽어들인다.
	 *
	 * @return intent 가 없을 경우 null
	 */
	public PushMsg getPushMsg() {
		if (context == null || intent == null) {
			CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return null;
		}
	
		// Each call parses the stored extras anew into a PushMsg.
		return new PushMsg(intent.getExtras());
	}
	
	/**
	 * 푸시 데이터에서 앱 링크를 읽어들인다.
	 *
	 * @return 앱 스킴정보가 없을 경우 null
	 */
	public String getAppLink() {
		if (context == null || intent == null) {
			CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return null;
		}
	
		// The link is the "l" value of the JSON object in data, e.g. {"l":"x"} returns "x".
		PushMsg pm = new PushMsg(intent.getExtras());
		String data = pm.data;
		
		if (TextUtils.isEmpty(data)) {
			CLog.e("[NotificationClickResultActivity] getPushMsg() onParsed error");
			return null;
		}
		
		// A missing "l" or data that is not a JSON object throws JSONException, caught below as
		// null.
		try {
			JSONObject json = new JSONObject(data);
			String appLinkUrl = json.getString("l");
			
			// An empty "l" returns null as well.
			if (TextUtils.isEmpty(appLinkUrl)) {
				CLog.i("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
				return null;
			}
			
			return appLinkUrl;
		} catch (JSONException e) {
			CLog.e("[NotificationClickResultActivity] getPushMsg() onParsed error");
			return null;
		}
	}
}
