/*
 * Mutable holder for the address being loaded and for the activity, WebView client, WebView and
 * context, handed unchanged to every loader in the chain. The setters do no checks. Every loader
 * here except KMPIURLLoader calls methods on the URL directly, so the URL must be set to a
 * non-null value before load.
 */
package com.lorbelix.ec.cncommon.webview.url;

import android.content.Context;
import android.webkit.WebView;

import com.lorbelix.ec.cncommon.webview.ECBaseActivity;
import com.lorbelix.ec.cncommon.webview.ECWebViewClient;

public class URLLoadingProblem {
    private String url;
    private ECBaseActivity ecBaseActivity;
    private ECWebViewClient ecWebViewClient;
    private WebView webView;
    private Context context;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ECBaseActivity getEcBaseActivity() {
        return ecBaseActivity;
    }

    public void setEcBaseActivity(ECBaseActivity ecBaseActivity) {
        this.ecBaseActivity = ecBaseActivity;
    }

    public ECWebViewClient getEcWebViewClient() {
        return ecWebViewClient;
    }

    public void setEcWebViewClient(ECWebViewClient ecWebViewClient) {
        this.ecWebViewClient = ecWebViewClient;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
