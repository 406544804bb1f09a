/*
 * Fetches an image over HTTP on the shared two-thread pool from ClientSourceFactory and hands the
 * decoded bitmap, or null, to a BitmapResponseHandler. The result is stored on the worker thread,
 * and then done() is posted to the main-thread handler, where it can read that result.
 */
package com.lorbelix.ec.cncommon.helper.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorbelix.ec.cncommon.utils.OLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads an image; the decoded bitmap reaches the handler on the main thread.
 */
public class BitmapClient {
    private final ClientSourceFactory source;

    public BitmapClient(ClientSourceFactory source) {
        this.source = source;
    }

    /**
     * @param headers request headers to send, or null
     */
    public void get(final String url, final Map<String, String> headers, final BitmapResponseHandler handler) {
        // The request runs on a pool thread, so get returns at once.
        source.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(ClientSourceFactory.TIMEOUT_MILLIS);
                    conn.setReadTimeout(ClientSourceFactory.TIMEOUT_MILLIS);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // Any 2xx status counts, e.g. 204 / 100 = 2; any other code leaves the bitmap
                    // null.
                    if (conn.getResponseCode() / 100 == 2) {
                        try (InputStream in = conn.getInputStream()) {
                            // decodeStream returns null when the body is not an image.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    OLog.e("BitmapClient " + url + ": " + e);
                }
                // Set before posting, so done() on the main thread sees the result.
                handler.setResult(bitmap);
                source.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.done();
                    }
                });
            }
        });
    }
}
