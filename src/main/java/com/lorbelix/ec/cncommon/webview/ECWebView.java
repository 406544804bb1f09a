/*
 * A WebView subclass that needs its setWebView method called once it has been constructed with an
 * ECBaseActivity as its context. That call applies the page settings, installs the web view and
 * chrome clients, and registers an ECJavascriptInterface under the name "Android" so page scripts
 * can reach Java. Progress reports and each draw pass are forwarded to optional listeners. Those
 * listeners are read when the events fire, so they may be set before or after setWebView. The
 * language chosen by the constructor or setLang is read only when setWebView builds the web view
 * client.
 */
package com.lorbelix.ec.cncommon.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.ECUtil;

import java.lang.ref.WeakReference;

public class ECWebView extends WebView {
  public ECWebChromeClient ecWebCromeClient = null;
  protected WeakReference<Activity> activityRef;
  protected ECJavascriptInterface jsinterface;
  protected ECBaseActivity act;
  private final Context context;
  private final String tag = "ECWebView";
  private IScrollChangedCallback mScrollChangedCallback;
  /**
   * Defaults to KO and is read only when setWebView builds the web view client, so setLang or the
   * four-argument constructor must run before that call to take effect.
   */
  private ECConstants.LANGUAGE lang = ECConstants.LANGUAGE.KO;
  private ECWebViewClient ecWebViewClient;
  private ProgressChangedListener progressListener;
  private FinishedDrawListener drawListener;


  public ECWebView(Context context) {
    super(context);
    this.context = context;
  }



  public interface FinishedDrawListener {
    void onDrawFinished(WebView view, String url);
  }

  public IScrollChangedCallback getOnScrollChangedCallback() {
    return mScrollChangedCallback;
  }

  public void setOnScrollChangedCallback(final IScrollChangedCallback listener) {
    mScrollChangedCallback = listener;
  }

  public ECWebViewClient getECWebViewClient() {
    return this.ecWebViewClient;
  }

  public interface ProgressChangedListener {
    void onProgressChanged(WebView view, int progress);
  }

  public void setOnProgressChangedListener(ProgressChangedListener listener) {
    this.progressListener = listener;
  }

  public void setOnFinishedDrawListener(FinishedDrawListener listener) {
    this.drawListener = listener;
  }

  public void setLang(ECConstants.LANGUAGE lang) {
    this.lang = lang;
  }

  public ECWebView(final Context context, AttributeSet attrs, int defStyle, ECConstants.LANGUAGE lang) {
    super(context, attrs, defStyle);
    this.context = context;
    this.lang = lang;
  }

  public ECWebView(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  public ECWebView(final Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  @SuppressLint("NewApi")
  public void setWebView() {
    // Context must be an Activity, or this cast throws. It must also be an ECBaseActivity for the
    // cast below; a failure there is only printed, which leaves act null for the getWeChatAppId
    // call at the end.
    activityRef = new WeakReference<Activity>((Activity) context);
    WebSettings webSettings = this.getSettings();
    int API = Build.VERSION.SDK_INT;
    try {
      act = (ECBaseActivity) activityRef.get();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    /*
     * 캐시를 무조건 ( true ) 삭제합니다.
     */
    clearCache(true);

    // Starts pages at 100 percent scale.
    setInitialScale(100);
    this.setHorizontalScrollBarEnabled(false);
    this.setVerticalScrollBarEnabled(false);
    this.setFocusableInTouchMode(true);
    this.setFocusable(true);
    this.setSaveEnabled(true);

    setNetworkAvailable(true);

    // The anonymous subclass forwards progress to whatever progressListener holds when each report
    // arrives, so a listener set after setWebView still receives reports.
    ecWebViewClient = new ECWebViewClient(context, this, lang) {
      public void onProgressChanged(WebView arg0, int progress) {
        if (progressListener != null) {
          progressListener.onProgressChanged(arg0, progress);
        }
      }
    };
    this.setWebViewClient(ecWebViewClient);
    jsinterface = new ECJavascriptInterface(context, this, new Handler());
    // jsListener is a field initializer, so it already exists when setWebView runs. Page scripts
    // see the bridge as a global object named Android.
    jsinterface.setJsListener(jsListener);
    this.addJavascriptInterface(jsinterface, ECJavascriptInterface.JSCLASS);
    // On API 19 and above, remote content debugging follows the app's debuggable flag and the view
    // renders on a hardware layer. Older versions use a software layer.
    if (API > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
      this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
    } else {
      this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    webSettings.setJavaScriptEnabled(true);// 자바스크립트 사용 허용
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setBlockNetworkImage(false);// 네트워크 이미지 허용
    webSettings.setLoadsImagesAutomatically(true);// 이미지 자동 로드
    webSettings.setUseWideViewPort(true);//wide viewport 를 사용
    webSettings.setAllowContentAccess(true);//content  접근 허용 true
    webSettings.setDomStorageEnabled(true);// dom storage api 사용 허용
    webSettings.setDatabaseEnabled(true);// h5 의 database API 사용 허용
    webSettings.setDisplayZoomControls(false);
    webSettings.setAllowFileAccess(true);
    webSettings.setLoadWithOverviewMode(true);
    if (API < Build.VERSION_CODES.JELLY_BEAN_MR2)
      webSettings.setSavePassword(true);
    webSettings.setSaveFormData(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    // On API 19 and above this replaces the NARROW_COLUMNS layout set just above. If the call
    // throws, the exception is swallowed and NARROW_COLUMNS stays in effect.
    if (API >= Build.VERSION_CODES.KITKAT) {
      try {
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
      } catch (Exception e) {
      }
    }
    if (API < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
    }
    if (API < Build.VERSION_CODES.JELLY_BEAN_MR1) {//로딩 에니메이션 활성화
      webSettings.setEnableSmoothTransition(true);
    }
    if (API > Build.VERSION_CODES.JELLY_BEAN) {//html5 video 는 사용자 제스처가 있어야 재생
      webSettings.setMediaPlaybackRequiresUserGesture(true);
    }
    // On API 21 and above, an HTTPS page may not load any HTTP subresource.
    if (API >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    // Pages loaded from file URLs may not read other file URLs or content from other origins, even
    // though general file access is enabled above.
    if (API >= Build.VERSION_CODES.JELLY_BEAN) {
      webSettings.setAllowFileAccessFromFileURLs(false);
      webSettings.setAllowUniversalAccessFromFileURLs(false);
    }
    if (API < Build.VERSION_CODES.KITKAT) {
      // Before API 19, web databases are stored under the app-private "databases" directory.
      webSettings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
    }
    /*
     * 세션 쿠키를 지우고, 쿠키 및 3rdparty 쿠키를 허용합니다.
     */
    CookieManager cookieManager = CookieManager.getInstance();
    // Session cookies are dropped on every setup. Cookies and third-party cookies are explicitly
    // enabled for this view only on API 21 and above.
    if (cookieManager != null) {
      cookieManager.removeSessionCookie();
      if (API >= Build.VERSION_CODES.LOLLIPOP) {
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this, true);
      }
    }
    ecWebCromeClient = new ECWebChromeClient(context,this);
    this.setWebChromeClient(ecWebCromeClient);

    // Runs last, after the cookie manager setup above, and dereferences act, so the ECBaseActivity
    // cast must have succeeded.
    ECUtil.appDefaultCookieCopyToWebview(context, act.getWeChatAppId());
  }

  /**
   * Receives the requests that page scripts make through the bridge. requestLogIn goes through
   * act, so it relies on setWebView having already run.
   */
  protected ECJavascriptInterface.IJsListener jsListener = new ECJavascriptInterface.IJsListener() {

    @Override
    public void requestLogIn(final String info) {
      act.runOnUiThread(new Runnable() {
        @Override
        public void run() {
        }
      });
    }

    @Override
    public void requestLogOut() {
    }

    @Override
    public void requestCodeInfo() {
    }

    @Override
    public void requestDeviceAutoOn(final String isOn) {
    }

    @Override
    public void requestDeviceState(final String isEnable) {
    }

    @Override
    public void goMain() {

    }
  };


  /**
   * Fires on every draw pass rather than once per page, and passes the URL that is current at that
   * moment.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (drawListener != null)
      drawListener.onDrawFinished(this, this.getUrl());
  }

  public interface IScrollChangedCallback {
    void onScroll(int l, int t, int oldl, int oldt);
  }
}
