package com.drataro.sdk.push;

import static com.drataro.sdk.SdkTestSupport.await;
import static com.drataro.sdk.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drataro.sdk.SdkTestSupport;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.NotificationConfig;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class ClickAndPopupTest {
    /**
     * Click broadcasts with this action reach TestNotificationReceiver, registered in setUp.
     */
    private static final String CLICK_LISTENER_ACTION = "com.lorbelix.cn.test.CLICK";

    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // These lists are static and outlive a test, so they are emptied before each one to make
        // the counts start at zero.
        RecordingListeners.clicks.clear();
        RecordingListeners.intercepted.clear();
        // the app declares its listeners in its manifest
        for (Class<?> cls : new Class<?>[]{TestNotificationReceiver.class, TestNotificationInterceptor.class}) {
            // Adding an ActivityInfo makes the class resolvable as a receiver in the package
            // manager.
            ActivityInfo info = new ActivityInfo();
            info.name = cls.getName();
            info.packageName = context().getPackageName();
            shadowOf(context().getPackageManager()).addOrUpdateReceiver(info);
        }
        context().registerReceiver(new TestNotificationReceiver(), new IntentFilter(CLICK_LISTENER_ACTION));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register(NotificationConfig.Builder config) {
        // Every test gets the same click listener and interceptor, with only the rest of the
        // settings differing.
        SdkTestSupport.registerMember(server, config
                .setClickListener(CLICK_LISTENER_ACTION, TestNotificationReceiver.class)
                .setInterceptor("com.lorbelix.cn.test.INTERCEPT", TestNotificationInterceptor.class).create(), "member1");
    }

    /**
     * Everything posted through the shadow NotificationManager so far.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aClickOpensTheClickActivityWhichHandsThePushOn() throws Exception {
        // Popups are off, so a push becomes a notification whose click opens
        // NotificationClickResultActivity with action OPEN.
        register(new NotificationConfig.Builder().setShowPopupActivity(false, false)
                .setActivityToMoveWhenClick("com.lorbelix.cn.test.OPEN", NotificationClickResultActivity.class));
        // Two pushes go out but only one notification is expected, while the interceptor records
        // both.
        server.send("member1", "hold", "kept back", new JSONObject());
        String msgId = server.send("member1", "Sale", "Open me", new JSONObject());
        await(() -> notifications().size() == 1);
        assertEquals(2, RecordingListeners.intercepted.size());

        // The intent saved in the notification's content PendingIntent; starting the click
        // activity with it hands the push to the click listener with its msgId.
        Intent click = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("com.lorbelix.cn.test.OPEN", click.getAction());
        NotificationClickResultActivity activity = Robolectric.buildActivity(NotificationClickResultActivity.class, click).setup().get();
        await(() -> !RecordingListeners.clicks.isEmpty());
        assertEquals(msgId, RecordingListeners.clicks.get(0).msgId);
        // the fragment and appcompat forms of the click activity hand it on too
        Robolectric.buildActivity(NotificationClickResultFragmentActivity.class, click).setup();
        ActivityController<NotificationClickResultAppCompatActivity> appCompat = Robolectric.buildActivity(NotificationClickResultAppCompatActivity.class, click);
        // An AppCompat activity needs an AppCompat theme, set before setup creates it; all three
        // forms together make three recorded clicks.
        appCompat.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        appCompat.setup();
        await(() -> RecordingListeners.clicks.size() == 3);

        AtomicReference<String> code = new AtomicReference<>();
        // The click activity can also report the read, which the server then records.
        activity.requestReadMsg((APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertTrue(server.findMessage(msgId).read);
    }

    @Test
    public void thePopupShowsThePushAndItsButtonsAct() throws Exception {
        // Popup on, so the push starts PushPopupActivity instead of only notifying.
        register(new NotificationConfig.Builder().setShowPopupActivity(true, false).setPopupActivity(PushPopupActivity.class));
        String msgId = server.send("member1", "Flash", "Only now", new JSONObject());
        // Waits for the activity start the push causes and checks it targets the popup.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(context(), PushPopupActivity.class), popupIntent.getComponent());

        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, popupIntent).setup().get();
        List<String> texts = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        // The popup must show the message text and exactly two buttons.
        collect(popup.getWindow().getDecorView(), texts, buttons);
        assertTrue(texts.contains("Only now"));
        assertEquals(2, buttons.size());

        // The second button reports the click with the msgId, queues the read in the preference
        // batch list and finishes the popup; idle lets the click broadcast run first.
        buttons.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(msgId, RecordingListeners.clicks.get(0).msgId);
        assertEquals(msgId, PMSUtil.getReadMsgBatchListToPrefs(context()).getJSONObject(0).getString("msgId"));
        assertTrue(popup.isFinishing());
    }

    /**
     * Walks the view tree depth first; Button is checked first because it extends TextView, so
     * button labels stay out of texts.
     */
    private static void collect(View view, List<String> texts, List<Button> buttons) {
        if (view instanceof Button) buttons.add((Button) view);
        else if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }
}
