/*
 * Exposes methods that the web page calls as JavaScript, under the name CommMainActivity
 * registers, to show toasts and save or clear the login id, token, auto-login flag and session id
 * kept by FileSetting. CommMainActivity later reads those values back to log the page in again.
 */
package com.lorbelix.cn.communication.util;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lorbelix.cn.communication.CommMainActivity;
import com.lorbelix.ec.cncommon.utils.FileSetting;

public class JsInterface {

    private static final String LOGNAME = "JS_IF";
    private final CommMainActivity mContext;

    public JsInterface(CommMainActivity activity) {
        mContext = activity;
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public String onGetTest() {
        return "";
    }

    //로그인시 게스트 정보 객즉  저장
    @JavascriptInterface
    public void putLoginInfo(String _id, String token,
                             int autoLogin) {

        Log.d(LOGNAME, _id + ",***," + autoLogin);

        // When the id differs from the stored one, all four values are cleared first, so the
        // previous user's session id is dropped; e.g. stored "a", call with "b" leaves the session
        // id empty.
        if (!FileSetting.getLoginId(mContext).equals(_id)) {
            FileSetting.putLoginId(mContext, "");
            FileSetting.putToken(mContext, "");
            FileSetting.putAutoLogin(mContext, -1);
            FileSetting.putJsessionID(mContext, "");

            FileSetting.putLoginId(mContext, _id);
        }
        // Token and auto-login flag are written on every call, even when the id is unchanged.
        FileSetting.putToken(mContext, token);
        FileSetting.putAutoLogin(mContext, autoLogin);
    }

    // 로그아웃시 게스트 정보 삭제
    @JavascriptInterface
    public void logout() {
        // Clears the same four values as a user change, and -1 makes the activity pass autoLogin
        // as false.
        FileSetting.putLoginId(mContext, "");
        FileSetting.putToken(mContext, "");
        FileSetting.putAutoLogin(mContext, -1);
        FileSetting.putJsessionID(mContext, "");
    }
}
