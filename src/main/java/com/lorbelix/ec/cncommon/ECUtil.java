package com.lorbelix.ec.cncommon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.lorbelix.ec.cncommon.webview.ECBaseActivity;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

/**
 * Various utility methods for cookies, package and device information
 */
public class ECUtil {
	private static final String tag = "ECUtil";
	
	/**
	 * Blocks the calling thread for 500 ms. An interruption is swallowed, so the sleep can end
	 * early without notice.
	 */
	private static void threadSleep() {
		try {
			java.lang.Thread.sleep(500);
		} catch (Exception ex) {}
	}

	/**
	 * Returns the value of the first cookie containing the given name, or "" if none is found
	 * @param context 
	 * @param uri (the default host is used when null)
	 * @param name
	 * @return
	 */
	public static String getCookie(Context context, String uri, String name) {
		String value = null;
		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			// A null uri falls back to the same host that the two-argument setCookie writes to.
			if (uri == null) uri = "www.shop.example";
			String strCookie = cm.getCookie(uri);
			if (strCookie == null) strCookie = "";
			for (String str : strCookie.split(";")) {
				// Only a piece whose name is exactly name matches.
				if (!str.split("=")[0].trim().equals(name)) continue;
				// Only the text between the first and second "=" is returned, so "t=a=b" yields
				// "a".
				String[] splitStr = str.split("=");
	    		// A matching piece without "=" ends the search with "" and does not look at later
	    		// pieces.
	    		if (splitStr.length < 2) {
	    			value = "";
	    		} else {
	    			value = splitStr[1].trim();
	    		}
	    		break;
	    	}
			// The result is never null: a missing manager, a missing cookie header or no match all
			// give "".
			if (value == null) value = ""; 
		} else {
			value = "";
		}
		
		return value;
	}
	/**
	 * Sets the cookie name=value on the default host
	 * @param context
	 * @param name
	 * @param value
	 */
	public static void setCookie(Context context, String name, String value) {
		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			// Only name=value is written, with no path or expiry attributes.
			cm.setCookie("www.shop.example", name + "=" + value);
		}
	}

	/**
	 * Sets the cookie name=value on the given uri
	 * @param context
	 * @param uri
	 * @param name
	 * @param value 
	 */
	public static void setCookie(Context context, String uri, String name, String value) {
		CookieManager cm = CookieManager.getInstance();
		// Unlike the three-argument overload, this one does not check the manager for null.
		cm.setCookie(uri, name + "="+value);
	}

	/**
	 * Whether this is the Korean app package
	 * @param context
	 * @return
	 */
	public static boolean checkKo(Context context) {
	    String pkgName1 = "com.lorbelix.kr";
	    String pkgName2 = context.getApplicationContext().getPackageName();
	    return pkgName1.equals(pkgName2);
	}

	/**
	 * Whether the host of the given uri has a non-empty "_modguuid" cookie.
	 * @param context
	 * @param uri
	 * @return
	 */
	public static boolean checkDgUuid(Context context, String uri) {
		boolean ret = false;

		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			try {
				URL u = new URL(uri);
				// Cookies are looked up by host only, so the scheme and path of uri do not matter.
				String allCookie = cm.getCookie(u.getHost());
				if (allCookie != null) {
					String[] ss = allCookie.split(";");
					for (String s : ss) {
						String[] k_v  = s.split("=");
						if (k_v == null || k_v.length < 1) continue; 
						String k = k_v[0].trim();
						// Only the first "_modguuid" piece is checked. A blank value stops the
						// search and returns false.
						if ("_modguuid".equals(k)) {
							if (k_v.length >= 2 && k_v[1].trim().length() >= 1) {
								ret = true;
							}
							break;
						}
					}
				}
			} catch (MalformedURLException e) {
				// A malformed uri is logged and reported as false.
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * get Package name 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		
		// Returns "" when the lookup fails, which isKr then treats as not the Korean app.
		String packageName = "";
		try {
		    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		return packageName;
	}
	
	/** check kr app
	 * @param context
	 * @return
	 */
	public static boolean isKr(Context context) {
		
		boolean rtn = false;
		if("com.lorbelix.kr".equals(getPackageName(context))) {
			rtn = true;
		}else {
			rtn = false;
		}
		return rtn;
	}

	/** clears the cookies stored in the preferences
	**/
	public static void removeECPreferencsAllCookie(Context context) {
		// Clears only the preference pair of the current app flavour and leaves the other pair as
		// it is.
		if(isKr(context)) {
			ECPreferences.put(context, "HTTP_ALL_COOKIE_KR", "");
			ECPreferences.put(context, "HTTPS_ALL_COOKIE_KR", "");
		}else {
			ECPreferences.put(context, "HTTP_ALL_COOKIE_CN", "");
			ECPreferences.put(context, "HTTPS_ALL_COOKIE_CN", "");
		}
    }

	/**
	 * The device id and phone number. They need phone-state permission, and from API 29 a
	 * privileged app; without them the platform throws SecurityException and both are null.
	 */
	private static String[] readPhoneIds(Context context) {
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return new String[] {tMgr.getDeviceId(), tMgr.getLine1Number()};
		} catch (SecurityException e) {
			return new String[2];
		}
	}

	/**
	 * Sets the default app cookies (app key, device and version information) in the webview.
	 * @param context
	 */
	public static void appDefaultCookieCopyToWebview(Context context, String appId) {
		String[] phoneIds = readPhoneIds(context);
		String IMEINumber = phoneIds[0];
		String mLine1Number = phoneIds[1];
		
		String appVersion = "0.0.0";
		try {
		    PackageInfo packagInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    appVersion = packagInfo.versionName;
		    // No cookie is written if the version lookup fails. A null id or number is
		    // concatenated as text, so it becomes "deviceId=null".
		    ECUtil.setCookie(context, "isAppConnect"    , "Y");
			ECUtil.setCookie(context, "aptKey"          , appId); 
			ECUtil.setCookie(context, "deviceModelName" , Build.MODEL);
			ECUtil.setCookie(context, "lastAppVersion"  , appVersion);
			ECUtil.setCookie(context, "deviceId"  ,IMEINumber);
			ECUtil.setCookie(context, "phoneNumber"  ,mLine1Number);
		    ECUtil.setCookie(context, "osName"  ,"android");
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Fills the map with the default app headers
	 * @param context
	 */
	public static void getWebviewDefaultHeader(Context context, HashMap<String, String> map, String appKey) {
		String[] phoneIds = readPhoneIds(context);
		String IMEINumber = phoneIds[0];
		String mLine1Number = phoneIds[1];

		String appVersion = "0.0.0";
		try {
			PackageInfo packagInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packagInfo.versionName;
			// If the package lookup fails, the map is left unchanged. Null id or number values are
			// stored as null entries.
			map.put("Content-Type", "text/html; charset=utf-8");
			map.put("isAppConnect"    , "Y");
			map.put("aptKey"          , appKey);
			map.put("deviceModelName" , Build.MODEL);
			map.put("lastAppVersion"  , appVersion);
			map.put("deviceId"  ,IMEINumber);
			map.put("phoneNumber"  ,mLine1Number);
			map.put("osName"  ,"android");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the map with the default app headers, the app key being the WeChat app id of the
	 * activity the context is.
	 */
	public static void getWebviewDefaultHeader(Context context, HashMap<String, String> map) {
		String appKey = context instanceof ECBaseActivity ? ((ECBaseActivity) context).getWeChatAppId() : null;
		getWebviewDefaultHeader(context, map, appKey);
	}

	/**
	 * WeChat's H5 payment pages (wx.tenpay.com) only open with the shop's own site as Referer.
	 */
	public static void setWeChatPayHeader(Context context, HashMap<String, String> map, String host) {
		if (host != null && host.endsWith("wx.tenpay.com")) {
			map.put("Referer", ECConstants.SHILLA_DOMAIN_S);
		}
	}

    /**
     * Copies the webview cookies of the http and https addresses into the preferences.
     * @param context
     */
	public static void webviewCookieCopyToPreferences(Context context, ECConstants.LANGUAGE language) {
		String uri = "";
		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {    			
			if(language.equals(ECConstants.LANGUAGE.CN)){
				uri 	= "http://www.shop.example/estore/kr/zh".replace("", 		   					"/estore/kr/zh");
			}else {
				uri 	= "http://www.shop.example/estore/kr/ko".replace("", 		   					"/estore/kr/ko");
			}
			
			// The https cookies are read and stored only when the http lookup returned cookies.
			String allCookie = cm.getCookie(uri);
			if (allCookie != null) {
				String httpKey   = "";
				String httpsKey = "";
				if (ECUtil.isKr(context)) {
					httpKey   = "HTTP_ALL_COOKIE_KR";
					httpsKey   = "HTTPS_ALL_COOKIE_KR";
				} else {
					httpKey   = "HTTP_ALL_COOKIE_CN";
					httpsKey   = "HTTPS_ALL_COOKIE_CN";
				}
				ECPreferences.put(context, httpKey, allCookie);   		
			
				if(language.equals(ECConstants.LANGUAGE.CN)){
					 uri = "https://www.shop.example/estore/kr/zh".replace("", 		   		"/estore/kr/zh");
				}else {
					 uri = "https://www.shop.example/estore/kr/ko".replace("", 		   		"/estore/kr/ko");
				}
			
			    allCookie = cm.getCookie(uri);
				if (allCookie != null) {
					ECPreferences.put(context, httpsKey, allCookie);   		
				}
			}
		}
	}

    /**
     * Builds client cookies from the webview cookies of the https address.
     * @param context
     */
	public static void webviewCookieCopyToAsyncHttpClient(Context context, AsyncHttpClient mClient) {
		new PersistentCookieStore(context);

		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			String allCookie = cm.getCookie("https://www.shop.example");
			if (allCookie == null) return;
			for (String str : allCookie.split(";")) {
				String[] splitStr = str.split("=");
				String key = null;
    			String value = "";
    			if (splitStr != null) {
    				// A bare name gets an empty value. A piece whose value itself holds "=" splits
    				// into three or more parts and is skipped.
    				if (splitStr.length == 1) {
    					key = splitStr[0].trim();
    				} else if (splitStr.length == 2) {
    					key = splitStr[0].trim();
    					value = splitStr[1];
    				}
    				if (key != null) {
    					BasicClientCookie newCookie = new BasicClientCookie(key, value);
			    		newCookie.setVersion(1);
			    		newCookie.setDomain("www.shop.example");
			    		newCookie.setPath("/");
    				}
    			}
	    	}
		}
	}

    /**
     * When the "lorbelixCNRM" cookie exists, removes all cookies, restores the default app cookies
     * and shows the bottom tab bar as logged out.
     * @param context
     * @param appId
     * @param language
     */
    public static void removeCookieIfExistShilladfsCNRM(Context context, String appId, ECConstants.LANGUAGE language) {
        CookieManager cm = CookieManager.getInstance();
        if (cm != null) {
            String uri = "";
            if(language.equals(ECConstants.LANGUAGE.CN)){
                uri 	= "http://www.shop.example/estore/kr/zh".replace("", 		   					"/estore/kr/zh");
            }else {
                uri 	= "http://www.shop.example/estore/kr/ko".replace("", 		   					"/estore/kr/ko");
            }

            String allCookie = cm.getCookie("https://www.shop.example");
            if (allCookie != null) {
                // Matches the text anywhere in the header, in a name or in a value.
                if (allCookie.contains("lorbelixCNRM") ) {
                    // The order matters: everything is wiped first, then the default app cookies
                    // are written back so they survive the wipe.
                    cm.removeAllCookie();
                    ECUtil.appDefaultCookieCopyToWebview(context, appId);
                    // The context must be an Activity. This cast sits outside the try, so any
                    // other context throws ClassCastException to the caller.
                    WeakReference<Activity> weak_a = new WeakReference<Activity>((Activity)context);
                    try {
                        // A plain Activity or a cleared reference fails inside the try, and the
                        // failure is only logged.
                        ECBaseActivity a = ((ECBaseActivity)weak_a.get());
                        a.setBottomTabbarLogout();
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                    }
                }
            }
        }
    }

	
	/**
	 *  Phone IMEI number
	 * @param context
	 * @return
	 */
	public static String getDeviceIMEINumber(Context context) {
		
		// Returns the device id, and needs the same phone-state permission.
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = tMgr.getDeviceId();	
		return mPhoneNumber;
	}

	/**
	 * App Version
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
        // Returns "" on lookup failure, unlike the "0.0.0" default in the cookie and header
        // helpers.
        String appVersion = "";
		try {
		    PackageInfo packagInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    appVersion = packagInfo.versionName;
		    
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return appVersion;
	}
	
	/**
	 * String resource by id
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}
	/**
	 * Drawable resource id by name
	 * @param context
	 * @param resName
	 * @return
	 */
	public static int getIdentifierDrawable(Context context, String resName) {
		// Returns 0 when no drawable of that name exists.
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}
	
	public static int readCartCount() {
		return 0;
	}

}
