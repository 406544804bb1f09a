/*
 * Synchronises the device's message store with the server's "newMsg.m" endpoint, then gives
 * callers a list read back from the local store. The APICallback overloads choose a request type
 * from the last stored user message id and pass into the six-argument request, which saves its
 * arguments in fields. requiredResultProc writes each returned page into mDB and uses those fields
 * to request the next page for as long as pages arrive full. The shared isComplete flag decides
 * when the caller's APICallback finally fires. The Callback overloads wrap that flow and, once it
 * fires, query PMS for all messages or for a read, group or page subset, and pass that list on
 * with an APIResult.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.bean.APIResult;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsg extends BaseRequest {

    /**
     * Receives the outcome of a finished sync together with messages read from the local store
     * through PMS, not the messages in the response body.
     */
    public interface Callback {
        void    response(APIResult apiResult, ArrayList<Msg> msgList);
    }

    /**
     * pType through pPageSize and pApiCallback hold the arguments of the last request, so
     * requiredResultProc can ask for the following page with the same type, user message id, group
     * and size.
     */
    private String      pType;
    private String      pReqUserMsgId;
    private String      pMsgGrpCode;
    private String      pPageNum;
    private String      pPageSize;
    /**
     * Cleared at the start of every request call and set by requiredResultProc or a non-"000"
     * response. A chained page request clears it again, which stops the page that chained from
     * reporting to the caller.
     */
    private boolean     isComplete;
    private APIManager.APICallback   pApiCallback;

    /**
     * Page size sent as a string by the overloads without messagesPerPage; it is also the count a
     * page must reach in requiredResultProc before the next page is requested.
     */
    private static String         DEFAULT_MSG_PER_PAGE      = "20";

    public NewMsg(Context context) {
        super(context);
    }

    /**
     * Builds the request body with the paging values nested under "pageInfo", all sent as strings.
     * It returns null if a put fails, and request then passes that null to apiManager.call as the
     * body.
     */
    public JSONObject getParam(String type, String reqUserMsgId, String msgGrpCd, String page, String row) {
        try {
            JSONObject req = new JSONObject();
            req.put("type", type);
            req.put("reqUserMsgId", reqUserMsgId);
            req.put("msgGrpCd", msgGrpCd);

            JSONObject pageinfo = new JSONObject();
            pageinfo.put("page", page);
            pageinfo.put("row", row);
            req.put("pageInfo", pageinfo);
            return req;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void responseError(Callback apiCallback, String code) {}

    /**
     * Starts a sync from page "1" with the default size and group "-1". The type is "P" when mDB
     * reports "-1" as the last user message id and "N" otherwise; that id is sent as reqUserMsgId
     * either way.
     */
    public void request(APICallback apiCallback) {
        isComplete = false;
        String reqUserMsgId = mDB.selectLastUserMsgId();
        if (reqUserMsgId.equals("-1")) {
            pType = "P";
        } else {
            pType = "N";
        }

        String msgGrpCode = "-1";
        String pageNum = "1";
        String pageSize = DEFAULT_MSG_PER_PAGE;
        pApiCallback = apiCallback;
        request(pType, reqUserMsgId, msgGrpCode, pageNum, pageSize, apiCallback);
    }

    /**
     * Same as request(APICallback), except that messagesPerPage becomes the page size and so sets
     * how full a page must be to chain. For example, 0 makes every non-empty page chain until the
     * server returns an empty one.
     */
    public void request(int messagesPerPage, APICallback apiCallback) {
        isComplete = false;
        String reqUserMsgId = mDB.selectLastUserMsgId();
        if (reqUserMsgId.equals("-1")) {
            pType = "P";
        } else {
            pType = "N";
        }

        String msgGrpCode = "-1";
        String pageNum = "1";
        String pageSize = String.valueOf(messagesPerPage);
        pApiCallback = apiCallback;
        request(pType, reqUserMsgId, msgGrpCode, pageNum, pageSize, apiCallback);
    }

    /**
     * Same as request(APICallback), but sends the given group code instead of "-1". The
     * six-argument request sets pMsgGrpCode again to the same value.
     */
    public void request(String msgGrpCode, APICallback apiCallback) {
        isComplete = false;
        String reqUserMsgId = mDB.selectLastUserMsgId();
        if (reqUserMsgId.equals("-1")) {
            pType = "P";
        } else {
            pType = "N";
        }

        pMsgGrpCode = msgGrpCode;
        String pageNum = "1";
        String pageSize = DEFAULT_MSG_PER_PAGE;
        pApiCallback = apiCallback;
        request(pType, reqUserMsgId, msgGrpCode, pageNum, pageSize, apiCallback);
    }

    /**
     * Combines the group and page-size variants and forwards both values unchanged.
     */
    public void request(String msgGrpCode, int messagesPerPage, APICallback apiCallback) {
        isComplete = false;
        String reqUserMsgId = mDB.selectLastUserMsgId();
        if (reqUserMsgId.equals("-1")) {
            pType = "P";
        } else {
            pType = "N";
        }

        pMsgGrpCode = msgGrpCode;
        String pageNum = "1";
        String pageSize = String.valueOf(messagesPerPage);
        pApiCallback = apiCallback;
        request(pType, reqUserMsgId, pMsgGrpCode, pageNum, pageSize, apiCallback);
    }

    /**
     * Records every argument in the fields before calling, so a full page can be followed by the
     * next one with identical values and pageNum plus one. An exception thrown while starting the
     * call is printed and no callback is made.
     */
    public void request(String type, String reqUserMsgId, String msgGrpCode, String pageNum, String pageSize, final APICallback apiCallback) {
        isComplete = false;
        pType = type;
        pReqUserMsgId = reqUserMsgId;
        pMsgGrpCode = msgGrpCode;
        pPageNum = pageNum;
        pPageSize = pageSize;
        pApiCallback = apiCallback;

        try {
            apiManager.call("newMsg.m", getParam(type, reqUserMsgId, msgGrpCode, pageNum, pageSize), new APICallback() {
                @Override
                public void response(String code, JSONObject json) {
                    // On "000" the page is stored and may chain the next page. apiCallback fires
                    // only once isComplete is set, which happens after the last page, on a page
                    // that cannot be stored or on any non-"000" code, so it is called once per
                    // finished sync rather than once per page.
                    if ("000".equals(code)) {
                        // The page is stored first, then expired messages and empty groups are
                        // purged. This happens after every "000" page, including pages that go on
                        // to request another.
                        requiredResultProc(json);

                        //Expired Msg 삭제
                        mDB.deleteExpireMsg();
                        mDB.deleteEmptyMsgGrp();
                    } else {
                        isComplete = true;
                    }
                    if (apiCallback != null) {
                        if (isComplete) {
                                apiCallback.response(code, json);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a default sync and, once it ends, reports every stored message from PMS. The list is
     * read even when the code is not "000", so the caller then gets what was already stored. A
     * null callback still lets the sync run. An exception while building the result or reading the
     * list is logged and the callback is skipped.
     */
    public void request(final Callback apiCallback) {
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findAllMsgs();
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }


    /**
     * Like request(Callback), but reports only the messages whose read state matches bool, through
     * findMsgsByReadYN.
     */
    public void request(final boolean bool, final Callback apiCallback) {
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findMsgsByReadYN(bool);
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }

    /**
     * An empty or null msgGrpCode returns before any request, so neither the sync nor the callback
     * runs. The group code filters only the local query; the sync itself is the default one with
     * group "-1".
     */
    public void request(final String msgGrpCode, final Callback apiCallback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        }
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findMsgsByMsgGrpCode(msgGrpCode);
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }

    /**
     * Combines the read-state and group filters, with the same empty-group rule.
     */
    public void request(final boolean bool, final String msgGrpCode, final Callback apiCallback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        }
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findMsgsByReadYNWithMsgGrpCode(bool, msgGrpCode);
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }

    /**
     * pageNum and rowCount select a page of the local list only; the server sync still uses page
     * "1" and the default size. A pageNum below 1 or a negative rowCount logs a warning and
     * returns without syncing or calling back, so a rowCount of 0 passes.
     */
    public void request(final int pageNum, final int rowCount, final Callback apiCallback) {
        if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        }
        if (rowCount < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findMsgsPerPage(pageNum, rowCount);
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }

    /**
     * Paged read-state query with the same pageNum and rowCount checks as request(int, int,
     * Callback).
     */
    public void request(final boolean bool, final int pageNum, final int rowCount, final Callback apiCallback) {
        if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        }
        if (rowCount < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findMsgsByReadYNPerPage(bool, pageNum, rowCount);
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }

    /**
     * Checks the group first, then the page bounds; any failing check returns before the sync
     * starts.
     */
    public void request(final String msgGrpCode, final int pageNum, final int rowCount, final Callback apiCallback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        }
        if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        }
        if (rowCount < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findMsgsWithMsgGrpCodePerPage(msgGrpCode, pageNum, rowCount);
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }

    /**
     * Applies all three filters to the local query, with validation matching request(String, int,
     * int, Callback).
     */
    public void request(final boolean bool, final String msgGrpCode, final int pageNum, final int rowCount, final Callback apiCallback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        }
        if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        }
        if (rowCount < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }
        APICallback callback = new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (apiCallback == null) {
                    CLog.w("callback is null");
                } else {
                    try {
                        APIResult baseAPIResult = new APIResult(code, parseResponseMsg(json), json);

                        ArrayList<Msg> msgList = PMS.getInstance(mContext).findMsgsByReadYNWithMsgGrpCodePerPage(bool, msgGrpCode, pageNum, rowCount);
                        apiCallback.response(baseAPIResult, msgList);
                    } catch (Exception e) {
                        CLog.e(e.toString());
                    }
                }
            }
        };
        request(callback);
    }

    /**
     * Stores one page of the response. Returns false if any step throws, for example on a missing
     * "maxUserMsgId" or "msgs" key or a non-numeric date or id; the rest of the page is then left
     * unprocessed and the sync ends.
     */
    private boolean requiredResultProc(JSONObject json) {
        int	       msgListSize          = 0;
        Map<String, Msg>   saveMsgMap   = new HashMap<>();

        try {
            //Max userMsgId 적용
            DataKeyUtil.setDBKey(mContext, "max_user_msg_id", json.getString("maxUserMsgId"));

            // maxUserMsgId is saved before the list is read, so it is stored even when the page is
            // empty or a later step fails.
            JSONArray jsonMsgArray = json.getJSONArray("msgs");
            msgListSize = jsonMsgArray.length();

            CLog.i("msgListSize=" + msgListSize);
            // An empty page ends the sync without touching any group. This is also the only way a
            // page size of 0 ends.
            if (msgListSize < 1) {
                isComplete = true;
                return true;
            }

            JSONObject jsonMsg  = null;
            for(int i = 0; i < msgListSize; i++){
                jsonMsg = jsonMsgArray.getJSONObject(i);
                // Expire 데이트가 현재 날자보다 작으면 처리 안되도록
                Msg item = new Msg(jsonMsg);
                // Both numbers are divided by 1000000 before the comparison, which drops their
                // last six digits. For example, 123456999999 against a current value of
                // 123456000000 gives 123456 on both sides, so the message is kept. A skipped
                // message is neither stored nor considered as its group's recent message.
                if (Long.parseLong(item.expireDate)/1000000 < Long.parseLong(DateUtil.getNowDate())/1000000) {
                    continue;
                }

                // The lookup by userMsgId decides between update and insert, so a message
                // delivered again on a later page or sync updates its stored row instead of adding
                // a second one.
                Msg msgItem = mDB.selectMsgWhereUserMsgId(item.userMsgId);
                // 존재하는 메시지 업데이트
                if (msgItem != null) {
                    // H, L 타입일때 msgGrpCd는 -1이다.
                    if("H".equals(item.msgType) || "L".equals(item.msgType)) {
                        item.msgGrpCd = "-1";
                    }
                    mDB.updateMsg(item);
                } else {
                    // 새로운 메시지 추가
                    item.delYn = "N";
                    // H, L 타입일때 msgGrpCd는 음수여야 한다.
                    if("H".equals(item.msgType) || "L".equals(item.msgType)) {
                        // The loaded script is appended to the text only when it is non-empty, and
                        // only for new H and L messages, never on updates.
                        String js = PMSUtil.loadJsScript();
                        if (!StringUtil.isEmpty(js)) {
                            item.msgText = item.msgText + js;
                        }

                        // Each new H or L message gets a group code below zero and below what
                        // selectMinMsgCode returns. A minimum of 5 is clamped to 0 and yields
                        // "-1", while a minimum of -3 yields "-4". The group row is inserted
                        // before the message.
                        int minGrpCd = mDB.selectMinMsgCode();
                        if (minGrpCd>0) {
                            minGrpCd = 0;
                        }
                        item.msgGrpCd = String.valueOf(minGrpCd-1);
                        mDB.insertMsgGrp(item);
                    }
                    mDB.insertMsg(item);
                }

                if ((!"H".equals(item.msgType)
                        && !"L".equals(item.msgType))) {
                    // Keeps one candidate per group code for the group's recent message. A later
                    // item replaces it only if its regDate is not earlier and its msgId is
                    // strictly greater. For example, with a stored regDate 5 and msgId 10, an item
                    // with regDate 5 and msgId 11 replaces it, while one with regDate 6 and msgId
                    // 9 does not. H and L messages stay out of this map.
                    if (!(saveMsgMap.containsKey(item.msgGrpCd))
                            ||
                            (saveMsgMap.containsKey(item.msgGrpCd)
                                    &&
                                    (Long.parseLong(saveMsgMap.get(item.msgGrpCd).regDate) <= Long.parseLong(item.regDate))
                                            &&
                                            (Long.parseLong(saveMsgMap.get(item.msgGrpCd).msgId) < Long.parseLong(item.msgId)))) {
                        saveMsgMap.put(item.msgGrpCd, item);
                    }
                }
            }

            //메세지 그룹메시지 업데이트
            Set<String> keys = saveMsgMap.keySet();
            // Each group with a kept message has its recent message updated when a group row
            // exists; otherwise a new group row is inserted.
            Iterator<String> keyArrays = keys.iterator();
            Msg removeItem = null;
            while (keyArrays.hasNext()) {
                removeItem = saveMsgMap.get(keyArrays.next());
                if (mDB.selectMsgGrp(removeItem.msgGrpCd) != null) {
                    mDB.updateRecentMsgGrp(removeItem);
                } else {
                    mDB.insertMsgGrp(removeItem);
                }
            }

            // Paging failures are caught here on their own, so a page already stored still returns
            // true.
            try{
                // 받은 개수가 페이지 크기 이상이면 다음 페이지를 요청한다.
                if (msgListSize>=Integer.parseInt(pPageSize)) {
                    // Example: with pPageSize "20" on page "1", 20 received messages request page
                    // "2", while 7 would end the sync. A non-numeric page size or page number
                    // lands in the catch and ends the sync.
                    request(pType, pReqUserMsgId, pMsgGrpCode, (Integer.parseInt(pPageNum)+1)+"", pPageSize, pApiCallback);
                } else {
                    isComplete = true;
                }
            }catch(Exception e){
                e.printStackTrace();
                isComplete = true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            isComplete = true;
        }
        return false;
    }
}
