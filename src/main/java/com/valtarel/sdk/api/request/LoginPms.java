/*
 * Logs a customer in through the "loginPms.m" call. request first stores the id under cust_id and
 * wipes the local database if the id differs from logined_cust_id. It then sends the body from
 * getParam. On "000", requiredResultProc records the logged-in id and overwrites the etq window
 * and message flags with the server's values. The caller's callback, when given, receives every
 * response code.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPms extends BaseRequest {
    public LoginPms(Context context) {
        super(context);
    }

    /**
     * loginCheck is looked up for the id returned by APMSUtil.getCustId, not for the custId
     * argument. A "Y" also inserts a LoginCheck row dated now. The method returns null on
     * JSONException.
     */
    public JSONObject getParam(String custId, JSONObject userData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("custId", custId);
            Boolean state = mDB.selectLoginCheck(APMSUtil.getCustId(mContext));
            if(state){
                jsonObject.put("loginCheck", "Y");
                LoginCheck lCheck = new LoginCheck();
                lCheck.custid=APMSUtil.getCustId(mContext);
                lCheck.date = DateUtil.getNowDate();
                mDB.insertLoginId(lCheck);
            } else{
                jsonObject.put("loginCheck", "N");
            }
            if (userData != null)
                jsonObject.put("userData", userData);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null custId makes the equals comparison throw. The catch only logs it, so no call is made
     * and apiCallback is never invoked.
     */
    public void request(String custId, JSONObject userData, final APIManager.APICallback apiCallback) {
        try {
            DataKeyUtil.setDBKey(mContext, "cust_id", custId);

            if (!custId.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))) {
                CLog.i("LoginPms:new user");
                mDB.deleteAll();
            }
            apiManager.call("loginPms.m", getParam(custId, userData), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        requiredResultProc(json);
                    }
                    if (apiCallback != null) apiCallback.response(code, json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * logined_cust_id is saved before the response is parsed, so it is updated even when a field
     * is missing. Unlike DeviceCert, the flags are overwritten without checking for stored values.
     * A missing key skips the remaining writes, yet the method still returns true.
     */
    private boolean requiredResultProc(JSONObject json) {

        String custId = APMSUtil.getCustId(mContext);
        if (!StringUtil.isEmpty(custId))
            DataKeyUtil.setDBKey(mContext, "logined_cust_id", APMSUtil.getCustId(mContext));
        try {
            DataKeyUtil.setDBKey(mContext, "etq_start", json.getString("etqStart"));
            DataKeyUtil.setDBKey(mContext, "etq_end", json.getString("etqEnd"));
            DataKeyUtil.setDBKey(mContext, "msg_flag", json.getString("msgFlag"));
            DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag"));
            DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

}
