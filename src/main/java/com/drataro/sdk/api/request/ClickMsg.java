/*
 * Sends a batch of click records to the server as {"clicks": [...]} through the clickMsg.m call.
 * The Callback overload wraps the caller's listener in an APICallback. That wrapper builds an
 * APIResult from the code, the reply's msg and the raw reply. The Callback overload then hands the
 * wrapper to the APICallback overload, which places the call. On code "000" a success hook runs
 * before the raw callback.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.common.util.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickMsg extends BaseRequest {

    public ClickMsg(Context context) {
        super(context);
    }

    /**
     * Returns null if building the object throws, and that null is passed on to the call
     * unchanged.
     */
    public JSONObject getParam(JSONArray clickList) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("clicks", clickList);
            return jsonObj;
        } catch (Exception e) {
            CLog.e(e.toString());
        }
        return null;
    }

    public void request(JSONArray clickArray, Callback callback) {
        final Callback apiCallback = callback;
        APIManager.APICallback returnCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                // A null listener only logs a warning; the request is still sent.
                if(apiCallback == null) {
                    CLog.w("callback is null");
                }
                else {
                    try {
                        APIResult result = new APIResult(code, parseResponseMsg(response), response);
                        apiCallback.response(result);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(clickArray, returnCallback);
    }

    public void request(JSONArray clickArray, final APIManager.APICallback callback) {
        try {
            apiManager.call("clickMsg.m", getParam(clickArray), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject response) {
                    // Only "000" runs the hook, while the callback receives every code.
                    if("000".equals(code)) {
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
     * Success hook with no work; it returns true and the caller ignores the result.
     */
    private boolean requiredResultProc(JSONObject resultData) {

        return true;
    }

    public interface Callback {
        public void response(APIResult result);
    }

}
