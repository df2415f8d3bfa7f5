package com.solrimex.www.aaUFrame.object;

import java.io.Serializable;

/**
 * A key and a value, e.g. a photo's time and its address, handed to another screen in an intent.
 */
public class KV implements Serializable {
    private final String key;
    private final String value;

    public KV(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
