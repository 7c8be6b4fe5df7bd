// Stand-in for SnappyDB's SnappydbException (its AAR needs native code the JVM cannot load).
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
