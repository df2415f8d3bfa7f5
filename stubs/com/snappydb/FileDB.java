// Stand-in for SnappyDB (served only as a native library): a small key-value store kept in a file in the app's files dir.
package com.snappydb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Every value is kept as its Java-serialized bytes in a map; each change rewrites the map file
 * (written beside it, then renamed over it).
 */
class FileDB implements DB {
    private static final String DATA_FILE = "data.ser";

    private final File file;
    /**
     * The whole store sits in this map, read once when the folder is opened. SnappyDB itself keeps
     * its data in LevelDB files and reads values from them on demand.
     */
    private final Map<String, byte[]> map;
    private boolean open = true;

    @SuppressWarnings("unchecked")
    FileDB(File folder) throws SnappydbException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new SnappydbException("Can't create folder " + folder);
        }
        file = new File(folder, DATA_FILE);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                map = (Map<String, byte[]>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                throw new SnappydbException("Can't read " + file, e);
            }
        } else {
            map = new HashMap<>();
        }
    }

    private void checkOpen() throws SnappydbException {
        if (!open) {
            throw new SnappydbException("Database is closed");
        }
    }

    private static void checkKey(String key) throws SnappydbException {
        if (key == null || key.isEmpty()) {
            throw new SnappydbException("Key must not be empty");
        }
    }

    private synchronized void store(String key, Object value) throws SnappydbException {
        checkOpen();
        checkKey(key);
        if (value == null) {
            throw new SnappydbException("Value must not be null");
        }
        // Values go through Java serialization here, so every object a value holds must be
        // Serializable, or the put ends in a SnappydbException. SnappyDB itself serializes objects
        // with Kryo, which does not need Serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new SnappydbException("Can't serialize value of " + key, e);
        }
        map.put(key, bytes.toByteArray());
        save();
    }

    private void save() throws SnappydbException {
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(new HashMap<>(map));
        } catch (IOException e) {
            throw new SnappydbException("Can't write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new SnappydbException("Can't write " + file);
        }
    }

    private synchronized Object load(String key) throws SnappydbException {
        checkOpen();
        checkKey(key);
        byte[] bytes = map.get(key);
        if (bytes == null) {
            throw new SnappydbException("NotFound: " + key);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SnappydbException("Can't read value of " + key, e);
        }
    }

    private <T> T load(String key, Class<T> type) throws SnappydbException {
        Object value = load(key);
        if (!type.isInstance(value)) {
            throw new SnappydbException("Value of " + key + " is not a " + type.getName());
        }
        return type.cast(value);
    }

    @Override
    public synchronized void close() throws SnappydbException {
        checkOpen();
        open = false;
    }

    @Override
    public void put(String key, String value) throws SnappydbException {
        store(key, value);
    }

    @Override
    public void put(String key, Serializable value) throws SnappydbException {
        store(key, value);
    }

    @Override
    public void put(String key, Object[] value) throws SnappydbException {
        store(key, value);
    }

    @Override
    public void putInt(String key, int value) throws SnappydbException {
        store(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) throws SnappydbException {
        store(key, value);
    }

    @Override
    public void putDouble(String key, double value) throws SnappydbException {
        store(key, value);
    }

    @Override
    public String get(String key) throws SnappydbException {
        return load(key, String.class);
    }

    @Override
    public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
        return load(key, className);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException {
        Object[] values = load(key, Object[].class);
        T[] result = (T[]) Array.newInstance(className, values.length);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && !className.isInstance(values[i])) {
                throw new SnappydbException("Value of " + key + " is not an array of " + className.getName());
            }
            result[i] = className.cast(values[i]);
        }
        return result;
    }

    @Override
    public int getInt(String key) throws SnappydbException {
        return load(key, Integer.class);
    }

    @Override
    public boolean getBoolean(String key) throws SnappydbException {
        return load(key, Boolean.class);
    }

    @Override
    public double getDouble(String key) throws SnappydbException {
        return load(key, Double.class);
    }

}
