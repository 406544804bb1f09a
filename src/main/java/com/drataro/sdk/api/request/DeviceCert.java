/*
 * Registers the device with the server through deviceCert.m and applies the server's reply to
 * local state. The Callback overloads wrap the listener into an APICallback. The APICallback
 * overload first wipes the previous user's data when the customer id has changed, then places the
 * call. On a "000" reply requiredResultProc stores keys and flags, and stops the MQTT service,
 * broadcasts its restart or starts Baidu push as the flags dictate. It also resends pending read
 * and click batches and may trigger log collection. The "logined_cust_id" it writes is what the
 * next request compares against to detect a user change.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.BaiduAPICall;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.mqtt.MQTTIntentService;
import com.drataro.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends BaseRequest {

    public DeviceCert(Context context) {
        super(context);
    }

    /**
     * pushToken is the Baidu channel id, and sdkVer, os and sessCnt are fixed strings. userData is
     * added only when non-null. A JSONException yields null, which is passed to the call as is.
     */
    public JSONObject getParam(JSONObject userData) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("appKey", PMSUtil.getApplicationKey(mContext));
            jsonObj.put("uuid", PMSUtil.getUUID(mContext));
            jsonObj.put("pushToken", PMSUtil.getBaiduChannelId(mContext));
            jsonObj.put("custId", PMSUtil.getCustId(mContext));
            jsonObj.put("appVer", PhoneState.getAppVersion(mContext));
            jsonObj.put("sdkVer", "3.2.22");
            jsonObj.put("os", "A");
            jsonObj.put("osVer", PhoneState.getOsVersion());
            jsonObj.put("device", PhoneState.getDeviceName());
            jsonObj.put("sessCnt", "1");
            if(userData != null) {
                jsonObj.put("userData", userData);
            }
            return jsonObj;
        } catch (JSONException e) {
            CLog.e(e.toString());
        }
        return null;
    }

    public void request(Callback callback) {
        request(null, callback);
    }

    public void request(JSONObject userData, Callback callback) {
        final Callback apiCallback = callback;
        APIManager.APICallback returnCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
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
        request(userData, returnCallback);
    }

    /**
     * The device token is created before anything else. The badge check at the end runs even when
     * the call throws, because the exception is caught here.
     */
    public void request(JSONObject userData, final APIManager.APICallback callback) {
        String custId = PMSUtil.getCustId(this.mContext);
        PhoneState.createDeviceToken(this.mContext);


        ///////////////////////////
        // user가 바뀐 경우
        // 이전 user의 메시지 및 키 정보 삭제
        ///////////////////////////
        if(!custId.equals(DataKeyUtil.getDBKey(this.mContext, "logined_cust_id"))) {
            // The stored "logined_cust_id" differs from the current customer id, so the message
            // database is wiped and "max_user_msg_id" is reset to "-1". This happens before the
            // request is sent, so it holds even if certification later fails.
            CLog.i("DeviceCert:new user");
            mDB.deleteAll();
            DataKeyUtil.setDBKey(this.mContext, "max_user_msg_id", "-1");
        }

        CLog.i("DeviceCert:validate ok");

        try {
            this.apiManager.call("deviceCert.m", getParam(userData), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject response) {
                    // Only "000" marks the certification status complete and runs the hook, and it
                    // does so before the callback, which receives every code.
                    if("000".equals(code)) {
                        PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                        requiredResultProc(response);
                    }

                    if (callback != null) {
                        callback.response(code, response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(PMSUtil.isLauncherBadgeEnabled(this.mContext)) {
            PMSUtil.isLauncherBadgeAutoClearEnabled(mContext);
        }

    }

    /**
     * Each getString here throws when its key is absent. That jumps to the catch and returns
     * false, skipping every later step while values already stored stay. For example, a reply
     * without "collectPrivateLogFlag" keeps the new "api_log_flag" but leaves "logined_cust_id"
     * unchanged, so a changed user is detected again on the next request.
     */
    private boolean requiredResultProc(JSONObject resultData) {
        try {
            CLog.i("baiduPushEnabled: " + BaiduAPICall.isBaiduPushEnabled(mContext));
            PMSUtil.setAppUserId(mContext, resultData.getString("appUserId"));
            PMSUtil.setEncKey(mContext, resultData.getString("encKey"));

            if(resultData.has("license")) {
                PMSUtil.setLicenseFlag(mContext, resultData.getString("license"));
                // A stored license flag of "E" or "P", read back through PMSUtil, stops
                // MQTTIntentService; an sdkHalt of "Y" below does the same.
                if("E".equals(PMSUtil.getLicenseFlag(mContext)) || "P".equals(PMSUtil.getLicenseFlag(mContext))) {
                    Intent intent = new Intent(mContext, MQTTIntentService.class);
                    mContext.stopService(intent);
                }
            }

            if(resultData.has("sdkHalt")) {
                PMSUtil.setSDKLockFlag(mContext, resultData.getString("sdkHalt"));
                if("Y".equals(PMSUtil.getSDKLockFlag(mContext))) {
                    Intent intent = new Intent(mContext, MQTTIntentService.class);
                    mContext.stopService(intent);
                }
            }

            DataKeyUtil.setDBKey(mContext, "api_log_flag", resultData.getString("collectApiLogFlag"));
            DataKeyUtil.setDBKey(mContext, "private_log_flag", resultData.getString("collectPrivateLogFlag"));
            // Written after the required flags, so it changes only when every step above
            // succeeded.
            DataKeyUtil.setDBKey(mContext, "logined_cust_id", PMSUtil.getCustId(mContext));
            DataKeyUtil.setDBKey(mContext, "noti_flag", resultData.getString("notiFlag"));
            DataKeyUtil.setDBKey(mContext, "msg_flag", resultData.getString("msgFlag"));

            // resend scheduler check
            JSONArray batchArray = PMSUtil.getReadMsgBatchListToPrefs(this.mContext);
            // A non-empty read-message batch list is handed to ReadMsgResendScheduler by
            // broadcast.
            if(batchArray != null && batchArray.length() > 0) {
                Intent intent = new Intent(this.mContext, ReadMsgResendScheduler.class);
                intent.setAction("ACTION_RESEND_START_FROM_DEVICECERT");
                mContext.sendBroadcast(intent);
            }

            // click list 전송
            JSONArray clickArray = PMSUtil.getReadMsgBatchListToPrefs(this.mContext, "click_list");
            // Pending clicks go out through ClickMsg. Only a "000" reply clears "click_list" to an
            // empty string, so after a failed send the list is still there to be read on a later
            // run.
            if(clickArray.length() > 0 ) {
                ClickMsg clickMsg = new ClickMsg(this.mContext);
                clickMsg.request(clickArray, new APIManager.APICallback() {
                    @Override
                    public void response(String code, JSONObject response) {
                        if("000".equals(code)) {
                            Prefs prefs = new Prefs(mContext);
                            prefs.putString("click_list", "");
                        }
                    }
                });
            }
            else {
                CLog.i("clickArray is null");
            }

            // privateFlag and privateProtocol are required only when the MQTT flag is "Y";
            // otherwise "private_flag" keeps its stored value.
            if("Y".equals(PMSUtil.getMQTTFlag(mContext))) {


                String privateFlag = resultData.getString("privateFlag");
                DataKeyUtil.setDBKey(this.mContext, "private_flag", privateFlag);
                if("Y".equals(privateFlag)) {
                    String protocol = resultData.getString("privateProtocol");
                    String scheme = "";
                    try {
                        // The protocol is stored either way; the service is stopped only when the
                        // server URL's scheme differs from the one the protocol letter names.
                        URI mqttUrl = new URI(PMSUtil.getMQTTServerUrl(mContext));

                        // ssl --> ssl
                        // ssl --> tcp
                        // tcp --> ssl
                        // tcp --> tcp
                        if(protocol.equals("T")) {
                            // "T" gives "t" + "cp" = "tcp" and "S" gives "s" + "sl" = "ssl". Any
                            // other letter leaves the scheme "", so a URL that has a scheme counts
                            // as a mismatch.
                            scheme = protocol.toLowerCase() + "cp";
                        }
                        else if(protocol.equals("S")) {
                            scheme = protocol.toLowerCase() + "sl";
                        }

                        if(mqttUrl.getScheme().equals(scheme)) {
                            DataKeyUtil.setDBKey(this.mContext, "private_protocol", protocol);
                        }
                        else {
                            DataKeyUtil.setDBKey(this.mContext, "private_protocol", protocol);
                            Intent intent = new Intent(mContext, MQTTIntentService.class);
                            mContext.stopService(intent);
                        }

                    } catch (NullPointerException e) {
                        // Reached when the server URL is null or has no scheme, and the protocol
                        // is still stored. A malformed URL instead throws URISyntaxException,
                        // which the outer catch turns into false.
                        DataKeyUtil.setDBKey(this.mContext, "private_protocol", protocol);
                    }

                    CLog.d("Device build version: " + Build.VERSION.SDK_INT + ", Release version: " + Build.VERSION.RELEASE);

                    // Sent whenever privateFlag is "Y", including right after a stop above.
                    Intent intent = new Intent(this.mContext, RestartReceiver.class);
                    intent.setAction("MQTT.START");
                    mContext.sendBroadcast(intent);

                }
            }
            // When either PMSUtil's MQTT flag or its private flag is not "Y", MQTT is stopped.
            // Baidu push is then resumed if it is already enabled and started otherwise.
            if (!"Y".equals(PMSUtil.getMQTTFlag(mContext)) || !"Y".equals(PMSUtil.getPrivateFlag(mContext))) {
                Intent intent = new Intent(mContext, MQTTIntentService.class);
                mContext.stopService(intent);
                if (BaiduAPICall.isBaiduPushEnabled(this.mContext)) {
                    BaiduAPICall.baiduResumeWork(this.mContext);
                } else {
                    BaiduAPICall.baiduStartWork(this.mContext);
                }
            }

            // Runs unless both stored log flags equal "N".
            if(!"N".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag")) ||
                !"N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"))) {

                setCollectLog();
            }

        } catch (Exception e) {
            CLog.e(e.toString());
            return false;
        }
        return true;
    }


    /**
     * Sends one CollectLog request for the stored day unless "oneday_log" is "N".
     */
    private void setCollectLog() {
        // yesterday의 key 값이 저장되어 있는지 검사
        // key 값이 저장되어 있지 않다면 log의 날자가 변하지 않았을 것이라고 판단
        String strYesterday = DataKeyUtil.getDBKey(mContext, "yesterday");
        String strNow = DateUtil.getNowDateMo();
        boolean isYesterday = false;
        try {
            // Any exception, such as a stored day in another format, leaves isYesterday false.
            isYesterday = DateUtil.isDateAfter(strYesterday, strNow);
        }
        catch(Exception e) {
            // 형식이 맞지 않으면 false;
        }


        // When the check is true, "oneday_log" becomes "N", so the test below skips CollectLog in
        // this same call.
        if(isYesterday) {
            DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
        }

        if(!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))) {

            // With no stored day, today's value from getNowDateMo is saved and used as the day to
            // collect.
            if(strYesterday.equals("")) {
                strYesterday = DateUtil.getNowDateMo();
                DataKeyUtil.setDBKey(mContext, "yesterday", strYesterday);
            }

            CollectLog collectLog = new CollectLog(mContext);
            collectLog.request(strYesterday, null);
        }
    }

    public interface Callback {
        public void response(APIResult result);
    }
}
