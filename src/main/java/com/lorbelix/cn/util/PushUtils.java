package com.lorbelix.cn.util;

import android.content.Context;

import com.drataro.sdk.PMS;
import com.drataro.sdk.common.util.BadgeConfig;
import com.drataro.sdk.common.util.NotificationConfig;
import com.drataro.sdk.push.PushPopupActivity;
import com.lorbelix.comm.ec.pushpia.ECPushMsgRecvedBroadcastActivity;

public class PushUtils {

	public static void initializePMS(Context context){

		// PMS 사용을 위해서 초기화작업이 필요합니다.
		new PMS.Builder()
				.setDebugEnabled(true)
				.setBaiduApiKey("YOUR_BAIDU_API_KEY") // 중국
				.setServerAppKey("YOUR_PUSHPIA_SERVER_APP_KEY") 			// PushPia Server appKey
				.setServerUrl("http://api.pushpia.cn/") 		// PushPia up-server url (필수) 중국
				.setPrivateEnabled(false)  		  
				.setNotificationConfig(new NotificationConfig.Builder() // lib profile 설정
						.setActivityToMoveWhenClick("com.lorbelix.cn.PUSHPIA_NOTI_RECEIVE", ECPushMsgRecvedBroadcastActivity.class)
						.setStackable(true)
						.setShowPopupActivity(false, false)
						.setPopupActivity(PushPopupActivity.class) //  푸쉬 받을 시 팝업 설정, 해당 클래스 필요
						.create())
				.setBadgeConfig(new BadgeConfig.Builder()
						.setNotificationBadgeEnabled(true).create()).build(context);
	}
}
