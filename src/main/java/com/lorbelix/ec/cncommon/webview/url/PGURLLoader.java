/*
 * Opens payment app addresses, picked by scheme prefix, with a view intent. If starting fails, it
 * asks searchPackage about the scheme. There are three groups: fixed prefixes tested first, weixin
 * addresses started for a result, and the APP_SCHEME list. Matched addresses return true whether
 * or not an app opened, and unmatched ones return null.
 */
package com.lorbelix.ec.cncommon.webview.url;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lorbelix.ec.cncommon.utils.OLog;
import com.lorbelix.ec.cncommon.webview.ECBaseActivity;
import com.lorbelix.ec.cncommon.webview.ECWebViewClient;

public class PGURLLoader extends URLLoader {
    @Override
    protected Boolean resolve(URLLoadingProblem problem) {
        // Each entry is tested as a prefix of the whole address, so "line" catches any address
        // starting with those four letters. "ispmobile" is listed, but the first branch already
        // takes it.
        final String APP_SCHEME[] = {
                "ispmobile", "lotteappcard", "mpocket.online.ansimclick", "shinhan-sr-ansimclick",
                "hdcardappcardansimclick", "nhallonepayansimclick", "cloudpay", "citimobileapp",
                "kakaotalk",   //카카오페이
                "payco",    //페이코
                "smilepayapp",  //KTH
                "supertoss",    //토스
                "naversearchthirdlogin",  //네이버앱
                "line",  //라인
                "alipays"  //AliPay
        };
        Boolean result = null;

        String url = problem.getUrl();
        ECBaseActivity ecBaseActivity = problem.getEcBaseActivity();
        ECWebViewClient ecWebViewClient = problem.getEcWebViewClient();

        Uri uri = Uri.parse(url);

        OLog.d("PGURLLoader resolve() url:" + url);
        //ISP 카드 결제
        if (url.startsWith("vguardend") || url.startsWith("ispmobile") || url.startsWith("samsungpay")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                ecBaseActivity.startActivity(intent);
            } catch (Exception e) {
                OLog.e("Browser, Bad URI " + url + ":" + e.getMessage());
                ecWebViewClient.searchPackage(Uri.parse(url).getScheme());
            }
            result = true;
            //WeChat 결제
        } else if (url.startsWith("weixin")) {
            Intent intent;
            try {
                Log.d("PGURLLoader:weixin = ", url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // Request code 1 means the outcome comes back to the activity's onActivityResult.
                ecBaseActivity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                OLog.e("Exception not start with intent " + url + ":" + e.getMessage());
                ecWebViewClient.searchPackage(uri.getScheme());
            }
            result = true;
        } else { //eximbay 결제
            boolean isTrue = false;
            // The loop has no break; once any prefix matches, isTrue stays true.
            for (int i = 0; i < APP_SCHEME.length; i++) {
                if (url.startsWith(APP_SCHEME[i])) {
                    isTrue = true;
                }
            }

            //eximbay 연동 앱 호출
            if (isTrue) {
                Intent intent;
                try {
                    Log.d("PGURLLoader:eximbay = ", url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    ecBaseActivity.startActivity(intent);
                } catch (Exception e) {
                    OLog.e("Exception not start with intent " + url + ":" + e.getMessage());
                    ecWebViewClient.searchPackage(Uri.parse(url).getScheme());
                }
                result = true;
            }
        }

        return result;
    }
}
