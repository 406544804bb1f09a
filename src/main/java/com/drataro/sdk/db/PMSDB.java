/*
 * SQLite store for pushed messages, message groups and logs behind a process-wide singleton. Reads
 * go through query, which builds a LIMIT clause from a page and a row count, and list methods
 * return open Cursors that the caller must close. Single-row and count lookups close their own
 * cursors. Inserts and updates take values from Msg objects via msgValues and grpValues. The
 * read-state helpers all funnel into markRead.
 */
package com.drataro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.DateUtil;

/**
 * The message box: messages, message groups (each holding its latest message) and the API and
 * private logs. Lists are newest first; pages count from 1.
 */
public class PMSDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "pms.db";
	private static final int DB_VERSION = 1;

	/**
	 * Dates are stored as text, so they are cast to INTEGER for numeric order; as text, "9" would
	 * sort above "10" in descending order. _id breaks ties between equal dates.
	 */
	private static final String ORDER_NEWEST = "CAST(" + Msg.REG_DATE + " AS INTEGER) DESC, _id DESC";

	private static PMSDB instance;

	/**
	 * Synchronized lazy creation with the application context, so one helper and one connection
	 * pool serve the whole process.
	 */
	public static synchronized PMSDB getInstance(Context context) {
		if (instance == null) {
			instance = new PMSDB(context.getApplicationContext());
		}
		return instance;
	}

	private PMSDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Msg.CREATE_MSG);
		db.execSQL(MsgGrp.CREATE_MSG_GRP);
		db.execSQL(Logs.CREAT_LOGS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private Cursor query(String table, String selection, String[] args, String orderBy, int page, int rows) {
		// Page 3 with 20 rows gives "40,20", that is, skip 40 and take 20. A page of 0 or less
		// counts as page 1, and rows of 0 or less means no limit.
		String limit = rows > 0 ? ((Math.max(page, 1) - 1) * rows) + "," + rows : null;
		return getReadableDatabase().query(table, null, selection, args, null, null, orderBy, limit);
	}

	private Cursor messages(String selection, String[] args, int page, int rows) {
		return query(Msg.TABLE_NAME, selection, args, ORDER_NEWEST, page, rows);
	}

	private Msg firstMsg(String selection, String... args) {
		// The cursor is closed on return; the result is the newest matching message, or null when
		// there is none.
		try (Cursor c = messages(selection, args, 1, 1)) {
			return c.moveToFirst() ? new Msg(c) : null;
		}
	}

	private int count(String selection, String... args) {
		// The selection is appended as raw SQL, and only the args are bound as parameters.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + Msg.TABLE_NAME + " WHERE " + selection, args)) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	private static ContentValues msgValues(Msg msg) {
		ContentValues values = new ContentValues();
		values.put(Msg.MSG_ID, msg.msgId);
		values.put(Msg.USER_MSG_ID, msg.userMsgId);
		values.put(Msg.MSG_GRP_CD, msg.msgGrpCd);
		values.put(Msg.MSG_TYPE, msg.msgType);
		values.put(Msg.MSG_TEXT, msg.msgText);
		values.put(Msg.REG_DATE, msg.regDate);
		values.put(Msg.EXPIRE_DATE, msg.expireDate);
		values.put(Msg.READ_YN, msg.readYn);
		values.put(Msg.DEL_YN, msg.delYn);
		return values;
	}

	private static ContentValues grpValues(Msg msg) {
		ContentValues values = new ContentValues();
		values.put(Msg.MSG_GRP_CD, msg.msgGrpCd);
		values.put(Msg.MSG_ID, msg.msgId);
		values.put(Msg.USER_MSG_ID, msg.userMsgId);
		values.put(Msg.MSG_TYPE, msg.msgType);
		values.put(Msg.MSG_TEXT, msg.msgText);
		values.put(Msg.REG_DATE, msg.regDate);
		return values;
	}

	/* messages */

	public String selectLastUserMsgId() {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(CAST(" + Msg.USER_MSG_ID + " AS INTEGER)) FROM " + Msg.TABLE_NAME
				+ " WHERE " + Msg.USER_MSG_ID + " <> ''", null)) {
			// Empty user ids are excluded, and the highest one by number is returned as a string;
			// "-1" is returned when no row qualifies.
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "-1";
		}
	}

	public Msg selectMsgWhereMsgId(String msgId) {
		return firstMsg(Msg.MSG_ID + "=?", msgId);
	}

	public Msg selectMsgWhereUserMsgId(String userMsgId) {
		return firstMsg(Msg.USER_MSG_ID + "=?", userMsgId);
	}

	public boolean isDuplicateMsg(String msgId) {
		return count(Msg.MSG_ID + "=?", msgId) > 0;
	}

	public long insertMsg(Msg msg) {
		return getWritableDatabase().insert(Msg.TABLE_NAME, null, msgValues(msg));
	}

	public long updateMsg(Msg msg) {
		ContentValues values = msgValues(msg);
		// Removing these keeps the stored read and delete state when a message is refreshed. Rows
		// are matched by USER_MSG_ID, and the result is the number of rows changed.
		values.remove(Msg.READ_YN);
		values.remove(Msg.DEL_YN);
		return getWritableDatabase().update(Msg.TABLE_NAME, values, Msg.USER_MSG_ID + "=?", new String[]{msg.userMsgId});
	}

	public int selectMinMsgCode() {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT MIN(CAST(" + Msg.MSG_GRP_CD + " AS INTEGER)) FROM " + MsgGrp.TABLE_NAME, null)) {
			// MIN over an empty table is NULL, which getInt reads as 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	public long deleteExpireMsg() {
		return getWritableDatabase().delete(Msg.TABLE_NAME, "CAST(" + Msg.EXPIRE_DATE + " AS INTEGER) < ?",
				new String[]{DateUtil.getNowDate()});
	}

	public void deleteAll() {
		getWritableDatabase().delete(Msg.TABLE_NAME, null, null);
		// Groups are cleared as well, so no group keeps pointing at a deleted message.
		getWritableDatabase().delete(MsgGrp.TABLE_NAME, null, null);
	}

	public Cursor selectAllOfMsg() {
		// Page 0 with rows 0 means no limit, so every message is returned newest first.
		return messages(null, null, 0, 0);
	}

	public Cursor selectAllOfMsgByMsgGrpCode(String msgGrpCode) {
		return messages(Msg.MSG_GRP_CD + "=?", new String[]{msgGrpCode}, 0, 0);
	}

	public Cursor selectMsgList(String msgGrpCode) {
		return selectAllOfMsgByMsgGrpCode(msgGrpCode);
	}

	public Cursor selectMsgList(int page, int rows) {
		return messages(null, null, page, rows);
	}

	public Cursor selectMsgList(String msgGrpCode, int page, int rows) {
		return messages(Msg.MSG_GRP_CD + "=?", new String[]{msgGrpCode}, page, rows);
	}

	public Cursor selectAllMsgByReadYN(String readYn) {
		return messages(Msg.READ_YN + "=?", new String[]{readYn}, 0, 0);
	}

	public Cursor selectMsgByReadYNPerPage(String readYn, int page, int rows) {
		return messages(Msg.READ_YN + "=?", new String[]{readYn}, page, rows);
	}

	public Cursor selectAllMsgByReadYNWithMsgGrpCode(String readYn, String msgGrpCode) {
		return selectMsgByReadYNWithMsgGrpCodePerPage(readYn, msgGrpCode, 0, 0);
	}

	public Cursor selectMsgByReadYNWithMsgGrpCodePerPage(String readYn, String msgGrpCode, int page, int rows) {
		return messages(Msg.READ_YN + "=? AND " + Msg.MSG_GRP_CD + "=?", new String[]{readYn, msgGrpCode}, page, rows);
	}

	public int getAllOfUnreadMsgCount() {
		// The literal 'N' is placed straight into the SQL, so no args are needed.
		return count(Msg.READ_YN + "='N'");
	}

	public int getUnreadMsgCountByMsgGrpCode(String msgGrpCode) {
		return count(Msg.READ_YN + "='N' AND " + Msg.MSG_GRP_CD + "=?", msgGrpCode);
	}

	/**
	 * Sets READ_YN to "Y" and stamps the read date on every matching row, then returns how many
	 * rows changed.
	 */
	private long markRead(String readDate, String selection, String... args) {
		ContentValues values = new ContentValues();
		values.put(Msg.READ_YN, "Y");
		values.put(Msg.READ_DATE, readDate);
		return getWritableDatabase().update(Msg.TABLE_NAME, values, selection, args);
	}

	public long updateReadMsg(String msgId, String userMsgId, String readDate) {
		// Both ids must match, so a message id paired with the wrong user id updates nothing.
		return markRead(readDate, Msg.MSG_ID + "=? AND " + Msg.USER_MSG_ID + "=?", msgId, userMsgId);
	}

	public long updateReadMsgWhereUserMsgId(String userMsgId) {
		return markRead(DateUtil.getNowDate(), Msg.USER_MSG_ID + "=?", userMsgId);
	}

	public long updateReadMsgWhereMsgId(String msgId) {
		return markRead(DateUtil.getNowDate(), Msg.MSG_ID + "=?", msgId);
	}

	/* message groups */

	public long insertMsgGrp(Msg msg) {
		// CONFLICT_REPLACE deletes any row that violates a unique constraint and inserts this one
		// in its place.
		return getWritableDatabase().insertWithOnConflict(MsgGrp.TABLE_NAME, null, grpValues(msg), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long updateRecentMsgGrp(Msg msg) {
		// Only updates an existing group row; it returns 0 when the group was never inserted.
		return updateMsgGrp(msg.msgGrpCd, grpValues(msg));
	}

	public long updateMsgGrp(String msgGrpCode, ContentValues values) {
		return getWritableDatabase().update(MsgGrp.TABLE_NAME, values, Msg.MSG_GRP_CD + "=?", new String[]{msgGrpCode});
	}

	public MsgGrp selectMsgGrp(String msgGrpCode) {
		try (Cursor c = query(MsgGrp.TABLE_NAME, Msg.MSG_GRP_CD + "=?", new String[]{msgGrpCode}, null, 0, 0)) {
			return c.moveToFirst() ? new MsgGrp(c) : null;
		}
	}

	public Cursor selectMsgGrpList() {
		return query(MsgGrp.TABLE_NAME, null, null, ORDER_NEWEST, 0, 0);
	}

	public Cursor selectAllOfMsgGrp() {
		return query(MsgGrp.TABLE_NAME, null, null, null, 0, 0);
	}

	public void deleteEmptyMsgGrp() {
		// The IS NOT NULL filter is needed because NOT IN against a list containing NULL matches
		// no row, which would leave every empty group in place.
		getWritableDatabase().delete(MsgGrp.TABLE_NAME, Msg.MSG_GRP_CD + " NOT IN (SELECT " + Msg.MSG_GRP_CD + " FROM "
				+ Msg.TABLE_NAME + " WHERE " + Msg.MSG_GRP_CD + " IS NOT NULL)", null);
	}

	/* logs */

	public long insertLog(Logs log) {
		ContentValues values = new ContentValues();
		values.put(Logs._DATE, log.date);
		values.put(Logs._TIME, log.time);
		values.put(Logs.LOG_TYPE_FLAG, log.logFlag);
		values.put(Logs.API, log.api);
		values.put(Logs.PARAM, log.param);
		values.put(Logs.RESULT, log.result);
		values.put(Logs.PRIVATELOG, log.privateLog);
		return getWritableDatabase().insert(Logs.TABLE_NAME, null, values);
	}

	public Cursor selectLog(String logFlag, String date) {
		// Logs of one flag and date, oldest time first.
		return query(Logs.TABLE_NAME, Logs.LOG_TYPE_FLAG + "=? AND " + Logs._DATE + "=?", new String[]{logFlag, date}, Logs._TIME, 0, 0);
	}

	public void deleteLog(String date) {
		// Removes every log of that date, whatever its flag.
		getWritableDatabase().delete(Logs.TABLE_NAME, Logs._DATE + "=?", new String[]{date});
	}
}
