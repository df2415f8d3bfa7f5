/*
 * Coordinates a rig of four networked cameras from one singleton presenter. init creates the
 * instance, starts two self-reposting polling runnables on the host's handler, and creates a local
 * and a remote controller, with the local one active. Connecting first checks Wi-Fi, then starts a
 * background port probe that picks which controller becomes activeHandler. The probe then posts
 * sessionStarter, which builds four RemoteCam objects and binds each one through that controller.
 * Most commands are forwarded to activeHandler. Each camera reports its photo, record, format and
 * file-list result back here, and the counters for each flow act once four results have arrived.
 */
package com.solrimex.www.v2Activity.connect;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solrimex.config.Config;
import com.solrimex.connect.model.CameraTmpModel;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.binding.CameraController;
import com.solrimex.www.binding.SurfaceHost;
import com.solrimex.www.binding.TextCallback;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.SceneNameHelper;
import com.solrimex.www.model.VersionInfo;
import com.solrimex.www.util.AppController;
import com.solrimex.www.v2Activity.dialog.TakePhotoDialog;
import com.solrimex.www.v2Activity.video.VideoV2Controller;
import com.solrimex.www.v2Activity.controls.CameraModeSwitch;
import com.solrimex.www.v2Activity.wifi.RigAddress;
import com.solrimex.www.v2Activity.wifi.WifiUtil;
import com.ralvino.animation.ViewAnimations;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONObject;

/**
 * Shared state lives in one static instance. Its fields are read by runnables on the host's
 * handler, and the port-scan thread reassigns activeHandler.
 */
public class CameraConnectPresenter extends CameraParamBase {
    private static final String TAG = "ConnectV2";
    /**
     * Created by startRemoteService in auto mode and cleared by stopRemoteService. finishTakePhoto
     * hands it the four photo paths.
     */
    public TakePhotoDialog takePhotoDialog;
    ActivityHost activityHost;
    SurfaceHost surfaceHost;
    /**
     * startRecordSession refuses to start while this is non-null, and stopRecordPreview and
     * onRecordFinished set it back to null.
     */
    Thread thread;
    /**
     * Holds slots 0 to 3. It stays null until sessionStarter runs, and release sets it to null
     * again.
     */
    private RemoteCam[] cameras;
    /**
     * Built in init from the application context and stopped in release. fetchMac uses it, while
     * the Wi-Fi info requests use the host's queue instead.
     */
    private RequestQueue volleyQueue;
    /**
     * Both timer runnables check this flag before and after their work, so a stopTimers call made
     * during a tick also stops the repost.
     */
    private boolean running = false;

    public void setSize(int index, int size) {
        activeHandler.setSize(index, size);
    }

    /**
     * Sends a GET to the rig's GetMac CGI through RigAddress.url and treats the reply as plain
     * text, not JSON.
     */
    public void fetchMac() {
        StringRequest strRequest = new StringRequest(RigAddress.url("http://192.168.16.1:8091/cgi-bin/GetMac.cgi"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The MAC is the text between the two markers. For a reply like "...Access
                    // Point: X Bit Rate..." this yields "X". If either marker is missing, the
                    // index 1 access throws and the catch below swallows it.
                    String mac = response.split("Access Point: ")[1].split(" Bit Rate")[0];
                    Log.i(TAG, "getMac:" + mac);
                    // The parsed MAC and the template directory build a model, which is registered
                    // on the APP singleton.
                    CameraTmpModel c = new CameraTmpModel(activityHost.context(), Config.templateDir, mac);
                    APP.getInstance().addCameraTmpModel(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a null error message into the text "null" before it
                        // is logged.
                        Log.i(TAG, String.valueOf(error.getMessage()));
                    }
                });
        // Volley delivers both listeners on the main thread, so the APP registration above runs
        // there.
        volleyQueue.add(strRequest);
    }

    /**
     * Clearing running first means a tick already in progress will not post itself again. The
     * removeCallbacks calls drop ticks that are already queued. takePhotoTimeout is not cancelled
     * here.
     */
    public void stopTimers() {
        running = false;
        activityHost.handler().removeCallbacks(recordTimer);
        activityHost.handler().removeCallbacks(wifiTimer);
    }

    /**
     * The running guard makes repeated calls harmless, so only one chain of each timer exists.
     * recordTimer first fires after pollInterval (5000 ms by default) and wifiTimer after 500 ms.
     */
    public void startTimers() {
        if (running) return;
        running = true;
        activityHost.handler().postDelayed(recordTimer, pollInterval);

        activityHost.handler().postDelayed(wifiTimer, 500);

    }

    /**
     * Cancels the pending timeout posted by sendTakePhoto, so its timeout message and its
     * startTimers call never fire.
     */
    public void removeLongCallback() {
        activityHost.handler().removeCallbacks(takePhotoTimeout);
    }

    /**
     * If Wi-Fi is up, sessionStarter is posted at once with whichever controller is active. Unless
     * connecting is set, startPortScan then runs, and its thread posts sessionStarter again after
     * choosing a controller. So the cameras can be bound twice.
     */
    private void connectCamera() {
        if (!WifiUtil.getInstance().connnectWifi()) {
            Log.i(TAG, "unconnected camera Wifi");
            activityHost.setTxtTitle("等待连接WIFI");
            return;
        }
        activityHost.handler().post(sessionStarter);
        if (!connecting) {
            // startPortScan returns false at once, so flagR reads false until the scan thread
            // stores its real result.
            CameraConfig.flagR = startPortScan();
            Log.i(TAG, "connect start");
        }
    }

    /**
     * Has two modes. With a camera array, it rebuilds only the tokenless slots. Without one, it
     * runs a full port scan behind a loading dialog.
     */
    public void retryConnect() {
        if( !WifiUtil.getInstance().connnectWifi() ) {
            Log.i(TAG, "unconnected camera Wifi");
            activityHost.setTxtTitle("等待连接WIFI");
            return;
        }

        if (cameras != null) {
            // reconnect the cameras that still have no token
            for (int idx = 0; idx < 4; ++idx) {
                // Empty slots are skipped as well, so a null entry is never rebuilt here.
                if (cameras[idx] == null || cameras[idx].token != 0) {
                    continue;
                }
                // A new RemoteCam object replaces the old one instead of reconnecting it, so any
                // state held by the old object is dropped.
                cameras[idx] = createRemoteCam(idx);

                Log.i(TAG, "try again connect :" + cameras[idx].ip);
                bindCamera(idx, cameras[idx]);
            }

            Log.i(TAG, "try again connect over");
        } else if( !connecting ) {
            com.hss01248.dialog.StyledDialog.buildLoading("正在获取相机状态...").show();
            CameraConfig.flagR = startPortScan();
            Log.i(TAG, "connect start");
        }
    }

    Runnable noopTask = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Runs every pollInterval ms and does work only when all four cameras are ready. While idle,
     * it calls checkRecordTime. While recording, it either queries the cameras or advances the
     * local counter by one per tick.
     */
    Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (isReady(false)) {
                if (recording == false) {
                    checkRecordTime();
                } else {

                    // When recordSeconds is a multiple of ten, including 0, the device is queried
                    // and the counter is not advanced. For example, at 7 the title shows the
                    // formatted 8, while at 10 getRecordTime is called instead.
                    if (recordSeconds % 10 == 0 || recordSeconds == 0) {
                        Log.i(TAG, "getRecordTime:" + "time:" + recordSeconds);
                        getRecordTime();
                    } else {
                        ++recordSeconds;
                        activityHost.setTxtTitle(CameraConfig.getInstance().formatTime(recordSeconds));
                    }
                }
            }
            // Checked again because the work above can reach stopTimers, and reposting after that
            // would restart the loop.
            if (!running) return;
            activityHost.handler().postDelayed(this, pollInterval);
        }
    };
    /**
     * Returns null when no session has been built or the slot is empty, so callers must handle
     * null.
     */
    public TextCallback getTextCallback(int idx) {
        TextCallback callback = null;
        if (cameras != null && cameras[idx] != null) {
            Log.e(TAG, "isSendToOtherHandler:getHandlerInterface");
            callback = cameras[idx].getHandlerInterface();
        }
        return callback;
    }
    /**
     * 连接单个相机
     *
     * @param idx 相机索引 从0-3
     */
    public void bindCamera(int idx, RemoteCam cam) {
        // Passes the inherited connectionState and btDeviceAddr values. Whichever controller is
        // active at call time receives the camera.
        activeHandler.connectCamera(connectionState, btDeviceAddr, idx, cam);
    }

    /**
     * Runs every 5 s. The camera actions are skipped while a recording is being stopped or any
     * camera is not ready. The RSSI refresh happens on every tick.
     */
    Runnable wifiTimer = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (!stoppingRecord && isReady(false)) {
                if (CameraConfig.getInstance().isCustomExposure()) {
                    // With custom exposure, each tick calls stopWaitingPhoto, which is
                    // activeHandler.pauseDevice.
                    stopWaitingPhoto();
                }
                if (recording) {
                    setMute(false);
                }
            }
            WifiUtil.getInstance().refWifiRssi();
            if (!running) return;
            activityHost.handler().postDelayed(this, 5000);
        }
    };

    /**
     * Fetches the rig's Wi-Fi settings as JSON. The SSID is stored through setIpAddress and the
     * password through setWifiPassword.
     */
    public void fetchWifiInfo() {
        JsonObjectRequest historyRequest = new JsonObjectRequest(RigAddress.url("http://192.168.16.1"+":8090"+"/goform/http_getwifiinfo?wifimode=2wifi"),null,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());

                try{
                    // If "wlanpsw" is missing, getString throws after the SSID has already been
                    // stored, and the empty catch keeps that partial update.
                    CameraConfig.getInstance().setIpAddress(response.getString("wlanssid"));
                    CameraConfig.getInstance().setWifiPassword(response.getString("wlanpsw"));
                }catch (Exception e){
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs under the literal tag "TAG", not the class TAG constant.
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        activityHost.requestQueue().add(historyRequest);
    }

    /**
     * Uri.encode escapes characters such as '&', '=' and spaces, so the SSID and password stay
     * single query values. For example, "my cam" becomes "my%20cam".
     */
    public void setWifiInfo() {
        JsonObjectRequest changeRequest = new JsonObjectRequest(RigAddress.url("http://192.168.16.1"+":8090"+"/goform/http_setwifiinfo?wifimode=2wifi")
        +"&wlanssid="+Uri.encode(CameraConfig.getInstance().getIpAddress())
                +"&wlanpsw="+Uri.encode(CameraConfig.getInstance().getWifiPassword()),null
        ,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());

                try{
                    int res = response.getInt("result");
                    // Only result 0 shows the restart message. Any other numeric result shows
                    // nothing, and a reply without an int "result" shows the #1 failure text.
                    if(res==0){
                        activityHost.show("修改成功,wifi重启中,请稍候重新连接.");
                    }
                }catch (Exception e){
                    activityHost.show("修改wifi信息失败#1");
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        // A transport error shows the same restart message as a result of 0.
                        activityHost.show("修改成功,wifi重启中,请稍候重新连接.");
                    }
                });
        activityHost.requestQueue().add(changeRequest);
    }

    /**
     * The single live presenter. It is null before init and after release.
     */
    private static CameraConnectPresenter instance;

    public static CameraConnectPresenter getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance, starts the timers, creates both controllers and the
     * Volley queue. Every call, the first included, attaches the given host to the presenter and
     * to both controllers. Later calls do not restart the timers.
     */
    public static CameraConnectPresenter init(ActivityHost host) {
        if (instance == null) {
            instance = new CameraConnectPresenter();
            instance.activityHost = host;
            instance.startTimers();

            instance.localHandler = new MultiCamConnection();
            instance.remoteHandler = new ConnectSyncController();

            // The local controller is active until a port scan or insight mode switches
            // activeHandler to the remote one.
            instance.activeHandler = instance.localHandler;
            instance.volleyQueue = Volley.newRequestQueue(host.context().getApplicationContext());
        }
        instance.activityHost = host;
        instance.localHandler.setHostView(host);
        instance.remoteHandler.attach(host);

        return instance;
    }

    /**
     * Exceptions from stopSession are swallowed so the rest of the teardown still runs. stopTimers
     * must come before activityHost is set to null, because it reaches the handler through the
     * host. resetCameraState zeroes the counters, so any later instance starts out not ready.
     */
    public static void release() {
        if (instance != null) {
            try{
                instance.stopSession();
            }catch (Exception e){

            }
            instance.stopTimers();
            instance.volleyQueue.stop();
            instance.resetCameraState();
            instance.currentIndex = 0;
            instance.cameras = null;
            instance.activityHost = null;
            instance = null;
        }
    }

    /**
     * Removes colons, then compares the result against five configured prefixes. For example,
     * "AB:CD:EF" is tested as "ABCDEF". A null input returns false.
     */
    public static boolean isCameraSsid(String ssid) {
        boolean matched = false;
        if (ssid != null) {
            String plain;
            try {
                plain = ssid.replaceAll(":", "");
            } catch (Exception e) {
                return matched;
            }
            if (plain.startsWith(Config.cameraMacPrefix1Plain) || plain.startsWith(Config.cameraMacPrefix2Plain) || plain.startsWith(Config.cameraMacPrefix3Plain) || plain.startsWith(Config.cameraMacPrefix4Plain) || plain.startsWith(Config.cameraMacPrefix5Plain)) {
                matched = true;
            }
        }
        return matched;
    }
    /**
     * Every command method forwards to this field. startPortScan assigns it from its worker
     * thread, choosing either localHandler or remoteHandler.
     */
    private CameraController activeHandler;

    private MultiCamConnection localHandler;

    private ConnectSyncController remoteHandler;

    public void setSurfaceHost(SurfaceHost surfaceHost) {
        this.surfaceHost = surfaceHost;
    }

    /**
     * The buttons, mode switch and status view set through these setters are used without null
     * checks in the photo and record flows. They must be set before takePhoto or
     * startRecordSession runs.
     */
    public void setTakePhotoButton(Button buttonId) {
        this.takePhotoButton = buttonId;
    }

    public void setRecordButton(Button buttonId) {
        this.recordButton = buttonId;
    }

    public void setModeSwitch(CameraModeSwitch modeSwitch) {
        this.modeSwitch = modeSwitch;
    }

    public void setStatusView(TextView statusView) {
        this.statusText = statusView;
    }

    Button takePhotoButton;
    Button recordButton;
    CameraModeSwitch modeSwitch;
    TextView statusText;

    public boolean isCameraConnected() {
        return isReady(true);
    }

    /**
     * Returns true only when all four config counters are positive, and the argument does not
     * change the result. All methods guarded by isCameraConnected do nothing until every camera
     * has reported.
     */
    public boolean isReady(boolean isShowDialog) {
        return CameraConfig.counters[0] > 0
                && CameraConfig.counters[1] > 0
                && CameraConfig.counters[2] > 0
                && CameraConfig.counters[3] > 0;
    }

    public int currentIndex = 0;
    /**
     * startRecordSession sets this to true, and startRecord and stopRecordPreview set it to false.
     * It selects the branch taken in toggleRecord and in recordTimer.
     */
    public boolean recording = false;
    public int recordSeconds = 0;
    /**
     * Stays true from startRecord until onRecordFinished. While it is set, new record sessions and
     * the wifiTimer camera actions are blocked.
     */
    public boolean stoppingRecord = false;
    public int tickCount = 0;
    public int spareCount = 0;
    public int photoRetry = 0;
    public int formatCount = 0;
    public int reserveCount = 0;
    public int resetCount = 0;
    /**
     * Delay between recordTimer ticks in milliseconds. stopRecordPreview (manual mode) and
     * onRecordFinished set it back to 5000.
     */
    public int pollInterval = 5000;
    public int startedCount = 0;
    public int indexOkCount = 0;
    public int indexFailCount = 0;
    public int recordStatus = 0;
    public int photoRemaining = 0;
    public boolean isPreviewing = false;

    public void stopSession() {
        activeHandler.disconnect();
        sessionStopped = false;
    }
    /**
     * 还原相机状态
     */
    public void resetCameraState() {
        CameraConfig.counters[0] = 0;
        CameraConfig.counters[1] = 0;
        CameraConfig.counters[2] = 0;
        CameraConfig.counters[3] = 0;
        activeHandler.zoomOut();
        sessionStopped = false;
    }

    /**
     * Forwards to activeHandler.updateFirmware and keeps no local record state.
     */
    public void stopRecording() {
        activeHandler.updateFirmware();
    }
    /**
     * 格式化相机
     */
    public void formatCards() {
        // Starts the count from zero so that onFormatSuccess fires on this run's fourth report.
        formatCount = 0;
        activityHost.hideAllDialog();
        // StyledDialog is initialised with the host context before the loading dialog is built.
        com.hss01248.dialog.StyledDialog.init(activityHost.context());
        com.hss01248.dialog.StyledDialog.buildLoading("正在格式化...").show();
        activeHandler.startPreview();
    }

    public void stopCameraSession() {
        activeHandler.zoomIn();
    }
    /**
     * 格式化成功的处理
     */
    public void onFormatSuccess() {
        // Acts only when the count equals exactly 4. It dismisses the loading dialog 2 s later,
        // and a fifth report does nothing.
        ++formatCount;
        if (formatCount == 4) {
            activityHost.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.hss01248.dialog.StyledDialog.dismissLoading();
                    activityHost.show("格式化完毕.");
                }
            }, 2000);
        }
    }

    public void applyConfig(MediaFile file) {
        if (file != null) {
            activeHandler.applyConfig(file);
        }
    }

    /**
     * Cancels pending remote requests and zeroes fileListCount, so the next four file-list reports
     * trigger onFileListReady again. It also clears the names of all four slots.
     */
    public void resetCameras() {
        if (remoteHandler != null) {
            remoteHandler.cancelRequests();
        }
        fileListCount = 0;
        CameraHandler.resetLists();
        for (int idx = 0; idx < 4; ++idx) {
            setName(idx, (String) null);
        }
    }

    public void setName(int idx, String name) {
        activeHandler.setName(idx, name);
    }

    int fileListCount = 0;

    /**
     * Uses >= 4, so every report after the fourth notifies the dialog again until resetCameras
     * zeroes the count.
     */
    public void onFileListSuccess() {
        ++fileListCount;
        if (fileListCount >= 4) {
            Log.i(TAG, "getFileListSuccess");
            activityHost.dialogThumb().onFileListReady();
        }
    }

    public void setMode(int mode) {
        activeHandler.setMode(mode);
    }

    public void applyOption(CameraOption option) {
        if (!isCameraConnected()) {
            return;
        }
        // Because of operator precedence, this reads as (neither ISO nor shutter) or
        // (unsupported). An ISO or shutter option on supported firmware goes to setISOAndShutter.
        // Every other case, including ISO on unsupported firmware, goes to applyStatus. getName
        // must not return null.
        if (!option.getName().equals("ISO") && !option.getName().equals("快门") || !VersionInfo.getInstance().isIsoShutterSupported()) {
            activeHandler.applyStatus(option);
        } else {
            setISOAndShutter();
        }
    }

    public void sendParam(String value) {
        activeHandler.downloadFile(value);
    }

    public void setAutoShutdown(String value) {
        // The display value is mapped back to a device value under the "自动关机" option before it is
        // sent through deleteFile.
        String optionValue = CameraConfig.getInstance().translateBackValue("自动关机", value);
        activeHandler.deleteFile(optionValue);
    }

    public void stopPreview() {
        // Zeroes resetCount so onResetProgress counts this run's four reports, and refreshes the
        // MAC before the controller call.
        resetCount = 0;
        fetchMac();
        activeHandler.stopPreview();
    }

    public void onResetProgress() {
        ++resetCount;
        // Dismisses the loading dialog 2 s after exactly the fourth report. checkRecordTime also
        // reads this count.
        if (resetCount == 4) {
            activityHost.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.hss01248.dialog.StyledDialog.dismissLoading();
                }
            }, 2000);
        }
    }

    public void setMute(boolean isMuted) {
        activeHandler.setMute(isMuted);
    }

    public void stopWaitingPhoto() {
        activeHandler.pauseDevice();
    }

    /**
     * Calls refreshStatus on the controller, then stores the inherited currentTime() as the
     * capture time.
     */
    public void saveSettingsAndShutdown() {
        activeHandler.refreshStatus();
        CameraConfig.getInstance().setCaptureTime(currentTime());
    }

    public void toggleVideo(boolean enable) {
        if (!isCameraConnected()) {
            return;
        }
        // The flag is saved in config before "Enable" or "Disable" is sent through renameFile,
        // even if sending fails later.
        final String action = enable ? "Enable" : "Disable";
        CameraConfig.getInstance().setVideoEnabled(enable);
        activeHandler.renameFile(action);
    }

    public void stopVideo() {
        if (!isCameraConnected()) {
            return;
        }
        activeHandler.resetDevice();
    }

    public void checkCamera() {
        if (!isCameraConnected()) {
            return;
        }
    }

    /**
     * The readiness check looks only at the counters. This loop also needs sessionStarter to have
     * filled all four array slots, because a null array or entry would throw.
     */
    public void pauseCameras() {
        if (!isCameraConnected()) {
            return;
        }
        for (RemoteCam remoteCam : cameras) {
            remoteCam.pause();
        }
    }

    public void resumeCameras() {
        if (!isCameraConnected()) {
            return;
        }
        for (RemoteCam remoteCam : cameras) {
            remoteCam.resume();
        }
    }

    /**
     * createRecordModel replaces this helper. sendCommandWithScene changes its name, and
     * setPowerOffTime writes its scenesName field.
     */
    SceneNameHelper sceneHelper = new SceneNameHelper();

    public void createRecordModel(){
        sceneHelper = new SceneNameHelper();
        sceneHelper.showNameDialog(activityHost.context());
    }

    /**
     * Counts per-camera takePhotoCallBack calls. A photo result finishes the shot only when this
     * count is already 4, so the fourth callback must arrive before the last result.
     */
    int photoCallbacks = 0;
    int shotIndex = 0;

    public void takePhoto() {
        // In insight mode, the photo is attempted even when the counters say not connected.
        if( !isCameraConnected() && !WifiUtil.isInsight() ) {
            CameraHandler.getInstances()[0].showRetryAction("尚未连接相机");
            return;
        }
        activityHost.video().onRelease();
        activityHost.showTakePhotoLoading();

        // Per-shot tallies and the failed-camera list are cleared here and not in finishTakePhoto,
        // so an HDR sequence carries failCount across its steps.
        successCount = 0;
        failCount = 0;
        lastErrorCode = 0;
        failedCameras = "";
        sendTakePhoto();
    }

    public void stopTakePhoto() {
        activeHandler.startLive();
    }
    /**
     * 发送拍照命令
     */
    public void sendTakePhoto() {
        // Both polling runnables are paused during the shot. They restart from finishTakePhoto or
        // from takePhotoTimeout.
        stopTimers();
        long timeout=CameraConfig.getInstance().getTakePhotoTimeout();
        CameraOption ev = CameraConfig.getInstance().getOption(R.string.set_hdr);
        if(ev!=null && ev.isHdrOn()){
            // With HDR on, the timeout is tripled. For example, a configured 10000 ms becomes
            // 30000 ms.
            timeout*=3;
        }
        activityHost.handler().postDelayed(takePhotoTimeout, timeout);
        // Legacy firmware triggers the shot through stopTakePhoto, which calls
        // activeHandler.startLive. Other firmware resets photoRetry and calls
        // activeHandler.stopLive.
        if (VersionInfo.getInstance().isTakePhotoLegacy()) {
            Log.i(TAG, "sendTakePhoto:else");
            Log.i(TAG, "");
            stopTakePhoto();
        } else {
            Log.i(TAG, "sendTakePhoto:isTakePhotoIndexV");
            photoRetry = 0;
            activeHandler.stopLive();
        }
        AppController.getInstance().endSession();
    }

    /**
     * Only in auto mode, and only when no dialog is already showing, so repeated calls do not
     * stack dialogs.
     */
    public void startRemoteService() {
        if (CameraConfig.getInstance().isAutoMode()) {
            if (takePhotoDialog == null || !takePhotoDialog.isShowing()) {
                takePhotoDialog = TakePhotoDialog.create(activityHost.context(), null);
                takePhotoDialog.show();
            }
        }
    }

    public void stopRemoteService() {
        if (takePhotoDialog != null && takePhotoDialog.isShowing()) {
            takePhotoDialog.dismiss();
            takePhotoDialog = null;
        }
    }
    /**
     * Non-null while the sleep dialog exists. showLowPowerDialog does nothing in that case, so
     * only one can be open.
     */
    private AlertDialog lowPowerDialog;
    public void showLowPowerDialog() {
        if (lowPowerDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityHost.context());
            builder.setTitle("相机正在休眠");
            builder.setMessage("短按相机开机键退出休眠模式");
            // The dialog cannot be cancelled, so the button, which calls exitLowPowerMode, is the
            // only way to close it.
            builder.setCancelable(false);
            builder.setPositiveButton("退出休眠模式", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitLowPowerMode();
                }
            });
            lowPowerDialog = builder.create();
            lowPowerDialog.show();
        }
    }

    /**
     * Acts only while the dialog is showing. The wake-up option goes through applyOption, which
     * drops it if the cameras are not all ready. A loading message shows at once, a second one
     * appears after 2 s along with setInitV2(true), and after 4 s the loading is dismissed and the
     * host restarts.
     */
    public void exitLowPowerMode() {
        if (lowPowerDialog != null && lowPowerDialog.isShowing()) {
            lowPowerDialog.dismiss();
            lowPowerDialog = null;
            CameraOption aed = CameraConfig.getInstance().getOption(R.string.set_low_power);
            if (aed != null) {
                aed.setValue("wakeup");
                applyOption(aed);
            }
            CameraConfig.flagS = false;
            com.hss01248.dialog.StyledDialog.buildLoading("正在退出休眠状态...").show();
            activityHost.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    APP.getInstance().setInitV2(true);
                    com.hss01248.dialog.StyledDialog.buildLoading("正在重新进入...").show();
                }
            }, 2000);

            activityHost.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.hss01248.dialog.StyledDialog.dismissLoading();
                    activityHost.reStart();
                }
            }, 4000);

        }
    }

    /**
     * The value is stored as the scene helper's scenesName before it is passed to playFile.
     */
    public void setPowerOffTime(String time) {
        if (sceneHelper != null) {
            sceneHelper.scenesName = time;
        }
        activeHandler.playFile(time);
    }

    public void openFile(String file) {
        activeHandler.openFile(file);
    }

    /**
     * Returns false to stop finishTakePhoto early while an HDR bracket is still in progress. This
     * applies only outside insight mode, in auto mode, and with no failures. mode goes from 0 to 1
     * (status "-") and from 1 to 2 (status "+"), each time returning false and zeroing
     * successCount. At 2 it resets to 0 and returns true.
     */
    private boolean checkHdrCount() {
        boolean suc = true;
        if (!WifiUtil.isInsight() && failCount <= 0 && CameraConfig.getInstance().isAutoMode()) {
            try {
                CameraOption hdr = CameraConfig.getInstance().getOption(R.string.set_hdr);
                CameraConfig.getInstance().getOption(R.string.set_ev);
                // isHdrOn is called here before the null check. A missing HDR option therefore
                // throws inside the try, is logged, and leaves suc true.
                Log.e(TAG, "HDRMode HDROption.isON() " + hdr.isHdrOn());
                if (hdr != null&&hdr.isHdrOn()) {
                    Log.e(TAG, "HDRMode HDROption.count " + hdr.mode);
                    if (hdr.mode != 2) {
                        hdr.mode++;
                        suc = false;
                        successCount = 0;
                        if (hdr.mode == 1) {
                            statusText.setText("-");
                        } else if (hdr.mode == 2) {
                            statusText.setText("+");
                        }
                    } else {
                        hdr.mode = 3;
                        hdr.mode = 0;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "HDRMode"+e.getMessage());
            }
        }
        return suc;
    }

    /**
     * One slot per camera, filled through setTakePhotoSuccess(idx), so idx must be 0 to 3.
     * finishTakePhoto replaces the array after each auto-mode shot.
     */
    String[] photoPaths = new String[4];
    int successCount = 0;
    int failCount = 0;
    int lastErrorCode = 0;
    String failedCameras = "";

    /**
     * Fires if no finish happens before the timeout. It reports the timeout, hides the loading
     * view and restarts the polling runnables.
     */
    Runnable takePhotoTimeout = new Runnable() {
        @Override
        public void run() {
            activityHost.showLong("拍摄超时.");
            activityHost.hideTakePhotoLoading();
            startTimers();
        }
    };

    /**
     * Reports failures first. Error code -18 chooses the protected-card message, and any other
     * code chooses the generic failure message. For example, if cameras 2 and 4 fail, the text
     * starts with "2号相机 4号相机 ". The rest of the work runs 2 s later, while the status text shows
     * "wait" right away.
     */
    private void finishTakePhoto() {

        if (failCount > 0) {
            if( lastErrorCode == -18 ) {
                activityHost.showLong(failedCameras + "内存卡受保护,请检查内存卡.");
            } else {
                activityHost.showLong(failedCameras + "拍摄失败.");
            }
            stopRemoteService();
        }
        activityHost.video().onPrepare();
        activityHost.handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // While an HDR bracket is unfinished, the loading view, switch and timers stay as
                // they are.
                if(!checkHdrCount()) {
                    return;
                }

                successCount = 0;
                failCount = 0;
                modeSwitch.setSwitchEnabled(true);
                activityHost.hideTakePhotoLoading();
                startTimers();
                if (CameraConfig.getInstance().isAutoMode()) {
                    try{
                        activityHost.video().takeScreenshot();
                        System.gc();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    setMute(false);
                    AppController.getInstance().finishSession();
                    // The paths reach the dialog only when all four slots hold a path containing
                    // "Solrimex". In every case the array is replaced, so the next shot starts with
                    // four empty slots.
                    for (String c : photoPaths) {
                        if (c == null || !c.contains("Solrimex")) {
                            photoPaths = new String[4];
                            return;
                        }
                    }
                    if (takePhotoDialog != null) {
                        takePhotoDialog.setPaths(photoPaths);
                    }
                    photoPaths = new String[4];
                }
                if (!CameraConfig.getInstance().isCustomExposure()) {
                }
            }
        }, 2000);
        statusText.setText("wait");
    }

    public void takePhotoCallBack() {
        photoCallbacks++;
        Log.i(TAG, "takePhotoCallBack:" + photoCallbacks);
    }

    /**
     * Stores the path before checking the count, so finishTakePhoto sees this camera's path. Until
     * four callbacks have arrived, the status view is only made visible.
     */
    public void setTakePhotoSuccess(int idx, String path) {

        Log.i(TAG, "HandlerV2 setTakePhotoSuccess" + successCount);
        Log.i(TAG, "HandlerV2 setTakePhotoSuccess f" + failCount);
        photoPaths[idx] = path;
        successCount++;
        Log.i(TAG, "takePhotoCallBack setTakePhotoSuccess:" + photoCallbacks);
        if (photoCallbacks == 4) {
            photoCallbacks = 0;
            finishTakePhoto();
        } else {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    public void setTakePhotoFail(int idx, int errorCode) {
        Log.i(TAG, "HandlerV2 setTakePhotoFail" + failCount);
        Log.i(TAG, "HandlerV2 setTakePhotoFail s" + successCount);
        ++failCount;
        lastErrorCode = errorCode;
        Log.i(TAG, "takePhotoCallBack setTakePhotoFail:" + photoCallbacks);
        // The label is one-based. For example, idx 2 appends "3号相机 ".
        failedCameras += (idx + 1) + "号相机 ";
        if (photoCallbacks == 4) {
            photoCallbacks = 0;
            finishTakePhoto();
        } else {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击录像按钮操作
     */
    public void toggleRecord() {
        if (!recording) {
            startRecordSession(false);
        } else {
            startRecord();
        }
    }
    int recordTick = 0;
    public void stopLiveView() {
        activeHandler.takePhoto();
    }

    /**
     * Does nothing if not ready, if thread is set, or if a stop is in progress. With login set to
     * true, only the local state and UI change and no start command is sent. Supported firmware
     * uses activeHandler.stopVideo, and other firmware uses startRecordCamera. toggleVideo(true)
     * follows 5 s later.
     */
    public void startRecordSession(boolean login) {
        if (!isCameraConnected()) {
            return;
        }
        if (thread != null) {
            activityHost.show("尚未就绪");
            return;
        }
        if (stoppingRecord) {
            return;
        }
        AppController.getInstance().beginSession();
        activityHost.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleVideo(true);
            }
        }, 5000);
        recSuccessCount = 0;
        recFailCount = 0;
        recFailText = "";
        recording = true;
        recordTick = 0;

        if (!login) {
            if (VersionInfo.getInstance().isRecordSupported()) {
                activeHandler.stopVideo();
            } else {
                startRecordCamera();
            }
        }
        ViewAnimations.blink(takePhotoButton);
        modeSwitch.setSwitchChecked(true);
        modeSwitch.setSwitchEnabled(false);
    }

    public void startRecordCamera() {
        activeHandler.lockScreen();
    }

    public void checkRecordTime() {
        // unlockScreen runs only after more than four reset reports. For example, it runs when
        // resetCount is 5 but not when it is 4.
        if (resetCount>4) {
            activeHandler.unlockScreen();
        }
    }
    public void getRecordTime() {
        // recordTimer only calls this after isReady is true, so the non-zero test passes there.
        if (CameraConfig.counters[0] != 0
                || CameraConfig.counters[1] != 0
                || CameraConfig.counters[2] != 0
                || CameraConfig.counters[3] != 0) {
            activeHandler.muteDevice();
        }
    }

    public void sendSceneCommand(int idx, String command) {
        activeHandler.sendCommand(sceneHelper, idx, command);
    }

    /**
     * This changes the shared helper, so later sendSceneCommand calls carry the new scene name
     * too.
     */
    public void sendCommandWithScene(int idx, String scene, String command){
        sceneHelper.setSceneName(scene);
        activeHandler.sendCommand(sceneHelper, idx, command);
    }

    private boolean sessionStopped = false;
    /**
     * A local flag only. enableAE and disableAE set it only when all cameras are ready, while
     * setAdjusting sets it unconditionally.
     */
    private boolean aeEnabled = false;

    public void startGyro() {
        if (!isCameraConnected()) {
            return;
        }
        activeHandler.unmuteDevice();
    }

    public void enableAE() {
        if (!isCameraConnected()) {
            return;
        }
        aeEnabled = true;
        activeHandler.powerOn();
    }

    public void disableAE() {
        if (!isCameraConnected()) {
            return;
        }
        aeEnabled = false;
        activeHandler.powerOff();
    }

    public boolean isAEEnabled() {
        return aeEnabled;
    }

    public void setAdjusting(boolean isAdjusting) {
        aeEnabled = isAdjusting;
    }

    /**
     * Sends the same AE-off JSON to each camera, with that camera's own token filled in through
     * %d. For example, a token of 5 gives "\"token\" : 5". Like pauseCameras, it needs all four
     * slots to be filled.
     */
    public void setAEOff(boolean enabled) {
        if (!isCameraConnected()) {
            return;
        }
        for (RemoteCam remoteCam : cameras) {
            remoteCam.sendRaw(String.format("{\"msg_id\" : 2059, \"type\": \"AE\", \"param\": \"off\", \"token\" : %d}", remoteCam.token));
        }
    }

    /**
     * If both values contain "自动", auto is switched on. Otherwise auto is switched off. ISO
     * defaults to 400 and shutter to "0.03" when either value is auto, and the ISO text must parse
     * as a number when it is not. ISO 800 becomes formatNumber(8.0). The two strings differ only
     * in that send2's shutter goes through clampExposure. They are sent 500 ms after the off
     * command.
     */
    public void setISOAndShutter() {
        Log.i(TAG, "setISOAndShutter:start");
        if (!isCameraConnected()) {
            return;
        }
        final String isoValue = CameraConfig.getInstance().getIsoValue();
        final String shutterValue = CameraConfig.getInstance().getShutterValue();
        if (isoValue.contains("自动") && shutterValue.contains("自动")) {
            setISOCommand("on");
            Log.i(TAG, "setISOAndShutter:auto");
        } else {
            setISOCommand("off");
            String shutterTime = "0.03";
            double isoValueRemote = 400;
            if (!isoValue.contains("自动")) {
                isoValueRemote = Float.parseFloat(isoValue);
            }
            if (!shutterValue.contains("自动")) {
                shutterTime = parseExposure(shutterValue);
            }
            String isoTime = formatNumber(isoValueRemote / 100);
            final String send = String.format("4096,%s,%s", shutterTime, isoTime);
            final String send2 = String.format("4096,%s,%s", clampExposure(shutterTime), isoTime);
            Log.i(TAG, "setISOAndShutter send:" + send);
            Log.i(TAG, "setISOAndShutter send:" + send2);
            activityHost.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activeHandler.setCredentials(send, send2);
                }
            }, 500);
        }
    }

    public void setISOCommand(String param) {
        activeHandler.setAddress(param);
    }

    public void setWifiSsid(String value) {
        activeHandler.sendUrl(value);
    }

    /**
     * Stops a recording. It locks the record button and shows loading until setRecSuccess and
     * setRecFail report on all four cameras.
     */
    public void startRecord() {
        if (!isCameraConnected()) {
            CameraHandler.getInstances()[0].showRetryAction("尚未连接相机");
            return;
        }
        activeHandler.syncTime();
        recording = false;
        stoppingRecord = true;
        ViewAnimations.dismiss(takePhotoButton);
        recordButton.setEnabled(false);
        activityHost.showTakePhotoLoading();
    }

    /**
     * Seconds, the flag and the button background reset in every mode. The rest, including the
     * per-camera video reset, happens only outside auto mode.
     */
    public void stopRecordPreview() {
        recordSeconds = 0;
        recording = false;
        recordButton.setBackgroundResource(R.drawable.btn_takephoto_v2);
        if (!CameraConfig.getInstance().isAutoMode()) {
            pollInterval = 5000;
            recording = false;
            ViewAnimations.dismiss(takePhotoButton);
            activityHost.hideTakePhotoLoading();
            activityHost.setTxtTitle("wifi:" + WifiUtil.getInstance().ssid);
            for (int idx = 0; idx < 4; ++idx) {
                activityHost.video().onError(idx);
            }
            try {
                thread = null;
            } catch (Exception e) {
                thread = null;
                Log.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Clearing stoppingRecord lets wifiTimer act again and allows a new session to start. The mode
     * switch and status are restored 2 s later. recFailText decides whether the user sees the
     * failed-camera list or "录制完成".
     */
    public void onRecordFinished() {
        stoppingRecord = false;
        AppController.getInstance().beginSession();
        activityHost.video().onPrepare();
        pollInterval = 5000;
        toggleVideo(true);
        setMute(false);
        activityHost.showTakePhotoLoading();

        activityHost.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                modeSwitch.setSwitchEnabled(true);
                activityHost.hideTakePhotoLoading();
                statusText.setText("");
            }
        }, 2000);

        recordButton.setBackgroundResource(R.drawable.btn_takephoto_v2);
        try {
            thread = null;
        } catch (Exception e) {
            thread = null;
            Log.e(TAG, e.getMessage());
        }
        recordButton.setEnabled(true);

        if (recFailText.length() > 0) {
            activityHost.showLong(recFailText + " 录制失败.");

        } else {
            activityHost.show("录制完成");
        }
        activityHost.setTxtTitle("wifi:" + WifiUtil.getInstance().ssid);
        statusText.setText("wait");
    }

    int recSuccessCount = 0;
    int recFailCount = 0;
    String recFailText = "";

    /**
     * Finishes when the successes plus failures reach exactly 4, so a fifth report does not finish
     * the recording a second time. startRecordSession resets these tallies.
     */
    public void setRecSuccess(int idx) {
        activityHost.video().onError(idx);
        activityHost.video().onProgress(idx, VideoV2Controller.TRIANGLE_GREEN);
        ++recSuccessCount;
        if (recFailCount + recSuccessCount == 4) {
            onRecordFinished();
        }
        Log.i(TAG, "setRecSuccess: recSuccessCount：" + recSuccessCount + " recFailCount:" + recFailCount);
    }

    public void setRecFail(int idx) {
        activityHost.video().onError(idx);
        activityHost.video().onProgress(idx, VideoV2Controller.TRIANGLE_RED_FALLBACK);
        ++recFailCount;
        // One-based camera label. For example, idx 0 appends "1号 ".
        recFailText += (idx + 1) + "号 ";
        if (recFailCount + recSuccessCount == 4) {
            onRecordFinished();
        }

        Log.i(TAG, "setRecFail: recSuccessCount：" + recSuccessCount + " recFailCount:" + recFailCount);
    }

    public void selectChannel(int whichChannel) {
        activeHandler.selectChannel(whichChannel);
    }

    public void sendGyroCal() {
        // Sent only to camera 0 through sendText.
        activeHandler.sendText(0, "{\"msg_id\":2,\"type\":\"gyro_cal\",\"param\":\"1\"}");
    }

    /**
     * Runs on the host's handler. Preferences are loaded first. All four RemoteCam objects are
     * then recreated, replacing any earlier ones, and each is bound with its index through the
     * controller active at that moment.
     */
    Runnable sessionStarter = new Runnable() {
        @Override
        public void run() {
            loadPreferences(activityHost.context().getPreferences(Context.MODE_PRIVATE));
            if (cameras == null) {
                cameras = new RemoteCam[4];
            }

            cameras[0] = createRemoteCam(0);
            cameras[1] = createRemoteCam(1);
            cameras[2] = createRemoteCam(2);
            cameras[3] = createRemoteCam(3);
            int idx = 0;
            for (RemoteCam camera : cameras) {
                Log.i(TAG, "startSession:" + camera.ip);
                bindCamera(idx, camera);
                idx++;
            }
        }
    };

    /**
     * When true, connectCamera and retryConnect skip starting a port scan.
     */
    private boolean connecting = false;

    /**
     * Index 4 uses host number 1, the overflow handler and CameraConfig.CAMERA_PORT. Indexes 0 to
     * 3 use host number idx+2, the per-index handler and port 7878. For example, idx 0 gives
     * host(2, emptyStrings[0]). The callers here pass only 0 to 3.
     */
    private RemoteCam createRemoteCam(int idx) {
        String ip = RigAddress.host(idx == 4 ? 1 : idx + 2, CameraConfig.emptyStrings[idx]);

        int port;
        CameraHandler handlerInter;
        if( idx == 4 ) {
            handlerInter = CameraHandler.getOverflowInstance();
            port = CameraConfig.CAMERA_PORT;
        } else {
            handlerInter = CameraHandler.getInstances()[idx];
            port = 7878;
        }
        Log.i(TAG, "get RemoreCam Handler:"+handlerInter.channelIndex+" ip:"+CameraConfig.emptyStrings[idx]+":"+port);
        WifiManager wifiManager = (WifiManager) activityHost.context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        RemoteCam remoteCam = new RemoteCam(activityHost.context(), ip, RigAddress.port(port));
        remoteCam.setInsight(WifiUtil.isInsight());
        remoteCam
                .setHandler(handlerInter)
                .setBtAddress(btDeviceAddr)
                .setToken(connectionState)
                .setNetwork(wifiManager.getConnectionInfo().getSSID().replace("\"", ""), WifiUtil.getInstance().getIP(activityHost.context().getApplicationContext()))
        ;
        return remoteCam;
    }

    /***************************************************************************************/
    // 端口扫描
    /***************************************************************************************/
    public boolean startPortScan() {

        Runnable portScanTask = new Runnable() {
            @Override
            public void run() {
                // port 7979 reachable: use the sync controller, otherwise the per-camera connection
                if( WifiUtil.isInsight() ) {
                    activeHandler = remoteHandler;
                    Log.i(TAG, "portScan:isInsight");
                    CameraConfig.flagR = true;
                    activityHost.handler().post(sessionStarter);
                } else {
                    try {
                        Socket s = new Socket();
                        SocketAddress socketAddress = new InetSocketAddress(RigAddress.host("192.168.16.1"), RigAddress.port(CameraConfig.CAMERA_PORT));
                        // Any exception, such as a refused connection or no answer within 5000 ms,
                        // falls through to the local controller.
                        s.connect(socketAddress, 5000);
                        s.close();

                        activeHandler = remoteHandler;
                        Log.i(TAG, "portScan:connectSync");
                        CameraConfig.flagR = true;
                        activityHost.handler().post(sessionStarter);
                    } catch (Exception ex) {
                        activeHandler = localHandler;
                        CameraConfig.flagR = false;
                        ActivityHost host = activityHost;
                        // activityHost is read into a local and checked, because release may set
                        // it to null while the probe is running.
                        if (host != null) {
                            host.handler().post(sessionStarter);
                        }
                        Log.i(TAG, "portScan:connectAll:" + ex);
                    }
                }
            }
        };
        new Thread(portScanTask).start();
        return false;
    }
}
