// Stand-in for SnappyDB's DB (its AAR needs native code the JVM cannot load): a key/value store read from a properties file.
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DB {
    private final Properties values = new Properties();
    private boolean open = true;

    /**
     * Reads the whole file once here; SnappyDB reads its native store on each call, so later file
     * changes go unseen.
     */
    DB(File file) throws SnappydbException {
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new SnappydbException("Cannot read " + file, e);
            }
        }
    }

    public boolean exists(String key) throws SnappydbException {
        checkOpen();
        return values.containsKey(key);
    }

    public int getInt(String key) throws SnappydbException {
        checkOpen();
        String value = values.getProperty(key);
        if (value == null) {
            throw new SnappydbException("Failed to get an int: NotFound: " + key);
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new SnappydbException("Not an int: " + key, e);
        }
    }

    public void close() throws SnappydbException {
        checkOpen();
        open = false;
    }

    private void checkOpen() throws SnappydbException {
        if (!open) {
            throw new SnappydbException("Database is closed");
        }
    }
}
