/*
 * Hosts the shop's web pages in an ECWebView above a bottom tab bar and answers the ECBaseActivity
 * callbacks the pages trigger. Every page load goes through loadUrlAdditionalHttpHeaders, which
 * adds the default web view headers: the first page, a landing URL from a later intent, and any
 * URL the web asks for. On creation it also broadcasts push registration requests to
 * PushpiaApiCallBroadcastReceiver and starts a force update check. Settings the web reads and
 * writes are kept in ECPreferences.
 */
package com.lorbelix.cn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorbelix.cn.update.AppVersionInfo;
import com.lorbelix.cn.update.ForceUpdateManager;
import com.lorbelix.cn.util.Constants;
import com.lorbelix.comm.ec.ECCNPreferences;
import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.ECPreferences;
import com.lorbelix.ec.cncommon.ECUtil;
import com.lorbelix.ec.cncommon.push.PushpiaApiCallBroadcastReceiver;
import com.lorbelix.ec.cncommon.push.PushpiaApiCallCn;
import com.lorbelix.ec.cncommon.utils.OLog;
import com.lorbelix.ec.cncommon.utils.WebUtils;
import com.lorbelix.ec.cncommon.webview.ECBaseActivity;
import com.lorbelix.ec.cncommon.webview.ECWebView;

import java.util.HashMap;

/**
 * The shop screen: the shop's web pages in an ECWebView over the bottom tab bar. It opens the
 * shop's start page, or the landing page its starter hands it: "url" from Splash and PermitGuide,
 * "landingpage_url" from a push click. Started SINGLE_TOP, a later landing page arrives in
 * onNewIntent.
 */
public class Main extends ECBaseActivity {
    private static final String START_PAGE = ECConstants.SHILLA_DOMAIN_S + ECConstants.ObservingUrl.MAIN_CN;

    private ECWebView webView;
    private View tabBar;
    private TextView tabLogin;
    private TextView cartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        webView = findViewById(R.id.main_webview);
        tabBar = findViewById(R.id.main_tabbar);
        tabLogin = findViewById(R.id.tab_login);
        cartCount = findViewById(R.id.tab_cart_count);
        // The web view is set up before the first URL is loaded into it.
        webView.setWebView();

        String landingUrl = getLandingUrl(getIntent());
        loadUrlAdditionalHttpHeaders(landingUrl != null ? landingUrl : START_PAGE);

        // the device's push registration goes to the push server, and the user's push choice
        // until it has been sent once
        sendBroadcast(new Intent("com.lorbelix.cn.PUSHPIA_DEVICE_CERT").setClass(this, PushpiaApiCallBroadcastReceiver.class));
        // The init request is sent on each creation while the PUSHPIA_IS_INITED preference is
        // false.
        if (!ECPreferences.getValue(this, "PUSHPIA_IS_INITED", false)) {
            sendBroadcast(new Intent("com.lorbelix.cn.PUSHPIA_PUSH_INIT").setClass(this, PushpiaApiCallBroadcastReceiver.class));
        }

        // Its answer arrives through the callback methods below.
        checkForceUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent so later getIntent calls see the new extras.
        setIntent(intent);

        String landingUrl = getLandingUrl(intent);
        // Without a landing URL, the page already shown stays.
        if (landingUrl != null) {
            loadUrlAdditionalHttpHeaders(landingUrl);
        }
    }

    /**
     * Reads the ECConstants landing page extra first and falls back to "url"; an empty value
     * counts as absent. E.g. an empty landing page extra with "url" set returns the "url" value,
     * and an intent with neither returns null.
     */
    private static String getLandingUrl(Intent intent) {
        String url = intent.getStringExtra(ECConstants.INTENT_LANDINGPAGE_URL);
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * A lower app version than the store's, once its update date has come, can only go on through
     * the store.
     */
    private void checkForceUpdate() {
        new ForceUpdateManager(this).check(new ForceUpdateManager.Callback() {
            @Override
            public void onUpToDate() {
            }

            @Override
            public void onForceUpdateRequired(final AppVersionInfo info) {
                // No dialog is shown once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                // The dialog can't be cancelled and has one button, so opening the store is the
                // only way out of it.
                new AlertDialog.Builder(Main.this)
                        .setMessage(R.string.force_update_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.force_update_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.storeUrl)));
                                // The screen closes after the store URL is opened.
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onError(String reason) {
                // A failed check is only logged, and the shop stays usable.
                OLog.e("force update check: " + reason);
            }
        });
    }

    @Override
    public void loadUrlAdditionalHttpHeaders(String url) {
        // Each load gets a fresh header map, filled by ECUtil, which goes with the URL to
        // WebUtils.
        HashMap<String, String> headers = new HashMap<>();
        ECUtil.getWebviewDefaultHeader(this, headers);
        WebUtils.loadSanitizedUrl(webView, url, headers);
    }

    @Override
    public void addStringForDevLogView(String log) {
        OLog.d(log);
    }

    @Override
    public void setBottomTabbarLogin() {
        tabLogin.setText(R.string.tab_mypage);
    }

    @Override
    public void setBottomTabbarLogout() {
        tabLogin.setText(R.string.tab_login);
    }

    /**
     * Asks whether to receive push messages; the answer is kept where PushpiaApiCallCn reads it
     * and sent to the push server.
     */
    @Override
    public void showPushSettingView(boolean isView) {
        // false shows nothing and leaves the stored choice as it is.
        if (!isView) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.push_consent_msg)
                .setPositiveButton(R.string.push_consent_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPushAllowed(true);
                    }
                })
                .setNegativeButton(R.string.push_consent_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPushAllowed(false);
                    }
                })
                .show();
    }

    private void setPushAllowed(boolean allowed) {
        // The choice is stored before SetConfig sends it as "Y" or "N".
        ECPreferences.put(this, ECCNPreferences.PUSH_RECV_ALLOW_CN, allowed);
        new PushpiaApiCallCn().SetConfig(this, allowed ? "Y" : "N");
    }

    @Override
    public void setCartCount(int count) {
        cartCount.setText(String.valueOf(count));
    }

    @Override
    public String getLocaleString(String postInfo) {
        // Always "zh", whatever postInfo holds.
        return "zh";
    }

    @Override
    public void wechatPay_request(String args) {
        // Payment requests are only logged here.
        OLog.d("wechatPay_request " + args);
    }

    @Override
    public String getWeChatAppId() {
        return Constants.APP_ID;
    }

    @Override
    public void onVerifyChecked(boolean iswechat, String result) {
        OLog.d("onVerifyChecked " + iswechat + " " + result);
    }

    @Override
    public void loginResultOnPageFinished(String info) {
        OLog.d("loginResultOnPageFinished " + info);
    }

    @Override
    public void changeUrl(String url) {
        // A URL the web asks for is loaded with the same headers as any other.
        loadUrlAdditionalHttpHeaders(url);
    }

    @Override
    public void goToCnApp() {
        // Back to the start page.
        loadUrlAdditionalHttpHeaders(START_PAGE);
    }

    @Override
    public String ecCommonGetString(String key) {
        // A key never stored reads as an empty string.
        return ECPreferences.getValue(this, key, "");
    }

    @Override
    public void ecCommonCallback(String key, String value) {
        ECPreferences.put(this, key, value);
    }

    /**
     * The web hides the tab bar with 0 and shows it with any other number.
     */
    @Override
    public void actionBarToogle(int actionBarNum) {
        // E.g. 0 hides the bar, while 1 or -1 shows it.
        tabBar.setVisibility(actionBarNum == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onQQLogin() {
        OLog.d("onQQLogin: QQ login is not part of this app");
    }
}
