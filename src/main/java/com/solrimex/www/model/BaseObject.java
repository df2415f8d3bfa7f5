/*
 * Serializable base with an empty reset hook for subclasses and two helpers that write to the info
 * log under the BaseObject tag.
 */
package com.solrimex.www.model;

import android.util.Log;

import java.io.Serializable;

public class BaseObject implements Serializable {
    static final String TAG = "BaseObject";

    protected void reset() {
    }

    protected void logFields(BaseObject baseObject) {
        Log.i(TAG, "name:" + baseObject.getClass().getFields().toString());
    }

    protected void logName(String name) {
        Log.i(TAG, "name:" + name);
    }
}
