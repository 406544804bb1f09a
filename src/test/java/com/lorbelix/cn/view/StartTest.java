/*
 * Launches the app's start screen under Robolectric against the ShopStub server, which serves a
 * splash-version JSON listing two image sizes, along with the two PNGs. Each test starts from
 * empty file and image caches, so a first launch fetches and caches an image while a later launch
 * in the same test can reuse it. The helpers read the bitmap shown by the image view's transition
 * and idle the main looper past the splash delay to see which activity opens next.
 */
package com.lorbelix.cn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lorbelix.cn.Main;
import com.lorbelix.cn.R;
import com.lorbelix.cn.ShopStub;
import com.lorbelix.comm.ec.ECCNPreferences;
import com.lorbelix.ec.cncommon.helper.file.FileCacheFactory;
import com.lorbelix.ec.cncommon.helper.image.ImageCacheFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import stubserver.ShopServer;

/**
 * The app's start: its launcher activity as the manifest names it, against the shop stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Host and path of the version request, as the ShopStub server records and serves it.
     */
    private static final String SPLASH_API = "www.shop.example/estore/kr/zh/getSplashVersion";

    private ShopServer shop;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The file cache singleton is reset and the image caches are emptied through reflection,
        // so an image cached by one test cannot satisfy the next.
        Field factory = FileCacheFactory.class.getDeclaredField("instance");
        factory.setAccessible(true);
        factory.set(null, null);
        Field caches = ImageCacheFactory.class.getDeclaredField("caches");
        caches.setAccessible(true);
        ((Map<?, ?>) caches.get(ImageCacheFactory.getInstance())).clear();

        shop = ShopStub.start();
        ShopStub.serve("www.shop.example/img/small.png", ShopStub.png(32, 47, Color.RED));
        ShopStub.serve("www.shop.example/img/large.png", ShopStub.png(144, 256, Color.BLUE));
        // Every test starts with version 5 served; the first test expects this number stored as
        // SPLASH_VER.
        splashVersion(5);
    }

    private static void splashVersion(int version) throws Exception {
        // The 320X470 key matches Robolectric's default 320x470 screen, so the small red image is
        // the one the tests expect to be chosen.
        String json = "{\"code\":200,\"result\":{\"version\":" + version + ",\"medias\":{"
                + "\"320X470\":\"https://www.shop.example/img/small.png\","
                + "\"1440X2560\":\"https://www.shop.example/img/large.png\"}}}";
        ShopStub.serve(SPLASH_API, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Launches the manifest's launcher activity and waits until it has shown its image. */
    private Activity launch(Intent extras) throws Exception {
        // The launcher comes from the manifest rather than a named class, so the test follows
        // whichever activity the manifest declares; the given extras are added to that launch
        // intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtras(extras);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ImageView image = activity.findViewById(R.id.introImage);
        long end = System.currentTimeMillis() + 10000;
        // Fetching and decoding happen off the main thread, so the main looper is idled until the
        // image view has a drawable or ten seconds pass.
        while (image.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    private static Bitmap shown(Activity splash) {
        // The splash shows its image as a TransitionDrawable, and layer 1 is read as the image it
        // fades to.
        TransitionDrawable drawable = (TransitionDrawable) ((ImageView) splash.findViewById(R.id.introImage)).getDrawable();
        return ((BitmapDrawable) drawable.getDrawable(1)).getBitmap();
    }

    private static Intent next(Activity splash) {
        // Advancing 1.5 seconds of looper time runs the splash's delayed step that starts the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aNewerImageIsDownloadedCachedAndShownThenTheGuideOpens() throws Exception {
        Activity splash = launch(new Intent());

        assertTrue(splash instanceof Splash);
        assertTrue(shop.requests.contains("www.shop.example/img/small.png"));
        assertEquals(5, ECCNPreferences.getValue(context, "SPLASH_VER", 0));
        Bitmap shown = shown(splash);
        assertEquals(Color.RED, shown.getPixel(0, 0));
        assertNotNull(ImageCacheFactory.getInstance().get("SPCCH-CN").getBitmap("SPIMG-CN"));
        assertEquals(PermitGuide.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void aLaterStartKeepsTheCachedImageAndOpensMainWithTheLanding() throws Exception {
        launch(new Intent());
        // isFirst true is the consent flag PermitGuide stores, so this launch skips the guide and
        // goes to Main.
        context.getSharedPreferences("IsFirst", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
        shop.requests.clear();

        Activity splash = launch(new Intent().putExtra("landingpage_type_app", "A")
                .putExtra("landingpage_url", "https://www.shop.example/event/9").putExtra("landingpage_title", "Event"));

        // Only the version request is made: the served version 5 equals the stored one, so the
        // cached image is shown without downloading it again.
        assertEquals(java.util.List.of(SPLASH_API), shop.requests);
        assertEquals(Color.RED, shown(splash).getPixel(0, 0));
        Intent main = next(splash);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("https://www.shop.example/event/9", main.getStringExtra("url"));
        assertEquals("Y", main.getStringExtra("pushYn"));
        assertEquals("Event", main.getStringExtra("title"));
    }

    @Test
    public void withTheServerDownTheBundledImageShowsAndTheAppMovesOn() throws Exception {
        // Removing the served file makes the version request find nothing.
        ShopStub.serve(SPLASH_API, null);

        Activity splash = launch(new Intent());

        Bitmap bundled = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.splash_ver)).getBitmap();
        assertTrue(bundled.sameAs(shown(splash)));
        // With no answer, SPLASH_VER stays at its default 0 and the bundled splash_ver drawable is
        // shown.
        assertEquals(0, ECCNPreferences.getValue(context, "SPLASH_VER", 0));
        assertEquals(PermitGuide.class.getName(), next(splash).getComponent().getClassName());
    }
}
