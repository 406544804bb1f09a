package com.lorbelix.ec.cncommon.helper.server;

import android.graphics.Bitmap;

/**
 * Receives a BitmapClient answer. done() runs on the main thread, after a failure too.
 */
public abstract class BitmapResponseHandler {
    private Bitmap result;

    void setResult(Bitmap result) {
        this.result = result;
    }

    public abstract void done();

    public boolean isSuccess() {
        return result != null;
    }

    /** The image scaled to the given size, or null after a failure. */
    public Bitmap getResizedBitmapResult(int width, int height) {
        return result == null ? null : Bitmap.createScaledBitmap(result, width, height, true);
    }
}
