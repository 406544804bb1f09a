package com.drataro.sdk;

import static com.drataro.sdk.SdkTestSupport.await;
import static com.drataro.sdk.SdkTestSupport.buildPms;
import static com.drataro.sdk.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.ClickMsg;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.api.request.ReadMsgResendScheduler;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    private PushApiServer server;
    private PMS pms;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        pms = buildPms(server);
        // Null until the callback runs, which is why await polls for a non-null value; the cast
        // gives the lambda its callback type.
        AtomicReference<String> code = new AtomicReference<>();
        new LoginPms(context()).request("member1", null, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        server.send("member1", "t1", "first", new JSONObject().put("msgGrpCd", "10"));
        server.send("member1", "t2", "second", new JSONObject().put("msgGrpCd", "10"));
        server.send("member1", "t3", "third", new JSONObject().put("msgGrpCd", "20"));
        // This message goes to another member; the count of three in the first test shows it never
        // reaches member1's box.
        server.send("member2", "t4", "not mine", new JSONObject());
        // Reset so the next await waits for the NewMsg answer and not the login answer still held
        // here.
        code.set(null);
        new NewMsg(context()).request((APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps the list order, so the assertions check the order of the messages as well as their
     * texts.
     */
    private static List<String> texts(List<Msg> msgs) {
        List<String> texts = new ArrayList<>();
        for (Msg msg : msgs) texts.add(msg.msgText);
        return texts;
    }

    @Test
    public void newMessagesLandInTheMessageBox() throws Exception {
        // Three, not four: member2's message is left out, and all three start unread, with "3" as
        // the highest user message id.
        assertEquals(3, pms.findAllMsgs().size());
        assertEquals(3, pms.getAllOfUnreadCount());
        assertEquals("3", pms.getMaxUserMsgId());
        // A group lists its newest message first, so "second" comes before "first".
        assertEquals(List.of("second", "first"), texts(pms.findMsgsByMsgGrpCode("10")));
        assertEquals(1, pms.getUnreadCountByMsgGrpCode("20"));
        // Pages are 1-based and newest first: page 1 of size 2 holds the two newest and page 2 the
        // one left over.
        assertEquals(List.of("third", "second"), texts(pms.findMsgsPerPage(1, 2)));
        assertEquals(List.of("first"), texts(pms.findMsgsPerPage(2, 2)));
        // The summary of group 20 carries the text of that group's message, and there are two
        // groups, 10 and 20.
        assertEquals("third", pms.findMsgGrpByMsgGrpCode("20").msgText);
        assertEquals(2, pms.findAllMsgGrps().size());

        // the next call asks only for what came after
        server.send("member1", "t5", "fourth", new JSONObject().put("msgGrpCd", "20"));
        AtomicReference<String> code = new AtomicReference<>();
        new NewMsg(context()).request((APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        // Four: the new message is added and the three already stored are not stored twice.
        assertEquals(4, pms.findAllMsgs().size());
        assertEquals("fourth", pms.findMsgGrpByMsgGrpCode("20").msgText);
    }

    /**
     * Runs NewMsg with the given type (the tests pass N and P) and fixed other arguments, waiting
     * for the answer.
     */
    private static void sync(String type) {
        AtomicReference<String> code = new AtomicReference<>();
        new NewMsg(context()).request(type, "-1", "-1", "1", "20", (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
    }

    @Test
    public void aResyncLeavesEachHistoryMessageInItsOwnGroup() throws Exception {
        server.send("member1", "h1", "first history", new JSONObject().put("t", "H"));
        server.send("member1", "h2", "second history", new JSONObject().put("t", "H"));
        sync("N");
        // After the first sync, the summary of group -1 starts with the first history message; the
        // P resync must leave it that way.
        assertTrue(pms.findMsgGrpByMsgGrpCode("-1").msgText.startsWith("first history"));

        sync("P");
        assertTrue(pms.findMsgGrpByMsgGrpCode("-1").msgText.startsWith("first history"));
    }

    @Test
    public void aPageThatCannotBeStoredStillEndsTheSync() throws Exception {
        // The server keeps this message with an empty expiry date; the sync must still call back,
        // and the store stays at three messages.
        server.send("member1", "t5", "no expiry", new JSONObject());
        server.messages.get(server.messages.size() - 1).expireDate = "";

        sync("N");
        assertEquals(3, pms.findAllMsgs().size());
    }

    @Test
    public void readingMarksBothSidesAndClicksAreReported() throws Exception {
        // Group 10 is newest first, so index 1 is the message "first".
        Msg first = pms.findMsgsByMsgGrpCode("10").get(1);
        AtomicReference<String> code = new AtomicReference<>();
        new ReadMsg(context()).request(first.msgId, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);

        // A read is marked on the server and locally as readYn "Y", so only "first" counts as read
        // and the unread count drops from 3 to 2.
        assertTrue(server.findMessage(first.msgId).read);
        assertEquals("Y", pms.findMsgByMsgId(first.msgId).readYn);
        assertEquals(List.of("first"), texts(pms.findMsgsByReadYN(true)));
        assertEquals(2, pms.getAllOfUnreadCount());

        code.set(null);
        // ClickMsg takes a JSON array built from PMSUtil.getReadParam, and the server then marks
        // the message as clicked.
        new ClickMsg(context()).request(new JSONArray().put(PMSUtil.getReadParam(first.msgId)), (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertTrue(server.findMessage(first.msgId).clicked);
    }

    @Test
    public void aFailedReadIsResentByTheScheduler() throws Exception {
        Context context = context();
        // Page 1 of size 1 is the newest message, "third".
        Msg third = pms.findMsgsPerPage(1, 1).get(0);
        // With the server down the read answers 902 and is queued in the preference batch list,
        // which then holds one entry.
        server.stop();
        AtomicReference<String> code = new AtomicReference<>();
        new ReadMsg(context).request(third.msgId, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals("902", code.get());
        assertEquals(1, PMSUtil.getReadMsgBatchListToPrefs(context).length());

        // Waits until the SDK has scheduled an alarm for the queued read.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        await(() -> alarms.peekNextScheduledAlarm() != null);
        server.start();
        // another read that succeeds leaves the queued one for the scheduler
        code.set(null);
        // Index 1 of the first page of two is "second"; its read succeeds, yet the queue still
        // holds the entry for "third".
        new ReadMsg(context).request(pms.findMsgsPerPage(1, 2).get(1).msgId, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals(1, PMSUtil.getReadMsgBatchListToPrefs(context).length());
        // The intent saved in the alarm's PendingIntent must carry the resend action; broadcasting
        // it runs the resend by hand.
        Intent resend = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReadMsgResendScheduler.ACTION_RESEND_RESEND, resend.getAction());
        context.sendBroadcast(resend);

        // The resend marks "third" read on the server, empties the queue and sets readYn locally.
        await(() -> server.findMessage(third.msgId).read);
        await(() -> PMSUtil.getReadMsgBatchListToPrefs(context).length() == 0);
        assertEquals("Y", pms.findMsgByMsgId(third.msgId).readYn);
        // "first" was never read, so the unread query still returns something.
        assertFalse(pms.findMsgsByReadYN(false).isEmpty());
    }
}
