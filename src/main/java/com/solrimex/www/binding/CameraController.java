/*
 * Declares the camera operations callers use without knowing the transport behind them. Setup
 * methods fix mode, size, names, address and credentials. Two connect variants take a connection
 * type, SSID, channel and RemoteCam callback, and applyConfig and applyStatus push model objects.
 * The rest are single device actions plus the queries isConnected, isRecording and toggleWifi's
 * boolean result.
 */
package com.solrimex.www.binding;

import com.solrimex.www.connect.ChannelEventListener;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.SceneNameHelper;

public interface CameraController {
    void setMode(int mode);

    void setSize(int width,int height);

    void setName(int index,String name);

    void connectCamera(int type, String ssid, int channel, RemoteCam callback);

    /**
     * Takes connectCamera's arguments plus a ChannelEventListener, whose onChannelEvent accepts an
     * int code, a data object and string arguments.
     */
    void connectWithListener(int type, String ssid, int channel, RemoteCam callback, ChannelEventListener mListener);

    /**
     * Passes a SceneNameHelper together with an int message id and a name.
     */
    void sendCommand(SceneNameHelper nametool,int msg_id,String name);

    void applyConfig(MediaFile config);

    void applyStatus(CameraOption status);

    void setAddress(String address);

    void setCredentials(String username, String password);

    boolean isConnected();

    boolean toggleWifi(boolean enabled);

    void disconnect();

    void sendUrl(String url);

    void selectChannel(int channelNum);

    void sendText(int type, String content);

    void setMute(boolean mute);

    /**
     * The actions below return nothing except isRecording; downloadFile, deleteFile, renameFile,
     * playFile and openFile each take one string naming the file.
     */
    void startPreview();
    void downloadFile(String filePath);
    void stopPreview();
    void deleteFile(String file);
    void pauseDevice();
    void renameFile(String fileName);
    void refreshStatus();
    void playFile(String file);
    void resetDevice();
    void openFile(String file);
    void startLive();
    void stopLive();
    void takePhoto();
    void startVideo();
    void stopVideo();
    void lockScreen();
    void unlockScreen();
    void muteDevice();
    void unmuteDevice();
    void powerOn();
    void powerOff();
    void syncTime();
    void updateFirmware();
    void checkUpdate();
    boolean isRecording();
    void flipImage();
    void zoomIn();
    void zoomOut();
}
