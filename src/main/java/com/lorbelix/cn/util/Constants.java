/*
 * Shared constant values layered on top of ECConstants: message keys, handler message codes,
 * user-facing texts and login parameters.
 */
package com.lorbelix.cn.util;

import com.lorbelix.ec.cncommon.ECConstants;

public class Constants extends ECConstants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; //微信AppID
	
	public static final String RETURN_URL = "/order/easyPayReturn.do"; //易生支付返回URL
	
	public static final String EXCHANGEMEMBER = "exchange_member"; //兑换会员栏
	public static final String ECACTION = "ecaction"; //EC活动栏
	public static final String USERUPDATE = "user_update"; //用户信息更新栏
	
	public static final String WEB2APP = "shillaiparkcn://"; //网页进入app
	
	/**
	 * Unlike the other values here, this one is not final and can be reassigned at runtime.
	 */
	public static String ENCODING = "utf-8";
	
	public static final String  REQUEST_MODE_GET = "GET";

	/**
	 * 请求处理方式
	 */
	public static final int REQUEST_ERROR = 901;
	/**
	 * Each int code in this class has its own value; a new one should not reuse 800, 900 to 903,
	 * 1001, 1002 or 2001.
	 */
	public static final int SUCCESS = 900;
	public static final int NETWORK_ERROR = 902;
	public static final int CAN_SUCCESS = 903;
	public static final int EXIT_APP = 800;

	/**
	 * 请求超时
	 */
	public static final int NETWORK_TIMEOUT = 5000;

	public static final String failingToRequest = "请求失败";
	public static final String failToAccessNetwork = "网络访问失败";
	public static final String POSITIVE = "确定";
	public final static String NEGATIVE = "取消";

	public static final String TOAST_CURRENT_NO_NETWORK = "当前无网络";

	// 消息通道
	public final static String MESSAGE_RECEIVED_ACTION = "com.samsung.shillafreehotal.MESSAGE_RECEIVED_ACTION";
	public final static String KEY_TITLE = "title";
	public final static String KEY_MESSAGE = "message";
	public final static String KEY_EXTRAS = "extras";

	//推送消息处理
	public static final int PUSH_ALERT = 1001;
	public static final int PUSH_DEVICE_CRT = 1002;

	/**
	 * The nested result codes are strings, so they must be compared with equals against a returned
	 * code, not as numbers.
	 */
	public static class QQLOGIN {
		//QQ登录参数
		public final static String PARAM_CODE = "code";
		public final static String PARAM_TOKEN = "token";
		//QQ登录返回值
		public final static String CODE_SUCCESS = "200";
		public final static String CODE_CANCEL = "400"; //用户中途退出
		public final static String CODE_ERROR = "500"; //登录异常
		//QQ登录返回处理
		public static final int RETURN_HANDLE = 2001;
	}
}
