/*
 * Declares callbacks for connection, disconnection, responses, option lists, camera info and
 * messages; the nested ActionCallback signals only completion.
 */
package com.solrimex.connect.camera;

import com.solrimex.connect.model.CameraOption;

public interface CameraListener {
    interface ActionCallback {
        void onComplete();
    }

    void onConnect();

    void onDisconnect();

    void onResponse(int t, String msg);

    void onOptions(int t, String[] strings);

    void onInfo(CameraOption cameraOption);

    void onMessage(String t);
}
