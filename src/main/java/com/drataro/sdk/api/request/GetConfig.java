/*
 * Fetches the server's message, notification and private flags through the deviceCert.m call. It
 * sends the registration fields without userData and takes pushToken from the stored
 * "baidu_channel_id" key. On a "000" reply each flag present is stored and kept in a field, and
 * the Callback overload hands those fields to its listener with an APIResult. The fields are reset
 * to "" at the start of each Callback request, so a flag missing from the reply arrives as "".
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfig extends BaseRequest {

	/**
	 * Written by requiredResultProc and read by the listener wrapper. One instance holds a single
	 * set, so they reflect the latest reply handled.
	 */
	private String mMsgFlag;
	private String mNotiFlag;
	private String mPrivateFlag;

	public GetConfig(Context context) {
		super(context);

	}

	public JSONObject getParam() {
		try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("appKey", PMSUtil.getApplicationKey(mContext));
            jsonObj.put("uuid", PMSUtil.getUUID(mContext));
            jsonObj.put("pushToken", DataKeyUtil.getDBKey(mContext, "baidu_channel_id"));
            jsonObj.put("custId", PMSUtil.getCustId(mContext));
            jsonObj.put("appVer", PhoneState.getAppVersion(mContext));
            jsonObj.put("sdkVer", "3.2.22");
            jsonObj.put("os", "A");
            jsonObj.put("osVer", PhoneState.getOsVersion());
            jsonObj.put("device", PhoneState.getDeviceName());
            jsonObj.put("sessCnt", "1");
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
	}

	public void request(Callback callback) {
		mMsgFlag = "";
		mNotiFlag = "";
		mPrivateFlag = "";

		final Callback apiCallback = callback;
		APIManager.APICallback returnCallback = new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject response) {
				if(apiCallback == null) {
					CLog.w("callback is null");
				}
				else {
					try {
						APIResult result = new APIResult(code, GetConfig.this.parseResponseMsg(response), response);
						// The flags are already set here, because the inner callback runs
						// requiredResultProc before calling this wrapper.
						apiCallback.response(result, mMsgFlag, mNotiFlag, mPrivateFlag);
					} catch (Exception e) {
						CLog.e(e.toString());
					}
				}
			}
		};
		request(returnCallback);
	}

	/**
	 * Unlike the Callback overload, this does not reset the flag fields, so values from an earlier
	 * reply remain.
	 */
	public void request(final APIManager.APICallback callback) {
        try {
            apiManager.call("deviceCert.m", getParam(), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject response) {
					if ("000".equals(code)) {
						requiredResultProc(response);
					}

					if (callback != null)
						callback.response(code, response);
				}
			});
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * A JSON error stops at the failing key, keeping the flags stored before it. It then returns
     * false, which the caller ignores.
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
            if(resultData.has("privateFlag")) {
                mPrivateFlag = resultData.getString("privateFlag");
                DataKeyUtil.setDBKey(mContext, "private_flag", mPrivateFlag);
            }
        } catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return true;
    }

	public interface Callback {
		public void response(APIResult result, String msgFlag, String notiFlag, String privateFlag);
	}

}
