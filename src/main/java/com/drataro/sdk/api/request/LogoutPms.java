/*
 * Logs the customer out through logoutPms.m with an empty body, after clearing local user state.
 * Any msgFlag and notiFlag in a "000" reply are stored and, through the Callback overload, passed
 * to the listener with an APIResult.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutPms extends BaseRequest {
	private String mMsgFlag;
	private String mNotiFlag;

	public LogoutPms(Context context) {
		super(context);
	}

	/**
	 * The flags start as "", so missing ones reach the listener empty.
	 */
	public void request(Callback callback) {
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
						APIResult result = new APIResult(code, LogoutPms.this.parseResponseMsg(response), response);
						apiCallback.response(result, mMsgFlag, mNotiFlag);
					} catch (Exception e) {
						CLog.e(e.toString());
					}
				}
			}
		};
		request(returnCallback);
	}

	public void request(final APIManager.APICallback callback) {

		try {
			// The customer id, "logined_cust_id", "max_user_msg_id" and the message database are
			// reset before the call, so they stay cleared even if logout fails.
			PMSUtil.setCustId(this.mContext, "");
			DataKeyUtil.setDBKey(this.mContext, "logined_cust_id", "");
			DataKeyUtil.setDBKey(this.mContext, "max_user_msg_id", "-1");
			mDB.deleteAll();

			apiManager.call("logoutPms.m", new JSONObject(), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject response) {
					// The hook runs before the callback, so the wrapper reads the updated flags.
					if ("000".equals(code)) {
						requiredResultProc(response);
					}

					if (callback != null) {
						callback.response(code, response);
					}
				}
			});
		} catch (Exception e) {
			CLog.e(e.toString());
		}
	}

	/**
	 * A flag is stored only when its key is present. A JSON error is printed, and true is still
	 * returned.
	 */
	private boolean requiredResultProc(JSONObject resultData) {
		try {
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
