/*
 * Collects popup settings into a per-instance map and publishes them as a static snapshot that the
 * popup screen reads through getSavedMap. Each setter stores one value under a key from
 * IPMSConsts. Colours are packed into ints, and the button lists and listeners are stored as
 * arrays. Nothing reaches readers until saveMapData copies the map into savedMap, which replaces
 * the previous snapshot for the whole process. The popup activity registers itself and its PushMsg
 * through setActivity, and getMsgId and getWebLinkUrl read that static PushMsg. All instances
 * therefore share the last snapshot, activity and message.
 */
package com.drataro.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.bean.PushMsg;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The look and the button actions of the push popup, kept by PMSPopup and read by
 * PushPopupActivity. commit (saveMapData) publishes the settings made so far.
 */
public class PMSPopupUtil implements IPMSConsts {

	/**
	 * Serializable, so listener objects can be stored where only Serializable values are accepted.
	 */
	public interface btnEventListener extends Serializable {
		void onClick();
	}

	public interface touchEventListener extends Serializable {
		void onTouch();
	}

	/**
	 * Starts empty and is replaced wholesale on each save; a reader holding an older reference
	 * keeps the older snapshot.
	 */
	private static Map<String, Object> savedMap = new HashMap<>();
	/**
	 * Static, so the most recent setActivity call wins for every instance.
	 */
	private static Activity activity;
	private static PushMsg pushMsg;

	/**
	 * Pending settings of this instance only; invisible to readers until saveMapData.
	 */
	private final Map<String, Object> map = new HashMap<>();
	private Context context;
	private String packageName;

	public static Map<String, Object> getSavedMap() {
		return savedMap;
	}

	/**
	 * Called by the popup activity for the push it shows.
	 */
	public static void setActivity(Activity popupActivity, PushMsg msg) {
		activity = popupActivity;
		pushMsg = msg;
	}

	public void setParmSetting(Context context) {
		this.context = context;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void saveMapData() {
		// A shallow copy: later setter calls do not change the published snapshot, but the arrays
		// stored in it are shared with this instance's map.
		savedMap = new HashMap<>(map);
	}

	public Activity getActivity() {
		return activity;
	}

	public String getMsgId() {
		// Null until a popup activity has called setActivity.
		return pushMsg == null ? null : pushMsg.msgId;
	}

	/**
	 * The push's link ("l" in its data), or null.
	 */
	public String getWebLinkUrl() {
		try {
			// Any failure, such as no PushMsg yet, data that is not JSON or a missing "l" key,
			// ends in the catch and gives null.
			return new JSONObject(pushMsg.data).getString("l");
		} catch (Exception e) {
			return null;
		}
	}

	public void setPopUpBackColor(int r, int g, int b, int a) {
		// Color.argb takes alpha first, so the arguments are reordered; for example, (255, 0, 0,
		// 128) gives half-transparent red, 0x80FF0000.
		map.put(POPUP_BACKGROUND_COLOR, Color.argb(a, r, g, b));
	}

	public void setPopupBackImgResource(String path) {
		map.put(POPUP_BACKGROUND_RES_ID, path);
	}

	public void setTopLayoutFlag(Boolean flag) {
		map.put(TOP_LAYOUT_FLAG, flag);
	}

	public void setTopBackColor(int r, int g, int b, int a) {
		map.put(TOP_BACKGROUND_COLOR, Color.argb(a, r, g, b));
	}

	public void setTopBackImgResource(String path) {
		map.put(TOP_BACKGROUND_RES_ID, path);
	}

	public void setTopTitleType(String titleType) {
		map.put(TOP_TITLE_TYEP, titleType);
	}

	public void setTopTitleImgResource(String path) {
		map.put(TOP_TITLE_RES_ID, path);
	}

	public void setTopTitleName(String titleName) {
		map.put(TOP_TITLE_TEXT_DATA, titleName);
	}

	public void setTopTitleTextColor(int r, int g, int b) {
		// Color.rgb sets alpha to 255, so text colours are always opaque.
		map.put(TOP_TITLE_TEXT_COLOR, Color.rgb(r, g, b));
	}

	public void setTopTitleTextSize(int size) {
		map.put(TOP_TITLE_SIZE, size);
	}

	public void setContentBackColor(int r, int g, int b, int a) {
		map.put(CONTENT_BACKGROUND_COLOR, Color.argb(a, r, g, b));
	}

	public void setContentBackImgResource(String path) {
		map.put(CONTENT_BACKGROUND_RES_ID, path);
	}

	public void setContentTextColor(int r, int g, int b) {
		map.put(CONTENT_TEXT_COLOR, Color.rgb(r, g, b));
	}

	public void setContentTextSize(int size) {
		map.put(CONTENT_TEXT_SIZE, size);
	}

	public void setBottomBackImgResource(String path) {
		map.put(BOTTOM_BACKGROUND_RES_ID, path);
	}

	public void setBottomBackColor(int r, int g, int b, int a) {
		map.put(BOTTOM_BACKGROUND_COLOR, Color.argb(a, r, g, b));
	}

	public void setBottomTextBtnCount(int count) {
		// Counts are stored as given; nothing here checks them against the lengths of the name or
		// image arrays.
		map.put(BOTTOM_TEXT_BTN_COUNT, count);
	}

	public void setBottomRichBtnCount(int count) {
		map.put(BOTTOM_RICH_BTN_COUNT, count);
	}

	public void setBottomBtnImageResource(String[] paths) {
		map.put(BOTTOM_BTN_RES_ID, paths);
	}

	public void setBottomTextViewFlag(Boolean flag) {
		map.put(BOTTOM_BTN_TEXT_STATE, flag);
	}

	public void setBottomBtnTextName(String[] names) {
		map.put(BOTTOM_BTN_TEXT_NAME, names);
	}

	public void setBottomBtnTextColor(int r, int g, int b) {
		map.put(BOTTOM_BTN_TEXT_COLOR, Color.rgb(r, g, b));
	}

	public void setBottomBtnTextSize(int size) {
		map.put(BOTTOM_BTN_TEXT_SIZE, size);
	}

	/**
	 * The varargs array is stored as is, with no type check on its elements.
	 */
	public void setTextBottomBtnClickListener(Object... listeners) {
		map.put(BOTTOM_BTN_TEXT_CLICKLISTENER, listeners);
	}

	public void setRichBottomBtnClickListener(Object... listeners) {
		map.put(BOTTOM_BTN_RICH_CLICKLISTENER, listeners);
	}

	public void setRichLinkTouchListener(touchEventListener listener) {
		map.put(WEB_LINK_RICH_TOUCHLISTENER, listener);
	}

	public void setLayoutXMLTextResId(String resId) {
		map.put(XML_LAYOUT_TEXT_RES_ID, resId);
	}

	public void setLayoutXMLRichResId(String resId) {
		map.put(XML_LAYOUT_RICH_RES_ID, resId);
	}

	public void setXMLTextButtonType(String[] types) {
		map.put(XML_TEXT_BUTTON_TYPE, types);
	}

	public void setXMLTextButtonTagName(String[] names) {
		map.put(XML_TEXT_BUTTON_TAG_NAME, names);
	}

	public void setXMLRichButtonType(String[] types) {
		map.put(XML_RICH_BUTTON_TYPE, types);
	}

	public void setXMLRichButtonTagName(String[] names) {
		map.put(XML_RICH_BUTTON_TAG_NAME, names);
	}

	public void setXmlAndDefaultFlag(Boolean flag) {
		map.put(XML_AND_DEFAULT_FLAG, flag);
	}
}
