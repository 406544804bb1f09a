/*
 * Sends the message and notification flags to the "setConfig.m" endpoint. On a "000" reply it
 * saves the flags the server returns into DataKeyUtil keys and into the mMsgFlag and mNotiFlag
 * fields. The Callback overload clears those fields and reports them after the save. It therefore
 * hands back the server's values, or empty strings when the reply is not "000" or lacks a flag.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class SetConfig extends BaseRequest {

    public interface Callback {
        void    response(APIResult apiResult, String msgFlag, String notiFlag);
    }

    private String mMsgFlag;
    private String mNotiFlag;


    public SetConfig(Context context) {
        super(context);
    }

    public JSONObject getParam(String msgFlag, String notiFlag) {
        try {
            JSONObject req = new JSONObject();
            req.put("msgFlag", msgFlag);
            req.put("notiFlag", notiFlag);
            return req;
        } catch (Exception e) {
            CLog.e(e.toString());
        }
        return null;
    }

    /**
     * true is sent as "Y" and false as "N".
     */
    public void request(boolean msgFlag, boolean notiFlag, APICallback callback) {
        request(msgFlag ? "Y" : "N", notiFlag ? "Y" : "N", callback);
    }
    
    public void request(String msgFlag, String notiFlag, final Callback apiCallback) {
        mMsgFlag = "";
        mNotiFlag = "";

        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        // requiredResultProc has already run by this point, because the inner
                        // callback saves the flags before it calls this one.
                        apiCallback.response(baseAPIResult, mMsgFlag, mNotiFlag);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(msgFlag, notiFlag, callback);
    }

    public void request(String msgFlag, String notiFlag, final APICallback apiCallback) {
        try {
            apiManager.call("setConfig.m", getParam(msgFlag, notiFlag), new APICallback() {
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
            CLog.e(e.toString());
        }
    }


    /**
     * Each flag is saved only when its key is present, so a missing key leaves both the stored
     * value and its field unchanged.
     */
    private boolean requiredResultProc(JSONObject ret) {
        try {
            if (ret.has("msgFlag")) {
                mMsgFlag = ret.getString("msgFlag");
                DataKeyUtil.setDBKey(mContext, "msg_flag", mMsgFlag);
            }
            if (ret.has("notiFlag")) {
                mNotiFlag = ret.getString("notiFlag");
                DataKeyUtil.setDBKey(mContext, "noti_flag", mNotiFlag);
            }
            return true;
        } catch (Exception e) {
            CLog.e(e.toString());
        }
        return false;
    }
}
