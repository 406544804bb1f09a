/*
 * Drives slide and animated rich pushes end to end under Robolectric. Each test sends a push whose
 * contents name two served pictures, red then blue, waits for the service intent PushReceiver
 * starts, and builds that service itself from the intent. The shown picture is checked by
 * inflating the notification's expanded layout and reading one pixel of its image. Button presses
 * are replayed as further start commands that carry the service's action and a rising start id.
 * setUp must serve the pictures and register member1 before any push is sent, because the push is
 * addressed to that member and its pictures are fetched from those URLs.
 */
package com.drataro.sdk.push;

import static com.drataro.sdk.SdkTestSupport.await;
import static com.drataro.sdk.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drataro.sdk.R;
import com.drataro.sdk.SdkTestSupport;
import com.drataro.sdk.common.util.NotificationConfig;
import com.lorbelix.cn.ShopStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.PushApiServer;
import stubserver.ShopServer;

/**
 * Slide ("S") and animated ("A") pushes: PushReceiver starts their services, which show the
 * pictures in their own expanded layouts and answer the buttons of those layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class RichPushTest {
    /**
     * Both URLs are served in setUp as solid 30x20 PNGs, so the colour of a single pixel is enough
     * to tell which picture is shown.
     */
    private static final String RED = "https://www.shop.example/img/red.png";
    private static final String BLUE = "https://www.shop.example/img/blue.png";

    private PushApiServer server;
    private ShopServer shop;
    /**
     * Shadow of the system NotificationManager; tests look up the service's notification in it by
     * the service's NOTIFICATION_ID.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        shop = ShopStub.start();
        // The pictures must be served before any push names them, since the service requests each
        // URL from this host.
        ShopStub.serve("www.shop.example/img/red.png", ShopStub.png(30, 20, Color.RED));
        ShopStub.serve("www.shop.example/img/blue.png", ShopStub.png(30, 20, Color.BLUE));
        server = SdkTestSupport.startServer();
        // Registers the device as member1, the id that server.send addresses in startedService.
        SdkTestSupport.registerMember(server, new NotificationConfig.Builder().setShowPopupActivity(false, false).create(), "member1");
        notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a Rich push in the given category with frameDelayTime 1000. Its contents are a JSON
     * string whose img field is itself the string form of the two-URL array. The method then takes
     * the one started-service intent, checks that it names cls, and creates and starts the service
     * from it with start id 1.
     */
    private <T extends Service> ServiceController<T> startedService(Class<T> cls, String category) throws Exception {
        JSONObject contents = new JSONObject().put("img", new JSONArray().put(RED).put(BLUE).toString());
        server.send("member1", "Rich", "pictures", new JSONObject().put("category", category)
                .put("contents", contents.toString()).put("frameDelayTime", "1000"));
        // The push arrives asynchronously, so the test waits with peek. getNextStartedService then
        // removes the intent from the queue.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(cls, start).create().startCommand(0, 1);
    }

    /** Waits until the service has the second picture, which it fetches after showing the first. */
    private void awaitSecondPicture() throws Exception {
        // The blue request shows that the second fetch began. The loop then advances the main
        // looper and real time together, 50 rounds of 10 ms or about half a second, so the fetch
        // and any update it posts can land.
        await(() -> shop.requests.contains("www.shop.example/img/blue.png"));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Copies the service's current intent, swaps its action and delivers it as a new start
     * command. Callers pass a larger startId each time, as the system would.
     */
    private static ServiceController<?> command(ServiceController<?> service, String action, int startId) {
        Intent intent = new Intent(service.getIntent()).setAction(action);
        return service.withIntent(intent).startCommand(0, startId);
    }

    /** The expanded layout of the service's notification, as the system would draw it. */
    private View expanded(int notificationId) {
        Notification notification = notifications.getNotification(notificationId);
        // bigContentView is a RemoteViews. Applying it to a fresh FrameLayout inflates the
        // expanded layout against the test context.
        return notification.bigContentView.apply(context(), new FrameLayout(context()));
    }

    private int pictureColor(int notificationId) {
        ImageView picture = expanded(notificationId).findViewById(R.id.notification_imageview_picture);
        // The cast expects a BitmapDrawable. Pixel (0,0) of a solid served PNG is its fill colour,
        // for example Color.RED for red.png.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void theSlideServiceShowsThePicturesOneByOne() throws Exception {
        ServiceController<NotificationSlideService> slide = startedService(NotificationSlideService.class, "S");
        int id = NotificationSlideService.NOTIFICATION_ID;
        // Waits for the expanded layout as well as the notification, because pictureColor reads
        // that layout.
        await(() -> notifications.getNotification(id) != null && notifications.getNotification(id).bigContentView != null);
        assertEquals(Color.RED, pictureColor(id));
        // NEXT is sent only after the blue picture has arrived, so there is a second picture to
        // move to.
        awaitSecondPicture();

        command(slide, NotificationSlideService.ACTION_NEXT, 2);
        assertEquals(Color.BLUE, pictureColor(id));

        command(slide, NotificationSlideService.ACTION_STOP, 3);
        assertTrue(shadowOf(slide.get()).isStoppedBySelf());
    }

    @Test
    public void aSlideServiceWithoutItsPicturesNeitherHangsNorFailsToStop() throws Exception {
        ServiceController<NotificationSlideService> slide = startedService(NotificationSlideService.class, "S");
        // recreated after the process was killed: nothing cached when next is pressed
        Intent next = new Intent(slide.getIntent()).setAction(NotificationSlideService.ACTION_NEXT);
        // A new service whose first command is NEXT, with no pictures fetched. Its create, start
        // and destroy must all return.
        Robolectric.buildService(NotificationSlideService.class, next).create().startCommand(0, 1).destroy();
        // started without a payload, then stopped
        Robolectric.buildService(NotificationSlideService.class).create().startCommand(0, 1).destroy();
    }

    @Test
    public void aSecondAnimatedPushWhilePlayingLeavesThePlayingPicturesAlone() throws Exception {
        ServiceController<NotificationAnimatedService> animated = startedService(NotificationAnimatedService.class, "A");
        int id = NotificationAnimatedService.NOTIFICATION_ID;
        await(() -> notifications.getNotification(id) != null && notifications.getNotification(id).bigContentView != null);
        awaitSecondPicture();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads never reach JUnit. This handler records them, and the
        // final assertNull fails the test if any occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // Sets the animation playing before the second push arrives.
            command(animated, NotificationAnimatedService.ACTION_PAUSE_OR_START, 2);
            // The ?2 suffix gives URLs that differ from the ones being played. Here img is a real
            // JSON array, not a string.
            String other = new JSONObject().put("img", new JSONArray().put(RED + "?2").put(BLUE + "?2")).toString();
            // A START with new contents while playing: the test expects the service to stop
            // itself.
            animated.withIntent(new Intent(animated.getIntent()).setAction(NotificationAnimatedService.ACTION_START)
                    .putExtra("contents", other)).startCommand(0, 3);
            assertTrue(shadowOf(animated.get()).isStoppedBySelf());
            // 1500 ms is longer than the 1000 ms frameDelayTime, so at least one frame wake-up
            // falls after the stop.
            Thread.sleep(1500); // the animation wakes for its next picture
            animated.destroy();
            Thread.sleep(300);
        } finally {
            // Puts back the previous handler so that later tests in the same JVM are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
    }

    @Test
    public void theAnimatedServicePlaysOnItsButtonAndStops() throws Exception {
        ServiceController<NotificationAnimatedService> animated = startedService(NotificationAnimatedService.class, "A");
        int id = NotificationAnimatedService.NOTIFICATION_ID;
        await(() -> notifications.getNotification(id) != null && notifications.getNotification(id).bigContentView != null);
        // Before play starts, the pause image is visible.
        assertEquals(View.VISIBLE, expanded(id).findViewById(R.id.notification_imageview_pause).getVisibility());
        awaitSecondPicture();

        command(animated, NotificationAnimatedService.ACTION_PAUSE_OR_START, 2);
        // Frames change on a timer, so the test waits for blue instead of asserting it at once.
        await(() -> pictureColor(id) == Color.BLUE);
        assertEquals(View.GONE, expanded(id).findViewById(R.id.notification_imageview_pause).getVisibility());
        // one round played, it rests on the first picture with its play button
        await(() -> pictureColor(id) == Color.RED);
        assertEquals(View.VISIBLE, expanded(id).findViewById(R.id.notification_imageview_pause).getVisibility());

        // Start id 3 follows the 2 used for play.
        command(animated, NotificationAnimatedService.ACTION_STOP, 3);
        assertTrue(shadowOf(animated.get()).isStoppedBySelf());
    }
}
