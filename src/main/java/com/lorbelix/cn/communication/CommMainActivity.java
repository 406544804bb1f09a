/*
 * Hosts a full-screen WebView that shows the page at R.string.webServicePath, with native bottom
 * buttons that reload that page, go back, or call the page functions appBtnCall(2) and
 * appBtnCall(3). In-app loads go through WebUtils.loadSanitizedUrl, usually with the map inApp=1.
 * Link navigation is split by urlCheck: URLs matching an entry of R.array.valid_url stay in the
 * WebView, and the rest are handed to another app through loadExternalView. When the start page
 * finishes loading and a login id and token are stored, loginApp is run in the page, at most once
 * until onResume clears isJSCALL.
 */
package com.lorbelix.cn.communication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorbelix.cn.R;
import com.lorbelix.cn.communication.util.JsInterface;
import com.lorbelix.ec.cncommon.utils.FileSetting;
import com.lorbelix.ec.cncommon.utils.WebUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommMainActivity extends Activity {
    private static final String LOGNAME = "Activity";
    /**
     * Allowed-URL entries read from R.array.valid_url at the end of onCreate; until then urlCheck
     * finds no match and returns false.
     */
    String[] validUrl;
    WebView mWebView;
    private Context mContext;
    private String webServicePath;
    /**
     * Set after loginApp has been sent so later page loads do not send it again; onResume resets
     * it so each return to the activity can log in once more.
     */
    boolean isJSCALL = false;
    /**
     * Onclick 통일
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by view id; the first reloads the start page, the second
            // steps back in WebView history, and the next two hand the tap to the page's
            // appBtnCall function.
            switch (v.getId()) {
                case R.id.bottom_wb01:
                    Log.d(LOGNAME, "BTN >> 0");
                    Map<String, String> inAppLoadMap = new HashMap<String, String>();
                    inAppLoadMap.put("inApp", "1");
                    // Reloads the start page with the same inApp=1 map that onResume uses, so this
                    // button gives the same page as returning to the activity.
                    WebUtils.loadSanitizedUrl(mWebView, webServicePath, inAppLoadMap);
                    break;
                case R.id.bottom_wb02:
                    Log.d(LOGNAME, "BTN >> 1");
                    mWebView.goBack();
                    break;
                case R.id.bottom_wb03:
                    Log.d(LOGNAME, "BTN >> 2");
                    // The call is turned into a javascript: URL by WebUtils.makeJSURL and loaded,
                    // which runs it in the current page instead of navigating.
                    WebUtils.loadSanitizedUrl(mWebView, WebUtils.makeJSURL("appBtnCall(2)"));
                    break;
                case R.id.bottom_wb04:
                    Log.d(LOGNAME, "BTN >> 3");
                    WebUtils.loadSanitizedUrl(mWebView, WebUtils.makeJSURL("appBtnCall(3)"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOGNAME, "Start Main Activity");
        super.onCreate(savedInstanceState);

        // Read before the WebView exists because onResume and onPageFinished both compare against
        // or load this path.
        this.webServicePath = getString(R.string.webServicePath);

        // Set before setContentView so the theme is in place when the layout is inflated.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar); //for 액티비티가 화면 전체를 차지하는 투명 테마 ( 다른 액티비티 존재가 보이지 않도록 한다)
        setContentView(R.layout.activity_comm_main);
        setBtnEventListener();
        mWebView = findViewById(R.id.webview);
        mContext = getApplicationContext();

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true); //자바스크립트 사용
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //새 창 열기 허용. window.open()을 사용하려면 필요함.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportMultipleWindows(true); //새창을 열게 될 때 적용
        mWebView.getSettings().setSupportZoom(false); //페이지의 줌을 지원 할것인지
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true); //웹뷰가 이미지를 적용 할것인지 안할것인지
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        // The page reaches JsInterface's @JavascriptInterface methods through the global name AF,
        // so the page's calls must use that name.
        mWebView.addJavascriptInterface(new JsInterface(this), "AF"); //javascript 와 통신
        mWebView.setNetworkAvailable(true);
        mWebView.setWebViewClient(new UriWebViewClient());

        TextView bt0Text = findViewById(R.id.bt0text);
        TextView bt1Text = findViewById(R.id.bt1text);
        TextView bt2Text = findViewById(R.id.bt2text);
        TextView bt3Text = findViewById(R.id.bt3text);
        TextView bt4Text = findViewById(R.id.bt4text);

        bt0Text.setPaintFlags(bt0Text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        bt1Text.setPaintFlags(bt1Text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        bt2Text.setPaintFlags(bt2Text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        bt3Text.setPaintFlags(bt3Text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        bt4Text.setPaintFlags(bt4Text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        CookieManager cookieManager = CookieManager.getInstance();
        // Only runs above Lollipop (API 21), so on API 21 and below the cookie settings are left
        // at their defaults.
        if (cookieManager != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptCookie(true); //https쿠키 관련된 부분 protocol

            cookieManager.setAcceptThirdPartyCookies(mWebView,true); //https쿠키 관련된 부분 protocol
        }

        validUrl = getResources().getStringArray(R.array.valid_url);
    }

    @Override
    public void finish() {
        // Passing 0 and 0 turns off the exit animation; onResume does the same for the entry.
        overridePendingTransition(0, 0);
        super.finish();

    }

    @Override
    protected void onResume() {
        overridePendingTransition(0, 0);
        Log.d(LOGNAME, "onResume");
        super.onResume();

        isJSCALL = false;

        Map<String, String> inAppLoadMap = new HashMap<String, String>();
        inAppLoadMap.put("inApp", "1");

        // The page is reloaded on every resume, not only the first, which is also what lets
        // onPageFinished send loginApp again after isJSCALL is cleared.
        WebUtils.loadSanitizedUrl(mWebView, this.webServicePath, inAppLoadMap);
    }

    private void setBtnEventListener() {
        findViewById(R.id.bottom_wb01).setOnClickListener(mClickListener);
        findViewById(R.id.bottom_wb02).setOnClickListener(mClickListener);
        findViewById(R.id.bottom_wb03).setOnClickListener(mClickListener);
        findViewById(R.id.bottom_wb04).setOnClickListener(mClickListener);
        findViewById(R.id.bottom_wb05).setOnClickListener(mClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when the URL matches at least one allowed entry; a null URL or an empty
     * list gives false.
     */
    boolean urlCheck(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (validUrl != null && validUrl.length > 0) {
            for (int i = 0; i < validUrl.length; i++) {
                if (matchesValidUrl(uri, validUrl[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesValidUrl(Uri uri, String entry) {
        if (entry == null || entry.isEmpty()) {
            return false;
        }
        // Entries without a scheme get a leading // so Uri parses them as a host and path; e.g.
        // "example.com/app" yields host example.com, path /app and no scheme.
        Uri valid = Uri.parse(entry.contains("://") ? entry : "//" + entry);
        String validHost = valid.getHost();
        String host = uri.getHost();
        if (validHost == null || validHost.isEmpty() || host == null) {
            return false;
        }
        // A scheme in the entry must match the URL's; an entry without one accepts any scheme.
        if (valid.getScheme() != null && !valid.getScheme().equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        validHost = validHost.toLowerCase(Locale.ROOT);
        // Host must equal the entry's host or be a subdomain of it, compared in lower case; e.g.
        // m.example.com matches example.com, but notexample.com does not, because of the leading
        // dot.
        if (!host.equals(validHost) && !host.endsWith("." + validHost)) {
            return false;
        }
        String validPath = valid.getPath();
        // An entry with no path, or just /, allows every path on that host; otherwise the URL path
        // must start with the entry path, so /app also matches /app/page and /apps.
        if (validPath == null || validPath.isEmpty() || validPath.equals("/")) {
            return true;
        }
        String path = uri.getPath();
        return path != null && path.startsWith(validPath);
    }

    void loadExternalView(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Tells the receiving browser which app sent the URL, so a browser can reuse the same
        // window for repeated links from this app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(LOGNAME, "no app for " + url);
        }
    }

    private class UriWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOGNAME, "shouldOverrideUrlLoading");

            // Allowed URLs are loaded again through WebUtils with the inApp=1 map instead of
            // letting the WebView follow the link as is.
            if (urlCheck(url)) {
                Map<String, String> inAppLoadMap = new HashMap<String, String>();
                inAppLoadMap.put("inApp", "1");
                Log.d(LOGNAME, "add inApp=1 to header");

                WebUtils.loadSanitizedUrl(view, url, inAppLoadMap);
                Log.d(LOGNAME, "loadURL : " + url);
                return true;
            } else {
                loadExternalView(url);
            }
            // Returns true in both branches, so the WebView itself never follows a link; each one
            // is either reloaded here or sent to another app.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOGNAME, "onPageFinished : " + url);

            if (isJSCALL) {
                return;
            }

            // Only an exact, case-insensitive match with the start path triggers auto-login; a URL
            // with extra query text or a trailing slash does not.
            if (url.equalsIgnoreCase(webServicePath)) {
                final String _id = FileSetting.getLoginId(mContext);
                final String token = FileSetting.getToken(mContext);
                // Only a stored value of exactly 1 gives "true"; the -1 written on logout and any
                // other value give "false".
                final String autoLogin = FileSetting.getAutoLogin(mContext) == 1 ? "true" : "false";

                if (_id != null && !_id.isEmpty()) {
                    if (token != null && !token.isEmpty()) {
                        if (!isJSCALL) {
                            Log.d(LOGNAME, "javascript:loginApp(2,'" + _id + "','***'," + autoLogin + ");");

                            // The id and token are quoted into the JavaScript string with single
                            // quotes, while the log above masks the token as ***.
                            WebUtils.loadSanitizedUrl(mWebView, WebUtils.makeJSURL("loginApp(2,'" + _id + "','" + token
                                    + "'," + autoLogin + ");"));
                            isJSCALL = true;
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

            Log.d(LOGNAME, "onReceivedSslError");
        }

    }

    public class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Returning true marks each console message as handled after it is written to the
            // error log.
            Log.e(LOGNAME, cm.message() + " -- From Line " + cm.lineNumber() + "of" + cm.sourceId());

            return true;
        }
    }
}
