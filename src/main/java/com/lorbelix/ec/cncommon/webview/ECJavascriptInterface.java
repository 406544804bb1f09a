package com.lorbelix.ec.cncommon.webview;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class ECJavascriptInterface {
    /* JSCLASS 는 javascript 에 노출되는 인터페이스 이름입니다. */
    public static final String JSCLASS = "Android";

    Handler handler;
    private IJsListener jsListener;
    private Context context;
    private WebView webView;

    public ECJavascriptInterface(Context context, WebView webView, Handler handler) {
        setContext(context);
        setWebView(webView);
        this.handler = handler;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public IJsListener getJsListener() {
        return jsListener;
    }

    public void setJsListener(IJsListener jsListener) {
        this.jsListener = jsListener;
    }

    /**
     * javascriptCall 를 호출하여  javascript 함수를 호출 할 수 있습니다.
     * ex javascriptCall( aFunc, var1, var2 ) : javascript 에서 aFunc( var1, var2) 가 실행됩니다.
     *
     * @param function 호출할 javascript 함수 이름
     * @param args     함수에 문자열로 전달할 인자
     */
    @JavascriptInterface
    public void javascriptCall(final String function, final String... args) {
        int len = args.length;
        final StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        if (len == 0)
            builder.append(function + "()");
        else if (len == 1) {
            builder.append(function + "('" + args[0] + "')");
        } else {
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    builder.append(function + "('" + args[i] + "', '");
                } else if (i == len - 1) {
                    builder.append(args[i] + "')");
                } else {
                    builder.append(args[i] + "', '");
                }
            }
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(builder.toString());
            }
        });
    }

    /**
     * javascript 에서 요청한 처리를 java 에 전달하는 리스너입니다.
     */
    public interface IJsListener {
        void requestLogIn(String info);

        void requestLogOut();

        void requestCodeInfo();

        void requestDeviceAutoOn(String info);

        void requestDeviceState(String isSuccess);

        void goMain();
    }

}
