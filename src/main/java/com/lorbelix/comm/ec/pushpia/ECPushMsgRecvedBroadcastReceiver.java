/*
 * Handles a push message delivered as a broadcast. onReceive builds the message from the intent
 * extras, marks messages read on the server and starts Main at the message's landing page,
 * following the same steps as the notification-click activity in this package. readMsg chains two
 * server calls: it fetches up to 50 recent unread messages, then sends their ids, or the received
 * message's id if none came back, in one read request. goMain parses the landing value from the
 * message data and passes it to Main as extras.
 */
package com.lorbelix.comm.ec.pushpia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.lorbelix.cn.Main;
import com.lorbelix.ec.cncommon.ECConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中国版アプリ: 受信したプッシュ情報を処理し、既読にしてMainへ移動する BroadcastReceiver継承クラス
 */
public class ECPushMsgRecvedBroadcastReceiver extends BroadcastReceiver {
	private static final String tag = "ECPushMsgRecvedBR";

	/**  プッシュメッセージを受ける度に呼ばれる */
	@Override
	public void onReceive(Context context, Intent intent) {
		//--------------------------
		Log.d(tag, "CN onReceive()");
		// お知らせログに関わるリクエスト 【READMSG】
		PushMsg data = new PushMsg(intent.getExtras());
		// goMain runs as soon as readMsg returns, whatever the outcome of the server calls started
		// there.
		readMsg(context, data);

		//-----------------------------------------
		// push MSG 受信処理
		goMain(context,data);
	}

	private void readMsg(final Context context, final PushMsg data) {
		final JSONArray reads = new JSONArray(); // [READMSG]リクエストに使う未読のお知らせID一覧

		// 【NEWMSG】最近の未読メッセージコール ---------------------------------------------
		new NewMsg(context).request("N", "-1", "-1", "1", "50", new APIManager.APICallback() {
			@Override
			public void response(String resultCode, JSONObject response) {
				JSONArray jsonArray;
				try {
					// A non-"000" code or a null body skips the loop, so reads stays empty until
					// the fallback below.
					if( "000".equals(resultCode) && response != null ) {
						jsonArray = response.getJSONArray("msgs");
						for(int i=0; i < jsonArray.length(); i++){
							JSONObject msg = jsonArray.getJSONObject(i);
							reads.put(PMSUtil.getReadParam(msg.getString("msgId")));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CLog.d(tag, "NewMsg : "+String.valueOf(response));

				// The received message is marked read only when the unread query produced nothing;
				// otherwise only the returned ids are sent, e.g. 50 ids in, 50 read entries out.
				if( reads.length() == 0 ){
					// 未読がなければ受信したメッセージを既読にする
					reads.put(PMSUtil.getReadParam(data.msgId));
				}

				// 【READMSG】お知らせログに関わるリクエスト ----------------------------------------
				new ReadMsg(context).request(reads, new APIManager.APICallback() {
					@Override
					public void response(String resultCode, JSONObject response) {
						CLog.d(tag, "READS : " + reads.toString());
					}
				});
			}
		});
	}
	// push MSG 受信時処理
	private void goMain( Context context,PushMsg data  ){
		// 変数初期化
		String msgId = data.msgId;
		String notiTitle = data.notiTitle;
		String notiMsg = data.notiMsg;
		String notiImg = data.notiImg;
		String message = data.message;
		String sound = data.sound;
		String msgType = data.msgType;
		// An empty string makes the JSONObject constructor throw, so a message without data opens
		// Main with no landing URL.
		String data_ = data.data != null ? data.data : "";

		String landingpage_url = "";
		String landingpage_type_app  = "";
		String landingpage_type = "";

		try {
			JSONObject json = new JSONObject(data_);
			// 「l」は [앱타입|][랜딩타입|]URL 형식, 각 스플릿 단위로 나눔
			String[] l_split = json.getString("l").split("\\|");
			switch (l_split.length) {
				case 1:
					landingpage_url = l_split[0];
					break;
				case 2:
					landingpage_type_app =  l_split[0];
					landingpage_url = l_split[1];
					break;
				case 3:
					landingpage_type_app =  l_split[0];
					landingpage_type = l_split[1];
					landingpage_url = l_split[2];
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(tag
				, "msgId: ".concat(String.valueOf(msgId))
						.concat(", notiTitle: ".concat(String.valueOf(notiTitle)))
						.concat(", notiMsg: ".concat(String.valueOf(notiMsg)))
						.concat(", message: ".concat(String.valueOf(message)))
						.concat(", msgType: ".concat(String.valueOf(msgType)))
						.concat(", data: ".concat(String.valueOf(data_)))
		);

		// URL 飛込ページ
		Uri uri = Uri.parse(landingpage_url);
		String uiel_ = "";
		if( landingpage_url.isEmpty() ){
			// 랜딩 URL 없음: 실행 중인 Main은 현재 페이지 유지, 새 Main은 시작 페이지를 연다
		}else if( uri.getQuery() != null ){
			// Appending with & keeps the existing query, e.g. page?id=5 ends as
			// page?id=5&uiel=Mobile&isAppConnect=Y.
			uiel_ = landingpage_url + "&uiel=Mobile&isAppConnect=Y";

		}else{
			// Without a query, ? starts one: page becomes page?uiel=Mobile&isAppConnect=Y.
			uiel_ = landingpage_url + "?uiel=Mobile&isAppConnect=Y";
		}

		/*** Mainへ移動 ***/
		Intent mainI = new Intent(context, Main.class);//Push Noti이동
		// NEW_TASK is required because a broadcast receiver's context is not an activity;
		// CLEAR_TOP with SINGLE_TOP delivers the extras to an existing Main instead of stacking a
		// new one.
		mainI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainI.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mainI.putExtra("landingpage_type_app", landingpage_type_app);  	// 앱타입
		mainI.putExtra("landingpage_type", landingpage_type);  				// 랜딩타입
		mainI.putExtra("landingpage_type_where", ECConstants.LANDINGWHERE.PUSHSERVICE);  								// 항상 0 으로 고정
		mainI.putExtra("landingpage_url", uiel_);      			//Push 랜딩url
		mainI.putExtra("landingpage_msg", notiMsg);                 		//Push 랜딩url 팝업 메시지 (원본보냄)
		mainI.putExtra("landingpage_title", notiTitle);              			//Push 랜딩url 팝업용 title (원본 보냄)

		context.startActivity( mainI );

	}

}
