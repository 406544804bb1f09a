/*
 * Sends an empty JSON body to "sessionErrorTest.m" and passes every reply, whatever its code, to
 * the caller's callback. requiredResultProc always returns true, and an exception while starting
 * the call is only logged, leaving the callback uncalled.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;

import org.json.JSONObject;

public class SessionErrorTest extends BaseRequest{
    public SessionErrorTest(Context context) {
        super(context);
    }

    public void request(final APIManager.APICallback apiCallback) {
        try {
            JSONObject param = new JSONObject();
            apiManager.call("sessionErrorTest.m", param, new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {
                    // Runs before the caller's callback for every code, not only "000".
                    requiredResultProc(json);

                    if(apiCallback != null){
                        apiCallback.response(code, json);
                    }
                }
            });
        } catch (Exception e) {
            CLog.e(e.toString());
        }
    }

    private boolean requiredResultProc(JSONObject json) {

        return true;
    }
}
