package com.lorbelix.ec.cncommon.webview.url;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.lorbelix.ec.cncommon.utils.OLog;
import com.lorbelix.ec.cncommon.utils.WebUtils;
import com.lorbelix.ec.cncommon.webview.ECBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LorbelixURLLoader extends URLLoader {
    private final String TAG = "LorbelixURLLoader";

    /**
     * web2app 로그인 여부
     */
    private void web2app_isLogined(ECBaseActivity ecBaseActivity, WebView webView, String jsonquery) {
        OLog.d("ECWebViewClient web2app_isLogined() " + jsonquery);
        try {
            // A missing isLogined key throws a JSONException, which is logged. Values other than
            // "Y" or "N" change nothing.
            JSONObject parser = new JSONObject(jsonquery);
            String isLogined = parser.getString("isLogined");
            if ("Y".equals(isLogined)) {
                //로그인
                ecBaseActivity.setBottomTabbarLogin();
            } else if ("N".equals(isLogined)) {
                //로그 아웃
                ecBaseActivity.setBottomTabbarLogout();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            OLog.e("ECWebViewClient web2app_isLogined() error : " + e.getMessage());
        }
    }

    /**
     * 장바구니 개수 업데이트
     */
    private void web2app_updateCartNumber(ECBaseActivity ecBaseActivity, WebView webView, String jsonquery) {
        OLog.d("ECWebViewClient web2app_updateCartNumber() " + jsonquery);
        try {
            JSONObject parser = new JSONObject(jsonquery);
            // Each key is optional, and a JSON null counts as missing. Example: {"number":3} sets
            // the cart count to 3 and leaves the action bar alone.
            if (!parser.isNull("number"))
                ecBaseActivity.setCartCount(parser.getInt("number"));
            if (!parser.isNull("actionBarNum"))
                ecBaseActivity.actionBarToogle(parser.getInt("actionBarNum"));
        } catch (JSONException e) {
            e.printStackTrace();
            OLog.d("ECWebViewClient web2app_updateCartNumber() error : " + e.getMessage());
        }
    }

    /**
     * 단말 모델 이름 요쳥
     */
    private void web2app_getDeviceModelName(ECBaseActivity ecBaseActivity, WebView webView, String jsonquery) {
        // Build.MODEL is placed between single quotes as the argument of webDeviceModelName, which
        // the page itself must define.
        WebUtils.loadSanitizedUrl(webView, WebUtils.makeJSURL("webDeviceModelName('" + Build.MODEL + "')"));
    }

    /**
     * 푸시 설정 화면을 표시함
     */
    private void web2app_showPushSettingView(ECBaseActivity ecBaseActivity, WebView webView, String jsonquery) {
        Log.d("ECWebViewClient", "web2app_showPushSettingView()");
        ecBaseActivity.showPushSettingView(true);
    }

    /**
     * web에 정의된 function call
     */
    private void web2app_excuteWebviewFunction(ECBaseActivity ecBaseActivity, WebView webView, String jsonquery) {
        try {
            JSONObject parser = new JSONObject(jsonquery);
            String functionName = parser.getString("functionName");
            // Example: functionName "refresh" loads a JavaScript URL that calls refresh() with no
            // arguments.
            WebUtils.loadSanitizedUrl(webView, WebUtils.makeJSURL(functionName + "()"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 중국 입면점 이동
     */
    private void web2app_goToCnApp(ECBaseActivity ecBaseActivity, WebView webView, String jsonquery) {
        ecBaseActivity.goToCnApp();
    }

    /**
     * QQ login
     */
    private void web2app_goToQQLogin(ECBaseActivity ecBaseActivity, WebView webView, String jsonquery) {
        Log.d("ECWebViewClient", "web2app_goToQQLogin()");
        ecBaseActivity.onQQLogin();
    }

    private void web2app_setUID(Context context, ECBaseActivity ecBaseActivity, WebView webView, String jsonquery, String rawquery) {
        Log.d("ECWebViewClient", "web2app_setUID() jsonquery:" + rawquery);
    }

    private void web2app(URLLoadingProblem problem) {
        // Every bridge address is added to the dev log view first, whether or not its authority
        // matches.
        problem.getEcBaseActivity().addStringForDevLogView(problem.getUrl());
        Uri uri = Uri.parse(problem.getUrl());
        String authority = uri.getAuthority();

        String jsonquery = uri.getQuery();

        if ("iamReady".equals(authority)) {
            // The flag is cleared before the UID request, so a later iamReady does not repeat the
            // request until the flag is set again.
            if (problem.getEcWebViewClient().isLoginResult()) {
                problem.getEcWebViewClient().setLoginResult(false);
                problem.getEcWebViewClient().app2web_call_getUID();
            }
        }
        //로그인
        else if ("isLogined".equals(authority)) {
            web2app_isLogined(problem.getEcBaseActivity(), problem.getWebView(), jsonquery);
        }
        //장바구니
        else if ("updateCartNumber".equals(authority)) {
            web2app_updateCartNumber(problem.getEcBaseActivity(), problem.getWebView(), jsonquery);
        }
        //단말 이름 요청
        else if ("getDeviceModelName".equals(authority)) {
            web2app_getDeviceModelName(problem.getEcBaseActivity(), problem.getWebView(), jsonquery);
        }
        //푸시 설정 화면
        else if ("showPushSettingView".equals(authority)) {
            web2app_showPushSettingView(problem.getEcBaseActivity(), problem.getWebView(), jsonquery);
        }
        //QQ 로그인
        else if ("qqlogin".equals(authority)) {
            web2app_goToQQLogin(problem.getEcBaseActivity(), problem.getWebView(), jsonquery);
        }
        //중국점 이동
        else if ("goToCnApp".equals(authority)) {
            web2app_goToCnApp(problem.getEcBaseActivity(), problem.getWebView(), jsonquery);
        }
        //WeChat 앱 ID
        else if ("getWeChatAppId".equals(authority)) {
            // These last two actions go to ECWebViewClient. For setUID, the full address is passed
            // along with the query.
            problem.getEcWebViewClient().web2app_getWeChatAppId(problem.getWebView(), jsonquery);
        }
        //회원 UID
        else if ("setUID".equals(authority)) {
            problem.getEcWebViewClient().web2app_setUID(problem.getWebView(), problem.getUrl(), jsonquery);
        }
    }

    /**
     * 필수 프로토콜
     */
    @Override
    protected Boolean resolve(URLLoadingProblem problem) {
        Boolean result = null;
        // The prefix tests are case-sensitive. An unknown authority still returns true.
        if (problem.getUrl().startsWith("lorbelix://") || problem.getUrl().startsWith("shillaiparkcn://")) {
            web2app(problem);
            result = true;
        } else if (problem.getUrl().contains("lorbelix.external:")) {
            String myURL = problem.getUrl().replace("lorbelix.external:", "");
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myURL));
            try {
                problem.getEcBaseActivity().startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                OLog.e("no app for " + myURL + ":" + e.getMessage());
            }
            result = true;
        }
        return result;
    }
}
