/*
 * Keeps one shared popup object that wraps a single APMSPopupUtil and forwards popup look and
 * behaviour settings to it. The four-argument getInstance writes the package name, popup flag and
 * title into static fields, and the constructor reads them. So the package name and flag take
 * effect only when that overload is the one that creates the instance. When the flag is true,
 * construction applies a default layout with two text buttons, one rich button and a link handler,
 * then saves it through commit. The listeners get the popup activity from the helper to finish it,
 * broadcast the message, record it in the read list and open its link.
 */
package com.valtarel.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtarel.sdk.common.util.APMSPopupUtil;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.ProPertiesFileUtil;

import java.io.Serializable;

public class APMSPopup implements IAPMSConsts, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first getInstance call and never reset. Later calls return it and ignore the
	 * context they pass.
	 */
	private static APMSPopup	instance;
	public APMSPopupUtil mApmsPopUtil;
	/**
	 * Written by the four-argument getInstance on every call, but InitSetting reads it only when
	 * the instance is first built.
	 */
	private static Boolean mPopupState = false;
	private static String mstrPackName = "";
	private static String mstrTitleName = "";
	
	/**
	 * The statics are assigned before the null check. A title passed here is used by any later
	 * setDefaultPopup call even when the instance already exists.
	 */
	public static APMSPopup getInstance(Context context, String packagename, Boolean popupState, String titleName)
	{
		mPopupState = popupState;
		mstrPackName = packagename;
		mstrTitleName = titleName;
		if(instance == null) instance = new APMSPopup(context);
		return instance;
	}
	
	public static APMSPopup getInstance( Context context )
	{
		if(instance == null) instance = new APMSPopup( context );
		return instance;
	}
	
	/**
	 * Public, so extra instances can be built outside the shared one. Each gets its own helper but
	 * reads the same static package name and flag.
	 */
	public APMSPopup( Context context )
	{
		mApmsPopUtil = null;
		InitSetting( context );
	}
	
	/**
	 * Gives the helper its context before the package name. When the flag is true, it passes the
	 * flag's negation (false) to setXmlAndDefaultFlag, then builds the default popup, which ends
	 * in commit.
	 */
	private void InitSetting(Context context)
	{	
		mApmsPopUtil = new APMSPopupUtil();
		mApmsPopUtil.setParmSetting( context );
		mApmsPopUtil.setPackageName(mstrPackName);
		if(mPopupState)
		{
			setXmlAndDefaultFlag(!mPopupState);
			setDefaultPopup();
		}
	}
	
	/**
	 * This setter and those below pass their arguments to the helper unchanged; commit is the call
	 * that asks the helper to save its data.
	 */
	public void setPopUpBackColor(int red, int green, int blue, int alpha){
		mApmsPopUtil.setPopUpBackColor(red, green, blue, alpha);
	}
	
	public void setPopupBackImgResource(String filename){ 
		mApmsPopUtil.setPopupBackImgResource(filename);
	}
	
	public void setTopLayoutFlag(Boolean flag){ 
		mApmsPopUtil.setTopLayoutFlag(flag);
	}
	
	public void setTopBackColor(int red, int green, int blue, int alpha){ 
		mApmsPopUtil.setTopBackColor(red, green, blue, alpha);
	}
	
	public void setTopBackImgResource(String filename){ 
		mApmsPopUtil.setTopBackImgResource(filename);
	}
	
	public void setTopTitleType(String type){ 
		mApmsPopUtil.setTopTitleType(type);
	}
	
	public void setTopTitleImgResource(String filename){ 
		mApmsPopUtil.setTopTitleImgResource(filename);
	}
	
	public void setTopTitleName(String name){ 
		mApmsPopUtil.setTopTitleName(name);
	}
	
	public void setTopTitleTextColor(int red, int green,int blue){ 
		mApmsPopUtil.setTopTitleTextColor(red, green, blue);
	}
	
	public void setTopTitleTextSize(int size){ 
		mApmsPopUtil.setTopTitleTextSize(size);
	}
	
	public void setContentBackColor(int red, int green, int blue, int alpha){ 
		mApmsPopUtil.setContentBackColor(red, green, blue, alpha);
	}

	public void setContentBackImgResource(String filename)
	{
		mApmsPopUtil.setContentBackImgResource(filename);
	}
	
	public void setContentTextColor(int red, int green,int blue){ 
		mApmsPopUtil.setContentTextColor(red, green, blue);
	}
	
	public void setContentTextSize(int size){ 
		mApmsPopUtil.setContentTextSize(size);
	}
	
	public void setBottomBackImgResource(String filename) { 
		mApmsPopUtil.setBottomBackImgResource(filename);
	}
	
	public void setBottomBackColor(int red, int green, int blue, int alpha){
		mApmsPopUtil.setBottomBackColor(red, green, blue, alpha);
	}
	
	public void setBottomTextBtnCount(int count){ 
		mApmsPopUtil.setBottomTextBtnCount(count);
	}
	
	public void setBottomRichBtnCount(int count){
		mApmsPopUtil.setBottomRichBtnCount(count);		
	}
	
	/**
	 * The varargs arrive as one array and are passed on as that array.
	 */
	public void setBottomBtnImageResource(String ... args){ 
		mApmsPopUtil.setBottomBtnImageResource(args);
	}
	
	public void setBottomTextViewFlag(Boolean state){ 
		mApmsPopUtil.setBottomTextViewFlag(state);
	}
	
	public void setBottomBtnTextName(String ... name){ 
		mApmsPopUtil.setBottomBtnTextName(name);
	}
	
	public void setBottomBtnTextColor(int red, int green,int blue){
		mApmsPopUtil.setBottomBtnTextColor(red, green, blue);		
	}
	
	public void setBottomBtnTextSize(int size){ 
		mApmsPopUtil.setBottomBtnTextSize(size);
	}
	
	public void setTextBottomBtnClickListener(APMSPopupUtil.btnEventListener... ocl){ 
		mApmsPopUtil.setTextBottomBtnClickListener(ocl);
	}
	
	public void setRichBottomBtnClickListener(APMSPopupUtil.btnEventListener... ocl){
		mApmsPopUtil.setRichBottomBtnClickListener(ocl);
	}
	
	public void setRichLinkTouchListener(APMSPopupUtil.touchEventListener otl) {
		mApmsPopUtil.setRichLinkTouchListener(otl);
	}
	
	public void setLayoutXMLTextResId(String filename){ 
		mApmsPopUtil.setLayoutXMLTextResId(filename);
	}
	
	public void setLayoutXMLRichResId(String filename){ 
		mApmsPopUtil.setLayoutXMLRichResId(filename);
	}
	
	public void setXMLTextButtonType(String ... viewtype) {
		mApmsPopUtil.setXMLTextButtonType(viewtype);
	}
	
	public void setXMLTextButtonTagName(String ... name){
		mApmsPopUtil.setXMLTextButtonTagName(name);
	}
	
	public void setXMLRichButtonType(String ... viewtype) {
		mApmsPopUtil.setXMLRichButtonType(viewtype);
	}
	
	public void setXMLRichButtonTagName(String ... name){
		mApmsPopUtil.setXMLRichButtonTagName(name);
	}
	
	public void setXmlAndDefaultFlag(Boolean flag){
		mApmsPopUtil.setXmlAndDefaultFlag(flag);
	}
	
	public Activity getActivity(){
		return mApmsPopUtil.getActivity();
	}
	
	public String getWebLinkUrl(){
		return mApmsPopUtil.getWebLinkUrl();
	}
	
	public void commit(){
		mApmsPopUtil.saveMapData();
	} 	
	
	/**
	 * Only closes the popup activity. The default popup uses it for the first text button and for
	 * the single rich button.
	 */
	private final APMSPopupUtil.btnEventListener btnEvent = new APMSPopupUtil.btnEventListener()
	{
		private static final long serialVersionUID = 1L;
		public void onClick() {
			getActivity().finish();
		}
	};
	
	/**
	 * Records the message and broadcasts it before finishing the activity.
	 */
	private final APMSPopupUtil.btnEventListener btnEvent1 = new APMSPopupUtil.btnEventListener()
	{
		private static final long serialVersionUID = 1L;
		public void onClick() {
			startNotiReceiver();
			getActivity().finish();
		}
	};
	
	/**
	 * Records the message, then opens the helper's link URL with an ACTION_VIEW intent started
	 * from the popup activity.
	 */
	private final APMSPopupUtil.touchEventListener touchEvent = new APMSPopupUtil.touchEventListener()
	{
		private static final long serialVersionUID = 1L;
		public void onTouch() {
			startClickEvent();
			Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW); 
			Uri uri = Uri.parse(getWebLinkUrl());
			myWebLink.setData(uri); 
			getActivity().startActivity(myWebLink);
		}
	};
	
	/**
	 * Grey 128,128,128 at alpha 200 of 255 gives a mostly opaque background. The two labels and
	 * the two text listeners are passed in matching order, label one with btnEvent and label two
	 * with btnEvent1.
	 */
	public void setDefaultPopup(){
		setPopUpBackColor(128, 128, 128, 200);
		setTopLayoutFlag(true);
		setTopTitleType(TOP_TITLE_TEXT);
		setTopTitleTextColor(255, 255, 255);
		setTopTitleName(mstrTitleName);
		setContentTextColor(255, 255, 255);
		setBottomTextBtnCount(2);
		setBottomRichBtnCount(1);
		setBottomTextViewFlag(false);
		setBottomBtnTextName("닫기", "자세히 보기");
		setTextBottomBtnClickListener(btnEvent, btnEvent1);
		setRichBottomBtnClickListener(btnEvent);
		setRichLinkTouchListener(touchEvent);
		commit();
	}
	
	/**
	 * Adds the message's read parameter to the PREF_READ_LIST preference. It then broadcasts to
	 * the action named by the PRO_NOTI_RECEIVER property, or to a fixed action when that property
	 * is absent. The broadcast carries the popup activity's intent extras, and the notification is
	 * cancelled afterwards.
	 */
	public void startNotiReceiver(){// 버튼 옵션	
		CLog.d(String.format("msgId:%s", mApmsPopUtil.getMsgId()));
		APMSUtil.arrayToPrefs(getActivity(), PREF_READ_LIST, APMSUtil.getReadParam(mApmsPopUtil.getMsgId()));			
		String strReceiverClass = ProPertiesFileUtil.getString(getActivity(), PRO_NOTI_RECEIVER);
		if(strReceiverClass == null){strReceiverClass = "com.drataro.sdk.notification";}
		Intent intent = new Intent(strReceiverClass);				 
		intent.putExtras(getActivity().getIntent().getExtras());
		getActivity().sendBroadcast(intent);
		hideNotification(getActivity());
	}
	/**
	 * Cancels the notification with id 2438256 and no tag; only a notification posted with that id
	 * and no tag is removed.
	 */
	private void hideNotification(Context ctx) {
		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2438256);
	}
	
	/**
	 * Writes the same read parameter into PREF_READ_LIST as startNotiReceiver does, without
	 * broadcasting or cancelling the notification.
	 */
	public void startClickEvent(){
		CLog.d(String.format("msgId:%s", mApmsPopUtil.getMsgId()));
		APMSUtil.arrayToPrefs(getActivity(), PREF_READ_LIST, APMSUtil.getReadParam(mApmsPopUtil.getMsgId()));
	}
}
