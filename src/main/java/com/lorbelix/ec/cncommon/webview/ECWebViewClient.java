/*
 * Drives a WebView for the store site and links it to its host ECBaseActivity. Page events show a
 * blocking progress dialog while lorbelix.com pages load, sync cookies when a page finishes, and
 * cancel every TLS error after an alert. Link clicks pass through a chain of URL loaders that
 * decide whether the WebView or the app handles them. A dispatcher keyed on a URL's authority
 * turns page calls into activity actions, or answers by running JavaScript in the page. The
 * isLoginResult flag is shared state: it is set when the login result page finishes and is
 * consumed by the next "iamReady" call, which asks the page for its UID.
 */
package com.lorbelix.ec.cncommon.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.ECUtil;
import com.lorbelix.ec.common.R;
import com.lorbelix.ec.cncommon.push.PushpiaApiCallCn;
import com.lorbelix.ec.cncommon.utils.OLog;
import com.lorbelix.ec.cncommon.webview.url.HttpURLLoader;
import com.lorbelix.ec.cncommon.webview.url.IntentAndEtcURLLoader;
import com.lorbelix.ec.cncommon.webview.url.KMPIURLLoader;
import com.lorbelix.ec.cncommon.webview.url.LorbelixURLLoader;
import com.lorbelix.ec.cncommon.webview.url.PGURLLoader;
import com.lorbelix.ec.cncommon.webview.url.TelURLLoader;
import com.lorbelix.ec.cncommon.webview.url.UPMPURLLoader;
import com.lorbelix.ec.cncommon.webview.url.URLLoader;
import com.lorbelix.ec.cncommon.webview.url.URLLoadingProblem;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ECWebViewClient extends WebViewClient {

	/**
	 * Must be an Activity, because the constructor casts it outside the try block, so any other
	 * Context makes construction throw ClassCastException.
	 */
	private final Context context;
	private final ECConstants.LANGUAGE lang;
	private ProgressDialog progressDialog;
	/**
	 * Stays true from the finish of a login result page until an "iamReady" call clears it, so
	 * getStoreUID runs at most once per such load.
	 */
	private boolean isLoginResult = false;

	protected WebView webView;
	protected WeakReference<Activity> activityRef;
	/**
	 * Stays null if the activity is not an ECBaseActivity, because the failed cast is only
	 * printed; every handler below that calls act needs it set.
	 */
	protected ECBaseActivity act;

	public ECWebViewClient(Context context, WebView targetView, ECConstants.LANGUAGE lang) {
		this.context = context;
		activityRef = new WeakReference<Activity>((Activity) context);
		this.webView = targetView;
		try {
			act = (ECBaseActivity) activityRef.get();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		this.lang = lang;
	}

	private static boolean isIgnoreSslError = false;

	/**
	 * Each error is shown to the user and the load is cancelled whichever button is tapped, so no
	 * page loads over a broken TLS connection. Korean strings are used when isKr, Chinese otherwise.
	 */
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
		// The language is checked again for each string, and the dialog is built on the activity
		// context so it can be shown over the WebView.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage((!ECUtil.isKr(context)) ? context.getString(R.string.alert_ssl_error_msg_cn)
				: context.getString(R.string.alert_ssl_error_msg_kr));
		builder.setPositiveButton((!ECUtil.isKr(context)) ? context.getString(R.string.alert_confirm_cn)
				: context.getString(R.string.alert_confirm_kr),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		builder.setNegativeButton((!ECUtil.isKr(context)) ? context.getString(R.string.alert_cancel_cn)
				: context.getString(R.string.alert_cancel_kr),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	/**
	 * The dialog is created on the first call and reused afterwards, so the context argument
	 * matters only then. It cannot be cancelled by the user, so only csHideProgressDialog removes
	 * it.
	 */
	private void csShowProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
		}

		progressDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden, so it can run after every
	 * page.
	 */
	private void csHideProgressDialog(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		OLog.d("LorbeLix WebViewClient OnPageStarted url : " + url);

		if (url.startsWith("objcsaveimages://")) {
			view.stopLoading();
		}

		if (url.contains(".lorbelix.com/")) {
			csShowProgressDialog(context);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		OLog.d("LorbeLix WebViewClient onPageFinished");
		super.onPageFinished(view, url);

		// Pushes the WebView's cookies to persistent storage after each page, so a session set by
		// that page outlasts the process.
		CookieSyncManager.getInstance().sync();

		// The login result page asks for the member's UID once the web says it is ready.
		if (url.contains(ECConstants.ObservingUrl.LOGIN_RESULT)) {
			setLoginResult(true);
		}

		csHideProgressDialog(context);
	}

	private void loginResultAndOrderPageFinished() {

	}

	public boolean isLoginResult() {
		return isLoginResult;
	}

	public void setLoginResult(boolean isLoginResult) {
		this.isLoginResult = isLoginResult;
	}

	/**
	 * Runs the page's getStoreUID function in webView, the view given to the constructor, not in
	 * the view passed to a callback.
	 */
	public void app2web_call_getUID() {
		String js = "javascript:getStoreUID();";
		webView.loadUrl(js);
	}

	private void web2app(WebView view, String url) {

		act.addStringForDevLogView(url);

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String authority = uri.getAuthority();
		String jsonquery = uri.getQuery();

		if ("iamReady".equals(authority)) {
			if (isLoginResult) {
				// The flag is cleared before the call, so a second "iamReady" on the same page
				// does not request the UID again.
				isLoginResult = false;
				app2web_call_getUID();
			}
		} else if ("isLogined".equals(authority)) { // Y | N
			web2app_isLogined(view, jsonquery);
		} else if ("updateCartNumber".equals(authority)) {
			web2app_updateCartNumber(view, jsonquery);
		} else if ("getDeviceModelName".equals(authority)) {
			web2app_getDeviceModelName(view, jsonquery);
		} else if ("showPushSettingView".equals(authority)) {
			web2app_showPushSettingView(view, jsonquery);
		} else if ("getWeChatAppId".equals(authority)) {
			web2app_getWeChatAppId(view, jsonquery);
		} else if ("setUID".equals(authority)) {
			web2app_setUID(view, url, jsonquery);
		} else if ("goToCnApp".equals(authority)) {
			web2app_goToCnApp(view, jsonquery);
		}
	}

	private void web2app_isLogined(WebView view, String jsonquery) {
		OLog.d("ECWebViewClient web2app_isLogined() " + jsonquery);

		try {
			JSONObject json = new JSONObject(jsonquery);
			String isLogined = json.getString("isLogined");
			// Values other than "Y" and "N" leave the tab bar as it is. A missing key throws
			// JSONException, which is logged.
			if ("Y".equals(isLogined)) {
				act.setBottomTabbarLogin();
			} else if ("N".equals(isLogined)) {
				act.setBottomTabbarLogout();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			OLog.e("ECWebViewClient web2app_updateCartNumber() error : " + e.getMessage());
		}
	}

	private void web2app_updateCartNumber(WebView view, String jsonquery) {
		OLog.d("ECWebViewClient web2app_updateCartNumber() " + jsonquery);
		try {
			JSONObject json = new JSONObject(jsonquery);
			// isNull is true both for a missing key and for a JSON null, and in either case the
			// cart count is not changed.
			if (json == null || json.isNull("number")) {
				return;
			}
			int num = json.getInt("number");
			act.setCartCount(num);
		} catch (JSONException e) {
			e.printStackTrace();
			OLog.d("ECWebViewClient web2app_updateCartNumber() error : " + e.getMessage());
		}
	}

	private void web2app_getDeviceModelName(WebView view, String jsonquery) {
		String modelName = android.os.Build.MODEL;
		// Passes Build.MODEL as a single-quoted string argument to the page function
		// webDeviceModelName.
		String js = "javascript:webDeviceModelName('" + modelName + "');";
		view.loadUrl(js);
	}

	private void web2app_showPushSettingView(WebView view, String jsonquery) {
		act.showPushSettingView(true);
	}

	public void web2app_getWeChatAppId(WebView view, String jsonquery) {
		String js = "javascript:webWeChatAppId('" + act.getWeChatAppId() + "');";
		view.loadUrl(js);
	}

	private void web2app_excuteWebviewFunction(WebView view, String jsonquery) {
		try {
			JSONObject json = new JSONObject(jsonquery);
			String functionName = json.getString("functionName");
			// The named page function is called with no arguments, for example
			// {"functionName":"reload"} gives "javascript:reload();".
			String js = "javascript:" + functionName + "();";
			view.loadUrl(js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void wechatPay_request(String url) {
		act.wechatPay_request(url);
	}

	private void web2app_goToCnApp(WebView view, String jsonquery) {
		act.goToCnApp();
	}

	public void web2app_setUID(WebView view, String url, String jsonquery) {

		try {
			JSONObject json = new JSONObject(jsonquery);
			final String UID = json.getString("UID");

			final String COUNTRY_URL = act.getLocaleString("COUNTRY_URL");

			// The activity is told of the UID before the push login check, so it runs on every
			// setUID call whatever the stored flag says.
			act.loginResultOnPageFinished(UID);

			if ("ko".equals(COUNTRY_URL)) {
			}

			// The stored "Y" flag makes the push login run once. Both branches use the Cn client,
			// the one client in the build.
			final String PUSHIPIA_LOGINED = act.ecCommonGetString("PUSHIPIA_LOGINED");
			if (!"Y".equals(PUSHIPIA_LOGINED)) {
				if ("ko".equals(COUNTRY_URL)) {
					PushpiaApiCallCn pushpia = new PushpiaApiCallCn();
					pushpia.LoginPms(context, UID);

					act.ecCommonCallback("PUSHIPIA_LOGINED", "Y");
				} else {
					PushpiaApiCallCn pushpia = new PushpiaApiCallCn();
					pushpia.LoginPms(context, UID);

					act.ecCommonCallback("PUSHIPIA_LOGINED", "Y");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the URL to the chain of loaders; the first that recognises it decides. Custom schemes
	 * come before http(s), so app calls never reach the WebView, and IntentAndEtcURLLoader takes
	 * whatever is left.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		OLog.d("ECWebViewClient New shouldOverrideUrlLoading() url:" + url);

		// Bundles everything any loader may need, so each loader in the chain takes just this one
		// object.
		URLLoadingProblem problem = new URLLoadingProblem();
		problem.setUrl(url);
		problem.setEcBaseActivity(act);
		problem.setEcWebViewClient(this);
		problem.setWebView(view);
		problem.setContext(context);

		// The chain is rebuilt on each call. A result of true tells the WebView that the app
		// handled the URL, and false lets the WebView load it.
		URLLoader loader = new TelURLLoader();
		loader.setNext(new UPMPURLLoader())
				.setNext(new LorbelixURLLoader())
				.setNext(new KMPIURLLoader())
				.setNext(new PGURLLoader())
				.setNext(new HttpURLLoader())
				.setNext(new IntentAndEtcURLLoader());
		return loader.load(problem);
	}

	public boolean searchPackage(Intent intent) {
		boolean isIntentProcessed = false;
		final String packageName = intent.getPackage();
		if (packageName != null) {
			Uri uri = Uri.parse("market://search?q=pname:" + packageName);
			Intent intnt = new Intent(Intent.ACTION_VIEW, uri);
			try {
				act.startActivity(intnt);
				isIntentProcessed = true;
			} catch (ActivityNotFoundException ex) {
				OLog.e("intent not found exception (in market) " + uri + ":" + ex.getMessage());
			}
		}
		return isIntentProcessed;
	}

	public boolean searchPackage(String qry) {

		Uri uri = Uri.parse("market://search?q=" + qry);
		Intent intnt = new Intent(Intent.ACTION_VIEW, uri);

		try {
			act.startActivity(intnt);
		} catch (ActivityNotFoundException ex) {
			OLog.e("intent not found exception (in market) " + uri + ":" + ex.getMessage());
		}
		// Returns true even when the market link could not be opened; that failure is only logged.
		return true;
	}

}
