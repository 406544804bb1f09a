/*
 * Signals that FileCacheFactory.create found the named cache directory already there.
 */
package com.lorbelix.ec.cncommon.helper.file;

public class FileCacheAleadyExistException extends Exception {
    public FileCacheAleadyExistException(String name) {
        super("file cache already exists: " + name);
    }
}
