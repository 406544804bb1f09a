/*
 * Acts as a catch-all loader, because resolve never returns null and the chain stops here. Store
 * addresses open the store. Intent addresses either open a card app through startWithKookminCard
 * or open the intent's data URI. Any other scheme is opened with a view intent. When no app takes
 * an intent address, ECWebViewClient.searchPackage is asked for the intent, and its answer becomes
 * the result.
 */
package com.lorbelix.ec.cncommon.webview.url;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorbelix.ec.cncommon.utils.OLog;
import com.lorbelix.ec.cncommon.webview.ECBaseActivity;
import com.lorbelix.ec.cncommon.webview.ECWebViewClient;

import java.net.URISyntaxException;

public class IntentAndEtcURLLoader extends URLLoader {
    @Override
    protected Boolean resolve(URLLoadingProblem problem) {
        String url = problem.getUrl();
        ECBaseActivity ecBaseActivity = problem.getEcBaseActivity();
        ECWebViewClient ecWebViewClient = problem.getEcWebViewClient();

        // Starts as true; only the intent fallback in the catch below can change it.
        boolean result = true;
        Intent intent = null;
        if (url.startsWith("market")) {    //market intent 처리
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                ecBaseActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                OLog.e("market not found " + url + ":" + e.getMessage());
            }
        } else if (url.startsWith("intent")) { //intent scheme 처리
            // Using > 0 instead of >= 0 changes nothing here, since the address starts with
            // "intent".
            if (url.indexOf("scheme=kb-acp") > 0) {//국민카드 앱 호출
                result = startWithKookminCard(ecBaseActivity, url);
            } else {
                try {
                    // First attempt: take the data URI out of the parsed intent and open it with a
                    // plain view intent. Any exception goes to the catch, including the one thrown
                    // when a parse failure leaves the intent null.
                    intent = getUriIntent(null, url);

                    Uri uri = Uri.parse(intent.getDataString());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    ecBaseActivity.startActivity(intent);
                } catch (Exception e) {
                    // The address is parsed again from scratch; if that fails, the line after
                    // returns true.
                    intent = getUriIntent(intent, url);
                    if (intent == null) return result; // an address that does not parse opens nothing
                    // A null ResolveInfo means no installed activity matches the intent, so
                    // searchPackage decides the result; if one matches, false is returned.
                    ResolveInfo info = ecBaseActivity.getPackageManager().resolveActivity(intent, 0);
                    if (info == null) {
                        result = ecWebViewClient.searchPackage(intent);
                    } else {
                        result = false;
                    }
                }
            }
        } //etc 처리
        else {
            try {
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                ecBaseActivity.startActivity(intent);
            } catch (Exception e) {
                OLog.e("Exception not start with intent " + url + ":" + e.getMessage());
                ecWebViewClient.searchPackage(Uri.parse(url).getScheme());
            }
        }

        return result;
    }

    /**
     * Extract the Intent for an Uri
     */
    private Intent getUriIntent(Intent intent, String url) {
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            OLog.e("Browser, Bad URI " + url + ":" + e.getMessage());
        }
        return intent;
    }

    /**
     * 국민카드 결제시 필요한 로직
     */
    private boolean startWithKookminCard(ECBaseActivity ecBaseActivity, String url) {
        try {
            String field = "srCode";
            String str = url;
            Uri uri = Uri.parse(str);
            //확인1.srCode값 가져오기
            String srCode = uri.getQueryParameter(field);
            //만든다
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //url 설정 및 시작
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If srCode is absent, string concatenation puts the text "null" into the address.
            intent.setData(Uri.parse("kb-acp://pay?srCode=" + srCode + "&amp;kb-acp://"));
            ecBaseActivity.startActivity(intent);
        } catch (Exception e) {//앱이 설치되어 있지 않으면 market
            e.printStackTrace();
            try {
                String kbCardUrl = url;
                String[] kbCardArr = kbCardUrl.split(";");
                String package_param = kbCardArr[2];
                String[] package_param_arr = package_param.split("=");
                String packageName = package_param_arr[1];

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                ecBaseActivity.startActivity(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.kbcard.kbkookmincard"));
                ecBaseActivity.startActivity(intent);
            }
        }
        return true;
    }
}
