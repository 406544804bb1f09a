/*
 * Holds the context and the ECWebView it was built for; it overrides none of the WebChromeClient
 * callbacks.
 */
package com.lorbelix.ec.cncommon.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * The WebChromeClient ECWebView sets on itself.
 */
public class ECWebChromeClient extends WebChromeClient {
  private final Context context;
  private final ECWebView webView;

  public ECWebChromeClient(Context context, ECWebView webView) {
    this.context = context;
    this.webView = webView;
  }
}
