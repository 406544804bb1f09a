/*
 * Receives a payment result as an intent data URI, logs its query parameters, copies the raw
 * values into fields and forwards them as a query string to a return URL loaded in a WebView.
 * onCreate enables JavaScript and installs a client that sends every navigation through
 * WebUtils.loadSanitizedUrl. It then calls parseData and sendDataTest in that order, since
 * sendDataTest reads the fields parseData fills. Keys that never appear keep their empty-string
 * defaults. The activity finishes itself in onPause, so it does not stay in the back stack once
 * covered.
 */
package com.lorbelix.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbelix.cn.Main;
import com.lorbelix.cn.R;
import com.lorbelix.cn.util.LogUtil;
import com.lorbelix.cn.util.PromptManager;
import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Result extends Activity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        mWebView = findViewById(R.id.resultwebview);

        // JavaScript and the client are set before sendDataTest loads the first URL, so that page
        // and every later navigation use them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());

        //Intent Data
        Intent intent = getIntent();
        // parseData splits the data string as received, so an encoded '&', '=' or '+' stays inside
        // its value; the forwarded values come from it, not from the Uri getters below.
        String strData = intent.getDataString();

        // Requires a data URI: getHost is called on it directly. The getter values below are
        // decoded and are used only for the log lines.
        Uri uri = intent.getData();
        String str_host = uri.getHost();
        String strParam = uri.getQuery();
        String str_m_cert_no = uri.getQueryParameter("m_cert_no");
        String str_res_cd = uri.getQueryParameter("res_cd");
        String str_res_msg = uri.getQueryParameter("res_msg");
        String str_tr_cd = uri.getQueryParameter("tr_cd");
        String str_sessionkey = uri.getQueryParameter("sessionkey");
        String str_encrypt_data = uri.getQueryParameter("encrypt_data");
        String str_mall_id = uri.getQueryParameter("mall_id");
        String str_order_no = uri.getQueryParameter("order_no");
        String str_pay_type = uri.getQueryParameter("pay_type");
        String str_client_ip = uri.getQueryParameter("client_ip");
        String str_mobilereserved1 = uri.getQueryParameter("mobilereserved1");
        String str_mobilereserved2 = uri.getQueryParameter("mobilereserved2");
        String str_reserved1 = uri.getQueryParameter("reserved1");
        String str_reserved2 = uri.getQueryParameter("reserved2");
        String str_reserved3 = uri.getQueryParameter("reserved3");
        String str_reserved4 = uri.getQueryParameter("reserved4");

        System.out.println("strhost" + str_host);
        // The regex masks only the session key's value. Example: "a=1&sessionkey=xyz&b=2" prints
        // as "a=1&sessionkey=****&b=2".
        System.out.println("strParam" + (strParam == null ? null : strParam.replaceAll("sessionkey=[^&]*", "sessionkey=****")));

        System.out.println("m_cert_no" + str_m_cert_no);
        System.out.println("res_cd" + str_res_cd);
        System.out.println("res_msg" + str_res_msg);
        System.out.println("tr_cd" + str_tr_cd);
        // the session key is masked so it does not end up in the log
        System.out.println("sessionkey" + (str_sessionkey == null ? null : "****"));
        System.out.println("encrypt_data" + str_encrypt_data);
        System.out.println("mall_id" + str_mall_id);
        System.out.println("order_no" + str_order_no);
        System.out.println("pay_type" + str_pay_type);
        System.out.println("client_ip" + str_client_ip);
        System.out.println("mobilereserved1" + str_mobilereserved1);
        System.out.println("mobilereserved2" + str_mobilereserved2);
        System.out.println("reserved1" + str_reserved1);
        System.out.println("reserved2" + str_reserved2);
        System.out.println("reserved3" + str_reserved3);
        System.out.println("reserved4" + str_reserved4);

        parseData(strData);
        printLog();

        sendDataTest();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means any move away from this screen, including the WebView opening
        // another activity, closes it.
        finish();
    }

    public boolean parseData(String strSrc) {
        if (strSrc.equals("")) return false;

        String key;
        int rTo = -1;
        int vFrom = -1;
        int vTo = -1;

        vFrom = strSrc.indexOf('?');
        if (vFrom < 0) return false;

        // The search starts at the '?', so an '=' before the query is never taken as a key
        // separator.
        vTo = strSrc.indexOf('=', vFrom);
        if (vTo < 0) return false;

        // Step past the '?' so the first key does not include it.
        vFrom++;

        do {
            key = strSrc.substring(vFrom, vTo);
            vFrom = vTo + 1;
            rTo = strSrc.indexOf('&', vFrom);
            // No '&' remains, so this is the last pair and its value runs to the end of the
            // string.
            if (rTo < 0) {
                if (key.equals("m_cert_no")) m_cert_no = strSrc.substring(vFrom);
                if (key.equals("res_cd")) res_cd = strSrc.substring(vFrom);
                if (key.equals("res_msg")) res_msg = strSrc.substring(vFrom);
                if (key.equals("tr_cd")) tr_cd = strSrc.substring(vFrom);
                if (key.equals("sessionkey")) sessionkey = strSrc.substring(vFrom);
                if (key.equals("encrypt_data")) encrypt_data = strSrc.substring(vFrom);
                if (key.equals("mall_id")) mall_id = strSrc.substring(vFrom);
                if (key.equals("order_no")) order_no = strSrc.substring(vFrom);
                if (key.equals("pay_type")) pay_type = strSrc.substring(vFrom);
                if (key.equals("client_ip")) client_ip = strSrc.substring(vFrom);
                if (key.equals("mobilereserved1")) mobilereserved1 = strSrc.substring(vFrom);
                if (key.equals("mobilereserved2")) mobilereserved2 = strSrc.substring(vFrom);
                if (key.equals("reserved1")) reserved1 = strSrc.substring(vFrom);
                if (key.equals("reserved2")) reserved2 = strSrc.substring(vFrom);
                if (key.equals("reserved3")) reserved3 = strSrc.substring(vFrom);
                if (key.equals("reserved4")) reserved4 = strSrc.substring(vFrom);

                break;
            }
            if (key.equals("m_cert_no")) m_cert_no = strSrc.substring(vFrom, rTo);
            if (key.equals("res_cd")) res_cd = strSrc.substring(vFrom, rTo);
            if (key.equals("res_msg")) res_msg = strSrc.substring(vFrom, rTo);
            if (key.equals("tr_cd")) tr_cd = strSrc.substring(vFrom, rTo);
            if (key.equals("sessionkey")) sessionkey = strSrc.substring(vFrom, rTo);
            if (key.equals("encrypt_data")) encrypt_data = strSrc.substring(vFrom, rTo);
            if (key.equals("mall_id")) mall_id = strSrc.substring(vFrom, rTo);
            if (key.equals("order_no")) order_no = strSrc.substring(vFrom, rTo);
            if (key.equals("pay_type")) pay_type = strSrc.substring(vFrom, rTo);
            if (key.equals("client_ip")) client_ip = strSrc.substring(vFrom, rTo);
            if (key.equals("mobilereserved1"))
                mobilereserved1 = strSrc.substring(vFrom, rTo);
            if (key.equals("mobilereserved2"))
                mobilereserved2 = strSrc.substring(vFrom, rTo);
            if (key.equals("reserved1")) reserved1 = strSrc.substring(vFrom, rTo);
            if (key.equals("reserved2")) reserved2 = strSrc.substring(vFrom, rTo);
            if (key.equals("reserved3")) reserved3 = strSrc.substring(vFrom, rTo);
            if (key.equals("reserved4")) reserved4 = strSrc.substring(vFrom, rTo);

            // Move past the '&'. The loop stops when no '=' follows, so a trailing piece like
            // "&flag" with no '=' is ignored.
            vFrom = rTo + 1;
            vTo = strSrc.indexOf('=', vFrom);

        } while (vTo >= 0);
        return true;

    }

    /**
     * Only res_msg and reserved1 are decoded and re-encoded as EUC-KR, because they may hold text;
     * the other fields are appended as received. If the charset is unsupported, all go out as
     * received.
     * m_cert_no is never forwarded.
     */
    public void sendDataTest() {
        try {
            // Decoding and re-encoding normalises the escapes: "%20" becomes " " and then "+". A
            // malformed '%' escape makes URLDecoder throw IllegalArgumentException, which this
            // catch does not handle.
            res_msg = URLEncoder.encode(URLDecoder.decode(res_msg, "euc-kr"), "euc-kr");
            reserved1 = URLEncoder.encode(URLDecoder.decode(reserved1, "euc-kr"), "euc-kr");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The keys are appended in a fixed order, and each value is appended as parseData left it,
        // or "" if its key was absent.
        StringBuffer sb = new StringBuffer();
        sb.append("res_cd=");
        sb.append(res_cd).append("&res_msg=");
        sb.append(res_msg).append("&tr_cd=");
        sb.append(tr_cd).append("&sessionkey=");
        sb.append(sessionkey).append("&encrypt_data=");
        sb.append(encrypt_data).append("&mall_id=");
        sb.append(mall_id).append("&order_no=");
        sb.append(order_no).append("&pay_type=");
        sb.append(pay_type).append("&client_ip=");
        sb.append(client_ip).append("&mobilereserved1=");
        sb.append(mobilereserved1).append("&mobilereserved2=");
        sb.append(mobilereserved2).append("&reserved1=");
        sb.append(reserved1).append("&reserved2=");
        sb.append(reserved2).append("&reserved3=");
        sb.append(reserved3).append("&reserved4=");
        sb.append(reserved4);

        // Example: the return URL followed by "?res_cd=0000&res_msg=...&reserved4=". The URL is
        // loaded through WebUtils rather than passed straight to loadUrl.
        String requestUrl = returnUrl + "?" + sb.toString();
        WebUtils.loadSanitizedUrl(mWebView,requestUrl);
    }

    /**
     * Every field defaults to "", so parseData and sendDataTest never see null, and missing keys
     * are sent as empty values.
     */
    String m_cert_no = "";
    String res_cd = "";
    String res_msg = "";
    String tr_cd = "";
    String sessionkey = "";
    String encrypt_data = "";
    String mall_id = "";
    String order_no = "";
    String pay_type = "";
    String client_ip = "";
    String returnUrl = ECConstants.BaseUrl.CN.SHILLA_BASE_URL + "/order/easyPayReturn.do";

    String mobilereserved1 = "";
    String mobilereserved2 = "";

    String reserved1 = "";
    String reserved2 = "";
    String reserved3 = "";
    String reserved4 = "";

    String rcvHtml = "";


    public void printLog() {
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.info(Main.class, "ResultActivity--执行shouldOverrideUrlLoading");
            if (url != null)
                WebUtils.loadSanitizedUrl(view,url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Dismisses PromptManager's progress dialog on a load error, then logs the error and
            // calls the default handling.
            PromptManager.closeProgressDialog();
            LogUtil.info(Main.class, "[Result]:remote server can't accessed");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
