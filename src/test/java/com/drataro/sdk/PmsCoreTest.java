package com.drataro.sdk;

import static com.drataro.sdk.SdkTestSupport.await;
import static com.drataro.sdk.SdkTestSupport.buildPms;
import static com.drataro.sdk.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drataro.sdk.api.APIManager;
import android.database.Cursor;
import android.os.Looper;

import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.api.request.GetConfig;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.LogoutPms;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class PmsCoreTest {

    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void builderStoresSettingsAndBindsBaidu() {
        // Building stores the app key, server URL and badge setting at once; the Baidu channel id
        // arrives later, so the test waits for it and checks it is not "noToken".
        buildPms(server);

        assertEquals(SdkTestSupport.APP_KEY, PMSUtil.getApplicationKey(context()));
        assertEquals(server.getUrl(), PMSUtil.getServerUrl(context()));
        assertTrue(PMSUtil.isNotificationBadgeEnabled(context()));
        await(() -> !DataKeyUtil.getDBKey(context(), "baidu_channel_id").isEmpty());
        assertFalse("noToken".equals(PMSUtil.getBaiduChannelId(context())));
    }

    /**
     * Certifies the device and returns the result code, "000" on success.
     */
    private static String certify() {
        AtomicReference<String> code = new AtomicReference<>();
        new DeviceCert(context()).request(null, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        return code.get();
    }

    @Test
    public void deviceCertStoresTheDeviceKeys() {
        buildPms(server);

        assertEquals("000", certify());
        // The server's device record, found by the SDK's UUID, must match the app user id and
        // encryption key the SDK stored, and the status becomes "devicecert_complete".
        PushApiServer.Device device = server.devices.get(PMSUtil.getUUID(context()));
        assertNotNull(device);
        assertEquals(device.appUserId, PMSUtil.getAppUserId(context()));
        assertEquals(device.encKey, PMSUtil.getEncKey(context()));
        assertEquals("devicecert_complete", PMSUtil.getDeviceCertStatus(context()));
    }

    @Test
    public void aCallBeforeCertificationCertifiesFirst() {
        buildPms(server);
        AtomicReference<String> code = new AtomicReference<>();
        // SetConfig is the first call and no certification has run, so the server must see
        // deviceCert.m before setConfig.m; the second argument becomes the device's notiFlag, here
        // N.
        new SetConfig(context()).request("Y", "N", (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);

        assertEquals("000", code.get());
        assertEquals(Arrays.asList("deviceCert.m", "setConfig.m"), server.calls);
        assertEquals("N", server.devices.get(PMSUtil.getUUID(context())).notiFlag);
    }

    @Test
    public void anUnreachableServerGives902() {
        buildPms(server);
        // Stopped after building, so the certification cannot reach the server and answers 902.
        server.stop();

        assertEquals("902", certify());
    }

    @Test
    public void loginSendsTheMemberAndANewMemberWipesTheMessages() throws Exception {
        buildPms(server);
        // Certified first, so the login is the only call the member test depends on.
        certify();
        AtomicReference<String> code = new AtomicReference<>();
        new LoginPms(context()).request("member1", null, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals("member1", PMSUtil.getCustId(context()));
        assertEquals("member1", server.devices.get(PMSUtil.getUUID(context())).custId);

        // A message put straight into the database: logging in the same member again keeps it,
        // logging in another member removes it.
        Msg stored = new Msg();
        stored.msgId = "1";
        stored.userMsgId = "1";
        PMSDB.getInstance(context()).insertMsg(stored);
        new LoginPms(context()).request("member1", null, (APIManager.APICallback) null);
        // Checked without await, so the count already holds when request returns.
        assertEquals(1, PMS.getInstance(context()).findAllMsgs().size());
        new LoginPms(context()).request("member2", null, (APIManager.APICallback) null);
        assertEquals(0, PMS.getInstance(context()).findAllMsgs().size());

        code.set(null);
        // Logout sets the member id to an empty string both in the SDK and in the server's device
        // record.
        new LogoutPms(context()).request((APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals("", PMSUtil.getCustId(context()));
        assertEquals("", server.devices.get(PMSUtil.getUUID(context())).custId);
    }

    @Test
    public void configFlagsRoundTrip() {
        buildPms(server);
        certify();
        AtomicReference<String> code = new AtomicReference<>();
        // The first argument sets the message flag, which getMsgFlag then reads as N.
        new SetConfig(context()).request("N", "Y", (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals("N", PMS.getInstance(context()).getMsgFlag());

        // Changing the flag on the server alone, then GetConfig, shows the SDK takes notiFlag from
        // the answer and stores it while the message flag stays N.
        server.devices.get(PMSUtil.getUUID(context())).notiFlag = "N";
        AtomicReference<String> notiFlag = new AtomicReference<>();
        new GetConfig(context()).request((result, msgFlag, noti, privateFlag) -> notiFlag.set(noti));
        await(() -> notiFlag.get() != null);
        assertEquals("N", notiFlag.get());
        assertEquals("N", PMS.getInstance(context()).getNotiFlag());
        assertEquals("N", PMS.getInstance(context()).getMsgFlag());
    }

    @Test
    public void anExpiredSessionIsCertifiedAgainAndTheCallRetried() {
        buildPms(server);
        certify();
        // The server rejects the current session: the first setConfig.m fails, the SDK certifies
        // again and repeats the call, and the caller still gets "000".
        server.expireSessions();
        server.calls.clear();
        AtomicReference<String> code = new AtomicReference<>();
        new SetConfig(context()).request("Y", "Y", (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);

        assertEquals("000", code.get());
        assertEquals(Arrays.asList("setConfig.m", "deviceCert.m", "setConfig.m"), server.calls);

        // 31 minutes since the last answer: the app ends the session itself
        server.calls.clear();
        code.set(null);
        // The last answer time is set 31 × 60000 = 1,860,000 ms back, and the same three calls are
        // expected.
        new Prefs(context()).putString("pref_last_api_time", String.valueOf(System.currentTimeMillis() - 31 * 60000L));
        new SetConfig(context()).request("Y", "Y", (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals(Arrays.asList("setConfig.m", "deviceCert.m", "setConfig.m"), server.calls);
    }

    @Test
    public void aFailedCertificationAfterAnExpiredSessionStillAnswers() throws Exception {
        buildPms(server);
        certify();
        server.expireSessions();
        AtomicReference<String> code = new AtomicReference<>();
        new SetConfig(context()).request("Y", "Y", (APIManager.APICallback) (c, json) -> code.set(c));
        // the 901 answer waits on the main looper; the server goes away before the new certification
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
        server.stop();
        await(() -> code.get() != null);

        assertEquals("902", code.get());
    }

    /**
     * Stores an API log (flag A) with a fixed time, empty params and a "000" result under the
     * given day.
     */
    private static void storeApiLog(String date, String api) {
        Logs log = new Logs();
        log.date = date;
        log.time = "101500";
        log.logFlag = "A";
        log.api = api;
        log.param = "{}";
        log.result = "{\"code\":\"000\"}";
        PMSDB.getInstance(context()).insertLog(log);
    }

    /**
     * Stores a private log (flag P) with the given day, time and value.
     */
    private static void storePrivateLog(String date, String time, String value) {
        Logs log = new Logs();
        log.date = date;
        log.time = time;
        log.logFlag = "P";
        log.privateLog = value;
        PMSDB.getInstance(context()).insertLog(log);
    }

    @Test
    public void storedApiLogsAreSentUnderTheirOwnDayWhenTheServerAsksForThem() throws Exception {
        // The server asks for both kinds of log, so certifying starts an upload.
        server.collectApiLogFlag = "Y";
        server.collectPrivateLogFlag = "Y";
        buildPms(server);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String twoDaysAgo = day.format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        // The "yesterday" key is set two days back; after the upload the test waits until it has
        // changed.
        DataKeyUtil.setDBKey(context(), "yesterday", twoDaysAgo);
        storeApiLog(twoDaysAgo, "newMsg");
        storeApiLog(twoDaysAgo, "readMsg");
        storeApiLog(yesterday, "clickMsg");
        storePrivateLog(twoDaysAgo, "100000", "A");
        storePrivateLog(twoDaysAgo, "110000", "B");
        storePrivateLog(yesterday, "090000", "C");

        certify();
        await(() -> !server.collectedLogs.isEmpty());

        JSONObject apiLogs = server.collectedLogs.get(0).getJSONObject("apiLogs");
        // API logs are grouped by day: two for two days ago and one, clickMsg, for yesterday.
        assertEquals(2, apiLogs.getJSONArray(twoDaysAgo).length());
        assertEquals(1, apiLogs.getJSONArray(yesterday).length());
        assertEquals("clickMsg", apiLogs.getJSONArray(yesterday).getJSONObject(0).getString("api"));
        JSONObject privateLogs = server.collectedLogs.get(0).getJSONObject("privateLogs");
        // Private logs are keyed by day and then by the first two digits of the time, so "100000"
        // becomes "10"; yesterday's day also carries "S" with "-1|".
        assertEquals("A", privateLogs.getJSONObject(twoDaysAgo).getString("10"));
        assertEquals("B", privateLogs.getJSONObject(twoDaysAgo).getString("11"));
        assertEquals("C", privateLogs.getJSONObject(yesterday).getString("09"));
        assertEquals("-1|", privateLogs.getJSONObject(yesterday).getString("S"));
        await(() -> !twoDaysAgo.equals(DataKeyUtil.getDBKey(context(), "yesterday")));
        // After the upload no API log for yesterday remains in the database; try-with-resources
        // closes the cursor.
        try (Cursor left = PMSDB.getInstance(context()).selectLog("A", yesterday)) {
            assertEquals(0, left.getCount());
        }
    }
}
