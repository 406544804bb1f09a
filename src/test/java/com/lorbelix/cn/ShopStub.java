package com.lorbelix.cn;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubserver.ShopServer;

/**
 * The shop stand-in on 127.0.0.1:443, one for the test run; tests give it its data as files.
 */
public class ShopStub {
    private static ShopServer server;
    private static File dataDir;

    public static synchronized ShopServer start() throws Exception {
        if (server == null) {
            dataDir = Files.createTempDirectory("shop-stub").toFile();
            server = new ShopServer(443, dataDir).start();
        }
        server.requests.clear();
        return server;
    }

    /** Serves the content at https://HOST/PATH, or stops serving it when content is null. */
    public static void serve(String hostAndPath, byte[] content) throws Exception {
        File file = new File(dataDir, hostAndPath);
        if (content == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
