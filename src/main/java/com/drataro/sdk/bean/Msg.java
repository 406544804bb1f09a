/*
 * Maps one TBL_MSG row, or one message object of a JSON response, onto public fields, and holds
 * the SQL that creates the table. The column name constants serve both CREATE_MSG and the cursor
 * lookups, so renaming one changes the stored schema and the reads together.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * One message of the message box. Dates are yyyyMMddHHmmss, ids are numbers as text.
 */
public class Msg {

	public static final String TABLE_NAME = "TBL_MSG";

	public static final String MSG_ID = "MSG_ID";
	public static final String USER_MSG_ID = "USER_MSG_ID";
	public static final String MSG_GRP_CD = "MSG_GRP_CD";
	public static final String MSG_TYPE = "MSG_TYPE";
	public static final String MSG_TEXT = "MSG_TEXT";
	public static final String REG_DATE = "REG_DATE";
	public static final String EXPIRE_DATE = "EXPIRE_DATE";
	public static final String READ_YN = "READ_YN";
	public static final String DEL_YN = "DEL_YN";
	public static final String READ_DATE = "READ_DATE";

	/**
	 * _id is a local autoincrement key, and MSG_ID is kept as a separate text column. READ_DATE is
	 * created here, but no field of this class reads it.
	 */
	public static final String CREATE_MSG =
			"CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MSG_ID + " TEXT, " + USER_MSG_ID + " TEXT, " + MSG_GRP_CD + " TEXT, " + MSG_TYPE + " TEXT, "
			+ MSG_TEXT + " TEXT, " + REG_DATE + " TEXT, " + EXPIRE_DATE + " TEXT, " + READ_YN + " TEXT, "
			+ DEL_YN + " TEXT, " + READ_DATE + " TEXT);";

	public String msgId;
	public String userMsgId;
	public String msgGrpCd;
	public String msgType;
	public String msgText;
	public String regDate;
	public String expireDate;
	/**
	 * Both flags start as "N". The JSON constructor never sets delYn, so it stays "N" there.
	 */
	public String readYn = "N";
	public String delYn = "N";

	public Msg() {
	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row first.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the query left out any of these
	 * nine columns, and a SQL NULL comes back as a null field.
	 */
	public Msg(Cursor c) {
		msgId = c.getString(c.getColumnIndexOrThrow(MSG_ID));
		userMsgId = c.getString(c.getColumnIndexOrThrow(USER_MSG_ID));
		msgGrpCd = c.getString(c.getColumnIndexOrThrow(MSG_GRP_CD));
		msgType = c.getString(c.getColumnIndexOrThrow(MSG_TYPE));
		msgText = c.getString(c.getColumnIndexOrThrow(MSG_TEXT));
		regDate = c.getString(c.getColumnIndexOrThrow(REG_DATE));
		expireDate = c.getString(c.getColumnIndexOrThrow(EXPIRE_DATE));
		readYn = c.getString(c.getColumnIndexOrThrow(READ_YN));
		delYn = c.getString(c.getColumnIndexOrThrow(DEL_YN));
	}

	/**
	 * A message as newMsg.m lists it.
	 */
	public Msg(JSONObject json) {
		// optString gives "" rather than null for a missing key.
		msgId = json.optString("msgId");
		userMsgId = json.optString("userMsgId");
		msgGrpCd = json.optString("msgGrpCd");
		msgType = json.optString("msgType");
		msgText = json.optString("msgText");
		regDate = json.optString("regDate");
		expireDate = json.optString("expireDate");
		readYn = json.optString("readYn", "N");
	}
}
