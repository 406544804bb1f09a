/*
 * Tests private MQTT push against a mosquitto process that this class launches on a free local
 * port. The push API server reports that broker and private flag Y. setUp clears the SDK's static
 * MQTT singletons, its child connection and JobIntentService's static enqueuer map, so no client
 * or job survives from an earlier test. Each test starts the broker and registers the member, then
 * runs MQTTJobIntentService's queued work on the test thread. It reads the connection state from
 * the binder's private client field by reflection.
 */
package com.drataro.sdk.push.mqtt;

import static com.drataro.sdk.SdkTestSupport.await;
import static com.drataro.sdk.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.baidu.android.pushservice.PushManager;
import com.drataro.sdk.PMS;
import com.drataro.sdk.SdkTestSupport;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.common.util.NotificationConfig;
import com.drataro.sdk.db.PMSDB;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.PushApiServer;

/**
 * Private push over a real mosquitto broker on 127.0.0.1, started by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {
    private PushApiServer server;
    private Process broker;
    private int port;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test. Without this reset, a binder or client left from
        // the previous test would be reused.
        SdkTestSupport.setStatic(MQTTBinder.class, "instance", null);
        SdkTestSupport.setStatic(MQTTScheduler.class, "instance", null);
        // JobIntentService caches one work enqueuer per service component in this static map.
        // Clearing it makes the enqueue happen afresh for this test.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        SdkTestSupport.setStatic(MQTTBinder.class, "child", null);
        // Port 0 lets the OS pick a free port. The socket closes at the end of the block so that
        // mosquitto can listen there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = SdkTestSupport.startServer();
        server.mqttBrokerUrl = "tcp://127.0.0.1:" + port;
        // privateFlagNFallsBackToBaidu later changes this value to N after registration.
        server.privateFlag = "Y";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        stopBroker();
    }

    /**
     * Writes a config with one listener on the chosen port and the given anonymous-login setting,
     * and runs mosquitto from /usr/sbin or from PATH. It then tries a TCP connect every 50 ms for
     * up to 5 s. On timeout it returns without error, and the waits that follow fail instead.
     */
    private void startBroker(boolean allowAnonymous) throws Exception {
        File conf = File.createTempFile("mosquitto", ".conf");
        Files.writeString(conf.toPath(), "listener " + port + " 127.0.0.1\nallow_anonymous " + allowAnonymous + "\n");
        String mosquitto = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        broker = new ProcessBuilder(mosquitto, "-c", conf.getPath()).redirectErrorStream(true).start();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
    }

    private void stopBroker() throws Exception {
        if (broker != null) {
            broker.destroy();
            // waitFor makes sure the process has exited, so a restart can bind the same port
            // again.
            broker.waitFor();
            broker = null;
        }
    }

    /**
     * Builds PMS with private push aimed at the test broker, then registers member1 against the
     * API server.
     */
    private void register() {
        new PMS.Builder().setServerAppKey(SdkTestSupport.APP_KEY).setServerUrl(server.getUrl())
                .setPrivateEnabled(true).setPrivateServerUrl("tcp://127.0.0.1:" + port, null).build(context());
        SdkTestSupport.registerMember(server, new NotificationConfig.Builder().setShowPopupActivity(false, false).create(), "member1");
    }

    /** Plays JobScheduler's part: runs the work RestartReceiver queued for MQTTJobIntentService. */
    private void runQueuedWork() {
        JobScheduler scheduler = (JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> scheduler.getPendingJob(MQTTJobIntentService.JOB_ID) != null);
        assertEquals(MQTTJobIntentService.class.getName(), scheduler.getPendingJob(MQTTJobIntentService.JOB_ID).getService().getClassName());
        // Cancels the pending job before running it, so the next runQueuedWork waits for a newly
        // queued job and not this one.
        scheduler.cancel(MQTTJobIntentService.JOB_ID);
        // onHandleWork runs on the test thread with an empty intent.
        Robolectric.buildService(MQTTJobIntentService.class).create().get().onHandleWork(new Intent());
    }

    /**
     * If the binder has no child, the reflective read throws. Each caller catches that and treats
     * it as false.
     */
    private static MqttAsyncClient client() throws Exception {
        MQTTBinder.ConnectInfo child = MQTTBinder.getInstance().getChild();
        Field field = MQTTBinder.ConnectInfo.class.getDeclaredField("client");
        field.setAccessible(true);
        return (MqttAsyncClient) field.get(child);
    }

    private void awaitConnected() throws Exception {
        await(() -> {
            try {
                return client() != null && client().isConnected();
            } catch (Exception e) {
                return false;
            }
        });
        Thread.sleep(300); // the subscription follows the connection
    }

    private int notificationCount() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void privatePushArrivesOverTheBroker() throws Exception {
        startBroker(true);
        register();
        runQueuedWork();
        awaitConnected();

        // send returns the message id. The assertion checks that PMSDB now holds that id in its
        // duplicate record.
        String msgId = server.send("member1", "Private", "over mqtt", new JSONObject());
        await(() -> notificationCount() == 1);
        assertTrue(PMSDB.getInstance(context()).isDuplicateMsg(msgId));
    }

    @Test
    public void aLostConnectionReconnectsOnTheSchedule() throws Exception {
        startBroker(true);
        register();
        runQueuedWork();
        awaitConnected();

        stopBroker();
        // Waits until the client has seen the broker disappear. Only then is the broker brought
        // back on the same port.
        await(() -> {
            try {
                return !client().isConnected();
            } catch (Exception e) {
                return false;
            }
        });
        startBroker(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // The alarm's saved intent must be the MQTT.RESTART broadcast. Sending it by hand does
        // what the alarm would do and queues the restart work that runQueuedWork then runs.
        Intent restart = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("MQTT.RESTART", restart.getAction());
        context().sendBroadcast(restart);
        runQueuedWork();
        awaitConnected();

        server.send("member1", "Again", "after reconnect", new JSONObject());
        await(() -> notificationCount() == 1);
    }

    @Test
    public void aRefusingBrokerIsLoggedWithItsReason() throws Exception {
        startBroker(false);
        register();
        runQueuedWork();

        // one retry, then the failed client is closed and dropped for the next start
        await(() -> {
            int refused = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Reason 5 is the MQTT connect return code for "not authorized", which the broker
                // gives because anonymous login is off. The wait ends only at exactly 2 such logs.
                if (item.msg.contains("[[ onFailure ]]") && item.msg.contains("reason 5")) refused++;
            }
            try {
                return refused == 2 && client() == null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void privateFlagNFallsBackToBaidu() throws Exception {
        startBroker(true);
        register();
        // Changed after registration, so the next device certification receives N.
        server.privateFlag = "N";
        // Stops Baidu push first, so the later isPushEnabled check shows that push was started
        // again after the N answer.
        PushManager.stopWork(context());

        AtomicReference<String> code = new AtomicReference<>();
        // Requests certification directly and waits for its callback code.
        new DeviceCert(context()).request(null, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);

        assertTrue(PushManager.isPushEnabled(context()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        context().sendBroadcast(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After firing the alarm once and idling the looper, the test expects no alarm to remain
        // scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
        server.send("member1", "Public", "over baidu", new JSONObject());
        await(() -> notificationCount() == 1);
    }
}
