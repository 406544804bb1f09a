/*
 * Signals that FileCacheFactory.get has no cache registered under the name.
 */
package com.lorbelix.ec.cncommon.helper.file;

public class FileCacheNotFoundException extends Exception {
    public FileCacheNotFoundException(String name) {
        super("no file cache: " + name);
    }
}
