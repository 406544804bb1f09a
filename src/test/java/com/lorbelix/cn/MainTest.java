/*
 * Checks how Main's WebView handles links under Robolectric, with no page loaded. Each link goes
 * straight to Main's WebViewClient, and a true result means Main took the link and the WebView
 * would not load it. Outcomes are read from the shadow WebView's last loaded URL and headers, the
 * next started activity, toasts and dialogs. Each test builds a new Main.
 */
package com.lorbelix.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drataro.sdk.SdkTestSupport;
import com.lorbelix.cn.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static ShadowWebView web(Main main) {
        return shadowOf((WebView) main.findViewById(R.id.main_webview));
    }

    /** Plays the WebView's part: asks Main's WebViewClient about a link, as the WebView does. */
    private static boolean follow(Main main, String url) {
        WebView webView = main.findViewById(R.id.main_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private static Intent nextStarted(Main main) {
        // Removes the intent from Robolectric's queue and returns null when nothing has been
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void opensTheStartPageWithTheAppHeaders() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertEquals("https://www.shop.example/estore/kr/zh/", web(main).getLastLoadedUrl());
        // The app headers go with the very first load as well.
        assertEquals("Y", web(main).getLastAdditionalHttpHeaders().get("isAppConnect"));
        assertEquals("android", web(main).getLastAdditionalHttpHeaders().get("osName"));
    }

    @Test
    public void opensTheLandingPageOfEitherStarter() {
        // The url and pushYn extras here, and landingpage_url in the new intent below, are two
        // ways for a landing page to arrive. Both are loaded as given.
        Intent fromSplash = new Intent().putExtra("url", "https://www.shop.example/event/1").putExtra("pushYn", "Y");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, fromSplash).setup();
        assertEquals("https://www.shop.example/event/1", web(controller.get()).getLastLoadedUrl());

        controller.newIntent(new Intent().putExtra("landingpage_url", "https://www.shop.example/event/2?uiel=Mobile&isAppConnect=Y"));
        assertEquals("https://www.shop.example/event/2?uiel=Mobile&isAppConnect=Y", web(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void phoneAndMessageLinksOpenTheirApps() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(follow(main, "tel:0212345678"));
        // A tel: link opens the dialer, and an sms: link opens a VIEW intent with the same URI.
        assertEquals(Intent.ACTION_DIAL, nextStarted(main).getAction());
        assertTrue(follow(main, "sms:0212345678"));
        Intent sms = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("sms:0212345678"), sms.getData());
    }

    @Test
    public void appCommandsUpdateTheTabBar() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TextView cart = main.findViewById(R.id.tab_cart_count);

        // Each command carries its JSON after the '?'. number sets the cart badge, isLogined Y
        // switches the login tab's label, actionBarNum 0 hides the tab bar, and getWeChatAppId
        // answers through a javascript call.
        assertTrue(follow(main, "lorbelix://updateCartNumber?{\"number\":3}"));
        assertEquals("3", cart.getText().toString());
        assertTrue(follow(main, "shillaiparkcn://isLogined?{\"isLogined\":\"Y\"}"));
        assertEquals(main.getString(R.string.tab_mypage), ((TextView) main.findViewById(R.id.tab_login)).getText().toString());
        assertTrue(follow(main, "lorbelix://updateCartNumber?{\"actionBarNum\":0}"));
        assertEquals(View.GONE, main.findViewById(R.id.main_tabbar).getVisibility());
        assertTrue(follow(main, "lorbelix://getWeChatAppId"));
        assertEquals("javascript:webWeChatAppId('" + Constants.APP_ID + "');", web(main).getLastLoadedUrl());

        // a page that sends broken JSON changes nothing
        assertTrue(follow(main, "lorbelix://updateCartNumber?{number:"));
        // The badge keeps the 3 that was set earlier.
        assertEquals("3", cart.getText().toString());
    }

    @Test
    public void webLinksLoadInTheAppOrGoToTheBrowser() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(follow(main, "https://www.shop.example/estore/kr/zh/goods/1"));
        // Shop pages get ?uiel=Mobile&isAppConnect=Y appended. Other hosts load unchanged, but
        // still with the app headers.
        assertEquals("https://www.shop.example/estore/kr/zh/goods/1?uiel=Mobile&isAppConnect=Y", web(main).getLastLoadedUrl());
        assertEquals("Y", web(main).getLastAdditionalHttpHeaders().get("isAppConnect"));

        assertTrue(follow(main, "https://pay.example/checkout?id=1"));
        assertEquals("https://pay.example/checkout?id=1", web(main).getLastLoadedUrl());
        assertEquals("android", web(main).getLastAdditionalHttpHeaders().get("osName"));

        assertTrue(follow(main, "https://www.shop.example/estore/kr/zh/help?outbrws=Y"));
        // outbrws=Y or uiel=Desktop sends the page to an outside browser through a VIEW intent.
        assertEquals(Uri.parse("https://www.shop.example/estore/kr/zh/help?outbrws=Y"), nextStarted(main).getData());
        assertTrue(follow(main, "https://www.shop.example/estore/kr/zh/?uiel=Desktop"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
    }

    @Test
    public void paymentAndStoreLinksStartTheirIntents() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(follow(main, "app://upmp?tn=201812345"));
        // The upmp link shows this toast when no plug-in is installed.
        assertEquals("UnionPay plug-in is not installed", ShadowToast.getTextOfLatestToast());

        assertTrue(follow(main, "intent://pay?order=7#Intent;scheme=payapp;package=com.pay.app;end"));
        assertEquals(Uri.parse("payapp://pay?order=7"), nextStarted(main).getData());
        assertTrue(follow(main, "market://details?id=com.pay.app"));
        assertEquals(Uri.parse("market://details?id=com.pay.app"), nextStarted(main).getData());
        assertTrue(follow(main, "ispmobile://TID=12345"));
        assertEquals(Uri.parse("ispmobile://TID=12345"), nextStarted(main).getData());

        // a card app that is not installed: its store page instead
        shadowOf(main.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.kcp.smartpay"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        assertTrue(follow(main, "intent://auth?tid=55#Intent;scheme=smartpay;package=kr.co.kcp.smartpay;end"));
        assertEquals(store.getData(), nextStarted(main).getData());
        // no store app for other packages, and an intent address that does not parse: nothing opens
        assertTrue(follow(main, "market://details?id=com.other.app"));
        assertTrue(follow(main, "https://m.vguard.co.kr/card/vguard_webstandard.apk"));
        assertTrue(follow(main, "intent://pay#Intent;foo=bar;end"));
        // Each of the three links returns true, but no activity was started.
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void aBrokenCertificateOrInsecureContentNeverLoads() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebView webView = main.findViewById(R.id.main_webview);
        // Mixed content is never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        StringBuilder choice = new StringBuilder();
        // Records which of proceed or cancel Main calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                choice.append("proceed");
            }

            @Override
            public void cancel() {
                choice.append("cancel");
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://www.shop.example/"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it is idled before the
        // choice is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", choice.toString());
    }

    @Test
    public void aRequiredUpdateLeavesOnlyTheWayToTheStore() throws Exception {
        ShopStub.start();
        // Main fetches the app version from this host at start. Version 2.0.0 with a past
        // updateStartDate makes the update required.
        ShopStub.serve("www.dutyfree-store.example/estore/kr/zh/getAppVersion", ("{\"code\":\"200\",\"version\":\"2.0.0\","
                + "\"updateStartDate\":\"2020-01-01\",\"storeUrl\":\"market://details?id=com.lorbelix.cn\"}").getBytes("UTF-8"));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The version check runs asynchronously, so the test waits for the dialog.
        SdkTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that cannot be cancelled cannot be dismissed with back. Its button opens
        // storeUrl and finishes Main, once the looper has delivered the click.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.lorbelix.cn"), nextStarted(main).getData());
        assertTrue(main.isFinishing());
    }
}
