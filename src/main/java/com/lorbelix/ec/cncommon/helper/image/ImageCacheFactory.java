/*
 * Keeps one ImageCache per name, each wrapping the FileCache that FileCacheFactory registered
 * under the same name. That file cache must be created first, and FileCacheFactory initialized,
 * since createFileCache looks it up there; an unknown name raises FileCacheNotFoundException.
 */
package com.lorbelix.ec.cncommon.helper.image;

import com.lorbelix.ec.cncommon.helper.file.FileCacheFactory;
import com.lorbelix.ec.cncommon.helper.file.FileCacheNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Image caches over the file caches of FileCacheFactory, by name.
 */
public class ImageCacheFactory {
    private static final ImageCacheFactory instance = new ImageCacheFactory();

    private final Map<String, ImageCache> caches = new HashMap<>();

    public static ImageCacheFactory getInstance() {
        return instance;
    }

    public synchronized ImageCache createFileCache(String name) throws FileCacheNotFoundException, ImageCacheAleadyExistException {
        // Each name is accepted once; a second create fails even for the same file cache.
        if (caches.containsKey(name)) {
            throw new ImageCacheAleadyExistException(name);
        }
        ImageCache cache = new ImageCache(FileCacheFactory.getInstance().get(name));
        caches.put(name, cache);
        return cache;
    }

    public synchronized ImageCache get(String name) throws ImageCacheNotFoundException {
        ImageCache cache = caches.get(name);
        if (cache == null) {
            throw new ImageCacheNotFoundException(name);
        }
        return cache;
    }
}
