/*
 * Exercises the app's push integration against the push API server. useStandIn points the SDK at
 * that server, and the tests then drive Main, its WebView links and the push-click activity.
 * Results are checked through what the server recorded: the ordered calls list, the devices map
 * keyed by the SDK's UUID, and the read flags of sent messages.
 */
package com.lorbelix.cn;

import static com.drataro.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drataro.sdk.PMS;
import com.drataro.sdk.SdkTestSupport;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.common.util.PMSUtil;
import com.lorbelix.comm.ec.pushpia.ECPushMsgRecvedBroadcastActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.PushApiServer;

/**
 * The app's push, as ShillaApplication sets it up, against the push API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPushTest {
    private Application app;
    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Points the app's push at the stand-in, through the SDK's own setting, once Baidu has bound. */
    private void useStandIn() {
        PMS.getInstance(app).setServerUrl(server.getUrl());
        await(() -> !PMS.getInstance(app).getPushToken().isEmpty());
    }

    private PushApiServer.Device device() {
        // Returns null until the server holds a device under this app's UUID.
        return server.devices.get(PMSUtil.getUUID(app));
    }

    /**
     * Asks Main's WebViewClient about a URL. true means Main handled the link itself.
     */
    private static boolean follow(Main main, String url) {
        WebView webView = main.findViewById(R.id.main_webview);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void mainCertifiesTheDeviceAndSendsThePushChoice() {
        useStandIn();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Main's start certifies the device and sends setConfig.m. One toast and notiFlag N show
        // the initial push choice that was sent.
        await(() -> device() != null && server.calls.contains("setConfig.m"));
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("N", device().notiFlag);

        // a second start certifies again but sends the choice no more
        int calls = server.calls.size();
        Robolectric.buildActivity(Main.class).setup();
        // First waits for any new call, then waits a further 500 ms so that late calls are counted
        // too. After that, the only new call must be deviceCert.m.
        await(() -> server.calls.size() > calls);
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(Arrays.asList("deviceCert.m"), server.calls.subList(calls, server.calls.size()));
        // Still one toast, because the second start showed none.
        assertEquals(1, ShadowToast.shownToastCount());

        // The push-setting link opens a dialog. Its positive button is expected to send Y and its
        // negative button N, each checked on the device's notiFlag.
        assertTrue(follow(main, "lorbelix://showPushSettingView"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Y".equals(device().notiFlag));

        assertTrue(follow(main, "lorbelix://showPushSettingView"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> "N".equals(device().notiFlag));
    }

    @Test
    public void theWebLoginLogsTheMemberInToPushOnce() {
        useStandIn();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebView webView = main.findViewById(R.id.main_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        CookieSyncManager.createInstance(app); // a device's WebView does this itself

        // Finishing the login result page, then the page's iamReady, makes Main ask the page for
        // its UID with the javascript call checked next.
        client.onPageFinished(webView, "https://www.shop.example/estore/kr/zh/login/result");
        assertTrue(follow(main, "lorbelix://iamReady"));
        assertEquals("javascript:getStoreUID();", shadowOf(webView).getLastLoadedUrl());
        // The UID arrives as JSON after the '?' and leads to loginPms.m for member9.
        assertTrue(follow(main, "lorbelix://setUID?{\"UID\":\"member9\"}"));
        await(() -> server.calls.contains("loginPms.m"));
        await(() -> device() != null && "member9".equals(device().custId));

        assertTrue(follow(main, "lorbelix://setUID?{\"UID\":\"member10\"}"));
        // A later setUID, even for another member, sends no second loginPms.m.
        assertEquals(1, server.calls.stream().filter("loginPms.m"::equals).count());
    }

    /** The member's device gets a push; returns the Main the click on its notification opens. */
    private Intent clickOnPush(JSONObject push, String[] msgId, String... missing) throws Exception {
        useStandIn();
        AtomicReference<String> code = new AtomicReference<>();
        new LoginPms(app).request("member1", null, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        msgId[0] = server.send("member1", "Event", "Open me", push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).size() == 1);

        Intent click = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ECPushMsgRecvedBroadcastActivity.class.getName(), click.getComponent().getClassName());
        for (String field : missing) click.removeExtra(field);
        Robolectric.buildActivity(ECPushMsgRecvedBroadcastActivity.class, click).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void aPushClickMarksItReadAndOpensMainOnItsLanding() throws Exception {
        String[] msgId = new String[1];
        // The push data holds a d object whose l field is the link, and that object is nested as a
        // string.
        Intent main = clickOnPush(new JSONObject().put("d", new JSONObject().put("l", "https://www.shop.example/event/5").toString()), msgId);

        // The landing link gains ?uiel=Mobile&isAppConnect=Y, so .../event/5 becomes
        // .../event/5?uiel=Mobile&isAppConnect=Y.
        assertEquals("https://www.shop.example/event/5?uiel=Mobile&isAppConnect=Y", main.getStringExtra("landingpage_url"));
        assertEquals("Open me", main.getStringExtra("landingpage_msg"));
        // The click must lead the server to mark this message read, so the test waits for its read
        // flag.
        await(() -> server.findMessage(msgId[0]).read);
    }

    @Test
    public void aPushWithoutALinkOrMessageOpensMainAsItIs() throws Exception {
        // Without a link and with the message extra removed, the landing URL is empty and Main
        // loads its start page.
        Intent main = clickOnPush(new JSONObject(), new String[1], "message");

        assertEquals("", main.getStringExtra("landingpage_url"));
        Main shown = Robolectric.buildActivity(Main.class, main).setup().get();
        assertEquals("https://www.shop.example/estore/kr/zh/", shadowOf((WebView) shown.findViewById(R.id.main_webview)).getLastLoadedUrl());
    }
}
