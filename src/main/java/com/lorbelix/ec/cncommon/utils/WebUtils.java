package com.lorbelix.ec.cncommon.utils;

import android.webkit.WebView;

import java.util.Map;

/**
 * Loads URLs into a WebView: null or blank ones are dropped, and the surrounding whitespace a
 * web page or a setting may carry is trimmed.
 */
public class WebUtils {
    private static final String JAVASCRIPT = "javascript:";

    private static String sanitize(String url) {
        if (url == null || url.trim().isEmpty()) {
            OLog.e("WebUtils: empty url dropped");
            return null;
        }
        return url.trim();
    }

    public static void loadSanitizedUrl(WebView webView, String url) {
        String sanitized = sanitize(url);
        if (webView != null && sanitized != null) {
            webView.loadUrl(sanitized);
        }
    }

    public static void loadSanitizedUrl(WebView webView, String url, Map<String, String> headers) {
        String sanitized = sanitize(url);
        if (webView != null && sanitized != null) {
            webView.loadUrl(sanitized, headers);
        }
    }

    /**
     * Turns a script such as "appBtnCall(2)" into the URL that runs it.
     */
    public static String makeJSURL(String script) {
        return script.startsWith(JAVASCRIPT) ? script : JAVASCRIPT + script;
    }
}
