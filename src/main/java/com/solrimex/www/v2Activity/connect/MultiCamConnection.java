/*
 * Drives up to four RemoteCam channels, held in a fixed array indexed by channel, and fans each
 * controller call out as JSON command text or as RemoteCam operations. connectCamera fills the
 * slots and setSize sets their tokens. toggleWifi counts the group as connected only when all four
 * tokens are positive, and most commands are gated on isConnected. stopPreview chains pausing, a
 * status refresh and muting, then two seconds later refreshes again and runs unmuteDevice to
 * re-upload per-camera config files. Loops without null checks expect all four slots to be filled.
 */
package com.solrimex.www.v2Activity.connect;

import android.util.Log;

import com.solrimex.config.Config;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.binding.CameraController;
import com.solrimex.www.connect.ChannelEventListener;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.SceneNameHelper;

public class MultiCamConnection extends CameraParamBase implements CameraController {
    /**
     * Used only by the log call in takePhoto.
     */
    private final static String logTag = "ConnectAllInterface";
    private ActivityHost hostView;
    /**
     * Slot index equals channel number, 0 to 3. A slot stays null until connectCamera or
     * connectWithListener fills it.
     */
    private RemoteCam[] cams = new RemoteCam[4];

    public void setHostView(ActivityHost view) {
        this.hostView = view;
    }

    @Override
    public boolean isConnected() {
        // Passes true, so every isConnected-gated command shows the retry prompt whenever any
        // camera lacks a token.
        return toggleWifi(true);
    }

    // True only when all four cameras hold a session token; otherwise optionally warns the user
    @Override
    public boolean toggleWifi(boolean showwarning) {
        // A null slot throws here when its token is read. With warnings off the result is false;
        // with warnings on, control falls through to the prompt.
        try {
            if ( cams[0].token > 0 && cams[1].token > 0 && cams[2].token > 0 && cams[3].token > 0 ) {
                return true;
            }
            if ( !showwarning ) {
                return false;
            }
        } catch (Exception e) {
            if ( !showwarning ) {
                return false;
            }
        }
        try {
            // Failures while prompting are swallowed, so the method still returns false.
            CameraHandler.getInstances()[0].showRetryAction("尚未连接相机");
        } catch (Exception e) {}
        return false;
    }

    @Override
    public void connectCamera(int token, String line, int channel, RemoteCam cam) {
        // The channel must be 0 to 3, or the array store throws.
        cams[channel] = cam;
        cam.start();
    }

    @Override
    public void connectWithListener(int token, String line, int channel, RemoteCam cam, ChannelEventListener l) {
        cams[channel] = cam;
        cam.start();
    }

    @Override
    public void checkUpdate() {
        // The four counters are cleared first. Each present camera is then stopped before it is
        // closed.
        CameraConfig.counters[0] = 0;
        CameraConfig.counters[1] = 0;
        CameraConfig.counters[2] = 0;
        CameraConfig.counters[3] = 0;
        if ( cams != null ) {
            for ( RemoteCam cam : cams ) {
                if ( cam != null ) {
                    cam.stop();
                    cam.close();
                }
            }
        }
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void flipImage() {
        if ( cams != null) {
            for (RemoteCam cam : cams) {
                if (cam != null) {
                    // Each camera gets a msg_id 1 "sw_version" request carrying its own token.
                    String msg = "{\"msg_id\" : 1,\"token\" : " + cam.token + ",\"type\" : \"sw_version\"}";
                    cam.send(msg);
                }
            }
        }
    }

    @Override
    public void zoomIn() {
    }

    // A valid channel addresses one camera; any other value broadcasts to all
    @Override
    public void sendText(int channel, String text) {
        // The range is checked before indexing, so an out-of-range channel such as -1 or 4
        // broadcasts to every non-null camera.
        if ( channel > -1 && channel < cams.length ) {
            if ( cams != null && cams[channel] != null ) {
                cams[channel].send(text);
            }
        } else {
            for (RemoteCam cam : cams) {
                if (cam != null) {
                    cam.send(text);
                }
            }
        }
    }

    @Override
    public void zoomOut() {
        if ( cams != null ) {
            try {
                // Empty slots are skipped, so every filled slot is closed.
                for (RemoteCam cam : cams) {
                    if (cam != null) {
                        cam.close();
                    }
                }
            } catch ( Exception e ) {
            }
        }
    }

    @Override
    public void setSize(int c, int s) {
        // Stores s as camera c's token. toggleWifi needs a positive token on all four cameras.
        cams[c].token = s;
    }

    @Override
    public void disconnect() {
        if ( cams != null ) {
            try {
                for (RemoteCam cam : cams) {
                    if (cam != null) {
                        cam.stop();
                    }
                }
            } catch ( Exception e) {
            }
        }
    }

    @Override
    public void startPreview() {
        if ( isConnected() ) {
            RemoteCam[] arr = cams;
            for ( RemoteCam cam : arr ) {
                if ( cam != null ) {
                    // Sends msg_id 4 with param "C" to each camera, using that camera's token.
                    cam.send("{\"token\":" + cam.token + ",\"msg_id\":4,\"param\":\"C\"}");
                }
            }
        }
    }

    @Override
    public void applyConfig(MediaFile mf) {
        // The file's host index selects the camera. The remote path is the prefix plus the file
        // path, so "x.mp4" maps to "/tmp/SD0/AMBA/x.mp4".
        cams[mf.getHostIndex()].downloadMedia(mf, CameraParamBase.amboth + mf.getPath());
    }

    @Override
    public void setName(int c, String path) {
        if ( isConnected() ) {
            String dir = CameraParamBase.amboth;
            // A null path lists the prefix and "root" lists "/tmp/SD0". Any other path, such as
            // "DCIM", gives "/tmp/SD0/AMBA/DCIM". All are sent as msg_id 1282 with " -D -S"
            // appended.
            if ( path != null ) {
                dir = CameraParamBase.amboth + path;
                if (path.equals("root")) {
                    dir = "/tmp/SD0";
                }
            }
            String msg = "{\"token\":" + cams[c].token + ",\"msg_id\":1282,\"param\":\"" + dir + " -D -S\"}";
            cams[c].send(msg);
        }
    }

    @Override
    public void setMode(int st) {
        // Only shows a message through the host and never contacts a camera.
        hostView.show("当前固件不支持拍摄模式切换,请升级.");
    }


    @Override
    public void applyStatus(CameraOption si) {
        // For each slot, either sends a setting built from the option's code and value or hands
        // the host, that camera and the option to the action handler.
        for (int i = 0; i < cams.length; i++) {
            RemoteCam cam = cams[i];
            if ( si.getActionInfo() == null ) {
                String sic = cam.buildSetting(si.getCode(), si.getValue());
                cam.send(sic);
            } else {
                si.getActionInfo().handleAction(hostView, cam, si);
            }
        }
    }

    @Override
    public void setCredentials(String ssid, String password) {
        for (RemoteCam cam : cams) {
            // The ssid is written under the "still" option key and the password under "video", on
            // every camera.
            cam.setOption("still", ssid);
            cam.setOption("video", password);
        }
    }

    @Override
    public void setAddress(String addr) {
        for (RemoteCam cam : cams) {
            if ( cam != null ) {
                cam.setAddress(addr);
            }
        }
    }

    @Override
    public void sendUrl(String url) {
        for (RemoteCam cam : cams) {
            if ( cam != null ) {
                // Passes -2 as the token instead of the camera's own token.
                cam.sendWithToken(-2, url);
            }
        }
    }

    @Override
    public void downloadFile(String params) {
        if ( isConnected() ) {
            RemoteCam[] arr = cams;
            for (RemoteCam cam : arr) {
                // Embeds the camera's token explicitly, while deleteFile below uses buildSetting
                // without one.
                String msg = cam.buildTokenSetting(cam.token, "EV_Value", params);
                cam.send(msg);
            }
        }
    }

    @Override
    public void deleteFile(String params) {
        if ( isConnected() ) {
            for (RemoteCam cam : cams) {
                String msg = cam.buildSetting("Auto_Shutdown", params);
                cam.send(msg);
            }
        }
    }

    @Override
    public void stopPreview() {
        if ( isConnected() ) {
            for (RemoteCam cam : cams) {
                // Each camera is paused and refreshed before muteDevice runs.
                cam.pauseSession();
                cam.refreshStatus();
            }
            muteDevice();
            // After 2000 ms on the host's handler, a second refresh runs, then unmuteDevice
            // replaces the config files.
            hostView.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (RemoteCam cam : cams) {
                        cam.refreshStatus();
                    }
                    unmuteDevice();
                }
            }, 2000);
        }
    }

    @Override
    public void setMute(boolean mute) {
        if ( cams != null ) {
            for (RemoteCam cam : cams) {
                if ( cam != null && cam.token > 0 ) {
                    // Mute is toggled on every camera that has a token, but applyMute is sent only
                    // to camera 0.
                    cam.toggleMute();
                }
            }
            if ( cams[0] != null && cams[0].token > 0 ) {
                cams[0].applyMute();
            }
        }
    }

    @Override
    public void pauseDevice() {
        if ( cams != null && cams[0] != null ) {
            // Camera 0 is paused only when custom exposure is enabled.
            if ( CameraConfig.getInstance().isCustomExposure() ) {
                cams[0].pause();
            }
        }
    }

    @Override
    public void refreshStatus() {
        if ( isConnected() ) {
            for (RemoteCam cam : cams) {
                // Sets each camera's "camera_clock" to device-local time in "yyyy-MM-dd HH:mm:ss"
                // form.
                cam.send(cam.buildSetting("camera_clock", currentTime()));
            }
        }
    }

    @Override
    public void renameFile(String exposure) {
        if ( cams[0] != null ) {
            // Sends a PWM message to camera 0 only: msg_id 2 carries the parameter, while
            // resetDevice sends msg_id 1 without one.
            String startID = "{\"msg_id\" : 2,\"param\" : \"" + exposure + "\",\"token\" : " + cams[0].token + ",\"type\" : \"PWM\"}";
            cams[0].send(startID);
        }
    }

    @Override
    public void resetDevice() {
        if ( cams[0] != null ) {
            String startID = "{\"msg_id\" : 1,\"token\" : " + cams[0].token + ",\"type\" : \"PWM\"}";
            cams[0].send(startID);
        }
    }

    @Override
    public void startLive() {
        for (RemoteCam cam : cams) {
            if ( cam != null ) {
                cam.startLive();
            }
        }
    }

    @Override
    public void stopLive() {
        // Stops live view only on camera 0, although startLive starts it on every present camera.
        if ( cams[0] != null ) {
            cams[0].stopLive();
        }
    }

    @Override
    public void playFile(String path) {
        for ( RemoteCam cam : cams ) {
            cam.playFile(path);
        }
    }

    @Override
    public void openFile(String path) {
        for ( RemoteCam cam : cams ) {
            cam.openFile(path);
        }
    }

    @Override
    public void takePhoto() {
        if ( isConnected() ) {
            // Counts down, so camera 3 receives its message first and camera 0 last.
            for (int i=3;i>=0;i--) {
                String msg = "{\"msg_id\" : 2,\"param\" : \"card\",\"token\" : " + cams[i].token + ",\"type\" : \"Check Fw\"}";
                Log.i(logTag, "update:" + msg);
                cams[i].send(msg);
            }
        }
    }

    @Override
    public void startVideo() {
        if ( isConnected() ) {
            for (int i=3;i >= 0;i--) {
                // Sends msg_id 2060 without a token to every camera, from 3 down to 0.
                String msg = "{\"msg_id\" : 2060}";
                cams[i].send(msg);
            }
        }
    }

    @Override
    public void stopVideo() {
        // Stops recording on camera 0 only.
        cams[0].stopVideo();
    }

    @Override
    public void lockScreen() {
        for ( RemoteCam cam : cams ) {
            cam.lockScreen();
        }
    }

    @Override
    public void unlockScreen() {
        for ( RemoteCam cam : cams ) {
            cam.unlockScreen();
        }
    }

    @Override
    public void muteDevice() {
        for ( RemoteCam cam : cams ) {
            cam.mute();
        }
    }

    @Override
    public void sendCommand(SceneNameHelper helper, int token, String line) {
        // The token argument is used as the slot index.
        if ( cams != null && cams[token] != null ) {
            helper.saveScenes(cams[token], token, line);
        }
    }

    // Replaces the ini file on each camera with the numbered local copy (starting at 2)
    @Override
    public void unmuteDevice() {
        // The counter starts at 2 and increases once per slot, so camera 0 receives CONFIG_PATH +
        // "2" and camera 3 receives CONFIG_PATH + "5". Both ini names are deleted before the
        // upload.
        int t = 2;
        for ( RemoteCam cam : cams ) {
            cam.deleteFile("/tmp/SD0/.solrimex.com.ini");
            cam.deleteFile("/tmp/SD0/_solrimex_com.ini");
            cam.uploadFile( CameraConfig.CONFIG_PATH + t++, "/tmp/SD0/_solrimex_com.ini");
        }
    }

    @Override
    public void powerOn() {
        // The old remote firmware file is deleted before the local copy is uploaded. powerOff
        // applies the file and then deletes it.
        String destPath = "/tmp/SD0/" + Config.firmwareFileName;
        for ( RemoteCam cam : cams ) {
            cam.deleteFile(destPath);
            cam.uploadFile(Config.binDir+Config.firmwareFileName, destPath);
        }
    }

    @Override
    public void powerOff() {
        String destPath = "/tmp/SD0/" + Config.firmwareFileName;
        for (RemoteCam cam : cams) {
            cam.applyFile(destPath);
            cam.deleteFile(destPath);
        }
    }

    @Override
    public void syncTime() {
        for ( RemoteCam cam : cams ) {
            if ( cam != null ) {
                cam.syncTime();
            }
        }
    }

    // Sends the camera's queued commands in order
    @Override
    public void selectChannel(int channel) {
        RemoteCam cam = cams[channel];
        // Drains the queue first-in first-out, sending index 0 before removing it.
        // onCommandsFlushed runs only if the queue was non-empty.
        if  ( cam.pendingCommands.size()>0 ) {
            while ( cam.pendingCommands.size()>0 ) {
                String msg = cam.pendingCommands.get(0);
                cam.send(msg);
                cam.pendingCommands.remove(0);
            }
            cam.onCommandsFlushed();
        }
    }

    @Override
    public void updateFirmware() {
        for ( RemoteCam cam : cams ) {
            if ( cam != null ) {
                // Sends three heartbeats in a row to each present camera.
                cam.sendHeartbeat();
                cam.sendHeartbeat();
                cam.sendHeartbeat();
            }
        }
    }
}
