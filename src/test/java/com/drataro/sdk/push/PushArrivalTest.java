package com.drataro.sdk.push;

import static com.drataro.sdk.SdkTestSupport.await;
import static com.drataro.sdk.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.drataro.sdk.PMS;
import com.drataro.sdk.SdkTestSupport;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.NotificationConfig;
import com.drataro.sdk.common.util.NotificationUtil;
import com.drataro.sdk.db.PMSDB;
import com.lorbelix.cn.ShopStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushArrivalTest {

    private PushApiServer server;
    /**
     * Shadow of the system NotificationManager, read for the posted notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register(NotificationConfig config) {
        SdkTestSupport.registerMember(server, config, "member1");
    }

    /**
     * Popups are off, so every arrival ends in a notification.
     */
    private static NotificationConfig.Builder config() {
        return new NotificationConfig.Builder().setShowPopupActivity(false, false);
    }

    /**
     * Waits until at least count notifications exist and returns the count-th one, so count 2
     * gives the second in the shadow's list.
     */
    private Notification awaitNotification(int count) {
        await(() -> notifications.size() >= count);
        return notifications.getAllNotifications().get(count - 1);
    }

    @Test
    public void aTextPushIsStoredOnceAndNotified() throws Exception {
        register(config().create());
        String msgId = server.send("member1", "Sale", "Today only", new JSONObject());

        Notification notification = awaitNotification(1);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));
        // A text push uses the BigTextStyle template.
        assertTrue(notification.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigTextStyle"));
        // Waits until the message is stored, so the repeat below finds it as a duplicate.
        await(() -> PMSDB.getInstance(context()).isDuplicateMsg(msgId));

        // the same message delivered again
        String payload = new JSONObject().put("custom_content", new JSONObject().put("i", msgId).put("t", "T")
                .put("notiTitle", "Sale").put("notiMsg", "Today only").toString()).toString();
        // Delivers the same msgId again on the stored channel id, with the fields packed as a JSON
        // string under custom_content; it must add neither a notification nor a message.
        PushManager.deliver(DataKeyUtil.getDBKey(context(), "baidu_channel_id"), payload);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        assertEquals(1, PMS.getInstance(context()).findAllMsgs().size());
    }

    @Test
    public void anImagePushShowsItsPicture() throws Exception {
        ShopStub.start();
        // The image is served as a 40 by 20 PNG, and the push names it in notiImg, which switches
        // the template to BigPictureStyle with a picture.
        ShopStub.serve("www.shop.example/img/noti.png", ShopStub.png(40, 20, Color.YELLOW));
        register(config().create());
        server.send("member1", "New in", "Look", new JSONObject().put("notiImg", "https://www.shop.example/img/noti.png"));

        Notification notification = awaitNotification(1);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigPictureStyle"));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void arrivalsAddToTheBadgeAndAClearEmptiesIt() throws Exception {
        register(config().create());
        server.send("member1", "One", "1", new JSONObject());
        awaitNotification(1);
        server.send("member1", "Two", "2", new JSONObject());
        awaitNotification(2);
        // The SDK's channel allows badges.
        assertTrue(((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(NotificationUtil.CHANNEL_ID).canShowBadge());

        // A clear request to PushReceiver; after it is broadcast and the looper idles, no
        // notification is left.
        Intent clear = new Intent(context(), PushReceiver.class).setAction(PushReceiver.BADGE_ACTION)
                .putExtra(PushReceiver.BADGE_TYPE, PushReceiver.BADGE_TYPE_CLEAR).putExtra(PushReceiver.BADGE_EXTRA, true);
        context().sendBroadcast(clear);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void noNotificationWhileTheNotificationFlagIsN() throws Exception {
        register(config().create());
        // Set after registration, so the member is logged in but must see no notification.
        DataKeyUtil.setDBKey(context(), "noti_flag", "N");
        String msgId = server.send("member1", "Quiet", "nothing", new JSONObject());

        // the push reaches the SDK's receiver, which shows nothing
        await(() -> shadowOf((Application) context()).getBroadcastIntents().stream().anyMatch(intent -> intent.getComponent() != null
                && PushReceiver.class.getName().equals(intent.getComponent().getClassName())
                && String.valueOf(intent.getStringExtra("org.mosquitto.android.mqtt.MSG")).contains(msgId)));
        // Runs what the receiver queued before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
