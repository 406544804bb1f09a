/*
 * Reads a push message's fields from intent extras once, at construction. It keeps the bundle so
 * that style and notification id can be read later.
 */
package com.drataro.sdk.bean;

import android.os.Bundle;

/**
 * A push message as it arrives in the intent extras. A null bundle gives empty fields.
 */
public class PushMsg {

	private final Bundle bundle;

	public String msgId;
	public String notiTitle;
	public String notiMsg;
	public String notiImg;
	public String message;
	public String sound;
	public String msgType;
	public String data;
	public String contents;
	public String frameDelayTime;
	public String category;

	public PushMsg(Bundle extras) {
		bundle = extras == null ? new Bundle() : extras;
		// "i", "t" and "d" are the same keys as KEY_MSG_ID, KEY_MSG_TYPE and KEY_DATA; an absent
		// key gives null.
		msgId = bundle.getString("i");
		msgType = bundle.getString("t");
		notiTitle = bundle.getString("notiTitle");
		notiMsg = bundle.getString("notiMsg");
		notiImg = bundle.getString("notiImg");
		message = bundle.getString("message");
		sound = bundle.getString("sound");
		data = bundle.getString("d");
		contents = bundle.getString("contents");
		frameDelayTime = bundle.getString("frameDelayTime");
		category = bundle.getString("category");
	}

	public String getStyle() {
		return bundle.getString("style");
	}

	public int getNotificationId() {
		// getInt returns 0 when the extra is missing.
		return bundle.getInt("notificationId");
	}
}
