/*
 * A small test harness that builds a CameraController without an Activity, so messages are handled
 * on the caller's thread. It starts the controller and sends the handshake once onConnect reports
 * that the camera is ready. The other callbacks do nothing.
 */
package com.solrimex.connect;

import com.solrimex.connect.camera.CameraListener;
import com.solrimex.connect.model.CameraOption;

public class ConnectController implements CameraListener {
    CameraController camera;
    public static void main(String[] args) {
        ConnectController test = new ConnectController();
        // The field must be assigned before start() so that onConnect can use camera.
        test.camera = new CameraController(test);
        test.camera.start();
    }

    @Override
    public void onConnect() {
        camera.sendHandshake();
    }

    @Override
    public void onMessage(String appMsg) {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onInfo(CameraOption option) {

    }

    @Override
    public void onResponse(int type, String msg) {

    }

    @Override
    public void onOptions(int frame, String[] options) {

    }
}
