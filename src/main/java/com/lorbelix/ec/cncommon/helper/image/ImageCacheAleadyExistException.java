/*
 * Signals that ImageCacheFactory.createFileCache already has an image cache under that name.
 */
package com.lorbelix.ec.cncommon.helper.image;

public class ImageCacheAleadyExistException extends Exception {
    public ImageCacheAleadyExistException(String name) {
        super("image cache already exists: " + name);
    }
}
