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
import android.os.Build;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.ECUtil;
import com.lorbelix.ec.common.R;
import com.lorbelix.ec.common.push.PushpiaApiCallCn;
import com.lorbelix.ec.common.push.PushpiaApiCallKr;
import com.lorbelix.ec.cncommon.utils.OLog;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ECWebViewClient extends WebViewClient {

	private final Context context;
	private final ECConstants.LANGUAGE lang;
	private ProgressDialog progressDialog;
	private boolean isLoginResult = false;

	protected WebView webView;
	protected WeakReference<Activity> activityRef;
	protected ECBaseActivity act;

	/**
	 * The context must be an Activity, or the cast below throws. If it is not an ECBaseActivity,
	 * act stays null.
	 */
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
	 * Each error waits for the user's choice: confirm proceeds and cancel aborts. Korean strings
	 * are used when isKr, Chinese otherwise.
	 */
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage((!ECUtil.isKr(context)) ? context.getString(R.string.alert_ssl_error_msg_cn)
				: context.getString(R.string.alert_ssl_error_msg_kr));
		builder.setPositiveButton((!ECUtil.isKr(context)) ? context.getString(R.string.alert_confirm_cn)
				: context.getString(R.string.alert_confirm_kr),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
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
	 * The dialog is created once and reused. It cannot be cancelled, so only csHideProgressDialog
	 * closes it.
	 */
	private void csShowProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
		}

		progressDialog.show();
	}

	private void csHideProgressDialog(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		OLog.d("LorbeLix WebViewClient OnPageStarted url : " + url);

		// This scheme is only a signal, so the load is stopped and no page is requested.
		if (url.startsWith("objcsaveimages://")) {
			view.stopLoading();
		}

		// The dialog only shows for pages on the site's own domain, but any finished page hides
		// it.
		if (url.contains(".lorbelix.com/")) {
			csShowProgressDialog(context);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		OLog.d("LorbeLix WebViewClient onPageFinished");
		super.onPageFinished(view, url);

		// Flushes cookies after each page so the login session survives restarts.
		CookieSyncManager.getInstance().sync();

		csHideProgressDialog(context);
	}

	private void loginResultAndOrderPageFinished() {

	}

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

		// The flag is cleared before the call, so one ready signal triggers at most one UID
		// request.
		if ("iamReady".equals(authority)) {
			if (isLoginResult) {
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
			// Values other than "Y" or "N" leave the tab bar as it is. A missing key ends up in
			// the catch block.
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
			// A missing or JSON-null "number" leaves the cart count unchanged. A non-numeric value
			// ends up in the catch block.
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
		String js = "javascript:webDeviceModelName('" + modelName + "');";
		view.loadUrl(js);
	}

	private void web2app_showPushSettingView(WebView view, String jsonquery) {
		act.showPushSettingView(true);
	}

	private void web2app_getWeChatAppId(WebView view, String jsonquery) {
		String js = "javascript:webWeChatAppId('" + act.getWeChatAppId() + "');";
		view.loadUrl(js);
	}

	private void web2app_excuteWebviewFunction(WebView view, String jsonquery) {
		try {
			JSONObject json = new JSONObject(jsonquery);
			String functionName = json.getString("functionName");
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

	private void web2app_setUID(WebView view, String url, String jsonquery) {

		try {
			JSONObject json = new JSONObject(jsonquery);
			final String UID = json.getString("UID");

			final String COUNTRY_URL = act.getLocaleString("COUNTRY_URL");

			// Runs for every setUID call, before and independent of the push login check.
			act.loginResultOnPageFinished(UID);

			if ("ko".equals(COUNTRY_URL)) {
			}

			// The stored "Y" flag makes the push login run once. "ko" selects the Kr client, and
			// any other value, including null, selects the Cn client.
			final String PUSHIPIA_LOGINED = act.ecCommonGetString("PUSHIPIA_LOGINED");
			if (!"Y".equals(PUSHIPIA_LOGINED)) {
				if ("ko".equals(COUNTRY_URL)) {
					PushpiaApiCallKr pushpia = new PushpiaApiCallKr();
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

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Custom schemes are checked before http(s), so app calls never reach the WebView.
		OLog.d("ECWebViewClient New shouldOverrideUrlLoading() url:" + url);
		/////////////////////////////////////////////////////////////////////
		// sms / tel
		/////////////////////////////////////////////////////////////////////
		if (url.startsWith("sms:")) {

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			act.startActivity(intent);

			return true;
		} else if (url.startsWith("tel:")) {

			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

			act.startActivity(intent);

			// ///////////////////////////////////////////////////////
			// / ACTION_DIAL
			// ///////////////////////////////////////////////////////
			return true;
		}

		/////////////////////////////////////////////////////////////////////
		// upmp // UnionPay 결제
		/////////////////////////////////////////////////////////////////////
		else if (url.startsWith("app://upmp")) {

			Intent intent = null;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException ex) {
				OLog.e("Browser , Bad URI " + url + ":" + ex.getMessage());
				return false;
			}

			// The transaction number comes from the "tn" query parameter of the parsed data URI.
			String tn = intent.getData().getQueryParameter("tn");
			String mMode = "01";

			int ret = UPPayAssistEx.startPay(act, null, null, tn, mMode);

			// A result of -1 from startPay triggers the plugin installation.
			if (ret == -1) {
				UPPayAssistEx.installUPPayPlugin(context);
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		/////////////////////////////////////////////////////////////////////
		// PlayStore Opener 플레이스토어를 호출한다
		/////////////////////////////////////////////////////////////////////
		else if (url.startsWith("market")) {
			Intent pgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			act.startActivity(pgIntent);
			return true;
		}

		/////////////////////////////////////////////////////////////////////
		// LorbelixApp <<<<- // 웹에서 앱으로 오는 콜
		/////////////////////////////////////////////////////////////////////
		else if (url.startsWith("shillaiparkcn://")) {

			web2app(view, url);
			return true;

		} else if (url.startsWith("lorbelix://")) {

			web2app(view, url);
			return true;

		} else if (url.startsWith("lorbelix://")) {

			web2app(view, url);
			return true;

		} else if (url.startsWith("shillaiparkcn://")) {

			web2app(view, url);
			return true;

		}

		/////////////////////////////////////////////////////////////////////
		// "lorbelix.external:" // 외부 앱으로 연다
		/////////////////////////////////////////////////////////////////////
		if (url.contains("lorbelix.external:")) {
			String re = url.replace("lorbelix.external:", "");

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(re));

			act.startActivity(intent);

			return true;
		}

		/////////////////////////////////////////////////////////////////////
		// http(s) 링크 처리
		/////////////////////////////////////////////////////////////////////
		else if (url.startsWith("http://") || url.startsWith("https://")) {

			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String scheme = uri.getScheme();
			String authority = uri.getAuthority();
			String jsonquery = uri.getQuery();

			// LorbeLix.com으로 호출
			if (isLorbelixHost(host)) {
				// Pages asking for the desktop layout ("uiel=desktop" anywhere, any case) open
				// outside the app instead of in the WebView.
				if (url.toLowerCase().contains("uiel=desktop")) {

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);

					act.startActivity(intent);

					return true;
				} else {

					OLog.d("..........uri.getHost : " + uri.getHost() + " uri.getPath : " + uri.getPath());

					// Marks the request as coming from the app, choosing the separator from the
					// existing query. For example, ".../item" becomes ".../item?isAppConnect=Y"
					// and ".../item?id=3" becomes ".../item?id=3&isAppConnect=Y".
					String newUrl = url;
					if (uri.getQuery() == null) {
						newUrl = newUrl + "?isAppConnect=Y";
					} else {
						newUrl = newUrl + "&isAppConnect=Y";
					}

					HashMap<String, String> extraHeaders = new HashMap<String, String>();
					ECUtil.getWebviewDefaultHeader(context, extraHeaders, act.getWeChatAppId());

					OLog.d("..........uri.newUrl : " + newUrl);
					view.loadUrl(newUrl, extraHeaders);
					return false;
				}
			} else if (url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
				act.startActivity(intent);
				view.loadUrl(url);
				return true;
			}
		}

		/////////////////////////////////////////////////////////////////////
		// 결제 앱 호출 (vguard, ISP)
		/////////////////////////////////////////////////////////////////////
		else if (url.startsWith("vguardend") || url.startsWith("ispmobile")) { // isp
			try {
				Intent pgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				act.startActivity(pgIntent);
			} catch (Exception e) {
				OLog.e("Browser, Bad URI " + url + ":" + e.getMessage());
				// Searches the market by the URL scheme, for example "ispmobile".
				searchPackage(Uri.parse(url).getScheme());
			}
			return true;
		}

		/////////////////////////////////////////////////////////////////////
		// intent 스킴: 처리할 앱이 없으면 마켓에서 찾는다
		/////////////////////////////////////////////////////////////////////
		else {
			Intent intent = null;

			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException ex) {
				OLog.e("Browser, Bad URI " + url + ":" + ex.getMessage());
				return false;
			}

			// For "intent" URIs, an unresolvable target sends the user to the market by package.
			// Otherwise only the data URI is reopened with ACTION_VIEW, and the original component
			// and extras are dropped. Other unknown schemes fall through to the default handling.
			if (url.startsWith("intent")) {
				try {
					if (act.getPackageManager().resolveActivity(intent, 0) == null) {
						return searchPackage(intent);
					}

					Uri uri = Uri.parse(intent.getDataString());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					act.startActivity(intent);
					return true;
				} catch (Exception e) {
					// Runs again after a failure, so an activity that disappeared or failed to
					// start still gets the market fallback.
					if (act.getPackageManager().resolveActivity(intent, 0) == null) {
						return searchPackage(intent);
					}
					return false;
				}
			}
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Matches the bare domain or any subdomain only. The leading dot in the suffix makes
	 * "m.lorbelix.com" match and "xshillaipark.com" fail. Lowercasing with Locale.ROOT keeps
	 * the match the same under any device language. A URL with no host gives null here, which
	 * returns false.
	 */
	private static boolean isLorbelixHost(String host) {
		if (host == null) {
			return false;
		}
		String h = host.toLowerCase(Locale.ROOT);
		return h.equals("lorbelix.com") || h.endsWith(".lorbelix.com");
	}

	private boolean searchPackage(Intent intent) {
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

	/**
	 * Always reports the URL as handled, even when the market cannot be opened.
	 */
	private boolean searchPackage(String qry) {

		Uri uri = Uri.parse("market://search?q=" + qry);
		Intent intnt = new Intent(Intent.ACTION_VIEW, uri);

		try {
			act.startActivity(intnt);
		} catch (ActivityNotFoundException ex) {
			OLog.e("intent not found exception (in market) " + uri + ":" + ex.getMessage());
		}
		return true;
	}

}
