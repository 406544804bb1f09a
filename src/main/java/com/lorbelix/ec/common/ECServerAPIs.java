/*
 * Runs a two-step device check against the server and reports the outcome to the calling activity.
 * appProtectInit posts to an init endpoint under the given base URL. It then feeds the returned
 * token, together with the device id, phone number and Wi-Fi MAC address, into AppProtect to build
 * verify data, and posts that data to a verify endpoint. The result goes to onVerifyChecked on the
 * context, which is expected to be an ECBaseActivity: false when the verify reply starts with VSN,
 * true for other replies and when either request fails. AppProtectAsyncTask starts the same call
 * off the main thread, with its arguments packed in AppProtectAsyncTaskVO.
 */
package com.lorbelix.ec.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorbelix.ec.common.utils.OLog;
import com.lorbelix.ec.common.webview.ECBaseActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.lang.ref.WeakReference;
import java.security.KeyStore;

import net.nshc.ap.AppProtect;

public class ECServerAPIs {

	/**
	 * As a non-static inner class, the task is created from an ECServerAPIs instance, as in
	 * apis.new AppProtectAsyncTask(), and calls that instance's appProtectInit.
	 */
	@SuppressLint("NewApi")
	public class AppProtectAsyncTask extends AsyncTask<AppProtectAsyncTaskVO, Integer, Long> {

		public AppProtectAsyncTask(){}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(AppProtectAsyncTaskVO... params) {

			// Only the first VO is used, and executing with none throws
			// ArrayIndexOutOfBoundsException. The returned 0 carries no result, since the outcome
			// arrives later through the HTTP callbacks.
			appProtectInit(params[0].context,params[0].url,params[0].option);

			return 0L;
		}


		@Override
		protected void onProgressUpdate(Integer... values) {

		}


		@Override
		protected void onPostExecute(Long result) {

		}

		@Override
		protected void onCancelled(Long aLong) {
			super.onCancelled(aLong);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Holds the three arguments of appProtectInit, because an AsyncTask takes a single parameter
	 * type.
	 */
	public class AppProtectAsyncTaskVO{
		public Context context;
		public String url;
		public String option;
	}

	public void appProtectInit(final Context context, String url, final String option){
		// Both endpoints are the base plus a path starting with /, so a base B gives
		// B/mobileprotect/apinit?isAppConnect=Y.
		String url1 = url + "/mobileprotect/apinit?isAppConnect=Y";
		String url2 = url + "/mobileprotect/apverify?isAppConnect=Y";

		KeyStore trustStore;

		SSLSocketFactory sf = null;
		try {

			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			sf = new SSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			/** async timeout    **/
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			client.setEnableRedirects(true);
			// Each request gives up after 5000 ms, and a timeout arrives in onFailure.
			client.setTimeout(5000);
			client.setSSLSocketFactory(sf);

			RequestParams params = new RequestParams();
			params.put("data", "A");
			params.put("aplib", "7");

			client.post(url1, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String sReturn1 = new String(response);

					OLog.d("ECServerAPIs, appProtectInit() init:" + sReturn1.trim());

					// The empty check runs before trimming, so a whitespace-only reply passes and
					// yields an empty initData. A truly empty reply ends the flow here with no
					// onVerifyChecked call, leaving the activity without a result.
					if(!sReturn1.isEmpty()){
						// Trims and removes every double quote, so a reply of "abc" in quotes
						// followed by a newline becomes abc.
						String initData = sReturn1.trim().replaceAll("[\"]","");

						TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						String deviceId = telephonyManager.getDeviceId();
						String line1Number = telephonyManager.getLine1Number();

						WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wInfo = wifiManager.getConnectionInfo();
						String macAddress = wInfo.getMacAddress();

						// Null identifiers become empty strings, so getApVerifyData receives three
						// non-null values.
						if(deviceId==null) deviceId = "";
						if(line1Number== null) line1Number = "";
						if(macAddress== null) macAddress = "";
						AppProtect.setContext(context);
						AppProtect.setUseEncryptServerPattern(true);
						AppProtect ap = AppProtect.getInstance();
						String apVdata = ap.getApVerifyData(initData,option,deviceId,line1Number,macAddress,AppProtect.HashAlgorithm.HASH_MD5);
						try{
							RequestParams rParams = new RequestParams();
							rParams.put("data", apVdata);
							// The second request reuses the same client and so inherits its
							// timeout, redirect and SSL settings. It is sent only after the init
							// reply arrives, which keeps the two calls strictly ordered.
							client.post(url2, rParams, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,byte[] response) {
									String sReturn2 = new String(response);
									OLog.d("ECServerAPIs, appProtectInit() verify:" + sReturn2);
									// For example, a quoted reply of VSN::blocked becomes
									// VSN::blocked and splits into [VSN, blocked]. A reply of just
									// :: splits into an empty array, so the length check skips the
									// callback; an empty reply gives one empty element.
									String[] arrFromServer = sReturn2.trim().replace("\"", "").split("::");

									if(arrFromServer.length>0) {
										String verifyYN = arrFromServer[0];
										String verifyMessage = "";
										// the message part after "::" is optional
										if (arrFromServer.length > 1) {
											verifyMessage = arrFromServer[1];
										}

										// Only the exact code VSN reports false; any other first
										// part, including an empty one, reports true.
										if (verifyYN.equals("VSN")) {
											// The ECBaseActivity cast sits inside the try. A
											// context that is an Activity but not an
											// ECBaseActivity, or a cleared reference, therefore
											// ends as a caught RuntimeException that is only
											// printed.
											WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity) context);
											try {
												((ECBaseActivity) activityRef.get()).onVerifyChecked(false, verifyMessage);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}

										} else {
											WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity) context);
											try {
												((ECBaseActivity) activityRef.get()).onVerifyChecked(true, verifyMessage);
											} catch (RuntimeException e) {
												e.printStackTrace();
											}
										}

									}

								}
								@Override
								public void onFailure(int statusCode,Header[] headers, byte[] errorResponse, Throwable error) {
									// Any verify-request failure, not only a timeout, reports true
									// with the message SocketTimeout.
									WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity)context);
									try {
										((ECBaseActivity)activityRef.get()).onVerifyChecked(true, "SocketTimeout");
									}catch(RuntimeException e){
										e.printStackTrace();
									}
								}
							});

						}catch(Exception e){
							e.printStackTrace();
						}

					}else{
						OLog.d("ECServerAPIs, init response empty !!! ");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					String errMsg = error.getMessage();
					OLog.d("ECServerAPIs, appProtectInit() /mobileprotect/apinit onFailure() response" + errMsg);
					// An init failure of any kind reports the same true and SocketTimeout as a
					// verify failure, so the activity cannot tell which step failed.
					WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity)context);
					try {
						((ECBaseActivity)activityRef.get()).onVerifyChecked(true, "SocketTimeout");
					}catch(RuntimeException e){
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			// any setup failure skips the check silently
		}

	}
}
