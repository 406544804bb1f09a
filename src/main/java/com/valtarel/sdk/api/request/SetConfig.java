/*
 * Sends five settings in a setConfig.m call and, on a "000" reply, copies the values the server
 * returns under the same names into local keys. getParam builds the body, request sends it and
 * passes every reply code to the caller's callback, and requiredResultProc stores the reply.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class SetConfig extends BaseRequest {

	public SetConfig(Context context) {
		super(context);
	}

	public JSONObject getParam(String msgFlag, String notiFlag, String mktFlag,
			String etqStart, String etqEnd) {
		JSONObject mainJs = null;
		try {
			mainJs = new JSONObject();
			mainJs.put("msgFlag", msgFlag);
			mainJs.put("notiFlag", notiFlag);
			mainJs.put("mktFlag", mktFlag);
			mainJs.put("etqStart", etqStart);
			mainJs.put("etqEnd", etqEnd);
		} catch (Exception e) {
			e.printStackTrace();
			mainJs = null;
		}
		return mainJs;
	}

	public void request(String msgFlag, String notiFlag, String mktFlag,
			String etqStart, String etqEnd, final APIManager.APICallback apiCallback) {
		try {

			apiManager.call("setConfig.m", getParam(msgFlag, notiFlag, mktFlag,
					etqStart, etqEnd), new APIManager.APICallback() {

				@Override
				public void response(String code, JSONObject json) {

					if ("000".equals(code)) {
						requiredResultProc(json);
					}

					if (apiCallback != null) {
						apiCallback.response(code, json);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean requiredResultProc(JSONObject json) {
		boolean result = false;

		// Keys are written one at a time, so a reply missing a later field throws after the
		// earlier ones are stored. The method then returns false, a value that request ignores.
		try {
			
			DataKeyUtil.setDBKey(mContext, "msg_flag", json.getString("msgFlag"));
			DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag"));
			DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag"));
			DataKeyUtil.setDBKey(mContext, "etq_start", json.getString("etqStart"));
			DataKeyUtil.setDBKey(mContext, "etq_end", json.getString("etqEnd"));

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
}
