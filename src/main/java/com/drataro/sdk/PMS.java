/*
 * Provides the push SDK's single entry object. PMS is a lazily built, process-wide instance that
 * holds the caller's Context and a PMSDB handle, and the nested Builder stores settings and then
 * returns that same instance. Most instance methods are thin pass-throughs: on/off flags are
 * written through DataKeyUtil as "Y"/"N" strings, options go to PMSUtil, and message-box queries
 * go to PMSDB, with the find methods turning its Cursors into Msg or MsgGrp lists. getInstance
 * must run before any instance method, because it assigns the shared instance and refreshes its
 * Context. It also starts the Baidu push channel when an API key is stored but no channel id has
 * been saved yet. Config objects are applied option by option, and each option is stored only when
 * its "set" marker or a non-null value shows the caller supplied it.
 */
package com.drataro.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.drataro.sdk.api.BaiduAPICall;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.BadgeConfig;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DefaultDialogConfig;
import com.drataro.sdk.common.util.NetworkConfig;
import com.drataro.sdk.common.util.NotificationConfig;
import com.drataro.sdk.common.util.NotificationUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.PushReceiver;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * PMS SDK의 Entry Point
 */
public class PMS implements IPMSConsts, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until the first getInstance call and null again after clear(), so the next getInstance
	 * builds a new instance and runs initOption again.
	 */
	private static PMS instancePms = null;
	/**
	 * Written only by setPopupSetting; clear() resets just instancePms, so this value survives it.
	 */
	private static PMSPopup instancePmsPopup = null;
	/**
	 * Replaced on every getInstance call, so it always belongs to the latest caller; every
	 * PMSUtil, DataKeyUtil and broadcast call below reads it.
	 */
	private Context context = null;
	/**
	 * Fetched once in the constructor; after clear() the next instance fetches it again from
	 * PMSDB.getInstance.
	 */
	private PMSDB mDB = null;

	/**
	 * Reached only from getInstance when no instance exists; the context field is not set here,
	 * because getInstance assigns it right after construction.
	 */
	private PMS(Context ctx) {
		mDB = PMSDB.getInstance(ctx);
		CLog.i("Version:3.2.22,UpdateDate:202512160953");
		// Takes ctx directly because the context field is still null at this point.
		initOption(ctx);
	}

	/**
	 * Returns one shared instance and builds it on the first call only. Every call replaces the
	 * stored Context, so instance methods use the latest caller's Context. Debug logging is
	 * switched on when the instance is built, so a later setDebugEnabled(false) lasts.
	 */
	public static PMS getInstance(Context context) {
		// Runs on every call, before Builder.build applies any tag of its own, so whichever call
		// to CLog.setDebugName comes last is the one in effect.
		CLog.setDebugName(context, PMS.class.getSimpleName());
		if (instancePms == null) {
			CLog.setDebugMode(context, true);
			instancePms = new PMS(context);
		}
		// Assigned after construction even on the first call, so instance methods that read
		// context work only once getInstance has returned.
		instancePms.setContext(context);
		// Must follow the assignment of instancePms, because initBaiduChannel reads the push token
		// through that instance.
		initBaiduChannel(context);
		return instancePms;
	}

	/**
	 * With no stored API key this only logs and returns. With a key, it starts Baidu registration
	 * only while no channel id is saved under baidu_channel_id, so once the id is stored, later
	 * calls skip the start.
	 */
	private static void initBaiduChannel(Context context) {
		if (TextUtils.isEmpty(PMSUtil.getBaiduAPIKey(context))) {
			CLog.i("you should set the baiduApiKey");
			return;
		}
		if (TextUtils.isEmpty(instancePms.getPushToken())) {
			BaiduAPICall.baiduStartWork(context);
		}
	}

	public static PMSPopup getPopUpInstance() {
		return instancePmsPopup;
	}

	/**
	 * Marks the device certificate as pending and drops the shared instance, so the next
	 * getInstance builds a fresh one. If no instance exists, reading instancePms.context throws;
	 * the exception is caught and false is returned with nothing changed. True means both steps
	 * ran.
	 */
	public static boolean clear() {
		try {
			PMSUtil.setDeviceCertStatus(instancePms.context, "devicecert_pending");
			instancePms = null;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * SDK 최초 설정
	 *
	 * @param context Context
	 */
	private void initOption(Context context) {
		// Each default is written only when the stored value is empty, so flags the app changed
		// earlier survive when the instance is rebuilt. Ring, vibration and alert all start as
		// "Y".
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
			DataKeyUtil.setDBKey(context, "ring_flag", "Y");
		}
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
			DataKeyUtil.setDBKey(context, "vibe_flag", "Y");
		}
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag"))) {
			DataKeyUtil.setDBKey(context, "alert_flag", "Y");
		}
		// -1 is the starting value before any user message id has been recorded under this key.
		if (StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "max_user_msg_id"))) {
			DataKeyUtil.setDBKey(context, "max_user_msg_id", "-1");
		}
	}

	public void setCustId(String cust_id) {
		PMSUtil.setCustId(context, cust_id);
	}


	public String getCustId() {
		return PMSUtil.getCustId(context);
	}


	public String getUUID() {
		return PMSUtil.getUUID(context);
	}

	/**
	 * The push token is the Baidu channel id stored under baidu_channel_id; an empty value here is
	 * what makes initBaiduChannel start registration.
	 */
	public String getPushToken() {
		return DataKeyUtil.getDBKey(context, "baidu_channel_id");
	}


	public int getNotificationSmallIcon() {
		return PMSUtil.getIconId(context);
	}

	private Bitmap getNotificationLargeIcon() {
		return NotificationUtil.getInstance().getLargeIcon(context);
	}

	public String getNotificationColor() {
		return PMSUtil.getNotiBackColor(context);
	}

	/**
	 * 프라이빗 서버 사용 여부
	 *
	 * @return 프라이빗 서버 사용 여부 플래그
	 */
	public String getPrivateEnabled() {
		// Returns the MQTT flag that setPrivateEnabled and Builder.build write through
		// PMSUtil.setMQTTFlag.
		return PMSUtil.getMQTTFlag(context);
	}

	/**
	 * True only when alert_flag holds exactly "Y". initOption seeds it as "Y" and setPopupNoti
	 * switches it between "Y" and "N"; putting the literal first means a missing key yields false
	 * instead of throwing.
	 */
	public boolean isShowPopupActivity() {
		return "Y".equals(DataKeyUtil.getDBKey(context, "alert_flag"));
	}

	/**
	 * ServerAppKey를 가져옴
	 *
	 * @return ServerAppKey
	 */
	public String getServerAppKey() {
		return PMSUtil.getApplicationKey(context);
	}

	/**
	 * ServerUrl를 가져옴
	 *
	 * @return ServerUrl
	 */
	public String getServerUrl() {
		return PMSUtil.getServerUrl(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}


	/**
	 * 고객사에서 Alert Popup을 직접 구현한 경우 PendingIntent와 함께 처리할 콘텐츠유형명과 Popup 사이즈를 설정한다.
	 *
	 * @param fullScreen 전체화면 여부
	 * @param contentsType 처리할 콘텐츠유형명
	 */
	@Deprecated
	public void setPopupSetting(Boolean fullScreen, String contentsType) {
		// Uses the stored context's own package name, and keeps the result in the static field
		// that getPopUpInstance returns.
		instancePmsPopup = PMSPopup.getInstance(context, context.getPackageName(), fullScreen, contentsType);
	}


	/**
	 * SDK 자체에서 Alert Popup을 사용하는 경우 앱이 foreground일 때 Push 수신시 Popup 동작 사용 여부
	 *
	 * @param flag true: Push 수신 시 Popup 노출, false: Popup 미노출
	 */
	@Deprecated
	public void setIsPopupActivity(Boolean flag) {
		PMSUtil.setShowPopupActivityWhenForeground(context, flag);
	}


	/**
	 * SDK 자체에서 Alert Popup을 사용하는 경우 Push 수신시 Noti 또는 Popup이 발생 설정
	 *
	 * @param flag true: Noti, false: Popup
	 */
	@Deprecated
	public void setNotiOrPopup(Boolean flag) {
		PMSUtil.setNotiOrPopup(context, flag);
	}

	/**
	 * Push 수신시 벨소리 ON/OFF
	 *
	 * @param flag true: ON, false: OFF
	 */
	@Deprecated
	public void setRingMode(boolean flag) {
		// Stored as the same "Y"/"N" strings that initOption seeds, not as a boolean, so readers
		// compare against "Y".
		DataKeyUtil.setDBKey(context, "ring_flag", flag ? "Y" : "N");
	}

	/**
	 * Push 수신시 진동 ON/OFF
	 *
	 * @param flag true: ON, false: OFF
	 */
	@Deprecated
	public void setVibeMode(boolean flag) {
		DataKeyUtil.setDBKey(context, "vibe_flag", flag ? "Y" : "N");
	}

	/**
	 * Push 수신시 화면에 popup 표시 여부
	 *
	 * @param flag true: popup, false: 화면에 popup 표시 안함
	 */
	@Deprecated
	public void setPopupNoti(boolean flag) {
		DataKeyUtil.setDBKey(context, "alert_flag", flag ? "Y" : "N");
	}


	/**
	 * 메시지함 수신여부를 확인 한다.
	 *
	 * @return 메시지함 수신여부
	 */
	public String getMsgFlag() {
		// initOption seeds no default for msg_flag or noti_flag, so these return whatever
		// DataKeyUtil gives for a key that was never written.
		return DataKeyUtil.getDBKey(context, "msg_flag");
	}

	/**
	 * Notification 수신여부를 확인 한다.
	 *
	 * @return Notification 수신여부
	 */
	public String getNotiFlag() {
		return DataKeyUtil.getDBKey(context, "noti_flag");
	}

	/**
	 * Asks PMSDB for the value instead of reading the max_user_msg_id key that initOption seeds
	 * with -1.
	 */
	public String getMaxUserMsgId() {
		return mDB.selectLastUserMsgId();
	}

	/**
	 * The Cursor-returning methods hand an open Cursor to the caller, who must close it; the find
	 * methods further down close theirs before returning.
	 */
	public Cursor selectMsgGrpList() {
		return mDB.selectMsgGrpList();
	}

	public Cursor selectAllOfMsg() {
		return mDB.selectAllOfMsg();
	}

	public Cursor selectAllOfMsgByMsgGrpCode(String msgGrpCode) {
		return mDB.selectAllOfMsgByMsgGrpCode(msgGrpCode);
	}

	public Cursor selectAllOfMsgGrp() {
		return mDB.selectAllOfMsgGrp();
	}

	/**
	 * Runs the same query as findMsgGrpByMsgGrpCode.
	 */
	public MsgGrp selectMsGrp(String msgGrpCode) {
		return mDB.selectMsgGrp(msgGrpCode);
	}

	public int getAllOfUnreadCount() {
		return mDB.getAllOfUnreadMsgCount();
	}

	public int getUnreadCountByMsgGrpCode(String msgGrpCode) {
		return mDB.getUnreadMsgCountByMsgGrpCode(msgGrpCode);
	}

	/**
	 * page and rows go to PMSDB unchanged; how they map to an offset and a limit is decided there.
	 */
	public Cursor selectMsgList(int page, int rows) {
		return mDB.selectMsgList(page, rows);
	}

	public Cursor selectMsgList(String msgGrpCode) {
		return mDB.selectMsgList(msgGrpCode);
	}

	public Msg selectMsgWhereMsgId(String msgId) {
		return mDB.selectMsgWhereMsgId(msgId);
	}

	public Msg selectMsgWhereUserMsgId(String userMsgId) {
		return mDB.selectMsgWhereUserMsgId(userMsgId);
	}

	public long updateMsgGrp(String msgGrpCode, ContentValues contentValues) {
		return mDB.updateMsgGrp(msgGrpCode, contentValues);
	}

	public long updateReadMsg(String msgId, String userMsgId, String readDate) {
		return mDB.updateReadMsg(msgId, userMsgId, readDate);
	}

	public long updateReadMsgWhereUserMsgId(String userMsgId) {
		return mDB.updateReadMsgWhereUserMsgId(userMsgId);
	}

	public long updateReadMsgWhereMsgId(String msgId) {
		return mDB.updateReadMsgWhereMsgId(msgId);
	}

	public long deleteExpireMsg() {
		return mDB.deleteExpireMsg();
	}

	public void deleteEmptyMsgGrp() {
		mDB.deleteEmptyMsgGrp();
	}

	public void deleteAll() {
		mDB.deleteAll();
	}

	/**
	 * Runs the same lookup as selectMsgWhereMsgId, offered under the find naming.
	 */
	public Msg findMsgByMsgId(String msgId) {
		return mDB.selectMsgWhereMsgId(msgId);
	}

	/**
	 * Copies each row into a Msg and closes the Cursor before returning. On an empty result,
	 * moveToFirst leaves the Cursor after the last row, so the loop body never runs and an empty
	 * list is returned.
	 */
	public ArrayList<Msg> findAllMsgs() {
		Cursor cMsgList = mDB.selectAllOfMsg();
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	/**
	 * Same copy-and-close loop as findAllMsgs over one page; for example page and rows of 20
	 * request that page of at most 20 rows, with the paging base set by PMSDB.
	 */
	public ArrayList<Msg> findMsgsPerPage(int page, int rows) {
		Cursor cMsgList = mDB.selectMsgList(page, rows);
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	/**
	 * Returns every message in one group, using the group code as the only filter.
	 */
	public ArrayList<Msg> findMsgsByMsgGrpCode(String msgGrpCode) {
		Cursor cMsgList = mDB.selectAllOfMsgByMsgGrpCode(msgGrpCode);
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	/**
	 * Uses PMSDB's three-argument selectMsgList overload, which takes the group code together with
	 * paging; the two-argument wrappers above have no direct equivalent.
	 */
	public ArrayList<Msg> findMsgsWithMsgGrpCodePerPage(String msgGrpCode, int page, int rows) {
		Cursor cMsgList = mDB.selectMsgList(msgGrpCode, page, rows);
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	/**
	 * Turns the boolean into the "Y"/"N" read marker that the queries take: true selects read
	 * messages and false selects unread ones.
	 */
	public ArrayList<Msg> findMsgsByReadYN(boolean isRead) {
		String readYN = isRead ? "Y" : "N";
		Cursor cMsgList = mDB.selectAllMsgByReadYN(readYN);
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	/**
	 * Read-state filter plus paging, with the same boolean-to-"Y"/"N" mapping and the same
	 * close-before-return loop.
	 */
	public ArrayList<Msg> findMsgsByReadYNPerPage(boolean isRead, int page, int rows) {
		String readYN = isRead ? "Y" : "N";
		Cursor cMsgList = mDB.selectMsgByReadYNPerPage(readYN, page, rows);
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	/**
	 * Combines the read-state filter with a group code and returns all matches without paging.
	 */
	public ArrayList<Msg> findMsgsByReadYNWithMsgGrpCode(boolean isRead, String msgGrpCode) {
		String readYN = isRead ? "Y" : "N";
		Cursor cMsgList = mDB.selectAllMsgByReadYNWithMsgGrpCode(readYN, msgGrpCode);
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	/**
	 * Applies all three filters at once: read state, group code and page.
	 */
	public ArrayList<Msg> findMsgsByReadYNWithMsgGrpCodePerPage(boolean isRead, String msgGrpCode, int page, int rows) {
		String readYN = isRead ? "Y" : "N";
		Cursor cMsgList = mDB.selectMsgByReadYNWithMsgGrpCodePerPage(readYN, msgGrpCode, page, rows);
		ArrayList<Msg> msgList = new ArrayList<>();
		for (cMsgList.moveToFirst(); !cMsgList.isAfterLast(); cMsgList.moveToNext()) {
			Msg msg = new Msg(cMsgList);
			msgList.add(msg);
		}
		cMsgList.close();
		return msgList;
	}

	public MsgGrp findMsgGrpByMsgGrpCode(String msgGrpCode) {
		return mDB.selectMsgGrp(msgGrpCode);
	}

	/**
	 * Same loop as the message finders, but builds a MsgGrp from each row.
	 */
	public ArrayList<MsgGrp> findAllMsgGrps() {
		Cursor cMsgGrpList = mDB.selectAllOfMsgGrp();
		ArrayList<MsgGrp> msgGrpList = new ArrayList<>();
		for (cMsgGrpList.moveToFirst(); !cMsgGrpList.isAfterLast(); cMsgGrpList.moveToNext()) {
			MsgGrp msgGrp = new MsgGrp(cMsgGrpList);
			msgGrpList.add(msgGrp);
		}
		cMsgGrpList.close();
		return msgGrpList;
	}


	/**
	 * Receives the bitmap from setNotificationConfig and stores it unchanged as the notification
	 * large icon.
	 */
	private void setNotificationLargeIcon(Bitmap largeIcon) {
		PMSUtil.setLargeIconBitmap(context, largeIcon);
	}

	/**
	 * -1 means no resource and stores null, which clears the large icon. Any other id is decoded
	 * from the app's resources into a Bitmap, and that Bitmap is what gets stored.
	 */
	private void setNotificationLargeIcon(int resId) {
		if (resId == -1) {
			PMSUtil.setLargeIconBitmap(context, null);
			return;
		}
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resId);
		PMSUtil.setLargeIconBitmap(context, largeIcon);
	}

	/**
	 * Sends an explicit broadcast to PushReceiver with type 4 to clear the launcher badge; the
	 * boolean goes in the shared extra key.
	 */
	private void clearLauncherBadgeValue(boolean extra) {
		Intent badgeIntent = new Intent(context, PushReceiver.class);
		badgeIntent.setAction("pushreceiver.badge.action");
		badgeIntent.putExtra("pushreceiver.badge.type", 4); // clear
		badgeIntent.putExtra("pushreceiver.badge.extra", extra);
		context.sendBroadcast(badgeIntent);
	}

	/**
	 * Same broadcast shape as clearing but with type 3 and the count as the extra, so PushReceiver
	 * tells the two requests apart only by type.
	 */
	private void setLauncherBadgeValue(int badgeCount) {
		Intent badgeIntent = new Intent(context, PushReceiver.class);
		badgeIntent.setAction("pushreceiver.badge.action");
		badgeIntent.putExtra("pushreceiver.badge.type", 3); // set
		badgeIntent.putExtra("pushreceiver.badge.extra", badgeCount);
		context.sendBroadcast(badgeIntent);
	}

	/**
	 * Reads the count from Prefs under pref_badge_count; the value for a missing key is whatever
	 * Prefs.getInt returns.
	 */
	private int getLauncherBadgeValue() {
		Prefs pref = new Prefs(context);
		return pref.getInt("pref_badge_count");
	}

	public void setServerAppKey(String serverAppKey) {
		PMSUtil.setApplicationKey(context, serverAppKey);
	}

	public void setServerUrl(String serverUrl) {
		PMSUtil.setServerUrl(context, serverUrl);
	}

	/**
	 * Turns the SDK's own logging and the Baidu push library's debug mode on or off together.
	 */
	public void setDebugEnabled(boolean debug) {
		CLog.setDebugMode(context, debug);
		PushSettings.enableDebugMode(debug);
	}

	/**
	 * getInstance also calls CLog.setDebugName, with the class name, on every call, so a later
	 * getInstance follows this tag.
	 */
	public void setDebugTag(String tag) {
		CLog.setDebugName(context, tag);
	}


	public void setPrivateEnabled(boolean flag) {
		PMSUtil.setMQTTFlag(context, flag);
	}

	/**
	 * PMSUtil.setMQTTServerUrl takes the SSL URL first, so the two arguments are passed in the
	 * reverse of this method's order.
	 */
	public void setPrivateServerUrl(String tcpUrl, String sslUrl) {
		PMSUtil.setMQTTServerUrl(context, sslUrl, tcpUrl);
	}

	public void createNotificationChannel() {
		NotificationUtil.getInstance().createNotificationChannel(context);
	}


	/**
	 * Copies each option to storage only when the config marks it as set, or supplies a non-null
	 * or non-empty value. Options the caller never touched therefore keep their stored values
	 * across repeated calls, and a null config only logs.
	 */
	public void setNotificationConfig(NotificationConfig notificationConfig) {
		if (notificationConfig != null) {
			if (notificationConfig.isExpandableSet()) {
				PMSUtil.setNotificationToExpandable(context, notificationConfig.isExpandable());
			}
			if (notificationConfig.isGroupableSet()) {
				PMSUtil.setNotificationToGroupable(context, notificationConfig.isGroupable());
			}
			if (notificationConfig.isStackableSet()) {
				PMSUtil.setNotificationToStackable(context, notificationConfig.isStackable());
			}
			// Unlike its neighbours, this value has no set check, so whatever the config holds,
			// null included, is handed to PMSUtil on every call.
			PMSUtil.setBigNotiContextMsg(context, notificationConfig.getIndicatorForExpand());

			if (notificationConfig.isVibrateSet()) {
				// Goes through the deprecated flag setters so the stored values stay the "Y"/"N"
				// strings that initOption seeds.
				setVibeMode(notificationConfig.isVibrate());
			}
			if (notificationConfig.isRingSet()) {
				setRingMode(notificationConfig.isRing());
			}
			if (notificationConfig.isShowPopupActivitySet()) {
				setPopupNoti(notificationConfig.isShowPopupActivity());
			}
			if (notificationConfig.isShowPopupActivityWhenForegroundSet()) {
				setIsPopupActivity(notificationConfig.isShowPopupActivityWhenForeground());
			}
			if (notificationConfig.isWakeLockScreenSet()) {
				PMSUtil.setWakeLockScreen(context, notificationConfig.isWakeLockScreen());
			}
			if (notificationConfig.getPopupActivity() != null) {
				PMSUtil.setPopupActivity(context, notificationConfig.getPopupActivity());
			}
			if (notificationConfig.isSmallIconSet()) {
				PMSUtil.setIconId(context, notificationConfig.getSmallIcon());
			}
			if (notificationConfig.isLargeIconSet()) {
				// Resource-id path. The bitmap branch further down also calls
				// PMSUtil.setLargeIconBitmap and runs later, so when both are supplied the bitmap
				// is the last value passed.
				setNotificationLargeIcon(notificationConfig.getLargeIcon());
			}
			if (notificationConfig.isColorSet()) {
				PMSUtil.setNotiBackColor(context, notificationConfig.getColor());
			}
			if (notificationConfig.isSoundSet()) {
				PMSUtil.setNotiSound(context, notificationConfig.getSound());
			}
			if (notificationConfig.getChannelName() != null) {
				PMSUtil.setNotificationChannelName(context, notificationConfig.getChannelName());
			}
			if (notificationConfig.getChannelDescription() != null) {
				PMSUtil.setNotificationChannelDescription(context, notificationConfig.getChannelDescription());
			}
			if (notificationConfig.getChannelMutedName() != null) {
				PMSUtil.setNotificationChannelMutedName(context, notificationConfig.getChannelMutedName());
			}
			if (notificationConfig.getChannelMutedDescription() != null) {
				PMSUtil.setNotificationChannelMutedDescription(context, notificationConfig.getChannelMutedDescription());
			}
			if (notificationConfig.isCanModifyNotificationChannelByUserSet()) {
				PMSUtil.setCanModifyNotificationChannelByUser(context, notificationConfig.isCanModifyNotificationChannelByUser());
			}
			// Action strings are checked with isEmpty, so both null and "" are skipped; receiver
			// classes are checked only for null.
			if (!TextUtils.isEmpty(notificationConfig.getClickListenerAction())) {
				PMSUtil.setNotificationClickListenerAction(context, notificationConfig.getClickListenerAction());
			}
			if (notificationConfig.getClickListenerReceiver() != null) {
				PMSUtil.setNotificationClickListenerClass(context, notificationConfig.getClickListenerReceiver());
			}
			if (!TextUtils.isEmpty(notificationConfig.getEventListenerAction())) {
				PMSUtil.setNotificationEventListenerAction(context, notificationConfig.getEventListenerAction());
			}
			if (notificationConfig.getEventListenerReceiver() != null) {
				PMSUtil.setNotificationEventListenerClass(context, notificationConfig.getEventListenerReceiver());
			}
			// The interceptor action is checked only for null, so an empty string is still stored,
			// unlike the click and event actions.
			if (notificationConfig.getInterceptorAction() != null) {
				PMSUtil.setNotificationInterceptorAction(context, notificationConfig.getInterceptorAction());
			}
			if (notificationConfig.getInterceptorReceiver() != null) {
				PMSUtil.setNotificationInterceptorClass(context, notificationConfig.getInterceptorReceiver());
			}
			if (notificationConfig.isPrioritySet()) {
				PMSUtil.setNotificationPriority(context, notificationConfig.getPriority());
			}
			if (notificationConfig.isImportanceSet()) {
				PMSUtil.setNotificationChannelImportance(context, notificationConfig.getImportance());
			}
			if (notificationConfig.isColorizedSet()) {
				PMSUtil.setColorized(context, notificationConfig.isColorized());
			}
			if (notificationConfig.getLargeIconBitmap() != null) {
				setNotificationLargeIcon(notificationConfig.getLargeIconBitmap());
			}
			if (notificationConfig.isShowThumbnailSet()) {
				PMSUtil.setShowThumbnail(context, notificationConfig.isShowThumbnail());
			}
			if (notificationConfig.isShowThumbnailWhenExpandedSet()) {
				PMSUtil.setShowThumbnailWhenExpanded(context, notificationConfig.isShowThumbnailWhenExpanded());
			}
			if (notificationConfig.isShowLargeIconWhenExpandedSet()) {
				PMSUtil.setShowLargeIconWhenExpanded(context, notificationConfig.isShowLargeIconWhenExpanded());
			}
			if (!TextUtils.isEmpty(notificationConfig.getClickActivityAction())) {
				PMSUtil.setNotificationClickActivityAction(context, notificationConfig.getClickActivityAction());
			}
			// Has no set check, like the expand indicator, so whatever class the config holds is
			// passed on each call.
			PMSUtil.setNotificationClickActivityClass(context, notificationConfig.getClickActivityClass());
			if (notificationConfig.isUseBackStackForClickActivitySet()) {
				PMSUtil.setNotificationClickActivityUseBackStack(context, notificationConfig.isUseBackStackForClickActivity());
			}
			// The flags value and its on/off switch have separate checks, so either can be changed
			// without the other.
			if (notificationConfig.getUseClickActivityFlagSet()) {
				PMSUtil.setNotificationClickActivityFlag(context, notificationConfig.getClickActivityFlags());
			}
			if (notificationConfig.isClickActivityFlagSet()) {
				PMSUtil.setNotificationClickActivityFlagEnable(context, notificationConfig.isClickActivityFlag());
			}
		} else {
			CLog.i("NotificationConfig cannot be null");
		}
	}


	/**
	 * Applies only the badge options whose set markers are true; a null config logs and stores
	 * nothing.
	 */
	public void setBadgeConfig(BadgeConfig badgeConfig) {
		if (badgeConfig != null) {
			if (badgeConfig.isNotificationBadgeEnabledSet()) {
				PMSUtil.setNotificationBadgeEnabled(context, badgeConfig.isNotificationBadgeEnabled());
			}
			if (badgeConfig.isLauncherBadgeEnabledSet()) {
				PMSUtil.setLauncherBadgeEnabled(context, badgeConfig.isLauncherBadgeEnabled());
			}
			if (badgeConfig.isLauncherBadgeAutoUpdateEnabledSet()) {
				PMSUtil.setLauncherBadgeAutoUpdateEnabled(context, badgeConfig.isLauncherBadgeAutoUpdateEnabled());
			}
			if (badgeConfig.isLauncherBadgeAutoClearEnabledSet()) {
				PMSUtil.setLauncherBadgeAutoClearEnabled(context, badgeConfig.isLauncherBadgeAutoClearEnabled());
			}

		} else {
			CLog.i("BadgeConfig cannot be null");
		}
	}

	/**
	 * Applies only the dialog options that are marked set or supplied, so unspecified styles keep
	 * their stored values; a null config logs and stores nothing.
	 */
	public void setDefaultDialogConfig(DefaultDialogConfig defaultDialogConfig) {
		if (defaultDialogConfig != null) {
			if (defaultDialogConfig.isCancellableSet()) {
				PMSUtil.setCancellable(context, defaultDialogConfig.isCancellable());
			}
			if (defaultDialogConfig.isCornerStyleSet()) {
				PMSUtil.setCornerStyle(context, defaultDialogConfig.getCornerStyle());
			}
			if (defaultDialogConfig.isHasShadowSet()) {
				PMSUtil.setHasShadow(context, defaultDialogConfig.isHasShadow());
			}
			if (defaultDialogConfig.isDimOnOutsideSet()) {
				PMSUtil.setDimOnOutside(context, defaultDialogConfig.isDimOnOutside());
			}
			if (defaultDialogConfig.isHasTransitionSet()) {
				PMSUtil.setHasTransition(context, defaultDialogConfig.isHasTransition());
			}
			if (defaultDialogConfig.isShowOnLockScreenSet()) {
				PMSUtil.setShowOnLockScreen(context, defaultDialogConfig.isShowOnLockScreen());
			}
			if (defaultDialogConfig.isBackgroundColorSet()) {
				PMSUtil.setBackgroundColor(context, defaultDialogConfig.getBackgroundColor());
			}
			if (defaultDialogConfig.isTitleTextColorSet()) {
				PMSUtil.setTitleTextColor(context, defaultDialogConfig.getTitleTextColor());
			}
			if (defaultDialogConfig.isTitleTextSizeSet()) {
				PMSUtil.setTitleTextSize(context, defaultDialogConfig.getTitleTextSize());
			}
			if (defaultDialogConfig.isContentTextColorSet()) {
				PMSUtil.setContentTextColor(context, defaultDialogConfig.getContentTextColor());
			}
			if (defaultDialogConfig.isContentTextSizeSet()) {
				PMSUtil.setContentTextSize(context, defaultDialogConfig.getContentTextSize());
			}
			if (defaultDialogConfig.isLeftButtonTextColorSet()) {
				PMSUtil.setLeftButtonTextColor(context, defaultDialogConfig.getLeftButtonTextColor());
			}
			if (defaultDialogConfig.isLeftButtonTextSizeSet()) {
				PMSUtil.setLeftButtonTextSize(context, defaultDialogConfig.getLeftButtonTextSize());
			}
			if (defaultDialogConfig.isLeftButtonBackgroundColorSet()) {
				PMSUtil.setLeftButtonBackgroundColor(context, defaultDialogConfig.getLeftButtonBackgroundColor());
			}
			if (defaultDialogConfig.isRightButtonTextColorSet()) {
				PMSUtil.setRightButtonTextColor(context, defaultDialogConfig.getRightButtonTextColor());
			}
			if (defaultDialogConfig.isRightButtonTextSizeSet()) {
				PMSUtil.setRightButtonTextSize(context, defaultDialogConfig.getRightButtonTextSize());
			}
			if (defaultDialogConfig.isRightButtonBackgroundColorSet()) {
				PMSUtil.setRightButtonBackgroundColor(context, defaultDialogConfig.getRightButtonBackgroundColor());
			}
			// Button labels are checked only for null, so an empty label is stored, whereas
			// listener actions must be non-empty.
			if (defaultDialogConfig.getLeftButtonText() != null) {
				PMSUtil.setLeftButtonText(context, defaultDialogConfig.getLeftButtonText());
			}
			if (defaultDialogConfig.getRightButtonText() != null) {
				PMSUtil.setRightButtonText(context, defaultDialogConfig.getRightButtonText());
			}
			if (!TextUtils.isEmpty(defaultDialogConfig.getLeftButtonClickListenerAction())) {
				PMSUtil.setLeftButtonClickListenerAction(context, defaultDialogConfig.getLeftButtonClickListenerAction());
			}
			if (defaultDialogConfig.getLeftButtonClickListenerReceiver() != null) {
				PMSUtil.setLeftButtonClickListenerReceiver(context, defaultDialogConfig.getLeftButtonClickListenerReceiver());
			}
			if (!TextUtils.isEmpty(defaultDialogConfig.getRightButtonClickListenerAction())) {
				PMSUtil.setRightButtonClickListenerAction(context, defaultDialogConfig.getRightButtonClickListenerAction());
			}
			if (defaultDialogConfig.getRightButtonClickListenerReceiver() != null) {
				PMSUtil.setRightButtonClickListenerReceiver(context, defaultDialogConfig.getRightButtonClickListenerReceiver());
			}
		} else {
			CLog.i("DefaultDialogConfig cannot be null");
		}
	}


	/**
	 * Timeout, retry count and backoff multiplier are stored independently, each only when marked
	 * set.
	 */
	public void setNetworkConfig(NetworkConfig networkConfig) {
		if (networkConfig != null) {
			if (networkConfig.isNetworkTimeoutSet()) {
				PMSUtil.setNetworkTimeout(context, networkConfig.getNetworkTimeout());
			}
			if (networkConfig.isNetworkRetryCountSet()) {
				PMSUtil.setNetworkRetryCount(context, networkConfig.getNetworkRetryCount());
			}
			if (networkConfig.isNetworkBackoffMultiplierSet()) {
				PMSUtil.setNetworkBackoffMultiplier(context, networkConfig.getNetworkBackoffMultiplier());
			}
		} else {
			CLog.i("NetworkConfig cannot be null");
		}
	}

	/**
	 * PMS SDK 초기화 설정 Builder
	 */
	public static class Builder {
		/**
		 * Starts as true, but build applies it only after setDebugEnabled has run; otherwise debug
		 * stays as getInstance left it, which is on for a newly built instance.
		 */
		private boolean debugEnabled = true;
		private String debugTag;
		private boolean privateEnabled = false;
		private String privateServerTcpUrl;
		private String privateServerSslUrl;
		private boolean huaweiEnabled = false;
		private boolean meizuEnabled = false;
		private boolean oppoEnabled = false;
		private boolean xiaomiEnabled = false;
		private boolean vivoEnabled = false;
		/**
		 * These markers record whether an extension setter ran. build uses them to tell a
		 * deliberate false from a value never configured, and calls PushManager only in the first
		 * case.
		 */
		private boolean huaweiEnabledSet = false;
		private boolean meizuEnabledSet = false;
		private boolean oppoEnabledSet = false;
		private boolean xiaomiEnabledSet = false;
		private boolean vivoEnabledSet = false;
		private String meizuAppId;
		private String meizuAppKey;
		private String oppoAppKey;
		private String oppoAppSecret;
		private String xiaomiAppId;
		private String xiaomiAppKey;
		private String baiduApiKey;
		private String serverAppKey;
		private String serverUrl;
		/**
		 * These markers do the same job for the private-server flag and the debug flag.
		 */
		private boolean privateEnabledSet;
		private boolean debugEnabledSet;
		/**
		 * Config objects stay null unless set, and build applies only the non-null ones.
		 */
		private NotificationConfig notificationConfig;
		private BadgeConfig badgeConfig;
		private DefaultDialogConfig defaultDialogConfig;
		private NetworkConfig networkConfig;

		public Builder setNetworkConfig(NetworkConfig networkConfig) {
			this.networkConfig = networkConfig;
			return this;
		}

		/**
		 * Baidu API Key를 설정한다.
		 *
		 * @param apiKey ApiKey
		 * @return Builder
		 */
		public Builder setBaiduApiKey(String apiKey) {
			this.baiduApiKey = apiKey;
			return this;
		}

		/**
		 * 서버와 인증을 위해 발급된 값을 설정한다.
		 *
		 * @param serverAppKey ServerAppKey
		 * @return Builder
		 */
		public Builder setServerAppKey(String serverAppKey) {
			this.serverAppKey = serverAppKey;
			return this;
		}

		/**
		 * 서버정보를 설정한다.
		 *
		 * @param serverUrl 서버URL
		 * @return Builder
		 */
		public Builder setServerUrl(String serverUrl) {
			this.serverUrl = serverUrl;
			return this;
		}

		/**
		 * 동작 로그를 기록할 것인지 설정한다. 로그레벨은 {@link CLog} 참조
		 *
		 * @param debugEnabled 디버그 여부
		 * @return Builder
		 */
		public Builder setDebugEnabled(boolean debugEnabled) {
			this.debugEnabled = debugEnabled;
			debugEnabledSet = true;
			return this;
		}

		/**
		 * 동작 로그를 기록할 App의 Tag name을 설정한다.
		 *
		 * @param debugTag 디버그 Tag
		 * @return Builder
		 */
		public Builder setDebugTag(String debugTag) {
			this.debugTag = debugTag;
			return this;
		}

		/**
		 * 프라이빗 서버를 사용할 것인지 여부
		 *
		 * @param privateEnabled true: 프라이빗 서버 사용 false: 외부 소켓 서버 사용
		 * @return Builder
		 */
		public Builder setPrivateEnabled(boolean privateEnabled) {
			this.privateEnabled = privateEnabled;
			privateEnabledSet = true;
			return this;
		}

		/**
		 * 프라이빗 서버를 사용할 경우 서버 주소를 설정
		 *
		 * @param tcpUrl Private Socket Server TCP Url
		 * @param sslUrl Private Socket Server SSL Url
		 * @return Builder
		 */
		public Builder setPrivateServerUrl(String tcpUrl, String sslUrl) {
			// Either URL may be left null; build stores the pair when at least one of them is
			// non-empty.
			this.privateServerTcpUrl = tcpUrl;
			this.privateServerSslUrl = sslUrl;
			return this;
		}

		/**
		 * 화웨이 EMUI 전용 Push 사용 여부를 설정한다.
		 *
		 * @param huaweiEnabled Emui 전용 Push 사용 여부
		 * @return Builder
		 */
		private Builder setHuaweiExtension(boolean huaweiEnabled) {
			// Private, so only code in this class can call it; it records the choice and marks it
			// as made, so build passes it to the matching PushManager proxy call.
			this.huaweiEnabled = huaweiEnabled;
			huaweiEnabledSet = true;
			return this;
		}


		/**
		 * 비보 전용 Push 사용 여부를 설정한다.
		 *
		 * @param vivoEnabled 비보 전용 Push 사용 여부
		 * @return Builder
		 */
		private Builder setVivoExtension(boolean vivoEnabled) {
			this.vivoEnabled = vivoEnabled;
			vivoEnabledSet = true;
			return this;
		}

		/**
		 * 메이주(Flyme) 전용 Push 사용 여부를 설정한다.
		 *
		 * @param meizuEnabled 메이주(Flyme) 전용 Push 사용 여부
		 * @param appId        App Id
		 * @param appKey       App Key
		 * @return Builder
		 */
		private Builder setMeizuExtension(boolean meizuEnabled, String appId, String appKey) {
			// The app id and key are kept beside the flag and passed with it to the matching
			// PushManager proxy call in build.
			this.meizuEnabled = meizuEnabled;
			meizuEnabledSet = true;
			meizuAppId = appId;
			meizuAppKey = appKey;
			return this;
		}

		/**
		 * 오포(ColorOS) 전용 Push 사용 여부를 설정한다.
		 *
		 * @param oppoEnabled 오포(ColorOS) 전용 Push 사용 여부
		 * @param appKey      App Key
		 * @param appSecret   App Secret
		 * @return Builder
		 */
		private Builder setOppoExtension(boolean oppoEnabled, String appKey, String appSecret) {
			// The key and secret are stored with the flag and are used only when build reaches the
			// matching proxy call.
			this.oppoEnabled = oppoEnabled;
			oppoEnabledSet = true;
			oppoAppKey = appKey;
			oppoAppSecret = appSecret;
			return this;
		}

		/**
		 * 샤오미(MIUI) 전용 Push 사용 여부를 설정한다.
		 *
		 * @param xiaomiEnabled 샤오미(MIUI) 전용 Push 사용 여부
		 * @param appId         App Id
		 * @param appKey        App Key
		 * @return Builder
		 */
		private Builder setXiaomiExtension(boolean xiaomiEnabled, String appId, String appKey) {
			this.xiaomiEnabled = xiaomiEnabled;
			xiaomiEnabledSet = true;
			xiaomiAppId = appId;
			xiaomiAppKey = appKey;
			return this;
		}


		/**
		 * 알림의 세부옵션을 설정한다.
		 *
		 * @param notificationConfig 알림 설정
		 * @return Builder
		 */
		public Builder setNotificationConfig(NotificationConfig notificationConfig) {
			this.notificationConfig = notificationConfig;
			return this;
		}

		/**
		 * 배지의 세부옵션을 설정한다.
		 *
		 * @param badgeConfig 배지 설정
		 * @return Builder
		 */
		public Builder setBadgeConfig(BadgeConfig badgeConfig) {
			this.badgeConfig = badgeConfig;
			return this;
		}

		/**
		 * Default Dialog에 대한 기본 설정사항을 정의한다.
		 *
		 * @param defaultDialogConfig DefaultDialog 설정
		 * @return Builder
		 */
		public Builder setDefaultDialogConfig(DefaultDialogConfig defaultDialogConfig) {
			this.defaultDialogConfig = defaultDialogConfig;
			return this;
		}


		/**
		 * 앞서 설정한 값들을 적용한 PMS instance를 반환한다.
		 *
		 * @param context Context
		 * @return PMS instance
		 */
		public PMS build(Context context) {
			// getInstance, and with it the Baidu channel check, runs before any of this Builder's
			// values, including its API key, are stored below.
			PMS pms = getInstance(context);

			// The API key, app key and server URL are written only when non-empty, so an unset
			// field keeps the value stored earlier.
			if (!TextUtils.isEmpty(baiduApiKey)) {
				PMSUtil.setBaiduAPIKey(context, baiduApiKey);
			}
			if (!TextUtils.isEmpty(serverAppKey)) {
				PMSUtil.setApplicationKey(context, serverAppKey);
			}
			if (!TextUtils.isEmpty(serverUrl)) {
				PMSUtil.setServerUrl(context, serverUrl);
			}
			// Applied only when setDebugEnabled was called on the Builder; this also switches the
			// Baidu library's debug mode.
			if (debugEnabledSet) {
				pms.setDebugEnabled(debugEnabled);
			}
			if (!TextUtils.isEmpty(debugTag)) {
				pms.setDebugTag(debugTag);
			}
			if (privateEnabledSet) {
				PMSUtil.setMQTTFlag(context, privateEnabled);
			}
			// Stored when either URL is given. PMSUtil takes the SSL URL first, and a URL that was
			// never set is passed as null.
			if (!TextUtils.isEmpty(privateServerTcpUrl) || !TextUtils.isEmpty(privateServerSslUrl)) {
				PMSUtil.setMQTTServerUrl(context, privateServerSslUrl, privateServerTcpUrl);
			}
			// Each proxy call runs only when its setter ran, so both enabling and disabling
			// choices reach PushManager, while untouched vendors are left alone.
			if (huaweiEnabledSet) {
				PushManager.enableHuaweiProxy(context, huaweiEnabled);
			}
			if (meizuEnabledSet) {
				PushManager.enableMeizuProxy(context, meizuEnabled, meizuAppId, meizuAppKey);
			}
			if (oppoEnabledSet) {
				PushManager.enableOppoProxy(context, oppoEnabled, oppoAppKey, oppoAppSecret);
			}
			if (xiaomiEnabledSet) {
				PushManager.enableXiaomiProxy(context, xiaomiEnabled, xiaomiAppId, xiaomiAppKey);
			}
			if (vivoEnabledSet) {
				PushManager.enableVivoProxy(context, vivoEnabled);
			}
			// The config objects are applied last, after keys and debug settings, through the same
			// instance methods an app can call directly.
			if (notificationConfig != null) {
				pms.setNotificationConfig(notificationConfig);
			}
			if (badgeConfig != null) {
				pms.setBadgeConfig(badgeConfig);
			}
			if (defaultDialogConfig != null) {
				pms.setDefaultDialogConfig(defaultDialogConfig);
			}

			if (networkConfig != null) {
				pms.setNetworkConfig(networkConfig);
			}
			// Returns the same shared instance that getInstance hands out, now carrying the stored
			// settings.
			return pms;
		}

	}

}
