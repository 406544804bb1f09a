/*
 * Maps one TBL_MSG_GRP row, the latest message of a group, and creates that table with Msg's
 * column names, so both tables spell them the same.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

/**
 * A message group with its most recent message.
 */
public class MsgGrp {

	public static final String TABLE_NAME = "TBL_MSG_GRP";

	/**
	 * MSG_GRP_CD is UNIQUE, so the table holds at most one row per group code.
	 */
	public static final String CREATE_MSG_GRP =
			"CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Msg.MSG_GRP_CD + " TEXT UNIQUE, " + Msg.MSG_ID + " TEXT, " + Msg.USER_MSG_ID + " TEXT, "
			+ Msg.MSG_TYPE + " TEXT, " + Msg.MSG_TEXT + " TEXT, " + Msg.REG_DATE + " TEXT);";

	public String msgGrpCd;
	public String msgId;
	public String userMsgId;
	public String msgType;
	public String msgText;
	public String regDate;

	/**
	 * Throws IllegalArgumentException if the query lacks any of these six columns.
	 */
	public MsgGrp(Cursor c) {
		msgGrpCd = c.getString(c.getColumnIndexOrThrow(Msg.MSG_GRP_CD));
		msgId = c.getString(c.getColumnIndexOrThrow(Msg.MSG_ID));
		userMsgId = c.getString(c.getColumnIndexOrThrow(Msg.USER_MSG_ID));
		msgType = c.getString(c.getColumnIndexOrThrow(Msg.MSG_TYPE));
		msgText = c.getString(c.getColumnIndexOrThrow(Msg.MSG_TEXT));
		regDate = c.getString(c.getColumnIndexOrThrow(Msg.REG_DATE));
	}
}
