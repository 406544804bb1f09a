/*
 * Logs a customer in through loginPms.m, sending the customer id and optional userData. Before the
 * call the id is stored as "cust_id", and a change from "logined_cust_id" wipes the message
 * database and resets "max_user_msg_id". A "000" reply records the logged-in id and any msgFlag
 * and notiFlag. The Callback overload passes those flags to its listener with an APIResult, and
 * they start as "" on each Callback request.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPms extends BaseRequest {
	private String mMsgFlag;
	private String mNotiFlag;
	
	public LoginPms(Context context) {
		super(context);
	}

    /**
     * userData is added only when non-null. A JSONException yields null, which is passed to the
     * call.
     */
    public JSONObject getParam(String custId, JSONObject userData) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("custId", custId);
            if(userData != null) {
                jsonObj.put("userData", userData);
            }
            return jsonObj;
        } catch (JSONException e) {
            CLog.e(e.toString());
        }
        return null;
    }

    public void request(String custId, Callback callback) {
        request(custId, null, callback);
    }

	/**
	 * Cleared first so that a reply lacking these flags reaches the listener as empty strings.
	 */
	public void request(String custId, JSONObject userData, Callback callback) {
		mMsgFlag = "";
		mNotiFlag = "";

        final Callback apiCallback = callback;
        APIManager.APICallback returnCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if(apiCallback == null) {
                    CLog.w("callback is null");
                }
                else {
                    try {
                        APIResult result = new APIResult(code, LoginPms.this.parseResponseMsg(response), response);
                        apiCallback.response(result, mMsgFlag, mNotiFlag);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(custId, userData, returnCallback);
	}

    public void request(String custId, JSONObject userData, final APIManager.APICallback callback) {
        try {
            // Stored before the call, so it stays even when the login fails.
            DataKeyUtil.setDBKey(this.mContext, "cust_id", custId);
            // The wipe happens before the server answers, and only when the id differs from the
            // last recorded login.
            if (!custId.equals(DataKeyUtil.getDBKey(this.mContext, "logined_cust_id"))) {
                CLog.i("LoginPms:new user");
                mDB.deleteAll();
                DataKeyUtil.setDBKey(this.mContext, "max_user_msg_id", "-1");
            }
            apiManager.call("loginPms.m", getParam(custId, userData), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject response) {
                    // The hook runs before the callback, so the flag fields are set when the
                    // wrapper reads them.
                    if ("000".equals(code)) {
                        requiredResultProc(response);
                    }

                    if (callback != null) {
                        callback.response(code, response);
                    }
                }
            });
        }
        catch(Exception e) {
            CLog.e(e.toString());
        }
    }


	private boolean requiredResultProc(JSONObject resultData){
		// The recorded id comes from PMSUtil, not from the custId argument. An empty value leaves
		// "logined_cust_id" as it was.
		if(!StringUtil.isEmpty(PMSUtil.getCustId(mContext))) {
			DataKeyUtil.setDBKey(mContext, "logined_cust_id", PMSUtil.getCustId(mContext));
		}
		try {
			// Each flag is stored only when present. A JSON error is just printed, and true is
			// still returned.
			if(resultData.has("msgFlag")) {
				mMsgFlag = resultData.getString("msgFlag");
				DataKeyUtil.setDBKey(mContext, "msg_flag", mMsgFlag);
			}
            if(resultData.has("notiFlag")) {
				mNotiFlag = resultData.getString("notiFlag");
				DataKeyUtil.setDBKey(mContext, "noti_flag", mNotiFlag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	public interface Callback {
		public void response(APIResult result, String msgFlag, String notiFlag);
	}
}
