/*
 * Runs the same connection cycle as MQTTIntentService, as a JobIntentService that RestartReceiver
 * enqueues from Android O on. It reads the URL and user id from PMSUtil, configures the static
 * MQTTBinder and starts the connection. Once connected, it asks for a close 60 s later, and when
 * the system stops the work or the service is destroyed, the pending close message is removed. All
 * state sits in the MQTTBinder singleton, so this class and MQTTIntentService share one
 * connection.
 */
package com.drataro.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import java.net.URI;

public class MQTTJobIntentService extends JobIntentService {

	/**
	 * JobIntentService expects the same job id on every enqueue for this class.
	 */
	static final int JOB_ID = 12423;

	static void enqueueWork(Context context, Intent work) {
		CLog.i("MQTTJobIntentService enqueueWork()");
		enqueueWork(context.getApplicationContext(), MQTTJobIntentService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		CLog.i("MQTTJobIntentService onHandleWork()");

		// The enqueued Intent's contents are never read; every setting comes from PMSUtil on each
		// run.
		String url = PMSUtil.getMQTTServerUrl(getApplicationContext());

		if (TextUtils.isEmpty(url)) {
			CLog.w("url is empty");
			return;
		}

		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			// getPort gives -1 when the URL has no explicit port, and that is passed on as is.
			int port = uri.getPort();

			String clientId = PMSUtil.getAppUserId(getApplicationContext());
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
						// 60 * 1000 = 60000 ms, to which closeToAfterMillisecond adds 5000 ms.
						info.closeToAfterMillisecond(60 * 1000);
					}
				});
			}

		} catch (Exception e) {
			CLog.e("Receiver error(mqtt) " + e.getMessage());
		}

	}

	@Override
	public boolean onStopCurrentWork() {
		CLog.i("MQTTJobIntentService onStopCurrentWork()");

		if (null != MQTTBinder.getInstance() && null != MQTTBinder.getInstance().getChild()) {
			// Drops the pending close message with the current code when the system stops this
			// work.
			MQTTBinder.getInstance().getChild().cancelListener();
		}

		// Returning true asks JobIntentService to reschedule the work; here that happens only from
		// Android P on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CLog.i("MQTTJobIntentService onDestroy()");

		if (null != MQTTBinder.getInstance() && null != MQTTBinder.getInstance().getChild()) {
			MQTTBinder.getInstance().getChild().cancelListener();
		}
	}
}
