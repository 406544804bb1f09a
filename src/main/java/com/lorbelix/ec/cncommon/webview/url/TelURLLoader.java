/*
 * Opens sms: addresses in a messaging view and tel: addresses in the dialer, and returns null for
 * anything else.
 */
package com.lorbelix.ec.cncommon.webview.url;

import android.content.Intent;
import android.net.Uri;

public class TelURLLoader extends URLLoader {
    @Override
    protected Boolean resolve(URLLoadingProblem problem) {
        Boolean result = null;

        if(problem.getUrl().startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(problem.getUrl()));
            problem.getEcBaseActivity().startActivity(intent);
            result = true;
        } else if(problem.getUrl().startsWith("tel:")) {
            // ACTION_DIAL only fills in the dialer; no call is placed, so no call permission is
            // needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(problem.getUrl()));
            problem.getEcBaseActivity().startActivity(intent);
            result = true;
        }

        return result;
    }
}
