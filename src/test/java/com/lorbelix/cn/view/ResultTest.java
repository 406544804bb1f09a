/*
 * Feeds a payment-result deep link to the Result activity and to PaymentUtil, and checks that both
 * load the same shop return URL built from its query fields. The expected URL keeps every value in
 * its encoded form and lists the fields in a fixed order, with empty values for those the link
 * lacks. The first test also captures System.out to check that the session key's name is logged
 * but never its value.
 */
package com.lorbelix.cn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lorbelix.cn.R;
import com.lorbelix.cn.util.PaymentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    // encoded '&', '=' and '+' inside values, EUC-KR text, and a trailing '&'
    private static final Intent PAYMENT_RESULT = new Intent(Intent.ACTION_VIEW,
            Uri.parse("shillaiparkcn://result?res_cd=0000&res_msg=%C1%A4%BB%F3+OK&tr_cd=00101000&sessionkey=SK42"
                    + "&encrypt_data=ab%2Bc%3D%3D&order_no=20240101-7&mall_id=M1&reserved1=r%261&"));

    /**
     * Fields absent from the link, such as pay_type and client_ip, are forwarded with empty
     * values, and mall_id comes before order_no, unlike in the link.
     */
    private static final String FORWARDED = "http://www.shop.example/estore/kr/zh/order/easyPayReturn.do?res_cd=0000"
            + "&res_msg=%C1%A4%BB%F3+OK&tr_cd=00101000&sessionkey=SK42&encrypt_data=ab%2Bc%3D%3D&mall_id=M1"
            + "&order_no=20240101-7&pay_type=&client_ip=&mobilereserved1=&mobilereserved2=&reserved1=r%261"
            + "&reserved2=&reserved3=&reserved4=";

    @Test
    public void theDeepLinkForwardsTheFieldsToTheReturnUrlAndLogsNoSessionKey() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Result result;
        try {
            result = Robolectric.buildActivity(Result.class, PAYMENT_RESULT).setup().get();
        } finally {
            // Restored in finally so a failing launch does not leave later tests printing into the
            // buffer.
            System.setOut(out);
        }

        assertEquals(FORWARDED, shadowOf((WebView) result.findViewById(R.id.resultwebview)).getLastLoadedUrl());
        assertTrue(log.toString().contains("sessionkey"));
        assertFalse(log.toString().contains("SK42"));
    }

    @Test
    public void paymentUtilForwardsTheSameOnAWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        new PaymentUtil().logical(PAYMENT_RESULT, webView);

        assertEquals(FORWARDED, shadowOf(webView).getLastLoadedUrl());
    }
}
