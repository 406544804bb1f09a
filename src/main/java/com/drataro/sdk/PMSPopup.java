/*
 * Configures a message popup through one PMSPopupUtil helper, exposing its layout setters one to
 * one and supplying a default layout with three listeners. The four-argument getInstance stores
 * the package name, popup flag and title in static fields on every call, but the constructor reads
 * them only when the singleton is first built. With the flag set, that first build runs
 * setDefaultPopup, which wires the listeners and commits. At event time the listeners reach the
 * host activity through mPmsPopUtil.getActivity() and mark the message read in prefs via PMSUtil.
 * Depending on the listener, they then finish the activity, broadcast the click or open the link
 * URL.
 */
package com.drataro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSPopupUtil;
import com.drataro.sdk.common.util.PMSUtil;

import java.io.Serializable;

public class PMSPopup implements IPMSConsts, Serializable{
	private static final long serialVersionUID = 1L;
    private static PMSPopup instance;
    /**
     * These are static, so the values written by the four-argument getInstance outlive any
     * instance. They default to false and empty strings, which is what the one-argument
     * getInstance builds with if it runs first.
     */
    private static Boolean mPopupState = false;
    private static String mstrPackName = "";
    private static String mstrTitleName = "";
    public PMSPopupUtil mPmsPopUtil = null;
    
	public PMSPopup(Context context) {
		InitSetting(context);
	}
	
	/**
	 * The three static settings are overwritten on every call, yet only the first call constructs.
	 * Later arguments therefore change the title used by a later setDefaultPopup, but not the
	 * package name or the default-popup choice made in InitSetting. Example: a first call (ctx,
	 * "a", true, "T") builds and commits the default popup titled T. A second call (ctx, "b",
	 * false, "U") returns that same object without re-running InitSetting.
	 */
	public static PMSPopup getInstance(Context context, String appName, Boolean popupState, String viewTitle) {
	    mPopupState = popupState;
	    mstrPackName = appName;
	    mstrTitleName = viewTitle;
        if (instance == null) {
            instance = new PMSPopup(context);
        }
        return instance;
    }
	
	/**
	 * Returns the existing singleton, or builds one from the current static values. Without a
	 * prior four-argument call, no default popup is applied.
	 */
	public static PMSPopup getInstance(Context context) {
		if (instance == null) {
            instance = new PMSPopup(context);
        }
	    return instance;
	}

	/**
	 * Runs once per construction. It creates the helper, hands it the context and the package name
	 * captured before construction, and applies the default layout only when the popup flag is
	 * true.
	 */
	private void InitSetting(Context context) {
		mPmsPopUtil = new PMSPopupUtil();
		mPmsPopUtil.setParmSetting(context);
		mPmsPopUtil.setPackageName(mstrPackName);
        if(mPopupState)  {
        	// Inside this branch the argument is always false, since mPopupState is true here.
        	setXmlAndDefaultFlag(!mPopupState);
        	setDefaultPopup();
        }
	}
	
	/**
	 * Plain close action: finishes whatever activity the helper reports as the popup's host.
	 */
	private final PMSPopupUtil.btnEventListener btnEvent = new PMSPopupUtil.btnEventListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onClick() {
			getActivity().finish();
		}
	};
	/**
	 * Bound to the second text button. Unlike btnEvent, it first runs startNotiReceiver, which
	 * reads the host activity's intent extras, and only then finishes that activity.
	 */
	private final PMSPopupUtil.btnEventListener btnEvent1 = new PMSPopupUtil.btnEventListener() {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void onClick() {
		    startNotiReceiver();
		    getActivity().finish();
		}
	};
	/**
	 * Link touch: records the read without broadcasting, then opens getWebLinkUrl() in whatever
	 * activity handles ACTION_VIEW for that URI. NO_HISTORY keeps the opened screen out of the
	 * back stack once the user leaves it.
	 */
	private final PMSPopupUtil.touchEventListener touchEvent = new PMSPopupUtil.touchEventListener() {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void onTouch() {
		    startClickEvent();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setData(Uri.parse(getWebLinkUrl()));
			getActivity().startActivity(intent);
		}
	};
	
	/**
	 * The setters from here down forward their arguments to mPmsPopUtil unchanged and add no
	 * checks of their own.
	 */
	public void setPopUpBackColor(int r, int g, int b, int a){
		mPmsPopUtil.setPopUpBackColor(r, g, b, a);
	}

	public void setPopupBackImgResource(String path){
		mPmsPopUtil.setPopupBackImgResource(path);
	}

	public void setTopLayoutFlag(Boolean topLayoutFlag){
		mPmsPopUtil.setTopLayoutFlag(topLayoutFlag);
	}

	public void setTopBackColor(int r, int g, int b, int a){
		mPmsPopUtil.setTopBackColor(r, g, b, a);
	}
	public void setTopBackImgResource(String path){
		mPmsPopUtil.setTopBackImgResource(path);
	}
	
	public void setTopTitleType(String titleType){
		mPmsPopUtil.setTopTitleType(titleType);
	}
	public void setTopTitleImgResource(String path){
		mPmsPopUtil.setTopTitleImgResource(path);
	}
	public void setTopTitleName(String titleName){
		mPmsPopUtil.setTopTitleName(titleName);
	}
	public void setTopTitleTextColor(int r, int g, int b){
		mPmsPopUtil.setTopTitleTextColor(r, g, b);
	}
	public void setTopTitleTextSize(int fontSize){
		mPmsPopUtil.setTopTitleTextSize(fontSize);
	}

	public void setContentBackColor(int r, int g, int b, int a){
		mPmsPopUtil.setContentBackColor(r, g, b, a);
	}
	public void setContentBackImgResource(String path){
		mPmsPopUtil.setContentBackImgResource(path);
	}
	public void setContentTextColor(int r, int g, int b){
		mPmsPopUtil.setContentTextColor(r, g, b);
	}
	
	public void setContentTextSize(int fontSize){
		mPmsPopUtil.setContentTextSize(fontSize);
	}
	
	public void setBottomBackImgResource(String path){
		mPmsPopUtil.setBottomBackImgResource(path);
	}
	public void setBottomBackColor(int r, int g, int b, int a){
		mPmsPopUtil.setBottomBackColor(r, g, b, a);
	}
	public void setBottomTextBtnCount(int count){
		mPmsPopUtil.setBottomTextBtnCount(count);
	}
	public void setBottomRichBtnCount(int count){
		mPmsPopUtil.setBottomRichBtnCount(count);
	}
	public void setBottomBtnImageResource(String... imgPath){
		mPmsPopUtil.setBottomBtnImageResource(imgPath);
	}
	public void setBottomTextViewFlag(Boolean textViewFlag){
		mPmsPopUtil.setBottomTextViewFlag(textViewFlag);
	}
	public void setBottomBtnTextName(String... btnText){
		mPmsPopUtil.setBottomBtnTextName(btnText);
	}
	public void setBottomBtnTextColor(int r, int g, int b){
		mPmsPopUtil.setBottomBtnTextColor(r, g, b);
	}
	public void setBottomBtnTextSize(int fontSize){
		mPmsPopUtil.setBottomBtnTextSize(fontSize);
	}
	public void setTextBottomBtnClickListener(PMSPopupUtil.btnEventListener... btnTextListenerArr){
		// The cast hands the listener array to the helper as the argument array itself rather than
		// as one nested element.
		mPmsPopUtil.setTextBottomBtnClickListener((Object[]) btnTextListenerArr);
	}
	public void setRichBottomBtnClickListener(PMSPopupUtil.btnEventListener... btnRichListenerArr){
		mPmsPopUtil.setRichBottomBtnClickListener((Object[]) btnRichListenerArr);
	}
	public void setRichLinkTouchListener(PMSPopupUtil.touchEventListener touchListener){
		mPmsPopUtil.setRichLinkTouchListener(touchListener);
	}

	public void setLayoutXMLTextResId(String resId){
		mPmsPopUtil.setLayoutXMLTextResId(resId);
	}
	public void setLayoutXMLRichResId(String resId){
		mPmsPopUtil.setLayoutXMLRichResId(resId);
	}
	
	public void setXMLTextButtonType(String... ButtonType){
		mPmsPopUtil.setXMLTextButtonType(ButtonType);
	}
	public void setXMLTextButtonTagName(String... tagName){
		mPmsPopUtil.setXMLTextButtonTagName(tagName);
	}
	public void setXMLRichButtonType(String... ButtonType){
		mPmsPopUtil.setXMLRichButtonType(ButtonType);
	}
	public void setXMLRichButtonTagName(String... tagName){
		mPmsPopUtil.setXMLRichButtonTagName(tagName);
	}
	public void setXmlAndDefaultFlag(Boolean tagName){
		mPmsPopUtil.setXmlAndDefaultFlag(tagName);
	}
	
	/**
	 * Both getters return what the helper holds at the moment of the call; the listeners call them
	 * at event time, not at setup.
	 */
	public Activity getActivity() {
	    Activity result = null;
	    result = mPmsPopUtil.getActivity();
	    return result;
	}
	public String getWebLinkUrl() {
	    String result = mPmsPopUtil.getWebLinkUrl();
	    return result;
	}
	/**
	 * Passes the settings gathered by the setters to the helper's saveMapData; setDefaultPopup
	 * calls it after its last setter.
	 */
	public void commit(){
		mPmsPopUtil.saveMapData();
	}
	
	/**
	 * Applies a fixed default: background (128, 128, 128, 200), a text title using the stored
	 * mstrTitleName, white text, two text buttons and one rich button.
	 */
	public void setDefaultPopup(){
		setPopUpBackColor(128, 128, 128, 200);
		setTopLayoutFlag(true);
		setTopTitleType("text");
		
		setTopTitleTextColor(255, 255, 255);
		setTopTitleName(mstrTitleName);
	
		setContentTextColor(255, 255, 255);

		setBottomTextBtnCount(2);
		setBottomRichBtnCount(1);
		setBottomTextViewFlag(false);
		
		// The labels pair by position with the listeners on the next line. The first goes with
		// btnEvent (finish only), the second with btnEvent1 (notify, then finish).
		setBottomBtnTextName("닫기", "자세히 보기");
		
		setTextBottomBtnClickListener(btnEvent, btnEvent1);
		// The single rich button reuses the plain close action.
		setRichBottomBtnClickListener(btnEvent);
		setRichLinkTouchListener(touchEvent);
		commit();
	}
	
    /**
     * Adds the message id to "read_list" in prefs, then broadcasts the click with the popup
     * activity's extras to the click listener class, with the click listener action that
     * PushReceiver and NotificationReceiver use as well.
     */
    public void startNotiReceiver() {
        //push msg update
        CLog.d(String.format("msgId:%s", mPmsPopUtil.getMsgId()));
        // Recording comes before the broadcast setup, so it happens even when no listener class is
        // configured or it fails to load.
        PMSUtil.addReadMsgBatchListToPrefs(getActivity(),
                "read_list", PMSUtil.getReadParam(mPmsPopUtil.getMsgId()));

        Intent innerIntent = null;
        String packageName = PMSUtil.getNotificationClickListenerClass(getActivity().getApplicationContext());
        String clickAction = PMSUtil.getNotificationClickListenerAction(getActivity().getApplicationContext());

        // With a configured class name, an explicit intent targets that class. If the class cannot
        // be loaded, the error is only logged and innerIntent stays null.
        if (packageName != null) {
            Class cls;
            try {
                cls = Class.forName(packageName);
                innerIntent = new Intent(getActivity().getApplicationContext(), cls).putExtras(getActivity().getIntent().getExtras());
                innerIntent.setAction(clickAction);
            } catch (ClassNotFoundException e) {
                CLog.e(e.getMessage());
            }
        }

        // Fallback: an implicit broadcast carrying the click action and the extras, reached when
        // no class is configured or it failed to load.
        if (innerIntent == null) {
            CLog.d("innerIntent == null");
            innerIntent = new Intent(clickAction).putExtras(getActivity().getIntent().getExtras());
        }

        innerIntent.putExtras(getActivity().getIntent().getExtras());
        getActivity().sendBroadcast(innerIntent);
    }
    /**
     * The read-marking half of startNotiReceiver without the broadcast; touchEvent calls it before
     * opening the link.
     */
    public void startClickEvent() {
        CLog.d(String.format("msgId:%s", mPmsPopUtil.getMsgId()));
        PMSUtil.addReadMsgBatchListToPrefs(getActivity(),
                "read_list", PMSUtil.getReadParam(mPmsPopUtil.getMsgId()));
    }
}
