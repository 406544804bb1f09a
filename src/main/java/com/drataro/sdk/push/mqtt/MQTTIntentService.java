/*
 * Runs one MQTT connection cycle on devices that use a plain IntentService. It reads the broker
 * URL and user id, sets up MQTTBinder with a 60 s keep alive and starts the connection. Once
 * connected, it schedules a close 60 s later, which the binder's 5000 ms margin turns into about
 * 65 s. onDestroy removes any pending close message carrying the current code.
 */
package com.drataro.sdk.push.mqtt;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import java.net.URI;

public class MQTTIntentService extends IntentService implements IPMSConsts {

	public MQTTIntentService() {
		super("MQTTIntentService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		CLog.i("MQTTIntentService onHandleIntent()");

		String url = PMSUtil.getMQTTServerUrl(getApplicationContext());

		if (TextUtils.isEmpty(url)) {
			CLog.w("url is empty");
			return;
		}

		try {
			// The scheme becomes the protocol; getPort returns -1 when the URL names no port, and
			// that value is passed on unchanged.
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			int port = uri.getPort();

			String clientId = PMSUtil.getAppUserId(getApplicationContext());
			// Without a user id nothing is set up, since it serves as the client id and the MQTT
			// user name.
			if (TextUtils.isEmpty(clientId)) {
				return;
			}

			MQTTBinder.newInstance(getApplicationContext())
					.withInfo(clientId, scheme, host, port, 60);

			MQTTBinder.ConnectInfo binder = MQTTBinder.getInstance().getChild();
			if (null != binder) {
				binder.start(new MQTTBinder.IMQTTServiceCallback() {
					@Override
					public void onFinish() {
						CLog.d("[ Binder finish ]");
					}

					@Override
					public void onConnect(MQTTBinder.ConnectInfo info) {
						info.closeToAfterMillisecond(60 * 1000);
					}
				});
			}

		} catch (Exception e) {
			CLog.e("Receiver error(mqtt) " + e.getMessage());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CLog.i("MQTTIntentService onDestroy()");

		if (null != MQTTBinder.getInstance() && null != MQTTBinder.getInstance().getChild()) {
			MQTTBinder.getInstance().getChild().cancelListener();
		}
	}
}
