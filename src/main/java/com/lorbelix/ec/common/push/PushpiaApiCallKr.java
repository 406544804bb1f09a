/*
 * Korean-package counterpart that drives the APMS singleton for device registration, member login
 * and push receive configuration. apmsSetting loads the Prefs and APMS instances into transient
 * fields and applies popup settings. Each public method calls it, then hops through a short-lived
 * thread back onto a Handler of the caller's thread to send the request. A completed deviceCert
 * sets PUSHPIA_IS_CERTED and then enables receiving through SetConfig("Y"). SetConfig also keeps
 * the chosen value in ECPreferences.
 */
package com.lorbelix.ec.common.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.valtarel.sdk.APMS;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.api.request.DeviceCert;
import com.valtarel.sdk.api.request.LoginPms;
import com.valtarel.sdk.api.request.SetConfig;
import com.valtarel.sdk.common.util.Prefs;
import com.lorbelix.ec.common.ECPreferences;

import java.io.Serializable;

import org.json.JSONObject;

public class PushpiaApiCallKr implements Serializable{

	private static final long serialVersionUID = 1L;

	private static final boolean isPopup 					= false;
	private static final String PUSHPIA_IS_CERTED 			= "PUSHPIA_IS_CERTED";

	/**
	 * Transient, so these are null after deserialization. The callback in deviceCert dereferences
	 * both, so apmsSetting must have run on this instance first, as each public method ensures.
	 */
	private transient APMS mAPms = null;
	private transient Prefs mPrefs = null;

	private void apmsSetting(Context context) {

		// Used only when getApplicationInfo throws NameNotFoundException. Otherwise the
		// "servicename" meta-data entry overwrites it, even with null.
		String sServiceName 				= "예시상점";

		try {
			ApplicationInfo naviInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(naviInfo!=null) {
				sServiceName=naviInfo.metaData.getString("servicename");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mPrefs = new Prefs(context);
		mAPms =APMS.getInstance(context);
		mAPms.setPopupSetting(isPopup, sServiceName);
		mAPms.setPopupNoti(isPopup);

		// The first-run ring, vibe and popup modes apply only while the cert flag is still false
		// in Prefs.
		if (!mPrefs.getBoolean(PUSHPIA_IS_CERTED)) {
			mAPms.setRingMode(false);
			mAPms.setVibeMode(true);
			mAPms.setIsPopupActivity(false);
			mAPms.setNotiOrPopup(false);
		}
	}

	public void deviceCert(final Context context) {

		// Created on the calling thread, which must have a Looper. Because the worker thread just
		// posts back, DeviceCert.request executes on the caller's thread after its current
		// message.
		final Handler mHandler = new Handler();

		apmsSetting(context);

		Thread thr = new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						new DeviceCert(context).request(null,
								new APIManager.APICallback() {

									@Override
									public void response(String resCode, JSONObject resJson) {
										// DEVICECERT 가 되었을 경우

										if (mPrefs.getBoolean(PUSHPIA_IS_CERTED)) {
											String maxuser = mAPms.getMaxUserMsgId();
											if (!maxuser.equals("0")) {
												if (maxuser.equals("-1")) {
												}
											}
										}

										// 설정 값 CERTED로 저장
										mPrefs.putBoolean(PUSHPIA_IS_CERTED, true);

										// SET CONFIG
										SetConfig(context, "Y");
									}
								});
					}
				});
			}
		});
		thr.start();

	}

	public void LoginPms(final Context context, final String userid) {

		// With a null userid, neither setup nor request happens.
		if (userid != null) {
			final Handler mHandler = new Handler();
			apmsSetting(context);
			Thread thr = new Thread(new Runnable() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							new LoginPms(context).request(userid, null,
									new APIManager.APICallback() {
										@Override
										public void response(String resCode, JSONObject resJson) {
										}
									});
						}
					});
				}
			});
			thr.start();
		}
	}

	public void SetConfig(final Context context, final String yn) {
		if (yn != null) {
			// Stored before the request is sent, so it keeps the choice even if the request fails.
			ECPreferences.put(context, "PUSH_RECV_ALLOW_KR", "Y".equals(yn));
			final Handler mHandler = new Handler();
			apmsSetting(context);
			Thread thr = new Thread(new Runnable() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Apart from yn, every argument is a fixed literal, so only the
							// receive choice changes between calls.
							new SetConfig(context).request("Y", "Y", yn,
									"2359", "0001", new APIManager.APICallback() {
										@Override
										public void response(String resCode, JSONObject resJson) {
										}
									});
						}

					});
				}
			});
			thr.start();
		}
	}
}
