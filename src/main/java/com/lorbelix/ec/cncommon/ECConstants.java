/*
 * Holds the app's fixed values as compile-time constants: host names and store URLs, intent extra
 * keys and integer page codes, request codes, quick-menu positions, login-mode values and package
 * names. Nothing here has state or behaviour; other code reads the fields directly. Because they
 * are compile-time constants, callers inline the values, so a changed value only reaches code that
 * is recompiled. Korean and Chinese variants sit side by side in nested KO and CN types, and their
 * URLs differ only in the ko or zh path segment.
 */
package com.lorbelix.ec.cncommon;

/**
 * 고정된 변수, 상수, 리소스를 관리한다 
 */
public class ECConstants {
	/**
	 * SHILLA_DOMAIN_S is the https scheme plus SHILLA_DOMAIN, and SHILLA_DOMAIN is
	 * ObservingUrl.SHILLA_SUB_DOMAIN_WWW plus SHILLA_HOST, so these strings must be kept in step
	 * if the host changes.
	 */
	public static final String SHILLA_DOMAIN_S = "https://www.shop.example";
	public static final String SHILLA_HOST = "shop.example";
	public static final String SHILLA_DOMAIN = "www.shop.example";
	public static final String SHILLA_API_ROOT = "www.shop.example";

	public static final long SPLASHDELAY 				= 1000;

	//Landing Page
	public static final String INTENT_LANDINGPAGE_WHERE = "landingpage_type_where";
	public static final String INTENT_LANDINGPAGE_APPTYPE = "landingpage_type_app";
	public static final String INTENT_LANDINGPAGE_TITLE = "landingpage_title";
	public static final String INTENT_LANDINGPAGE_URL = "landingpage_url";
	public static final String INTENT_LANDINGPAGE_TYPE = "landingpage_type";
	public static final String INTENT_HOWPAGE 			= "howpage"; //how to page
	public static final String INTENT_LANDING 			= "landing";

	/**
	 * The page codes run 0 to 4 with no gaps or repeats, so a new page needs a value not already
	 * used here.
	 */
	public static final int INTENT_DEFAULT 				= 0;
	public static final int INTENT_LANDINGPAGE 			= 1;
	public static final int INTENT_COUPONPAGE 			= 2;
	public static final int INTENT_BARCODEPAGE 			= 3;
	public static final int INTENT_COUPONPAGE_NOTRELOAD         = 4;
	/**
	 * The request codes are all distinct from one another so that each request's result can be
	 * told apart; a new code must not collide with them.
	 */
	public static final int REQUEST_LANDING       		= 0x7780;
	public static final int REQUEST_SCAN       			= 0x7777;
	public static final int REQUEST_GUIDE       		= 0x7778;
	public static final int REQUEST_BARCODE_GUIDE       = 0x7781;
	public static final int REQUEST_BARCODEGUIDEGO       = 0x7782;
	public static final int REQUEST_QUICKMENU       = 0x7783;

	/**
	 * Includes the :// separator, so it is a complete prefix of any URL using this scheme.
	 */
	public static final String WEB2APP           = "shillaiparkcn://";

	/**
	 * Positions 0 to 2, usable as indices into a three-entry menu.
	 */
	public static final class QUICKMENU_NUM {
		public static final int ONLINE         = 0;
		public static final int OSD            = 1;
		public static final int COMMUNICATION  = 2;
	}

	public static final String EXCHANGEMEMBER       = "exchange_member";
	public static final String USERUPDATE       = "user_update";
	
	public enum LANGUAGE {KO, CN};
	
	/**
	 * Interface members are implicitly public static final, so these values are constants just
	 * like the static fields above.
	 */
	public interface LANDINGWHERE {
		int PUSHSERVICE = 0;
		int BEACON = 1;
	}
	
	public interface USERLOGININFO {
		/**
		 * DEFAULT is -1 so that a value not yet chosen can be told apart from both explicit
		 * choices, 0 and 1.
		 */
		int DEFAULT = -1;
		int NOT_AUTO = 0;
		int AUTO = 1;
	}
	
	public interface ServerApiCall {
		public interface KO {
			String dg_cache_auth = "http://www.shop.example/estore/kr/ko/dg/cache/auth";
		}
		
		public interface CN {
			String dg_cache_auth = "http://www.shop.example/estore/kr/zh/dg/cache/auth";
		}
	}
	
	// 고정 주소값 영역들.
	public interface ServerApi {
		String serverApiRoot = "http://www.shop.example/estore/kr"; // REST API root URL
		/**
		 * Same value as ServerApiCall.CN.dg_cache_auth; the two must be edited together.
		 */
		String dg_cache_auth = "http://www.shop.example/estore/kr/zh/dg/cache/auth";
		/**
		 * A relative path with no leading slash, unlike the absolute URLs beside it, so joining it
		 * to serverApiRoot needs a / between them.
		 */
		String cartMinicart = "cart/miniCart";
		String krFirstInstallEvent = "http://www.shop.example/estore/kr/ko/device/info/upsert"; // KR 앱 최초 설치 리포팅 API. 
	}
	
	public interface BaseUrl {
		public interface KO {
			String SHILLA_BASE_URL = "http://www.shop.example/estore/kr/ko";
			String SHILLA_BASE_URL_S = "https://www.shop.example/estore/kr/ko";
		}
		
		public interface CN {
			String SHILLA_BASE_URL = "http://www.shop.example/estore/kr/zh";
			String SHILLA_BASE_URL_S = "https://www.shop.example/estore/kr/zh";
		}
	}
	
	public static class ObservingUrl {
		public static final String SHILLA_SUB_DOMAIN_WWW = "www.";
		public static final String SHILLA_SUB_DOMAIN_M = "m.";
		
		public static final String MAIN_KO = "/estore/kr/ko/";
		public static final String MAIN_CN = "/estore/kr/zh/";

		public static final String LOGIN = "/login";
		/**
		 * Built from LOGIN, so it reads /login/result and follows any change to LOGIN.
		 */
		public static final String LOGIN_RESULT = LOGIN+"/result";
		public static final String LOGOUT = "/logout";
		/**
		 * Has no leading slash and is not derived from LOGOUT, so changing LOGOUT leaves it as it
		 * is.
		 */
		public static final String LOGOUT_SUCCESS = "logout/success";
	}
	
	/**
	 *  패키지 네임들 관리 
	 * **/
	public static final class PackageName {		
		/**
		 * 	KOREAN Pacakge names
		 * **/
		public static final class KO {
			public static final String SHILL_DFS_KR = "com.lorbelix.kr";

		}

		/**
		 * 	CHINESE Pacakge names
		 * **/
		public static final class CN {
			/**
			 * Each CN name extends SHILL_DFS_CN by one more segment.
			 */
			public static final String SHILL_DFS_CN = "com.lorbelix.cn";
			public static final String SHILL_DFS_CN_NOTE = "com.lorbelix.cn.note";
			public static final String SHILL_DFS_CN_PROMOTION = "com.lorbelix.cn.promotion"; // 프로모션 용 패키지네임
			public static final String SHILL_DFS_CN_PROMOTION_NOTE5 = "com.lorbelix.cn.promotionNote5"; // 프로모션 용 패키지네임
			public static final String SHILL_DFS_CN_PROMOTION_A8 = "com.lorbelix.cn.promotionA8"; // 프로모션 용 패키지네임

		}
	}
}
