package com.drataro.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;

/**
 * 푸시 수신시 Notification 표시 여부를 결정하는 BroadcastReceiver
 */
public class NotificationInterceptor extends BroadcastReceiver {
	/**
	 * Both fields stay null until onReceive runs. A subclass overriding onReceive must call super
	 * first, or getPushMsg returns null.
	 */
	private Context context;
	private Intent intent;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	/**
	 * 푸시 수신시 true, false 여부를 결정한다.
	 *
	 * @return 디폴트는 true
	 */
	public boolean showNotification() {
		// Always true here. A subclass may return a different value per message.
		return true;
	}

	/**
	 * 수신한 푸시 메시지 정보를 파싱해 읽어들인다.
	 *
	 * @return intent 가 없을 경우 null
	 */
	public PushMsg getPushMsg() {
		if (context == null || intent == null) {
			CLog.e("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");
			return null;
		}
	
		return new PushMsg(intent.getExtras());
	}
}
