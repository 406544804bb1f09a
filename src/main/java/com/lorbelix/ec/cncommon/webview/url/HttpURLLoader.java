/*
 * Handles http and https addresses as one link in the URL loader chain, and returns true for every
 * such address and null for any other so that the next loader gets it. Addresses flagged for an
 * outside browser are opened there. Addresses on the host named in ECConstants get mobile query
 * flags and default headers before they load in the WebView. One fixed download address opens a
 * store page instead, and every other address loads in the WebView with the same default headers.
 */
package com.lorbelix.ec.cncommon.webview.url;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.ECUtil;
import com.lorbelix.ec.cncommon.utils.OLog;
import com.lorbelix.ec.cncommon.utils.StringUtils;
import com.lorbelix.ec.cncommon.utils.WebUtils;
import com.lorbelix.ec.cncommon.webview.ECBaseActivity;

import java.util.HashMap;

public class HttpURLLoader extends URLLoader {
    @Override
    protected Boolean resolve(URLLoadingProblem problem) {
        Boolean result = null;
        String url = problem.getUrl();
        ECBaseActivity ecBaseActivity = problem.getEcBaseActivity();
        Context context = problem.getContext();
        WebView webView = problem.getWebView();
        // Any other scheme skips this block, so result stays null and the address passes on.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            result = false;
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // This test runs before the host test, so an outbrws=Y flag in the query sends even
            // the app's own host to the outside browser.
            if (StringUtils.contains(uri.getQuery(), "outbrws=Y")) {
                result = outBrowsing(ecBaseActivity, uri);
            } else if (host != null && host.contains(ECConstants.SHILLA_HOST)) {
                // The whole address is lowercased first, so uiel=Desktop or UIEL=DESKTOP also go
                // to the outside browser.
                if (url.toLowerCase().contains("uiel=desktop")) {
                    result = outBrowsing(ecBaseActivity, uri);
                } else {
                    OLog.d("..........uri.getHost : " + uri.getHost() + " uri.getPath : " + uri.getPath());

                    // Example: ".../list" becomes ".../list?uiel=Mobile&isAppConnect=Y", while
                    // ".../list?p=2" becomes ".../list?p=2&uiel=Mobile&isAppConnect=Y".
                    String newUrl;
                    if (uri.getQuery() == null) {
                        newUrl = url + "?uiel=Mobile&isAppConnect=Y";
                    } else {
                        newUrl = url + "&uiel=Mobile&isAppConnect=Y";
                    }
                    HashMap<String, String> headerInfo = new HashMap<>();
                    ECUtil.getWebviewDefaultHeader(context, headerInfo);
                    ECUtil.setWeChatPayHeader(context, headerInfo, host);
                    OLog.d("..........uri.newUrl : " + newUrl);
                    WebUtils.loadSanitizedUrl(webView, newUrl, headerInfo);
                    result = true;
                }
            } else if (url.contains("//m.vguard.co.kr/card/vguard_webstandard.apk")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
                try {
                    ecBaseActivity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    OLog.e("market not found: " + e.getMessage());
                }
                // The store page is started first, and the original address still loads in the
                // WebView afterwards; a missing store app is only logged.
                WebUtils.loadSanitizedUrl(webView, url);

                result = true;
            } else {
                HashMap<String, String> headerInfo = new HashMap<>();
                ECUtil.getWebviewDefaultHeader(context, headerInfo);
                ECUtil.setWeChatPayHeader(context, headerInfo, host);
                WebUtils.loadSanitizedUrl(webView, url, headerInfo);
                result = true;
            }
        }
        return result;
    }

    /**
     * 외부브라우저에 URL을 띄우기 위한 메소드
     */
    private boolean outBrowsing(ECBaseActivity ecBaseActivity, Uri uri) {
        // No catch here, so an ActivityNotFoundException from startActivity passes up to the
        // caller of resolve.
        Intent outIntent = new Intent();
        outIntent.setAction(Intent.ACTION_VIEW);
        outIntent.setData(uri);
        ecBaseActivity.startActivity(outIntent);
        return true;
    }
}
