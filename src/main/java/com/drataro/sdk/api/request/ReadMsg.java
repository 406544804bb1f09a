/*
 * Turns message ids, Msg objects or lists of either into a "reads" JSONArray, one
 * PMSUtil.getReadParam element per usable id, and wraps it as {"reads": [...]} for the call. The
 * Callback overloads convert their input first and all go through the JSONArray overload, whose
 * raw code and body are turned into an APIResult. requestResend sends a stored batch and, on
 * failure, rebroadcasts without adding it to prefs again, so the batch is not duplicated. The
 * batch list and "PREF_READMSG_RESEND_COUNT" in prefs are shared by every overload.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.db.PMSDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends read receipts to "readMsg.m". On "000" it marks the messages read in PMSDB and resets
 * "PREF_READMSG_RESEND_COUNT"; the stored batch list is cleared only when its own resend succeeds.
 * On any other code it queues the reads for ReadMsgResendScheduler. The caller's callback runs
 * afterwards in both cases.
 */
public class ReadMsg extends BaseRequest{
    public ReadMsg(Context context) {
        super(context);
    }

    /**
     * A null list gives an empty array, and null elements are skipped rather than failing the
     * whole batch.
     */
    public JSONArray getJsonArrayFromMsgList(List<Msg> list){
        JSONArray reads = new JSONArray();

        if(list != null) {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i) != null) {
                    reads.put(PMSUtil.getReadParam(list.get(i).msgId));
                }
            }
        }

        return reads;
    }

    /**
     * Null and empty ids are left out, so a list of only blanks yields an empty array that is
     * still sent.
     */
    public JSONArray getJsonArrayFromMsgIdList(List<String> list){
        JSONArray reads = new JSONArray();

        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i))){
                    reads.put(PMSUtil.getReadParam(list.get(i)));
                }
            }
        }

        return reads;
    }

    public JSONArray getJsonArrayFromMsg(Msg msg){
        JSONArray reads = new JSONArray();

        if(msg != null){
            reads.put(PMSUtil.getReadParam(msg.msgId));
        }

        return reads;
    }

    public JSONArray getJsonArrayFromMsgId(String msgId){
        JSONArray reads = new JSONArray();

        if(!TextUtils.isEmpty(msgId)){
            reads.put(PMSUtil.getReadParam(msgId));
        }

        return reads;
    }

    /**
     * A null array gives {} with no "reads" key; null is returned only if building the object
     * throws.
     */
    public JSONObject getParamFromJsonArray(JSONArray jsonArray){
        JSONObject param = null;

        try {
            param = new JSONObject();
            if(jsonArray != null) {
                param.put("reads", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return param;
    }




    //String파라미터를 갖는 메서드
    public void request(final String msgId, final APIManager.APICallback apiCallback){

        try {
            // Kept final so that, on failure, the exact array that was sent is the one queued for
            // resend.
            final JSONArray jsonArray = getJsonArrayFromMsgId(msgId);

            apiManager.call("readMsg.m", getParamFromJsonArray(jsonArray), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {

                    if("000".equals(code)){

                        // An empty msgId still produces a request with an empty array, and a "000"
                        // reply then marks that same id.
                        PMSDB.getInstance(mContext).updateReadMsgWhereMsgId(msgId);

                        requiredResultProc(json);

                        mPrefs.putInt("PREF_READMSG_RESEND_COUNT", 0);

                    }else{
                        // Any code other than "000", including a failed call, hands the array to
                        // the resend path with isResult false so it is stored first.
                        sendReadEventToBatch(jsonArray, false);
                    }

                    if(apiCallback != null){
                        apiCallback.response(code, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }
    
    //Msg파라미터를 갖는 메서드
    public void request(final Msg msg, final APIManager.APICallback apiCallback){

        try {
            final JSONArray jsonArray = getJsonArrayFromMsg(msg);

           apiManager.call("readMsg.m", getParamFromJsonArray(jsonArray), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {

                    if("000".equals(code)){

                        // Uses the captured msg, so a null msg throws here inside the callback
                        // after the server already replied.
                        PMSDB.getInstance(mContext).updateReadMsgWhereMsgId(msg.msgId);

                        requiredResultProc(json);

                        mPrefs.putInt("PREF_READMSG_RESEND_COUNT", 0);

                    }else{
                        sendReadEventToBatch(jsonArray, false);
                    }

                    if(apiCallback != null){
                        apiCallback.response(code, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    //ArrayList 형의 파라미터를 갖는 메서드
    public void request(final ArrayList<Msg> msgList, final APIManager.APICallback apiCallback){

        try {
            final JSONArray jsonArray = getJsonArrayFromMsgList(msgList);

            apiManager.call("readMsg.m", getParamFromJsonArray(jsonArray), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {

                    if("000".equals(code)){

                        PMSDB instance = PMSDB.getInstance(mContext);
                        // Each update has its own try, so a null element or a failing update skips
                        // that message and the rest are still marked read.
                        for(int i = 0; i < msgList.size(); i++ ) {
                            try {
                                instance.updateReadMsgWhereMsgId(msgList.get(i).msgId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        requiredResultProc(json);

                        mPrefs.putInt("PREF_READMSG_RESEND_COUNT", 0);

                    }else{
                        sendReadEventToBatch(jsonArray, false);
                    }

                    if(apiCallback != null){
                        apiCallback.response(code, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    public void request(final List<String> msgIdList, final APIManager.APICallback apiCallback){

        try {
            final JSONArray jsonArray = getJsonArrayFromMsgIdList(msgIdList);

            apiManager.call("readMsg.m", getParamFromJsonArray(jsonArray), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {

                    if("000".equals(code)){

                        PMSDB instance = PMSDB.getInstance(mContext);
                        // Ids that were dropped from the request as empty are still passed to the
                        // update here.
                        for(int i = 0; i < msgIdList.size(); i++ ) {
                            try {
                                instance.updateReadMsgWhereMsgId(msgIdList.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        requiredResultProc(json);

                        mPrefs.putInt("PREF_READMSG_RESEND_COUNT", 0);

                    }else{
                        sendReadEventToBatch(jsonArray, false);
                    }

                    if(apiCallback != null){
                        apiCallback.response(code, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    //Reads파라미터를 갖는 메서드
    public void request(final JSONArray reads, final APIManager.APICallback apiCallback) {
        try {
            apiManager.call("readMsg.m", getParamFromJsonArray(reads), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        JSONObject tmpJson = null;
                        PMSDB instance = PMSDB.getInstance(mContext);
                        // An element without "msgId" throws JSONException and is skipped; the
                        // other elements are still marked read.
                        for (int i = 0; i < reads.length(); i++) {
                            try {
                                tmpJson = reads.getJSONObject(i);
                                instance.updateReadMsgWhereMsgId(tmpJson.getString("msgId"));
                            } catch ( Exception e) {
                                e.printStackTrace();
                            }
                        }

                        requiredResultProc(json);

                        mPrefs.putInt("PREF_READMSG_RESEND_COUNT", 0);

                    } else {
                        sendReadEventToBatch(reads, false);
                    }

                    if (apiCallback != null) {
                        apiCallback.response(code, json);
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
    }

    /**
     * Meant for a batch already held in prefs, so the list is cleared only on success and not
     * stored again on failure.
     */
    protected void requestResend(final JSONArray reads, final APIManager.APICallback apiCallback){
        try {
            apiManager.call("readMsg.m", getParamFromJsonArray(reads), new APIManager.APICallback() {
                @Override
                public void response(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        JSONObject tempJson = null;
                        PMSDB instance = PMSDB.getInstance(mContext);
                        for (int i = 0; i < reads.length(); i++) {
                            try {
                                tempJson = reads.getJSONObject(i);
                                instance.updateReadMsgWhereMsgId(tempJson.getString("msgId"));
                            } catch ( Exception e) {
                                e.printStackTrace();
                            }
                        }

                        requiredResultProc(json);

                        // The only place the stored batch list is cleared, so a success on the
                        // other overloads leaves any earlier batch in place.
                        PMSUtil.clearReadMsgBatchList(mContext);

                        mPrefs.putInt("PREF_READMSG_RESEND_COUNT", 0);

                    } else {
                        // isResult true means the batch is already stored; only the scheduler
                        // broadcast is repeated.
                        sendReadEventToBatch(reads, true);
                    }

                    if (apiCallback != null) {
                        apiCallback.response(code, json);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
    }

    //Callback Interface
    public interface Callback {
        /**
         * Receives code, parsed message and raw JSON together as one APIResult.
         */
        void response(APIResult result);
    }

    //String파라미터를 위한 메서드
    public void request(final String msgId, final Callback callback){
        request(getJsonArrayFromMsgId(msgId), callback);
    }

    //Msg파라미터를 위한 메서드
    public void request(final Msg msg, final Callback callback){
        request(getJsonArrayFromMsg(msg), callback);
    }

    //ArrayList 형의 파라미터를 위한 메서드
    public void request(final ArrayList<Msg> msgList, final Callback callback){
        request(getJsonArrayFromMsgList(msgList), callback);
    }

    //List<String> 파라미터를 위한 메서드
    public void request(final List<String> msgIdList, final Callback callback){
        request(getJsonArrayFromMsgIdList(msgIdList), callback);
    }

    //reads 파라미터를 갖는 메서드
    public void request(final JSONArray reads, final Callback callback){
        // Adapts the two-argument callback so each Callback overload shares the same success and
        // resend handling.
        request(reads, new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if(callback != null) {
                    try {
                        // Any exception from building the APIResult or from the caller's code is
                        // logged rather than thrown back to APIManager.
                        callback.response(new APIResult(code, parseResponseMsg(json), json));
                    } catch ( Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        });
    }

    private void sendReadEventToBatch(JSONArray array, boolean isResult){
        // When PMSUtil does not report ReadMsgResendScheduler as declared, failed reads are
        // neither stored nor resent.
        if(PMSUtil.isDeclaredBroadcastReceiver(mContext, ReadMsgResendScheduler.class)){
            if(!isResult)
            PMSUtil.addReadMsgBatchListToPrefs(mContext, array);

            Intent intent = new Intent(mContext, ReadMsgResendScheduler.class);
            // The scheduler receives this action as an explicit broadcast aimed at its own class.
            intent.setAction("ACTION_RESEND_START_FROM_READMSG");
            mContext.sendBroadcast(intent);
        }
    }

    private boolean requiredResultProc(JSONObject json) {
        // Does nothing with the reply and always reports success, so callers get no signal from
        // it.
        return true;
    }
}
