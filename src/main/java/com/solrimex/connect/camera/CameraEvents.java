/*
 * Groups five single-method callback interfaces, so each can be implemented with a lambda; they
 * report connection state with a CameraOption, int-coded parameter changes, status, errors and
 * long values.
 */
package com.solrimex.connect.camera;

import com.solrimex.connect.model.CameraOption;

public class CameraEvents {
    public interface ConnectionListener {
        void onStateChanged(boolean connected, CameraOption option);
    }

    public interface ParamChangeListener {
        void onChange(int type, int value);
    }

    public interface StatusListener {
        void onStatus(int status);
    }

    public interface ErrorListener {
        void onError(int code);
    }

    public interface LongValueListener {
        void onValue(int type, long value);
    }
}
