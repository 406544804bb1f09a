/*
 * Opens certain payment and security app addresses, chosen by keywords found anywhere in the URL.
 * Only intent addresses among them are handled, and they return true. Non-intent matches, parse
 * failures, a missing store app and unmatched addresses return null, so the next loader runs.
 */
package com.lorbelix.ec.cncommon.webview.url;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lorbelix.ec.cncommon.webview.ECBaseActivity;

import java.net.URISyntaxException;

public class KMPIURLLoader extends URLLoader {
    @Override
    protected Boolean resolve(URLLoadingProblem problem) {
        Boolean result = null;
        Intent intent;

        String url = problem.getUrl();
        ECBaseActivity ecBaseActivity = problem.getEcBaseActivity();

        if (url != null && (url.contains("cloudpay")
                || url.contains("hanaansim")
                || url.contains("com.ahnlab.v3mobileplus")
                || url.contains("citispayapp")
                || url.contains("citicardapp")
                || url.contains("smartpay")
                || url.contains("mvaccine")
                || url.contains("com.TouchEn.mVaccine.webs"))) {
            try {
                // intent scheme을 처리하기 위한 추가
                try {
                    // Parsing happens before the intent test, so a keyword address that does not
                    // parse returns null even when it is not an intent address.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    Log.e("error ===>", e.getMessage());
                    return null;
                }

                if (url.startsWith("intent")) {
                    try {
                        Uri dataUri = Uri.parse(intent.getDataString());
                        ecBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, dataUri));

                        return true;
                    } catch (Exception e) {
                        // The data URI could not be opened, so the store page for the intent's
                        // package is tried; with no package, the method still returns true and
                        // nothing opens.
                        final String packagename = intent.getPackage();

                        if (packagename != null) {
                            Uri uri = Uri.parse("market://details?id=" + packagename);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            // If no store app exists, the ActivityNotFoundException reaches the
                            // outer catch and resolve returns null.
                            ecBaseActivity.startActivity(intent);

                            return true;
                        }
                    }

                    return true;
                }
            } catch (ActivityNotFoundException e) {
                Log.e("error ===>", e.getMessage());
                e.printStackTrace();
            }
        }

        return result;
    }
}
