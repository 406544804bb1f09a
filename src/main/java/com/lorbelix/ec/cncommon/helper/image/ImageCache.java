/*
 * Stores bitmaps by key in a FileCache: addBitmap encodes them as PNG bytes for put, and getBitmap
 * decodes the key's file back.
 */
package com.lorbelix.ec.cncommon.helper.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorbelix.ec.cncommon.helper.file.FileCache;
import com.lorbelix.ec.cncommon.utils.OLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Bitmaps kept as PNG files in a file cache. Adding null removes the key's bitmap.
 */
public class ImageCache {
    private final FileCache fileCache;

    ImageCache(FileCache fileCache) {
        this.fileCache = fileCache;
    }

    public void addBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            fileCache.remove(key);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            fileCache.put(key, png.toByteArray());
        } catch (IOException e) {
            // A failed write is logged, and the caller is not told.
            OLog.e("ImageCache: " + e.getMessage());
        }
    }

    /** The key's bitmap, or null. */
    public Bitmap getBitmap(String key) {
        File file = fileCache.get(key);
        // Null when the file is missing or can't be decoded.
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }
}
