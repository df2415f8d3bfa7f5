// Stand-in for SnappyDB (served only as a native library): a small key-value store kept in a file in the app's files dir.
package com.snappydb;

import java.io.Serializable;

public interface DB {
    void close() throws SnappydbException;

    void put(String key, String value) throws SnappydbException;

    void put(String key, Serializable value) throws SnappydbException;

    void put(String key, Object[] value) throws SnappydbException;

    void putInt(String key, int value) throws SnappydbException;

    void putBoolean(String key, boolean value) throws SnappydbException;

    void putDouble(String key, double value) throws SnappydbException;

    String get(String key) throws SnappydbException;

    <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException;

    <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException;

    int getInt(String key) throws SnappydbException;

    boolean getBoolean(String key) throws SnappydbException;

    double getDouble(String key) throws SnappydbException;
}
