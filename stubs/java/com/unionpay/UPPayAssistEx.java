package com.unionpay;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in (stubs/) for UnionPay's payment plug-in: the plug-in is not installed here, so startPay
 * answers -1 and installUPPayPlugin tells the user so.
 */
public class UPPayAssistEx {

    public static final int PLUGIN_NOT_INSTALLED = -1;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_INSTALLED;
    }

    public static void installUPPayPlugin(Context context) {
        Toast.makeText(context, "UnionPay plug-in is not installed", Toast.LENGTH_LONG).show();
    }
}
