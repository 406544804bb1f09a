package com.lorbelix.ec.cncommon.helper.server;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the HTTP clients share: the threads their requests run on and the main thread their
 * handlers are called back on.
 */
public class ClientSourceFactory {
    private static final ClientSourceFactory instance = new ClientSourceFactory();

    static final int TIMEOUT_MILLIS = 10000;

    final ExecutorService executor = Executors.newFixedThreadPool(2);
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ClientSourceFactory getInstance() {
        return instance;
    }
}
