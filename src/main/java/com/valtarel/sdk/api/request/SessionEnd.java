/*
 * Closes an analytics session through the "sessionEnd.m" call, but only while session_start_falg
 * is "Y". request first flushes queued visit, cart and purchase rows, each only if its table has
 * rows, calling it with empty-string arguments and ignoring its reply. It then sends the session
 * summary built by getParam. On "000", and only if the session id has not changed since the call
 * was made, requiredResultProc resets the session flags, the id and the stored start time.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtil;
import com.valtarel.sdk.common.util.PhoneState;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnd extends BaseRequest {

    public SessionEnd(Context context) {
        super(context);
    }

    /**
     * durSeconds is the elapsed time between pref_system_start_time and nowTime, in milliseconds,
     * truncated to whole seconds. For example, 125900 ms gives 125.9, which becomes 125. startTime
     * is the stored string, and endTime is formatted from the same nowTime. The method returns
     * null on JSONException.
     */
    private JSONObject getParam(Long nowTime) {

        JSONObject mainJs = new JSONObject();
        try {
            String startTime = mPrefs.getString("pref_start_time");
            String endTime = DateUtil.getNowDate(nowTime);

            Long startSystemTime = mPrefs.getLong("pref_system_start_time");
            Long dur = (long) (((double) (nowTime - startSystemTime)) / 1000);

            mainJs.put("sessionId", DataKeyUtil.getDBKey(mContext, "session_id"));
            mainJs.put("device", PhoneState.getDeviceName());
            mainJs.put("appKey", APMSUtil.getApplicationKey(mContext));
            mainJs.put("appVersion", PhoneState.getAppVersion(mContext));
            mainJs.put("endTime", endTime);
            mainJs.put("durSeconds", String.valueOf(dur));
            mainJs.put("startTime", startTime);
            mainJs.put("newUser", DataKeyUtil.getDBKey(mContext, "new_user"));
            mainJs.put("uniqueUser", DataKeyUtil.getDBKey(mContext, "unique_User"));
            mainJs.put("retainedUser", DataKeyUtil.getDBKey(mContext, "retained_User"));
            mainJs.put("jailBreak", PhoneState.checkRooting());

        } catch (JSONException e) {
            e.printStackTrace();
            mainJs = null;
        }
        return mainJs;
    }

    public void request(final APIManager.APICallback apiCallback) {
        try {

            CLog.e(DataKeyUtil.getDBKey(mContext, "session_start_falg"));

            if ("Y".equals(DataKeyUtil.getDBKey(mContext, "session_start_falg"))) {
                // Each queue is flushed by its own request, fired without waiting and with an
                // empty callback, so sessionEnd.m does not wait for them.
                int count = mDB.selectRowTotalCnt("TBL_VISIT");
                if(count>0) { // check tbl count
                    new Visit(mContext).request("", new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject json) {

                        }
                    });
                }
                if(mDB.selectRowTotalCnt("TBL_CART")>0) { // check tbl count
                    new Cart(mContext).request("", "", new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject json) {

                        }
                    });
                }
                if(mDB.selectRowTotalCnt("TBL_PURCHASE")>0) { // check tbl count
                    new Purchase(mContext).request("", "", "", new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject json) {

                        }
                    });
                }
                // The timestamp is taken once, so endTime and durSeconds describe the same
                // instant. The session id is captured before the call so the callback can detect a
                // session that started in the meantime.
                long time = System.currentTimeMillis();
                final String sessionId = DataKeyUtil.getDBKey(mContext, "session_id");
                apiManager.call("sessionEnd.m", getParam(time), new APIManager.APICallback() {

                    @Override
                    public void response(String code, JSONObject json) {
                        // A session started meanwhile keeps its own id and start time.
                        if ("000".equals(code) && sessionId.equals(DataKeyUtil.getDBKey(mContext, "session_id"))) {
                            requiredResultProc(json);
                        }
                        if (apiCallback != null) {
                            apiCallback.response(code, json);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The session id is reset to "N" and the start time to empty, and neither session flag stays
     * "Y". A later request therefore does nothing until a new session sets the start flag again.
     * The method always returns true.
     */
    private boolean requiredResultProc(JSONObject json) {
        DataKeyUtil.setDBKey(mContext, "session_start_falg", "N");
        DataKeyUtil.setDBKey(mContext, "session_end_falg", "N");
        DataKeyUtil.setDBKey(mContext, "session_id", "N");
        mPrefs.putString("pref_start_time", "");

        return true;
    }
}
