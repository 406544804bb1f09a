/*
 * Periodically uploads queued visit, cart and purchase rows from the local database. Starting
 * registers a receiver for the APMS_ALARM broadcast at run time and sets a one-shot wake-up alarm
 * sender_time seconds ahead. Each time the alarm fires, senderData sends whichever tables have
 * rows and sets the next alarm, so the chain repeats until stopped. Stopping cancels the alarm,
 * unregisters the receiver and ends the service, first sending a session-end request when app
 * tracking is on. The DB key immediately_sender set to Y turns every start command into a stop.
 */
package com.valtarel.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.api.request.Cart;
import com.valtarel.sdk.api.request.Purchase;
import com.valtarel.sdk.api.request.SessionEnd;
import com.valtarel.sdk.api.request.Visit;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.db.APMSDB;

import org.json.JSONObject;

/**
 * -EN- Data Sender Event Service.
 * -KR- Data 전송 Event Service.
 */
public class DataSenderService extends Service implements IAPMSConsts {
	private Context mCon = null; 			// -EN- Application Context.
	private APMSDB mDB = null; 				// -EN- DB Helper Class.
	private static final String ACTION_TAG = "APMS_ALARM";
	private WakefulBroadcastReceiver mAlarmReceiver = null;
	private PendingIntent mPendingIntent = null;
	/**
	 * Records whether the receiver is registered, so alarmStop unregisters it only once; volatile
	 * makes the change visible across threads.
	 */
	private volatile boolean mbHasStarted = false;

	/**
	 * Sender Service Start
	 * @param ctx
	 */
	static public void actionStart(Context ctx) {
		Intent i = new Intent(ctx, DataSenderService.class);
		i.setAction("SENDER.START");
		ctx.startService(i);
	}

	/**
	 * Sender Service Stop
	 * @param ctx
	 */
	static public void actionStop(Context ctx) {
		// Stopping also goes through startService, so a service that is not running is created
		// just to run stop().
		final Intent i = new Intent(ctx, DataSenderService.class);
		i.setAction("SENDER.STOP");
		ctx.startService(i);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mCon = this; 
		// The database helper is built from the application context, while mCon is the service
		// itself and is what registers the alarm receiver.
		mDB = APMSDB.getInstance(getApplicationContext());
		mAlarmReceiver = new AlarmReceiver();
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		CLog.d("onStartCommand:"+flags+","+startId+","+intent);

		try {
			// This check comes before the action, so with immediately_sender set to Y even
			// SENDER.START ends in stop().
			if("Y".equals(DataKeyUtil.getDBKey(getApplicationContext(), "immediately_sender"))) {
				stop();
			} else {
				// a sticky restart by the system brings no intent and starts sending again
				String action = intent == null ? "SENDER.START" : intent.getAction();
				if(null!=action) {
					if(action.equals("SENDER.START")) { // 서비스 시작
						start();
					} else if(action.equals("SENDER.STOP")) { // 서비스 중지
						stop();
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) { }
	
	@Override
	public void onDestroy() {
		// Runs the same stop path on destroy, so the alarm is cancelled and a session end may be
		// sent even when the system tears the service down.
		try { stop(); } catch (Exception e) { e.printStackTrace(); }
		super.onDestroy();
	}
	
	/** Start */
	private synchronized void start() {
		alarmStart();
	}
	
	/** Stop */
	private synchronized void stop() {
		try {
			// With tracking on, alarmStop and stopSelf wait for the SessionEnd callback, and the
			// alarm stays set until that callback arrives.
			if("Y".equals(APMSUtil.getAppTrackFlag(mCon))) {
				final SessionEnd send = new SessionEnd(mCon);
				send.request(new APIManager.APICallback() {
					@Override
					public void response(String type, JSONObject response) {
						alarmStop();
						stopSelf();
					}
				});
			} else {
				alarmStop();
				stopSelf();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Data Total Row Count Call -> Send Data
	 */
	private synchronized void senderData() {		
		CLog.i("DB Data Count Check!!!");
		// Each table is checked and sent on its own: one with zero rows is skipped, and the
		// requests are not awaited before the next alarm is set.
		int visitTotal = mDB.selectRowTotalCnt("TBL_VISIT");
		if(visitTotal>0) {
			Visit send = new Visit(mCon);
			send.request("", new APIManager.APICallback() { @Override public void response(String type, JSONObject response) { } });
		}

		int cartTotal = mDB.selectRowTotalCnt("TBL_CART");
		if(cartTotal>0) {
			Cart send = new Cart(mCon);
			send.request("", "", new APIManager.APICallback() { @Override public void response(String type, JSONObject response) { } });
		}
		
		int purchaseTotal = mDB.selectRowTotalCnt("TBL_PURCHASE");
		if(purchaseTotal>0) {
			Purchase send = new Purchase(mCon);
			send.request("","","",  new APIManager.APICallback() { @Override public void response(String type, JSONObject response) { } });
		}

		int time;
		// sender_time is in seconds, so 300 gives an alarm 300000 ms ahead. The product is an int,
		// so values above 2147483 overflow before widening to long, and a non-numeric key throws
		// NumberFormatException.
		time = Integer.valueOf(DataKeyUtil.getDBKey(mCon, "sender_time"));
		alarmSchedule(time*1000); // Unit - Second -> Change milliseconds.
	}
	
	/**
	 * Data Sender Event Start
	 */
	public void alarmStart() {
		CLog.d("Register alarmreceiver to APMS Alarm "+ACTION_TAG);

		int time;
		time = Integer.valueOf(DataKeyUtil.getDBKey(mCon, "sender_time"));
		// The receiver is registered and the PendingIntent created before alarmSchedule runs,
		// because scheduling uses mPendingIntent.
		mCon.registerReceiver(mAlarmReceiver, new IntentFilter(ACTION_TAG));
		// Request code 0 with the same action yields a matching PendingIntent each time, so the
		// cancel in alarmStop removes this alarm.
		mPendingIntent = PendingIntent.getBroadcast(mCon, 0, new Intent(ACTION_TAG), PendingIntent.FLAG_UPDATE_CURRENT);

		alarmSchedule(time*1000); // Unit - Second -> Change milliseconds.
		mbHasStarted = true;
	}
	
	/**
	 * Data Sender Event Stop
	 */
	public void alarmStop() {
		AlarmManager alarmManager = (AlarmManager) mCon.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(mPendingIntent);
		CLog.d("Unregister alarmreceiver to APMS Alarm "+ACTION_TAG);
		if (mbHasStarted) {
			mbHasStarted = false;
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is ignored.
				mCon.unregisterReceiver(mAlarmReceiver);
			} catch (IllegalArgumentException e) { }
		}
	}
	
	/**
	 * Data Sender Event Time Setting
	 * @param delayInMilliseconds
	 */
	public void alarmSchedule(long delayInMilliseconds) {

		long time = System.currentTimeMillis() + delayInMilliseconds;
		CLog.d("Schedule next alarm at " + time);

		AlarmManager alarmManager = (AlarmManager) mCon.getSystemService(ALARM_SERVICE);
		// set is one-shot, so without the rescheduling in senderData only one send would happen;
		// RTC_WAKEUP wakes the device at that wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, mPendingIntent);
	}

	/**
	 * Data Sender Event Called
	 */
	class AlarmReceiver extends WakefulBroadcastReceiver {
		/** {@inheritDoc} */
		@Override
		public void onReceive(Context context, Intent intent) {
			CLog.i("APMS Receive!!!");
			// Runs the upload on the receiver's thread, which for a receiver registered without a
			// handler is the main thread.
			senderData();
		}
	}
}
