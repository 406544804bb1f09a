package com.lorbelix.cn.view;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private static final Intent PAYMENT_RESULT = new Intent(Intent.ACTION_VIEW,
            Uri.parse("shillaiparkcn://result?res_cd=0000&res_msg=OK&tr_cd=00101000&order_no=20240101-7&mall_id=M1&reserved1=r1"));

    private static final String FORWARDED = "http://www.shop.example/estore/kr/zh/order/easyPayReturn.do?res_cd=0000"
            + "&res_msg=OK&tr_cd=00101000&sessionkey=&encrypt_data=&mall_id=M1&order_no=20240101-7&pay_type=&client_ip="
            + "&mobilereserved1=&mobilereserved2=&reserved1=r1&reserved2=&reserved3=&reserved4=";

    @Test
    public void theDeepLinkForwardsTheFieldsToTheReturnUrl() {
        Result result = Robolectric.buildActivity(Result.class, PAYMENT_RESULT).setup().get();

        assertEquals(FORWARDED, shadowOf((WebView) result.findViewById(R.id.resultwebview)).getLastLoadedUrl());
    }

    @Test
    public void paymentUtilForwardsTheSameOnAWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        new PaymentUtil().logical(PAYMENT_RESULT, webView);

        assertEquals(FORWARDED, shadowOf(webView).getLastLoadedUrl());
    }
}
