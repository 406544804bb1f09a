/*
 * Abstract Activity that hosts the web view. ECWebView casts its context to this type and keeps it
 * as act, so any screen that calls setWebView must extend this class and supply these callbacks.
 */
package com.lorbelix.ec.cncommon.webview;

import android.app.Activity;

public abstract class ECBaseActivity extends Activity {

    public abstract void loadUrlAdditionalHttpHeaders(String url);

    public abstract void addStringForDevLogView(String log);

    public abstract void setBottomTabbarLogin();

    public abstract void setBottomTabbarLogout();

    public abstract void showPushSettingView(boolean isView);

    public abstract void setCartCount(int count);

    public abstract String getLocaleString(String postInfo);

    public abstract void wechatPay_request(String args);

    /**
     * ECWebView.setWebView passes this value to ECUtil when it copies the app's default cookies
     * into the web view, so it must be available by then.
     */
    public abstract String getWeChatAppId();

    public abstract void onVerifyChecked(boolean iswechat, String result);

    public abstract void loginResultOnPageFinished(String info);

    public abstract void changeUrl(String url);
    public abstract void goToCnApp();

    public abstract String ecCommonGetString(String key);

    public abstract void ecCommonCallback(String key, String value);

    public abstract void actionBarToogle(int actionBarNum);

    public abstract void onQQLogin();
}
