/*
 * Drives the communication activity under Robolectric through its web view: it checks the first
 * load of the service page, stores a login through the JavaScript bridge registered as "AF", and
 * replays the page-finished callback to see that login pushed into the page. It then checks how
 * foreign and unopenable links are handled and that logout empties the stored login. All steps
 * share one activity and its FileSetting storage, so their order matters: the login must be stored
 * before onPageFinished runs for the loginApp call to carry it.
 */
package com.lorbelix.cn.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lorbelix.cn.R;
import com.lorbelix.cn.communication.util.JsInterface;
import com.lorbelix.ec.cncommon.utils.FileSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommMainActivityTest {

    @Test
    public void logsTheStoredMemberInOnItsPageAndSendsOtherSitesToTheBrowser() {
        CommMainActivity activity = Robolectric.buildActivity(CommMainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        String servicePath = activity.getString(R.string.webServicePath);
        assertEquals(servicePath, web.getLastLoadedUrl());
        assertEquals("1", web.getLastAdditionalHttpHeaders().get("inApp"));

        JsInterface bridge = (JsInterface) web.getJavascriptInterface("AF");
        bridge.putLoginInfo("member7", "token7", 1);
        assertEquals("member7", FileSetting.getLoginId(activity));
        web.getWebViewClient().onPageFinished(webView, servicePath);
        assertEquals("javascript:loginApp(2,'member7','token7',true);", web.getLastLoadedUrl());
        // the same member logs in again: the new token and choice are kept
        bridge.putLoginInfo("member7", "token8", 0);
        assertEquals("token8", FileSetting.getToken(activity));
        assertEquals(0, FileSetting.getAutoLogin(activity));

        // True means the web view does not load the link itself; the next started activity shows
        // where it was sent instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://other.example/page"), browser.getData());
        // a link no installed app can open is dropped without a crash
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "unknownapp://open"));

        bridge.logout();
        assertEquals("", FileSetting.getLoginId(activity));
        assertEquals("", FileSetting.getToken(activity));
    }
}
