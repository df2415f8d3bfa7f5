// Stand-in for SnappyDB (served only as a native library): a small key-value store kept in a file in the app's files dir.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
