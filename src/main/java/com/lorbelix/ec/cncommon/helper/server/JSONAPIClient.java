/*
 * Posts parameters as a URL-encoded form on the shared pool from ClientSourceFactory and parses a
 * 2xx answer into a JSONObject. The result, or null after any failure, is stored in the
 * JSONAPIResponseHandler on the worker thread, and then done() is posted to the main thread.
 */
package com.lorbelix.ec.cncommon.helper.server;

import com.lorbelix.ec.cncommon.utils.OLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters to a JSON API; the JSON answer reaches the handler on the main thread.
 */
public class JSONAPIClient {
    private final ClientSourceFactory source;

    public JSONAPIClient(ClientSourceFactory source) {
        this.source = source;
    }

    public void post(final String url, final Map<String, Object> params, final JSONAPIResponseHandler handler) {
        source.executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    // Builds key=value pairs joined by '&', with both sides UTF-8 URL-encoded, in
                    // the map's iteration order: {q="a b", n=1} gives q=a+b&n=1. A null value is
                    // sent as "null".
                    StringBuilder form = new StringBuilder();
                    // A null params map fails here, inside the try, and counts as a failure.
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(ClientSourceFactory.TIMEOUT_MILLIS);
                    conn.setReadTimeout(ClientSourceFactory.TIMEOUT_MILLIS);
                    conn.setRequestMethod("POST");
                    // Output is enabled so the form can be written as the request body.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    // Non-2xx answers leave the result null, and the body is not read.
                    if (conn.getResponseCode() / 100 == 2) {
                        // A body that is not a JSON object throws here and ends as a failure.
                        result = new JSONObject(readAll(conn.getInputStream()));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    OLog.e("JSONAPIClient " + url + ": " + e);
                }
                // Stored before posting, so done() on the main thread sees it.
                handler.setResult(result);
                source.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.done();
                    }
                });
            }
        });
    }

    /**
     * Reads the stream to its end in 8 KB chunks and decodes it as UTF-8; the stream is closed
     * whether this returns or throws.
     */
    static String readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
