/*
 * Signals that ImageCacheFactory.get has no image cache under the name.
 */
package com.lorbelix.ec.cncommon.helper.image;

public class ImageCacheNotFoundException extends Exception {
    public ImageCacheNotFoundException(String name) {
        super("no image cache: " + name);
    }
}
