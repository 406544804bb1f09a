/*
 * Groups the SDK's constants under short heading comments: result codes and flags, broadcast
 * actions, preference keys, database column names, property keys, popup layout keys, view type
 * numbers, and request names with their field names. No code runs here. Each member is a
 * compile-time constant, so a class that uses one gets the value copied in when it is compiled,
 * and a changed value reaches that class only when it is rebuilt. Several values repeat under
 * different names, such as "d" and "app_key", so two names can refer to the same stored or sent
 * field.
 */
package com.drataro.sdk;

/**
 * Shared names and values of the SDK, available unqualified to the classes that implement this interface. The
 * values are stored keys, property names, intent actions and request field names. Changing one
 * breaks matching against data already stored, or against whatever reads or sends the same string.
 */
public interface IPMSConsts {
	// Common
	public static final String FLAG_Y = "Y";
	public static final String FLAG_N = "N";
	/**
	 * Result codes are three-digit strings. Held as text, "000" keeps its leading zeros, which an
	 * int would drop. The 1xx and 2xx codes carry parameter, decrypt, parsing, session and
	 * internal names; the 9xx codes carry expiry, connection, response and license names.
	 */
	public static final String CODE_SUCCESS = "000";
	public static final String CODE_INNER_ERROR = "200";
	public static final String CODE_NULL_PARAM = "100";
	public static final String CODE_WRONG_SIZE_PARAM = "101";
	public static final String CODE_WRONG_PARAM = "102";
	public static final String CODE_DECRPYT_FAIL = "103";
	public static final String CODE_PARSING_JSON_ERROR = "104";
	public static final String CODE_WRONG_SESSION = "105";
	public static final String CODE_ENCRYPT_ERROR = "106";
	public static final String CODE_API_INVALID = "109";
	public static final String CODE_EXTRA_ERROR = "201";
	public static final String CODE_SESSION_EXPIRED = "901";
	public static final String CODE_CONNECTION_ERROR = "902";
	public static final String CODE_NOT_RESPONSE= "903";
	public static final String CODE_URL_IS_NULL= "904";
	public static final String CODE_PARAMS_IS_NULL= "905";
	public static final String CODE_LICENSE_PENDING= "906";
	public static final String CODE_LICENSE_EXPIRED= "907";
	/**
	 * A plain string, so comparing versions needs parsing first. As text, "1.0.10" sorts before
	 * "1.0.2".
	 */
	public static final String APMS_VERSION = "1.0.2";
	/**
	 * A bare file name with no directory part.
	 */
	public static final String APMS_PROPERY_NAME = "apms.properties";	
	/**
	 * The custom actions share the "MQTT." prefix, but an intent filter matches the whole action
	 * string, so the prefix alone selects none of them.
	 */
	public static final String ACTION_START = "MQTT.START";
	public static final String ACTION_RECONNECT = "MQTT.RECONNECT";
	public static final String ACTION_FORCE_START = "MQTT.FORCE_START";
	public static final String ACTION_CHANGERECONNECT = "MQTT.CHANGERECONNECT";
	/**
	 * These three equal the Android system broadcast action strings exactly. An altered copy would
	 * never match a broadcast sent by the platform.
	 */
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	public static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
	public static final String ACTION_ACTION_PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";
	public static final String ACTION_STOP = "MQTT.STOP";
	/**
	 * These equal the C2DM registration and receive action strings in full, so they must stay
	 * character for character as shown.
	 */
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_SENDER_START = "SENDER.START";
	public static final String ACTION_SENDER_STOP = "SENDER.STOP";
	public static final String RECEIVER_PUSH = "com.valtarel.sdk.push";
	public static final String RECEIVER_CHANGE_POPUP = "receiver_popup_change";
	/**
	 * Four distinct status strings. Code that tests them with equals sees any other stored string
	 * as none of the four.
	 */
	public static final String DEVICECERT_PROGRESS = "devicecert_progress";
	public static final String DEVICECERT_PENDING = "devicecert_pending";
	public static final String DEVICECERT_FAIL = "devicecert_fail";
	public static final String DEVICECERT_COMPLETE = "devicecert_complete";
	
	// Preference
	public static final String NO_TOKEN = "noToken";
	/**
	 * Renaming this points readers at a different file, so every value kept under the old name
	 * would read as unset.
	 */
	public static final String PREF_FILE_NAME = "pref_pms";
	public static final String PREF_ENC_KEY = "pref_enc_key";	
	public static final String PREF_APP_USER_ID = "pref_app_user_id";
	public static final String PREF_LAST_START_TIME = "pref_last_start_time";
	public static final String PREF_LAST_API_TIME = "pref_last_api_time";
	public static final String PREF_SYSTEM_START_TIME = "pref_system_start_time";
	public static final String PREF_START_TIME = "pref_start_time";
	public static final String PREF_PREV_EVENT_TIME = "pref_prev_event_time";
	public static final String PREF_PREV_EVENT_ID = "pref_prev_event_id";
	public static final String PREF_START_DURATION_TIME = "pref_start_duration_time";
	public static final String PREF_IS_RETAINED_RUN = "pref_is_retained_run";
	/**
	 * Unlike the keys around them, these two have no "pref_" prefix. The value is the key, so
	 * adding a prefix would miss entries already kept under the bare name.
	 */
	public static final String PREF_READ_LIST = "read_list";
	public static final String PREF_CLICK_LIST = "click_list";	
	public static final String PREF_DEVICECERT_STATUS = "pref_devicecert_status";
	public static final String PREF_WEB_LINK_URL = "pref_web_link_url";
		
	// DB Column (application)
	public static final String DB_API_SERVER_CHECK = "api_server_check";	
	public static final String DB_MQTT_SERVER_CHECK = "mqtt_server_check";
	public static final String DB_LICENSE_FLAG ="license_flag";
	public static final String DB_MQTT_SERVER_TCP_URL = "mqtt_server_tcp_url";
	public static final String DB_MQTT_SERVER_SSL_URL = "mqtt_server_ssl_url";
	public static final String DB_PRIVATE_PROTOCOL = "private_protocol";		
	public static final String DB_PRIVATE_FLAG = "private_flag";
	public static final String DB_APP_KEY = "app_key";
	public static final String DB_APP_KEY_CHECK = "app_key_check";	
	public static final String DB_ENC_KEY = "enc_key";
	/**
	 * The name speaks of a token, but the column it names is "registration_id"; only the value is
	 * matched.
	 */
	public static final String DB_GCM_TOKEN ="registration_id"; 
	public static final String DB_NEW_USER = "new_user";
	public static final String DB_UNIQUE_USER = "unique_User";
	public static final String DB_RETAINED_USER ="retained_User";
	public static final String DB_SDK_LOCK_FLAG = "sdk_lock_flag";
	public static final String DB_API_LOG_FLAG = "api_log_flag";
	public static final String DB_PRIVATE_LOG_FLAG = "private_log_flag";
	public static final String DB_ISPOPUP_ACTIVITY = "ispopup_activity";
	public static final String DB_LICENSE_YESTERDAY = "license_yesterday";
	public static final String DB_APP_TRACK_FLAG = "app_track_flag";
	public static final String DB_LOGINED_CUST_ID="logined_cust_id";
	public static final String DB_IMMEDIATELY_SENDER = "immediately_sender";
	public static final String DB_SENDER_COUNT = "sender_count";
	public static final String DB_SENDER_TIME = "sender_time";
	
	public static final String DB_NOTIORPOPUP_SETTING = "notiorpopup_setting";	
	public static final String DB_SERVER_URL = "server_url";
	public static final String DB_CUST_ID = "cust_id";
	public static final String DB_APP_USER_ID = "app_user_id";
	public static final String DB_MAX_USER_MSG_ID = "max_user_msg_id";
	public static final String DB_SESSION_ID = "session_id";

	// DB Column (Event)	
	public static final String DB_YESTERDAY = "yesterday";
	public static final String DB_ETQ_START = "etq_start";
	public static final String DB_ETQ_END = "etq_end";
	public static final String DB_SESSION_START_FALG = "session_start_falg";
	public static final String DB_SESSION_END_FALG = "session_end_falg";	

	/**
	 * Property keys placed inside the event group. PRO_DEBUG_LOG_FLAG's value is spelled
	 * differently from its name, and only the value is looked up.
	 */
	public static final String PRO_NOTI_RECEIVER = "noti_receiver";
	public static final String PRO_DEBUG_FALG = "debug_flag";
	public static final String PRO_DEBUG_TAG = "debug_tag";
	public static final String PRO_DEBUG_LOG_FLAG = "debug_log_falg";
	
	// DB Column (Message)	
	public static final String DB_ALERT_FLAG="alert_flag";
	public static final String DB_MKT_FLAG="mkt_flag";	
	public static final String DB_MSG_FLAG="msg_flag";
	/**
	 * One-letter license states. "P" is also TYPE_PREV's value, so a bare "P" does not say which
	 * field it came from.
	 */
	public static final String LICENSE_PENDING = "P";
	public static final String LICENSE_EXPIRED = "E";
	public static final String LICENSE_ACTIVITY = "A";

	public static final String DB_VIBE_FLAG="vibe_flag";
	public static final String DB_RING_FLAG="ring_flag";
	public static final String DB_NOTI_FLAG="noti_flag";
	public static final String DB_ONEDAY_LOG="oneday_log";
	
	// PRO Common		
	public static final String PRO_APP_KEY = "app_key";
	public static final String PRO_GCM_PROJECT_ID = "gcm_project_id";
	public static final String PRO_API_SERVER_URL = "api_server_url";	
	public static final String PRO_MQTT_FLAG = "mqtt_flag";
	public static final String PRO_MQTT_SERVER_URL_TCP = "mqtt_server_url_tcp";
	public static final String PRO_MQTT_SERVER_URL_SSL = "mqtt_server_url_ssl";
	public static final String PRO_MQTT_SERVER_KEEPALIVE="mqtt_server_keepalive";	
	public static final String PRO_PUSH_POPUP_ACTIVITY = "push_popup_activity";
	public static final String PRO_PUSH_POPUP_SHOWING_TIME = "push_popup_showing_time";
	/**
	 * The constant name and its value differ in spelling; lookups match the value
	 * "push_popup_showing_flag".
	 */
	public static final String PRO_PUSH_POPUP_SHOWINT_FLAG = "push_popup_showing_flag";
	public static final String PRO_SCREEN_WAKEUP_FLAG = "screen_wakeup_flag";
	public static final String PRE_DOWNLOAD_SERVER_URL = "download_server_url";
	
	/**
	 * One-letter protocol codes, compared as strings.
	 */
	public static final String PROTOCOL_TCP = "T";
	public static final String PROTOCOL_SSL = "S";
	public static final String DEFAULT_ENC_KEY = "YOUR_DEFAULT_ENC_KEY";
	
	/**
	 * Direction codes. "N" equals FLAG_N and "P" equals LICENSE_PENDING, so each value means
	 * something only alongside the field it came from.
	 */
	public static final String TYPE_NEXT = "N";	
	public static final String TYPE_PREV = "P";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day. It is a long, so 30 days =
	 * 2,592,000,000 stays correct even though that exceeds the int maximum of 2,147,483,647.
	 */
	public static final long DAY_PERIOD_TO_MILLI_SEC = 86400000;
	/**
	 * 30 × 60 × 1000 = 1,800,000 milliseconds, thirty minutes.
	 */
	public static final long EXPIRE_RETAINED_TIME = 1800000;
	// Interface
	public static final String XML_AND_DEFAULT_FLAG = "xml_and_default_flag";
	public static final String POPUP_BACKGROUND_COLOR = "popup_background_color";
	public static final String POPUP_BACKGROUND_RES_ID = "popup_background_res_id";
	public static final String POPUP_ACTIVITY = "popup_activity";
	
	/**
	 * Default sizes as plain ints: 25 for the title text, 15 for other text.
	 */
	public static final int TITLE_TEXT_DEFAULT_SIZE = 25;
	public static final String TOP_LAYOUT_FLAG = "top_layout_flag";
	public static final String TOP_BACKGROUND_COLOR = "top_background_color";
	public static final String TOP_BACKGROUND_RES_ID = "top_background_res_id";
	public static final String TOP_TITLE_TYEP = "top_title_type";
	/**
	 * TOP_TITLE_TEXT and TOP_TITLE_IMAGE hold short values, "text" and "image", rather than
	 * key-like names.
	 */
	public static final String TOP_TITLE_TEXT = "text";
	public static final String TOP_TITLE_IMAGE = "image";
	public static final String TOP_TITLE_RES_ID = "top_title_res_id";
	public static final String TOP_TITLE_TEXT_DATA = "top_title_text_data";
	public static final String TOP_TITLE_TEXT_COLOR = "top_text_color";
	public static final String TOP_TITLE_SIZE = "top_text_size";
	public static final String CONTENT_BACKGROUND_COLOR = "content_background_color";
	public static final String CONTENT_BACKGROUND_RES_ID = "content_background_res_id";
	public static final String CONTENT_TEXT_COLOR = "content_text_color";
	public static final int TEXT_DEFAULT_SIZE = 15;
	public static final String CONTENT_TEXT_SIZE = "content_text_size";
	/**
	 * These values contain an upper-case "B" ("bottom_Background_..."), unlike the other keys, and
	 * must be matched with that case.
	 */
	public static final String BOTTOM_BACKGROUND_COLOR = "bottom_Background_color";
	public static final String BOTTOM_BACKGROUND_RES_ID = "bottom_Background_res_id";
	public static final String BOTTOM_TEXT_BTN_COUNT = "bottom_text_btn_count";
	public static final String BOTTOM_RICH_BTN_COUNT = "bottom_rich_btn_count";
	public static final String BOTTOM_BTN_RES_ID = "bottom_btn_res_id";
	public static final String BOTTOM_BTN_TEXT_STATE = "bottom_btn_text_state";
	public static final String BOTTOM_BTN_TEXT_NAME = "bottom_btn_text_name";
	public static final String BOTTOM_BTN_TEXT_COLOR = "bottom_btn_text_color";
	public static final String BOTTOM_BTN_TEXT_SIZE = "bottom_btn_text_size";
	public static final String BOTTOM_BTN_TEXT_CLICKLISTENER = "bottom_btn_text_clickListener";
	public static final String BOTTOM_BTN_RICH_CLICKLISTENER = "bottom_btn_rich_clickListener";
	public static final String WEB_LINK_RICH_TOUCHLISTENER = "web_link_rich_touchListener";	
	public static final String XML_LAYOUT_TEXT_RES_ID = "layout_text_res_id";
	public static final String XML_LAYOUT_RICH_RES_ID = "layout_rich_res_id";
	public static final String XML_TEXT_BUTTON_TYPE = "xml_text_button_type";
	public static final String XML_TEXT_BUTTON_TAG_NAME = "xml_text_button_tag_name";
	public static final String XML_RICH_BUTTON_TYPE = "xml_rich_button_type";
	public static final String XML_RICH_BUTTON_TAG_NAME = "xml_rich_button_tag_name";
	
	/**
	 * Distinct integer codes from 1 to 8 for kinds of view. Zero is not among them, so an unset
	 * int field matches none.
	 */
	public static final int TEXTVIEW = 1;
	public static final int LINEARLAYOUT = 2;
	public static final int WEBVIEW = 3;
	public static final int PROGRESSBAR = 4;
	public static final int IMAGEVIEW = 5;
	public static final int BUTTON_VIEW = 6;
	public static final int IMAGE_BUTTON = 7;
	public static final int RELATIVELAYOUT = 8;
	
	// Http Request Key Name (공통)
	public static final String KEY_API_CODE = "code";
	public static final String KEY_API_MSG = "msg";
	public static final String KEY_API_DEFAULT = "d";
	public static final String KEY_DATA = "d";
	public static final String KEY_ENC_PARAM = "data";	
	/**
	 * The user id goes out as "id" under this name but as "appUserId" under KEY_APPUSER_ID; each
	 * request must use the one it expects.
	 */
	public static final String KEY_APP_USER_ID = "id";
	
	// Http Request Key Name (공통-플렛폼 정보)
	public static final String KEY_PLATFORM = "platform";
	public static final String KEY_DEVICE = "device";
	public static final String KEY_OS_VERSION = "osVersion";
	public static final String KEY_SDK_VERSION = "sdkVersion";
	public static final String KEY_APP_VERSION = "appVersion";
	public static final String KEY_JAILBREAK = "jailBreak";
	public static final String KEY_IP_ADDRESS = "ipAddress";
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_APPUSER_ID = "appUserId";
	public static final String KEY_NEW_USER = "newUser";
	public static final String KEY_UNIQUE_USER = "uniqueUser";
	public static final String KEY_RETAINED_USER = "retainedUser";
	public static final String KEY_MSG = "message";
	public static final String KEY_NOTI_MSG = "notiMsg";
	public static final String KEY_NOTI_TITLE = "notiTitle";
	public static final String KEY_NOTI_IMG = "notiImg";
	/**
	 * One-letter field names for message id and type; a longer spelling would not be found.
	 */
	public static final String KEY_MSG_ID = "i";
	public static final String KEY_MSG_TYPE = "t";
	public static final String KEY_POPUP_FLAG = "popupFlag";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_APPTRACT_STATE = "apptractState";
	
	// Http Request Key Name (설정)
	public static final String API_SET_CONFIG = "setConfig.m";
	public static final String KEY_APP_KEY = "appKey";
	public static final String KEY_PUSHTOKEN = "pushToken";
	public static final String KEY_NETWORK_STATE = "networkState";
	/**
	 * Lower-case network state strings, compared exactly.
	 */
	public static final String KEY_FULL_NETWORK_STATE_WIFI = "wifi";
	public static final String KEY_FULL_NETWORK_STATE_3G = "3g";
	
	// Http Request Key Name (디바이스인증)
	public static final String API_DEVICE_CERT = "deviceCert.m";	
	
	// Http Request Key Name (로그인, 로그아웃)
	public static final String API_LOGIN_PMS = "loginPms.m";
	public static final String API_LOGOUT_PMS = "logoutPms.m";
	
	// Http Request Key Name (푸시리포트 로그센터)
	public static final String API_NEW_MSG = "newMsg.m";
	public static final String API_READ_MSG = "readMsg.m";	
	public static final String API_CLICK_MSG = "clickMsg.m";
	
	// Http Request Key Name (세션)
	public static final String API_SESSION_START = "sessionStart.m";
	public static final String API_SESSION_END = "sessionEnd.m";
	/**
	 * Session field names in camel case, matched exactly including case.
	 */
	public static final String KEY_SESSION_ID = "sessionId";
	public static final String KEY_START_TIME = "startTime"; 
	public static final String KEY_END_TIME = "endTime";
	public static final String KEY_DUR_SECONDS ="durSeconds";
	
	// Http Request Key Name (유저행동)
	public static final String API_COLLECT_LOG = "collectLog.m";	
	public static final String API_CART = "cart.m";
	public static final String API_PURCHASE ="purchase.m";
	public static final String API_VISIT = "visit.m";
	public static final String API_EVENT = "event.m";
	public static final String API_CRASH = "crash.m";
}
