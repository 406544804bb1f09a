/*
 * Sends encrypted POST requests to the SDK server through the shared Volley queue and reports
 * results through APICallback codes. call checks the license and lock flags, network, URL,
 * device-certificate status and params, then encrypts the params and queues the request. Every
 * reply goes through proccessResult, including Volley errors rewritten as code 902 JSON.
 * proccessResult decrypts the reply, logs it, enforces the session timeout and checks the reply
 * code. Certification failures and expired sessions trigger a DeviceCert request whose success
 * re-enters call with the original arguments; logs and mbApiState are set in call and read in
 * proccessResult.
 */
package com.drataro.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.security.SA2Dec;
import com.drataro.sdk.common.security.SA2Enc;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class APIManager implements IPMSConsts {

	/**
	 * Encodes deviceCert.m payloads and decodes their replies, and forms the outer encryption
	 * layer of every other request.
	 */
	private static final String DEFAULT_ENC_KEY = "DEFAULT_ENC_KEY_PLACEHOLDER";

	private final Context mContext;

	private final QueueManager mQueueManager;
	
	private final Prefs prefs;
	private final Logs logs;
	private final PMSDB pmsdb;
	
	/**
	 * False only while the current URL is collectLog.m. It decides whether call fills logs and
	 * whether proccessResult stores the result, so a collectLog.m request does not log itself.
	 */
	private Boolean mbApiState = false;
	private String authStatus;
	private static APIManager instance;
	
	/**
	 * Lazily created; the singleton keeps the context from the first call.
	 */
	public static APIManager getInstance(Context context) {
		if (instance == null) {
			instance = new APIManager(context);
		}
		return instance;
	}
	
	private APIManager(Context context) {
		mContext = context;
		mQueueManager = QueueManager.getInstance();
		prefs = new Prefs(mContext);
		logs = new Logs();
		pmsdb = PMSDB.getInstance(mContext);
	}

	public interface APICallback {
	    /**
	     * code 000 : 정상
	     * code 901 : 세션 시간 만료
	     * code 902 : 네트워크에 문제가 있을때
	     * code 903 : response 가 없을때
	     * code 904 : url 값이 null 일 때
	     * code 905 : param 값이 null 일때
	     * code 906 : License pending 상태
	     * code 907 : License 만료 또는 SDK 잠김
	     */
		public void response(String code, JSONObject json);
	}
	
	/**
	 * Synchronized on the singleton; the DeviceCert callbacks below re-enter call to retry. Each
	 * early rejection is thrown as an APIException with its code and reported to apiCallback by
	 * the catch at the end, rather than thrown to the caller.
	 */
	public synchronized void call(final String url, final JSONObject params, final APICallback apiCallback) throws Exception {
		CLog.i("API:request=" + url);
		
		try {
			// License flag E or SDK lock Y blocks every call with 907. Flag P blocks everything
			// with 906 except deviceCert.m when DateUtil.isDateAfter(stored license_yesterday,
			// today) is true; that pass stores today's date in license_yesterday. An exception in
			// the comparison counts as false.
			if ( "E".equals(PMSUtil.getLicenseFlag(mContext)) || "Y".equals(PMSUtil.getSDKLockFlag(mContext))) {
				throw new APIException("907", "SDK License Expired");
			} else if ("P".equals(PMSUtil.getLicenseFlag(mContext))) {
				String lastRefreshTime = DataKeyUtil.getDBKey(mContext, "license_yesterday");
		    	String refreshTime = DateUtil.getNowDateMo();
		    	boolean result = false;
		    	try {
					result = DateUtil.isDateAfter(lastRefreshTime, refreshTime);
				} catch (Exception e) {}
		    	
		    	if ( !(url.equals("deviceCert.m") && result)) {
					throw new APIException("906", "SDK License Pending");
		    	} else {
		    		DataKeyUtil.setDBKey(mContext, "license_yesterday", refreshTime);
		    	}
			}
			
			if (url.equals("collectLog.m")) {
				mbApiState = false;
			} else {
				mbApiState = true;
			}

			if (mbApiState) {
				logs.date = DateUtil.getNowDateMo();
				logs.time = DateUtil.getNowTime();
				logs.logFlag = "A";
				// Drops the last two characters, so "deviceCert.m" is logged with api
				// "deviceCert".
				logs.api = url.substring(0, url.length()-2);
				logs.param = params.toString();
			}
			
			// Requires Wi-Fi or mobile data as PhoneState reports them; otherwise the call fails
			// with 902 without contacting the server.
			if (!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
				throw new APIException("902", "network not available");
			}
			
			if (url == null || "".equals(url)) {
				throw new APIException("904", "url is null");
			}

			final String SERVER_URL = PMSUtil.getServerUrl(mContext);
			CLog.d(" SERVER_URL + url = " + SERVER_URL + url);
			
			authStatus = PMSUtil.getDeviceCertStatus(mContext);
			CLog.d(" DeviceCert Status -> " + authStatus);
			
			// Until certification is complete, any URL other than deviceCert.m and collectLog.m
			// first runs DeviceCert. On 000 the same call is replayed; otherwise the status
			// becomes devicecert_fail and DeviceCert's code and JSON go to apiCallback. The return
			// keeps this call from also sending its own request now.
			if (!"devicecert_complete".equals(authStatus) && !"deviceCert.m".equals(url) && !"collectLog.m".equals(url)) {
				PMSUtil.setDeviceCertStatus(mContext, "devicecert_progress");
				new DeviceCert(mContext).request(null, new APICallback() {
					@Override
					public void response(String code, JSONObject json) {
						try {
							if ("000".equals(code)) { // 재시도 성공
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								call(url, params, apiCallback);
							} else { // 재시도 실패
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_fail");
								if (apiCallback != null) {
									apiCallback.response(code, json);
								}
							}
						} catch (Exception e) {
							CLog.e(e.getMessage());
						}
					}
				});
				return;
			}

			if (params == null || "".equals(params.toString())) {
				throw new APIException("905", "params are null");
			}

			CLog.d(" params(json) = " + params.toString());
			// For deviceCert.m the params are encoded with DEFAULT_ENC_KEY. Otherwise they go into
			// an {id, data} wrapper with data under the user key, and the wrapper is encoded with
			// DEFAULT_ENC_KEY. A missing user id or key throws 901 here, which the catch below
			// reports directly without re-certification.
			final String encryptedParam = encrypt(url, params.toString());
			CLog.d(" encryptedParam:" + encryptedParam);

		    	StringRequest request = new StringRequest(Request.Method.POST, SERVER_URL + url, new Response.Listener<String>() {
		    	    @Override
					public void onResponse(String response) {
					    proccessResult(url, response, params, apiCallback);
					}
				}, new Response.ErrorListener() {
				    @Override
					public void onErrorResponse(VolleyError error) {
						// Volley failures become a plain JSON string with code 902 and a message
						// from getVolleyErrorMessage. That string is fed through proccessResult
						// like a server reply, passing the same decrypt, logging and session steps
						// before reaching the callback.
						try {
							JSONObject json = new JSONObject();
							json.put("code", "902");
							json.put("msg", getVolleyErrorMessage(error));
							proccessResult(url, json.toString(), params, apiCallback);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
					    Map<String, String> paramsMap = new HashMap<String, String>();
					    paramsMap.put("d", encryptedParam);
					    CLog.d(" params(map):" + paramsMap.toString());
					    return paramsMap;
					}
				};
				// Timeout, retry count and backoff come from PMSUtil settings. Caching is turned
				// off, so a repeated call is sent again rather than answered from a cache.
				request.setRetryPolicy(new DefaultRetryPolicy(
					PMSUtil.getNetworkTimeout(mContext),
					PMSUtil.getNetworkRetryCount(mContext),
					PMSUtil.getNetworkBackoffMultiplier(mContext)));
				request.setShouldCache(false);
				mQueueManager.addRequestQueue(request);
		} catch (Exception e) {
		    String code = "902";
		    if (e instanceof APIException) {
		        code = ((APIException) e).getCode();
		    }
    		String msg = e.toString();
		    if (e instanceof APIException) {
                msg = ((APIException) e).getMsg();
            }
		    JSONObject json = new JSONObject();
		    json.put("code", code);
		    json.put("msg", msg);

			CLog.e(msg);

			if (apiCallback != null) {
				apiCallback.response(code, json);
			}
		}
	}

    /**
     * An empty reply gives 903, and any code other than 000 in the decrypted JSON is passed on
     * with its message. 901, whether from the session check or from the server, triggers
     * re-certification and a replay of call. Returns true only on the path where the callback
     * received 000.
     */
    private boolean proccessResult(final String url, final String response, 
            final JSONObject _params, final APICallback apiCallback) {
        String code = null;
        JSONObject json = null;
        try {
            if (response == null || "".equals(response)) {
                throw new APIException("903", "not response");
            }
            
            CLog.d(" result:" + response.toString());
            final String dec = decrypt(url, response.toString());
            CLog.d(" result decrypted String:" + dec);
            
            // Completes the entry that call started: the decrypted result is added, and the row is
            // written to PMSDB only when the api_log_flag key is Y.
            if (mbApiState) {
                logs.result = dec;
                if ("Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {
                    pmsdb.insertLog(logs);
                }
            }
            
            
            long currentTime = System.currentTimeMillis();

            // deviceCert.m responses skip the session check.
            if (url.indexOf("deviceCert.m") < 0) { //ignore sessionCheck of deviceCert
                // A stored value that parseLong cannot read throws here, and the catch then calls
                // back with code and json still null.
                long lastTime = Long.parseLong(prefs.getString("pref_last_api_time"));

                CLog.i(" diffTime:" + (currentTime - lastTime));
                // Units are milliseconds from currentTimeMillis. Example: with last = 1,000,000
                // and now = 1,000,000 + EXPIRE_RETAINED_TIME + 1, the reply is rejected with 901.
                if (lastTime + EXPIRE_RETAINED_TIME < currentTime) { //30분
                    throw new APIException("901", "expired session");
                }
            }

            // Stored before the reply code is checked, so any reply that passes the session test
            // extends the session, even one carrying an error code. deviceCert.m replies refresh
            // it too, despite skipping the check.
            prefs.putString("pref_last_api_time", currentTime + ""); //lastTime update

    
            json = new JSONObject(dec);
            code = json.getString("code");
            String msg = json.getString("msg");
            if (!"000".equals(code)) {
                throw new APIException(code, msg);
            }
            CLog.i("API:success");
            if (apiCallback != null) {
                apiCallback.response(code, json);
            }
            return true;
        } catch(Exception e) {
            CLog.e(e.getMessage());
            // For 901 the status becomes devicecert_pending and DeviceCert runs: success replays
            // call with the original params, failure forwards DeviceCert's result. Other errors
            // reach the callback with whatever code and json were parsed, both null if the failure
            // came before parsing.
            if (e instanceof APIException && "901".equals(((APIException) e).getCode())) {
                PMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");
                new DeviceCert(mContext).request(null, new APICallback() {
                    @Override
                    public void response(String code, JSONObject json) {
                        try {
                            if ("000".equals(code)) {
                                PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                                call(url, _params, apiCallback);
                            } else if (apiCallback != null) {
                                apiCallback.response(code, json);
                            }
                        } catch (Exception e) {
                            CLog.e(e.getMessage());
                        }
                    }
                });
            } else {
                if (apiCallback != null) {
                    apiCallback.response(code, json);
                }
            }
            return false;
        }
    }
	
	/**
	 * Chooses the key for decrypt: DEFAULT_ENC_KEY for deviceCert.m, otherwise the stored user
	 * key.
	 */
	private String getEncKey(String url) {
		String key = null;
    	
		if (isDefaultEncKey(url)) {
	   		key = DEFAULT_ENC_KEY;
		} else {
			key = PMSUtil.getEncKey(mContext);
		}
		return key;
    }
	
    /**
     * This is a substring test, so any URL containing deviceCert.m counts.
     */
    private boolean isDefaultEncKey(String url) {
    	if (url.indexOf("deviceCert.m") > -1) {
    		return true;
    	}
    	return false;
    }
    
	private String encrypt(final String url, final String data) throws Exception {
		String result = "";
		
		if (isDefaultEncKey(url)) {
			result = SA2Enc.encode(data, DEFAULT_ENC_KEY);
		} else {
		    JSONObject json = new JSONObject();
		    String appUserId = PMSUtil.getAppUserId(mContext);
		    String key = PMSUtil.getEncKey(mContext);
		    if (StringUtil.isEmptyArr(new String[] {appUserId, key})) {
		        throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
		    }
			json.put("id", appUserId);
			json.put("data", SA2Enc.encode(data, key));
			result = SA2Enc.encode(json.toString(), DEFAULT_ENC_KEY);
		}
		return result;
	}
	
	/**
	 * Falls back to the input string when SA2Dec returns null or throws. An unencrypted JSON
	 * reply, such as the one built for Volley errors, therefore still reaches the JSON parsing in
	 * proccessResult.
	 */
	private String decrypt(final String url, final String data) throws Exception {
		String result = "";
	    try {
	        result = SA2Dec.decrypt(data, getEncKey(url));
	        if (result == null) {
	    		result = data;
	    	}
	    } catch(Exception e) {
	        result = data;
	    }
		return result;
	}
	
	public Prefs getPrefs() {
        return prefs;
    }
	
	public Logs getLogs() {
        return logs;
    }
	
	/**
	 * Picks the most specific text available, in order. The HTTP status comes first (a 500 reply
	 * gives "[http] status code(500)"), then the cause, then the error's own string.
	 */
	public String getVolleyErrorMessage(VolleyError error) {
    	String message = "";
   		if(error.networkResponse != null) {
    		message = "[http] status code(" + error.networkResponse.statusCode + ")";
    	} else if(error.getCause() != null) {
    		message = "[volley] " + error.getCause().toString();
    	} else if(!TextUtils.isEmpty(error.toString())) {
    		message = "[volley] " + error.toString();
    	} else {
    	    message = "[volley] undefined error";
    	}
    	return message;
    }

    private boolean isHttps(String url) {
        return false;
    }
    
    private boolean isMultipart(String url) {
        return false;
    }
}
