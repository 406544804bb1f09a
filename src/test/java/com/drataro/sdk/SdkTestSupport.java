package com.drataro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.common.util.BadgeConfig;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.NotificationConfig;
import com.drataro.sdk.db.PMSDB;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.PushApiServer;

/**
 * Shared by the push SDK tests: a fresh SDK (its process-wide singletons cleared) talking to a
 * push API stand-in on 127.0.0.1.
 */
public class SdkTestSupport {

    public static final String APP_KEY = "test-app-key";

    public static void clearSingletons() throws Exception {
        setStatic(APIManager.class, "instance", null);
        setStatic(PMSDB.class, "instance", null);
        setStatic(PMS.class, "instancePms", null);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static PushApiServer startServer() throws Exception {
        clearSingletons();
        return new PushApiServer(0).start();
    }

    /** Initialises the SDK as an app does, against the stand-in. */
    public static PMS buildPms(PushApiServer server) {
        return new PMS.Builder()
                .setServerAppKey(APP_KEY)
                .setServerUrl(server.getUrl())
                .setBadgeConfig(new BadgeConfig.Builder().setNotificationBadgeEnabled(true).create())
                .build(context());
    }

    /** Builds the SDK with the given notification settings, then certifies the device and logs the member in. */
    public static PMS registerMember(PushApiServer server, NotificationConfig config, String member) {
        PMS pms = buildPms(server);
        pms.setNotificationConfig(config);
        await(() -> !DataKeyUtil.getDBKey(context(), "baidu_channel_id").isEmpty());
        AtomicReference<String> code = new AtomicReference<>();
        new LoginPms(context()).request(member, null, (APIManager.APICallback) (c, json) -> code.set(c));
        await(() -> code.get() != null);
        return pms;
    }

    /**
     * Runs the main looper (where Volley and broadcasts deliver), its clock going on as well, until
     * the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
