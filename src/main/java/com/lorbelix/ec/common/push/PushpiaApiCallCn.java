/*
 * Runs push registration, member login and receive configuration through the PMS singleton. Each
 * public method first calls pmsSetting, which fills the transient mPrefs and mPms fields and
 * applies popup settings, then starts a thread that posts the SDK request to a Handler of the
 * calling thread. When the deviceCert callback arrives, it records PUSHPIA_IS_CERTED in Prefs and
 * then calls SetConfig with "Y". pmsSetting reads that flag on later calls.
 */
package com.lorbelix.ec.common.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.common.util.Prefs;

import java.io.Serializable;

import org.json.JSONObject;

public class PushpiaApiCallCn implements Serializable{

	private static final long serialVersionUID = 1L;
	private static final boolean isPopup                 = false;
	private static final String PUSHPIA_IS_CERTED       = "PUSHPIA_IS_CERTED";

	/**
	 * These are transient, so after deserialization both stay null until pmsSetting runs again.
	 * The callbacks read them, which is why every request path calls pmsSetting first.
	 */
	private transient PMS    mPms    = null;
	private transient Prefs mPrefs     = null;

	private void pmsSetting(Context context) {

		// Kept only if the package lookup throws. Otherwise the "servicename" meta-data value
		// replaces it, and that value is null when the key is absent.
		String sServiceName 				= "示例网店";
		
		try {
			ApplicationInfo naviInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(naviInfo!=null) {
				sServiceName=naviInfo.metaData.getString("servicename");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mPrefs = new Prefs(context);
		mPms =PMS.getInstance(context);
		mPms.setPopupSetting(isPopup, sServiceName);
		mPms.setPopupNoti(isPopup);

		// Until a device cert callback has stored the flag, these four calls run on every setup.
		// After that they are skipped.
		if (!mPrefs.getBoolean(PUSHPIA_IS_CERTED)) {
			mPms.setRingMode(false);
			mPms.setVibeMode(true);
			mPms.setIsPopupActivity(false);
			mPms.setNotiOrPopup(false);
		}
	}

	public void deviceCert(final Context context) {

		// Bound to the Looper of the calling thread, so the caller must have one. The new thread
		// only posts back here, so the request itself runs later on the caller's thread.
		final Handler mHandler = new Handler();

		pmsSetting(context);

		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						new DeviceCert(context).request(null, new APIManager.APICallback() {

							@Override
							public void response(String resCode, JSONObject resJson) {
								// DEVICECERT 가 되었을 경우

								if (mPrefs.getBoolean(PUSHPIA_IS_CERTED)) {
									String maxuser = mPms.getMaxUserMsgId();
									if (!maxuser.equals("0")) {
										if (maxuser.equals("-1")) {
										}
									}
								}

								// 설정 값 CERTED로 저장
								mPrefs.putBoolean(PUSHPIA_IS_CERTED, true);

								// SET CONFIG CN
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

		// A null userid does nothing, not even pmsSetting.
		if (userid != null) {
			final Handler mHandler = new Handler();
			pmsSetting(context);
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
			final Handler mHandler = new Handler();
			pmsSetting(context);
			Thread thr = new Thread(new Runnable() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							new SetConfig(context).request("Y", yn, new APIManager.APICallback() {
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
