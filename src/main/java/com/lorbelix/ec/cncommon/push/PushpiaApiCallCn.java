/*
 * Wraps the push SDK's request classes for device certification, push registration, member login
 * and receive-setting changes, and records progress as flags in ECPreferences. Each public method
 * starts a thread that only posts the real work to a main-looper Handler, so every SDK request is
 * issued from the main thread. pushInit builds on the certification step: when PUSHPIA_IS_CERTED
 * is false it certifies first, then calls SetConfig with "Y" or "N" read from PUSH_RECV_ALLOW_CN
 * and sets PUSHPIA_IS_INITED. SetConfig's callback shows a dated toast naming the accepted or
 * refused setting.
 */
package com.lorbelix.ec.cncommon.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.common.util.Prefs;
import com.lorbelix.ec.cncommon.ECPreferences;
import com.lorbelix.ec.cncommon.utils.OLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PushpiaApiCallCn implements Serializable {

	/**
	 * Key in mPrefs that getNewMsg sets after a successful message request; while it is false, the
	 * full list is requested.
	 */
	private static final String PREF_APP_FIRST = "PREF_APP_FIRST";
	private static final long serialVersionUID = 1L;
	/**
	 * Row count passed to the NewMsg request in getNewMsg.
	 */
	private static final String PAGE_ROW = "100";
	private static final boolean isPopup = false;

	/**
	 * Both SDK handles are transient, so they are left out when this object is serialized; only
	 * getNewMsg reads them.
	 */
	private transient PMS mPms = null;
	private transient Prefs mPrefs = null;

	/**
	 * 단말기 최초인증
	 */
	public void deviceCert(final Context context) {
		OLog.applog("PushPia 단말기 인증을 시작합니다. package name (" + context.getPackageName() + ") ");
		// The Handler is bound to the main looper, so the posted Runnable runs on the UI thread
		// whichever thread calls deviceCert.
		final Handler handler = new Handler(Looper.getMainLooper());
		pmsSetting(context);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread does nothing but hand the request to the main thread; the SDK
				// request itself starts there.
				handler.post(new Runnable() {

					@Override
					public void run() {
						DeviceCert api = new DeviceCert(context);
						api.request(null, new APIManager.APICallback() {

							@Override
							public void response(String code, JSONObject json) {
								// Only "000" counts as success and sets PUSHPIA_IS_CERTED, which
								// lets pushInit skip certification later; any other code leaves
								// the flag unchanged.
								if ("000".equals(code)) {
									ECPreferences.put(context, "PUSHPIA_IS_CERTED", true);
									OLog.applog("PushPia 인증이 완료되었습니다.");
								} else{
									OLog.applog("PushPia 인증 중 서버와 통신 중 오류가 발생하였습니다.");
								}
							}
						}); // end API request
					}
				});

			}
		}).start();
	}

	/**
	 * PUSH 등록
	 */
	public void pushInit(final Context context) {
		final Handler handler = new Handler(Looper.getMainLooper());
		pmsSetting(context);

		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {

						// A missing flag reads as false, so a device with nothing stored is
						// certified before the receive setting is sent.
						boolean isPushpiaCerted = ECPreferences.getValue(context, "PUSHPIA_IS_CERTED", false);
						if (!isPushpiaCerted) {
							// 단말 최초인증
							DeviceCert api = new DeviceCert(context);
							api.request(null, new APIManager.APICallback() {
								@Override
								public void response(String code, JSONObject json) {
									// The receive setting is sent only after a successful
									// certification; on any other code neither SetConfig nor
									// PUSHPIA_IS_INITED happens, so the next pushInit starts again
									// from certification.
									if ("000".equals(code)) {
										ECPreferences.put(context, "PUSHPIA_IS_CERTED", true);
										OLog.applog("PushPia 인증이 완료되었습니다.");

										// A missing PUSH_RECV_ALLOW_CN counts as refusal, so
										// SetConfig gets "N".
										boolean permission = ECPreferences.getValue(context, "PUSH_RECV_ALLOW_CN", false);
										if (permission) {
											SetConfig(context, "Y");
										} else {
											SetConfig(context, "N");
										}
										ECPreferences.put(context, "PUSHPIA_IS_INITED", true);
									} else
										OLog.applog("PushPia 인증 중 서버와 통신 중 오류가 발생하였습니다.");
								}
							}); // end API request
						} else {
							// Already certified: the same receive-setting and init-flag steps as
							// the success branch above, with no certification request.
							boolean permission = ECPreferences.getValue(context, "PUSH_RECV_ALLOW_CN", false);
							if (permission) {
								SetConfig(context, "Y");
							} else {
								SetConfig(context, "N");
							}
							// The flag is set as soon as SetConfig is dispatched; SetConfig sends
							// its request on a later main-thread pass, so this flag does not show
							// that the server accepted the setting.
							ECPreferences.put(context, "PUSHPIA_IS_INITED", true);
						}
					}
				});

			}
		}).start();
	}

	/**
	 * 회원 로그인
	 *
	 * @param userid 회원 식별자
	 */
	public void LoginPms(final Context context, final String userid) {
		// A null user id returns before any thread or request is made; an empty string is still
		// sent.
		if (userid == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		pmsSetting(context);

		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {

						LoginPms api = new LoginPms(context);
						api.request(userid, null, new APIManager.APICallback() {

							@Override
							public void response(String code, JSONObject json) {
								Log.d("Pushpia", "LoginPms()" + json);
								// The flag is set for every response; the callback does not
								// inspect code.
								ECPreferences.put(context, "PUSHIPIA_LOGINED_CN", true);
							}
						});
					}
				});

			}
		}).start();
	}

	/**
	 * 알림 수신 사용
	 */
	public void SetConfig(final Context context, final String send_yn) {
		// Null returns early; any value other than "Y" gets the refusal toast but is sent to the
		// server unchanged.
		if (send_yn == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		pmsSetting(context);

		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						SetConfig api = new SetConfig(context);
						// The first argument is always "Y"; send_yn is passed as the second.
						api.request("Y", send_yn, new APIManager.APICallback() {

							@Override
							public void response(String code, JSONObject json) {

								// Formats today's date with year, month and day markers, using the
								// default locale.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月 dd日");
								// The toast text depends only on send_yn, not on the response
								// code.
								if ("Y".equals(send_yn))
									Toast.makeText(context, sdf.format(new Date()) + " 为您成功处理 提醒服务的同意接收设置。", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(context, sdf.format(new Date()) + " 为您成功处理 提醒服务的拒绝接收设置。", Toast.LENGTH_SHORT).show();

								Log.d("Pushpia", "SetConfig()" + json);
							}
						});
					}
				});

			}
		}).start();
	}

	/**
	 * 새 메시지 목록 조회
	 */
	private void getNewMsg(Context context) {
		String type;
		String startMsgSeqNo;
		// Once PREF_APP_FIRST is true, messages newer than the highest user message id are
		// requested with type "N"; when that id is "0" or "-1", a full list is requested instead
		// with type "P" starting from "-1".
		if (mPrefs.getBoolean(PREF_APP_FIRST)) { // 사용자 메시지 목록 조회
			startMsgSeqNo = mPms.getMaxUserMsgId();
			if (!mPms.getMaxUserMsgId().equals("0") && !mPms.getMaxUserMsgId().equals("-1")) { // 마지막 메시지 ID가 있을 경우
				type = "N";
			} else { // 마지막 메시지 ID가 빈값일 경우
				type = "P";
				startMsgSeqNo = "-1";
			}
		} else { // 전체 메시지 목록 조회
			type = "P";
			startMsgSeqNo = "-1";
		}

		NewMsg api = new NewMsg(context);
		api.request(type, startMsgSeqNo, "-1", "1", PAGE_ROW, new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
				if ("000".equals(code)) {
					// Success sets PREF_APP_FIRST, so the next call takes the incremental "N"
					// branch whenever a max id exists.
					mPrefs.putBoolean(PREF_APP_FIRST, true);
					OLog.applog("PushPia 인증이 완료되었습니다.");
				} else
					OLog.applog("PushPia New Msg 서버와 통신 중 오류가 발생하였습니다.");
			}
		});
	}

	/*
	 * PushPia 설정: 아무 작업도 수행하지 않음
	 */
	@Deprecated
	private void pmsSetting(Context context) {
	}
}
