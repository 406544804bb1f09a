package com.lorbelix.ec.cncommon.helper.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files kept by key in one directory, which survives restarts. When the files pass the size limit,
 * the least recently written go first.
 */
public class FileCache {
    private final File directory;
    private final long maxBytes;

    FileCache(File directory, int maxKiloBytes) {
        this.directory = directory;
        this.maxBytes = maxKiloBytes * 1024L;
    }

    /** The file of the key, or null when there is none. */
    public File get(String key) {
        File file = new File(directory, key);
        return file.exists() ? file : null;
    }

    public void put(String key, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(directory, key))) {
            out.write(data);
        }
        File[] files = directory.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) total += file.length();
        for (int i = 0; total > maxBytes && i < files.length - 1; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public void remove(String key) {
        new File(directory, key).delete();
    }
}
