/*
 * Registers this device with the server through the "deviceCert.m" call and applies the server's
 * answer to local settings. request does its work on an AsyncTask. It waits for a push token, and
 * on newer API levels for the phone-state permission. It clears the local database when a
 * different customer is signed in, then sends the body built by getParam. On result "000",
 * requiredResultProc stores ids, keys, flags and the etq window, resends pending read and click
 * lists, reconciles the MQTT service and may start log collection through setCollectLog. Each
 * response is passed through publishProgress so that onProgressUpdate hands it to the caller's
 * callback on the main thread.
 */
package com.valtarel.sdk.api.request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.bean.LoginCheck;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.push.mqtt.MQTTService;
import com.valtarel.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends BaseRequest {
    public DeviceCert(Context context) {
        super(context);
    }

    /**
     * Builds the request body from the stored app key, device token, push token, customer id and
     * device details. loginCheck is "Y" only when a customer id is set and mDB.selectLoginCheck
     * returns true for it. In that case a LoginCheck row dated now is also inserted, so building
     * the parameters writes to the database. The method returns null if any put throws
     * JSONException.
     */
    public JSONObject getParam(JSONObject userData) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("appKey", APMSUtil.getApplicationKey(mContext));
            jobj.put("uuid", PhoneState.getGlobalDeviceToken(mContext));
            jobj.put("pushToken", APMSUtil.getGCMToken(mContext));
            jobj.put("custId", APMSUtil.getCustId(mContext));
            jobj.put("appVer", PhoneState.getAppVersion(mContext));
            jobj.put("sdkVer", "1.0.2");
            jobj.put("os", "A");
            jobj.put("osVer", PhoneState.getOsVersion());
            jobj.put("device", PhoneState.getDeviceName());
            jobj.put("sessCnt", "1");

            if (!StringUtil.isEmpty(APMSUtil.getCustId(mContext))) {
                Boolean state = mDB.selectLoginCheck(APMSUtil.getCustId(mContext));
                if(state){
                    jobj.put("loginCheck", "Y");
                    LoginCheck lCheck = new LoginCheck();
                    lCheck.custid=APMSUtil.getCustId(mContext);
                    lCheck.date = DateUtil.getNowDate();
                    mDB.insertLoginId(lCheck);
                } else{
                    jobj.put("loginCheck", "N");
                }
            }else{
                jobj.put("loginCheck", "N");
            }
            // userData is nested as an object, and only when the caller passed one.
            if (userData != null)
                jobj.put("userData", userData);
            return jobj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns at once, and the work runs on the AsyncTask. apiCallback may be null, in which case
     * responses are dropped after the result has been processed.
     */
    public void request(final JSONObject userData, final APIManager.APICallback apiCallback) {

        AsyncTask<String, Object, Boolean> asyncTaskPms = new AsyncTask<String, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Boolean b;
                try {
                    // The customer id is read once, before the waits, and this value is what gets
                    // compared with logined_cust_id further down.
                    final String custId = APMSUtil.getCustId(mContext);

                    int nCnt = 0;
                    // Polls at most 15 times, 2000 ms apart, so it waits up to about 30 s while
                    // the token is empty or still the "noToken" marker. The counter is incremented
                    // before sleeping, so an interrupted sleep still uses up one of the 15 tries.
                    while (nCnt < 15 && (StringUtil.isEmpty(APMSUtil.getGCMToken(mContext)) || "noToken".equals(APMSUtil.getGCMToken(mContext)))) {
                        try {
                            CLog.i("deviceCert:pushToken is null, sleep(2000)");
                            nCnt++;
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // This block runs only above LOLLIPOP_MR1, the levels that grant permissions
                    // at runtime. The loop exits as soon as READ_PHONE_STATE is granted. Otherwise
                    // it polls up to 15 times, 2 s apart.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        nCnt = 0;
                        while (nCnt < 15) {
                            try {
                                int permissionCheck = ContextCompat.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE");
                                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                    break;
                                }
                                CLog.i("deviceCert:UUID is null, sleep(2000)");
                                // The permission dialog is requested only on the first pass.
                                // mContext must be an Activity here, or the cast throws and the
                                // outer catch ends the task with false and no callback.
                                if (nCnt == 0) {
                                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                                }
                                nCnt++;
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // If the token is still empty after the wait, the "noToken" marker is stored
                    // under registration_id, and certification goes ahead without a real token.
                    if (StringUtil.isEmpty(APMSUtil.getGCMToken(mContext))) {
                        CLog.i("DeviceCert:no push token");
                        DataKeyUtil.setDBKey(mContext, "registration_id", "noToken");
                    }

                    // A customer id that differs from the one saved after the last successful
                    // certification counts as a different user, so all local database rows are
                    // deleted before the call.
                    if (!custId.equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))) {
                        CLog.i("DeviceCert:new user");
                        mDB.deleteAll();
                    }
                    CLog.i("DeviceCert:validate ok");
                    apiManager.call("deviceCert.m", getParam(userData), new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject json) {
                            // Only "000" marks certification complete and applies the server
                            // values. Any other code is still forwarded to the caller below.
                            if ("000".equals(code)) {
                                APMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                                requiredResultProc(json);
                            }
                            Object[] os = {code, json};
                            publishProgress(os);
                        }
                    });
                    b = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    b = false;
                }
                return b;
            }

            // values[0] is the result code and values[1] is the response JSON, in the order packed
            // by publishProgress above.
            @Override
            protected void onProgressUpdate(Object... values) {
                if (apiCallback != null) {
                    apiCallback.response((String) values[0], (JSONObject) values[1]);
                }
            }

        };

        asyncTaskPms.execute();
    }


    /**
     * appUserId, encKey, etqStart, etqEnd, both log flags and the three message flags are
     * required. If one is missing, getString throws, every step after it is skipped, and the
     * method returns false. license, sdkHalt and trackable are optional.
     */
    @SuppressLint("DefaultLocale")
    private boolean requiredResultProc(JSONObject json) {
        try {
            APMSUtil.setAppUserId(mContext, json.getString("appUserId"));
            APMSUtil.setEncKey(mContext, json.getString("encKey"));

            if (json.has("license")) {
                APMSUtil.setLicenseFlag(mContext, json.getString("license"));
                // A license flag of "E" or "P" stops the MQTT service. The flag is stored first
                // and then read back for the comparison.
                if ("E".equals(APMSUtil.getLicenseFlag(mContext)) || "P".equals(APMSUtil.getLicenseFlag(mContext)))

                {
                    mContext.stopService(new Intent(mContext, MQTTService.class));
                }
            }

            if (json.has("sdkHalt")) {
                APMSUtil.setSDKLockFlag(mContext, json.getString("sdkHalt"));
                // sdkHalt "Y" is stored as the SDK lock flag and also stops the MQTT service.
                if ("Y".equals(APMSUtil.getSDKLockFlag(mContext)))
                    mContext.stopService(new Intent(mContext, MQTTService.class));
            }

            if (json.has("trackable")) {
                APMSUtil.setAppTrackFlag(mContext, json.getString("trackable"));
            }

            final String stime = json.getString("etqStart");
            final String etime = json.getString("etqEnd");
            DataKeyUtil.setDBKey(mContext, "etq_start", stime);
            DataKeyUtil.setDBKey(mContext, "etq_end", etime);
            DataKeyUtil.setDBKey(mContext, "api_log_flag", json.getString("collectApiLogFlag"));
            DataKeyUtil.setDBKey(mContext, "private_log_flag", json.getString("collectPrivateLogFlag"));
            String custId = APMSUtil.getCustId(mContext);
            // logined_cust_id is updated only for a non-empty id. request compares against this
            // key to decide whether to wipe the database.
            if (!StringUtil.isEmpty(custId))
                DataKeyUtil.setDBKey(mContext, "logined_cust_id", APMSUtil.getCustId(mContext));

            // 최초 1회만 세팅 된다.
            final String mflag = json.getString("msgFlag");
            final String nflag = json.getString("notiFlag");
            final String mkflag = json.getString("mktFlag");

            if (StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "msg_flag")))
                DataKeyUtil.setDBKey(mContext, "msg_flag", mflag);
            if (StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "noti_flag")))
                DataKeyUtil.setDBKey(mContext, "noti_flag", nflag);
            if (StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "mkt_flag")))
                DataKeyUtil.setDBKey(mContext, "mkt_flag", mkflag);

            // When any stored flag differs from the server's, SetConfig sends the stored values and
            // the etq window, so a local change reaches the server.
            if( !DataKeyUtil.getDBKey(mContext, "msg_flag").equals(mflag) ||
                    !DataKeyUtil.getDBKey(mContext, "noti_flag").equals(nflag) ||
                    !DataKeyUtil.getDBKey(mContext, "mkt_flag").equals(mkflag)
                    ) {
                new SetConfig(mContext)
                        .request(DataKeyUtil.getDBKey(mContext, "msg_flag"), DataKeyUtil.getDBKey(mContext, "noti_flag"),
                                DataKeyUtil.getDBKey(mContext, "mkt_flag"), stime, etime, null);
            }
            // 읽음 처리 발송
            final JSONArray readArray = APMSUtil.arrayFromPrefs(mContext, "read_list");

            // Pending read reports are sent in one batch, and read_list is cleared only after a
            // "000" reply, so a failed send is retried on the next certification.
            if(readArray.length() > 0) {
                new ReadMsg(mContext).request(readArray, new APIManager.APICallback() {
                    @Override
                    public void response(String code, JSONObject json) {
                        if ("000".equals(code)) {
                            new Prefs(mContext).putString("read_list", "");
                        }
                        // On "104", entries that are plain strings rather than JSONObjects are
                        // replaced in place with APMSUtil.getReadParam of that string, and the
                        // batch is resent once. For example, a list holding one string and one
                        // object becomes two objects. A "000" on the resend clears read_list.
                        if ("104".equals(code)) {
                            for(int i =0; i< readArray.length(); ++i) {
                                try {
                                    if (!(readArray.get(i) instanceof JSONObject))     // messageGroupId만 들어있는 항목은 파라미터를 추가하여 셋팅함
                                        readArray.put(i, APMSUtil.getReadParam(readArray.getString(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            new ReadMsg(mContext).request(readArray, new APIManager.APICallback() {
                                @Override
                                public void response(String code, JSONObject json) {
                                    if ("000".equals(code)) {
                                        new Prefs(mContext).putString("read_list", "");
                                    }
                                }
                            });
                            return;
                        }
                    }
                });
            }else{
                CLog.i("readArray is null");
            }

            // 클릭 처리 발송
            final JSONArray clickArray = APMSUtil.arrayFromPrefs(mContext, "click_list");
            // Click reports follow the same rule as reads, sent once and cleared only on "000",
            // but they have no "104" retry.
            if(clickArray.length() > 0) {
                new ClickMsg(mContext).request(clickArray, new APIManager.APICallback() {
                    @Override
                    public void response(String code, JSONObject json) {
                        if ("000".equals(code)) {
                            new Prefs(mContext).putString("click_list", "");
                        }
                    }
                });
            }else{
                CLog.i("clickArray is null");
            }


            // MQTT settings are applied only when the MQTT flag is "Y". privateFlag is stored
            // either way, and any value other than "Y" stops the service in the else branch.
            if ("Y".equals(APMSUtil.getMQTTFlag(mContext))) {
                String flag = json.getString("privateFlag");
                DataKeyUtil.setDBKey(mContext, "private_flag" , flag);
                if ("Y".equals(flag)) {
                    final String protocol = json.getString("privateProtocol");
                    try {
                        String protocolTemp = "";
                        URI uri = new URI(APMSUtil.getMQTTServerUrl(mContext));
                        // "T" maps to the scheme "tcp" and "S" to "ssl". Any other letter leaves
                        // protocolTemp empty, which never matches a scheme, so the service is
                        // stopped.
                        if (protocol.equals("T")) {
                            protocolTemp = protocol.toLowerCase() + "cp";
                        } else if (protocol.equals("S")) {
                            protocolTemp = protocol.toLowerCase() + "sl";
                        }
                        // The new protocol is stored in both branches. Only a mismatch with the
                        // scheme of the stored MQTT server URL also stops the running service.
                        if (uri.getScheme().equals(protocolTemp)) {
                            DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
                        } else {
                            // 스킴이 변경되면 mqtt service를 중지한다.
                            DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
                            mContext.stopService(new Intent(mContext, MQTTService.class));
                        }
                    } catch (NullPointerException n) {
                        DataKeyUtil.setDBKey(mContext, "private_protocol", protocol);
                    }
                    // After a "Y" private flag, a broadcast to RestartReceiver is always sent,
                    // whether or not the service was stopped above.
                    Intent i = new Intent(mContext, RestartReceiver.class);
                    mContext.sendBroadcast(i);
                } else {
                    mContext.stopService(new Intent(mContext, MQTTService.class));
                }
            }

            // api_log_flag 또는 private_log_flag가 N이 아닌 경우 로그 수집
            if (!"N".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag")) || !"N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"))) {
                setCollectLog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Decides whether to send a daily log. The stored "yesterday" date is compared with today's
     * from getNowDateMo. When DateUtil.isDateAfter reports true, oneday_log is set to "N" and
     * nothing is sent. A failure inside isDateAfter is swallowed and treated as false.
     */
    private void setCollectLog() {

        final String beforeDate = DataKeyUtil.getDBKey(mContext, "yesterday");
        final String today = DateUtil.getNowDateMo();
        boolean isAfter = false;
        try {
            isAfter = DateUtil.isDateAfter(beforeDate, today);
        } catch (Exception e) {
        }

        if (isAfter) {
            DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
        }

        // An unset oneday_log also passes this check, because only the exact value "N" blocks
        // sending.
        if (!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))) {

            String todate="";
            // On the first run no date is stored, so today's date is both sent and saved as
            // "yesterday". Later runs send the stored date unchanged.
            if (beforeDate.equals("")) {
                todate = DateUtil.getNowDateMo();
                DataKeyUtil.setDBKey(mContext, "yesterday", todate);
            }else{
                todate=beforeDate;
            }
            new CollectLog(mContext).request(todate,null);
        }


    }

}
