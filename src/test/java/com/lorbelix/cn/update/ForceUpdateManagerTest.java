/*
 * Checks ForceUpdateManager's decision by serving a chosen version JSON from the ShopStub server
 * and recording which of the three callbacks fires. Each case goes through one helper that
 * rewrites the served file, builds a plain activity, starts the check and pumps the main looper
 * until a callback has set the shared outcome field.
 */
package com.lorbelix.cn.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorbelix.cn.ShopStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The app's version (1.0.0 in the manifest) against the one the shop stand-in gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateManagerTest {
    /**
     * Written by whichever callback runs, on the main looper; null means none has run yet.
     */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        ShopStub.start();
    }

    private String check(String json) throws Exception {
        ShopStub.serve("www.dutyfree-store.example/estore/kr/zh/getAppVersion", json.getBytes(StandardCharsets.UTF_8));
        // Cleared before each check so a result left by the previous call in the same test cannot
        // pass for this one.
        outcome = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ForceUpdateManager(activity).check(new ForceUpdateManager.Callback() {
            @Override
            public void onUpToDate() {
                outcome = "up to date";
            }

            @Override
            public void onForceUpdateRequired(AppVersionInfo info) {
                outcome = "update " + info.storeUrl;
            }

            @Override
            public void onError(String reason) {
                outcome = "error";
            }
        });
        // The check answers asynchronously, so the main looper is idled in a loop for up to ten
        // seconds; on timeout the helper returns null and the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome;
    }

    @Test
    public void aFutureDateOrTheSameVersionIsUpToDate() throws Exception {
        assertEquals("up to date", check("{\"code\":\"200\",\"version\":\"1.2.0\",\"updateStartDate\":\"2999-01-01\"}"));
        // "1.0" against the app's 1.0.0 counts as the same version, so a past start date still
        // gives up to date.
        assertEquals("up to date", check("{\"code\":\"200\",\"version\":\"1.0\",\"updateStartDate\":\"2020-01-01\"}"));
    }

    @Test
    public void anotherCodeIsAnError() throws Exception {
        assertEquals("error", check("{\"code\":\"500\",\"version\":\"9.0.0\",\"updateStartDate\":\"2020-01-01\"}"));
    }
}
