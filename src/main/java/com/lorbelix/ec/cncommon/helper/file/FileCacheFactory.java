package com.lorbelix.ec.cncommon.helper.file;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates and finds the app's file caches, each a directory under the app's files. A cache made in
 * an earlier launch is found again.
 */
public class FileCacheFactory {
    private static FileCacheFactory instance;

    private final File root;
    private final Map<String, FileCache> caches = new HashMap<>();

    private FileCacheFactory(Context context) {
        root = new File(context.getFilesDir(), "filecache");
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new FileCacheFactory(context);
        }
    }

    public static FileCacheFactory getInstance() {
        return instance;
    }

    /**
     * @param maxKiloBytes size limit of the cache
     * @throws FileCacheAleadyExistException when the cache exists already; it is then registered
     *         with the size given, and get finds it
     */
    public synchronized FileCache create(String name, int maxKiloBytes) throws FileCacheAleadyExistException {
        File directory = new File(root, name);
        boolean exists = directory.isDirectory();
        directory.mkdirs();
        caches.put(name, new FileCache(directory, maxKiloBytes));
        if (exists) {
            throw new FileCacheAleadyExistException(name);
        }
        return caches.get(name);
    }

    public synchronized FileCache get(String name) throws FileCacheNotFoundException {
        FileCache cache = caches.get(name);
        if (cache == null) {
            throw new FileCacheNotFoundException(name);
        }
        return cache;
    }
}
