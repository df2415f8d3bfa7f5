/*
 * Receives connection, command and data-channel events for a multi-camera rig and turns them into
 * settings, progress, recording, photo and file-list updates. init builds four handlers for
 * cameras 0–3 plus a forwarding handler numbered 4, held in static fields. onChannelEvent moves
 * every event onto the UI thread, sorts it by code group, and passes most of them to
 * dispatchMessage. The forwarding handler parses the JSON and re-dispatches it to the handler
 * named in its msgfrom field. The camera handlers share state through the CameraConnectPresenter
 * and CameraConfig singletons, including startedCount, indexOkCount, photoRemaining and the
 * per-camera counters, so several all-four-cameras checks depend on each handler reporting exactly
 * once per round.
 */
package com.solrimex.www.v2Activity.connect;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.connect.ChannelEventListener;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.util.AppController;
import com.solrimex.www.util.FileUtil;
import com.solrimex.www.v2Activity.dialog.TakePhotoDialog;
import com.solrimex.www.v2Activity.video.VideoV2Controller;
import com.solrimex.www.v2Activity.wifi.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraHandler implements ChannelEventListener {
    private static String TAG = "HandlerV2";
    /**
     * The four per-camera handlers, indexed by camera number 0–3. Null until init runs and again
     * after release.
     */
    private static CameraHandler[] instances;
    /**
     * Handler with channelIndex 4. Because its index is above 3, dispatchMessage sends it down the
     * forwarding path instead of the per-camera switch.
     */
    private static CameraHandler overflowInstance;

    /**
     * Camera number this handler serves. It is 0–3 for real cameras and 4 for the forwarding
     * handler, and it indexes CameraConfig.counters and the 1-based "N号相机" messages.
     */
    public int channelIndex = -1;
    /**
     * Media files gathered from LS responses for this camera, appended across every listed
     * directory. resetLists empties it.
     */
    public List<MediaFile> fileItems = new ArrayList<>();

    /**
     * UI host for toasts, titles, dialogs and the video controller. When it is null,
     * onChannelEvent drops events after logging.
     */
    ActivityHost mainView;

    /**
     * Action for the retry button that showRetryAction attaches to connection-error messages. It
     * asks the presenter to reconnect.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CameraConnectPresenter.getInstance().retryConnect();
        }
    };
    /**
     * Dialog-button form of the same reconnect action.
     */
    DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            CameraConnectPresenter.getInstance().retryConnect();
        }
    };
    /**
     * Lets applyAllSettings apply a full settings dump only once per handler instance. A call
     * skipped because recording is in progress does not clear it.
     */
    boolean firstSync = true;

    /**
     * Last record-time value that showChannel displayed for this camera.
     */
    private int currentIndex = 0;
    private int pendingIndex = 0;
    /**
     * Directories found in LS responses that have not yet been listed. parseFileListing works
     * through them one at a time, first in, first out.
     */
    private List<String> unGetPaths = new ArrayList<>();
    /**
     * Directory whose listing is being processed. It is prefixed to each file key to form the
     * MediaFile path, and it starts as the empty prefix.
     */
    private String currentDir = "";

    public CameraHandler(ActivityHost main, int index) {
        mainView = main;
        channelIndex = index;
    }

    public static CameraHandler getOverflowInstance() {
        return overflowInstance;
    }

    /**
     * Returns null before init and after release, so callers must check the result.
     */
    public static CameraHandler[] getInstances() {
        return instances;
    }

    /**
     * Builds the handlers only when none exist, so repeated calls return the same array with the
     * first host. After release, the next call builds a new set and replaces overflowInstance.
     */
    public static CameraHandler[] init(ActivityHost main) {
        if (instances == null) {

            instances = new CameraHandler[4];
            for (int i = 0; i < instances.length; i++) {
                instances[i] = new CameraHandler(main, i);
                Log.i(TAG, "newInstance i:" + i);
                if (instances[i].mainView == null) {
                    Log.i(TAG, "newInstance main null");
                }
            }
            // The forwarding handler gets index 4, one past the camera range, and is not stored in
            // instances.
            overflowInstance = new CameraHandler(main, 4);

        }
        return instances;
    }

    /**
     * Empties the pending-directory queue and the file list of each camera handler before a fresh
     * listing. The forwarding handler's lists are left as they are.
     */
    public static void resetLists() {
        if (instances != null) {
            for (CameraHandler item : instances) {
                item.unGetPaths.clear();
                item.fileItems.clear();
            }
        }

    }

    /**
     * Drops only the camera array; overflowInstance keeps its reference. Any later forwarding or
     * getInstances call sees null until init runs again.
     */
    public static void release() {
        if (instances != null) {
            Log.i(TAG, "setNull");
            instances = null;
        }
    }

    /**
     * Entry point for connection callbacks. The work is posted to the UI thread because the
     * handlers touch views, toasts and dialogs.
     */
    @Override
    public void onChannelEvent(final int what, final Object obj, final String... args) {

        if (mainView == null) {
            Log.i(TAG, ":onChannelEvent：main:null" + what);
        } else {
            // Posting also means events from different cameras are handled one after another on
            // the UI thread, which is what the shared presenter counters incremented below rely
            // on.
            mainView.context().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // the high bits select the event group: data channel, no-op or command
                    switch (what & 0x7fffff00) {
                        // Example: 2313 is 0x909, and masking off the low byte gives 0x900 = 2304,
                        // so it goes to handleDataChannel. 2072 (0x818) masks to 0x800 and takes
                        // the default branch.
                        case 2304:
                            handleDataChannel(what, obj);
                            break;
                        // Codes 0–255, which include the 128–134 error codes, land here.
                        case 0:
                            dispatchMessage(what, obj, args);
                            break;
                        // Events in the 0x400 group stop in handleNoop and have no effect.
                        case 1024:
                            handleNoop(what, obj);
                            break;
                        // Every other group, for example 514 (masking to 512) or 8280, reaches the
                        // same per-code switch as group 0.
                        default:
                            dispatchMessage(what, obj, args);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Handles one event for this camera. The forwarding handler re-routes the event, and a camera
     * handler either treats codes 128–134 as connection errors or runs the per-code switch. obj is
     * a JSON string, a JSONObject, an Integer or a plain string depending on the code, and most
     * cases parse it inside try blocks so a malformed payload is logged and dropped.
     */
    public void dispatchMessage(int what, Object obj, String... args) {
        // 132 reported to the forwarding handler is handled here and ends the whole screen; a
        // camera's own 132 goes through the error range below, which also ends the screen.
        if (what == 132 && channelIndex > 3) {

            Toast.makeText(mainView.context(), "与相机断开连接", Toast.LENGTH_SHORT).show();

            mainView.exitActivity();

            return;
        }

        // Forwarding path. The payload must be JSON carrying msg_id, and its msgfrom picks the
        // camera handler that processes the same code and arguments.
        if (channelIndex > 3) {
            Log.e(TAG, "接口传递错误:" + channelIndex + " :" + obj);
            JSONObject jsonObjectTimer = null;
            try {
                jsonObjectTimer = new JSONObject(obj.toString());
                int msg_id = jsonObjectTimer.getInt("msg_id");
                // A timer setting (msg_id 1, type "timer") is also given to camera 0, in addition
                // to the camera named in msgfrom.
                if (msg_id == 1) {
                    String type = jsonObjectTimer.getString("type");
                    if (type.equals("timer")) {
                        instances[0].dispatchMessage(what, obj, args);
                    }
                }
                // A missing msgfrom, or a value outside 0–3, throws here, and the catch drops the
                // event.
                int from = jsonObjectTimer.getInt("msgfrom");
                instances[from].dispatchMessage(what, obj, args);
                return;
            } catch (Exception e) {
                // Any parse or lookup failure ends the forwarding attempt with only a log line.
                Log.e(TAG, "接口传递错误:" + channelIndex + " ERROR:" + e.getMessage());
                return;
            }

        }

        Log.e(TAG, "isSendToOtherHandler接口处理:" + channelIndex + " :" + obj);

        // Codes 128 through 134 are channel errors. They bypass the switch below and only produce
        // the error handling and toast.
        if (what >= 128 && what <= 134) {

            handleCmdChannelError(what, obj);

            return;
        }

        switch (what) {
            // GET_SETTING reply with one type/param pair. Each recognised type is handled and
            // returns; anything else falls through to the generic update at the end.
            case 1:
                Log.i(TAG, "GET_SETTING:" + obj.toString());

                try {
                    JSONObject settingJson = new JSONObject(obj.toString());
                    String settingType = settingJson.getString("type");

                    // The option is stored first. "sleep" sets CameraConfig.flagS and shows the
                    // low-power dialog; any other value clears the flag and leaves low-power mode.
                    if (settingType.equals("low_power")) {
                        String lowPower = settingJson.getString("param");
                        Log.i(TAG, "low_power:" + obj.toString());
                        CameraConfig.getInstance().updateOption("low_power", lowPower);
                        if (lowPower.equals("sleep")) {
                            Log.i(TAG, "TODO 休眠模式处理");
                            CameraConfig.flagS = true;
                            CameraConnectPresenter.getInstance().showLowPowerDialog();
                            return;
                        }
                        CameraConfig.flagS = false;
                        CameraConnectPresenter.getInstance().exitLowPowerMode();
                        return;
                    }
                    // The camera's timer value is converted by translateValue before it is stored,
                    // so the option holds its translated form.
                    if (settingType.equals("timer")) {
                        Log.i(TAG, "SyncTimer:" + obj);
                        String timer = CameraConfig.getInstance().translateValue("timer", settingJson.getString("param"));
                        Log.i(TAG, "SyncTimer:" + timer);
                        CameraConfig.getInstance().updateOption("timer", timer);
                        return;
                    }
                    // "Disable" turns video off; every other PWM value turns it on.
                    if (settingType.equals("PWM")) {
                        if (settingJson.getString("param").equals("Disable")) {
                            CameraConfig.getInstance().setVideoEnabled(false);
                            return;
                        }
                        CameraConfig.getInstance().setVideoEnabled(true);
                        return;
                    }
                    // Types such as video_index or photo_index reuse the GET_INDEX handling, which
                    // is given the whole payload.
                    if (settingType.endsWith("_index")) {
                        handleGetIndex(obj);
                        return;
                    }
                    // Only the param string is passed on, and handleGetIsoShutter splits it on
                    // commas.
                    if (settingType.endsWith("_expo")) {
                        handleGetIsoShutter(settingJson.getString("param"));
                        return;
                    }
                    // Only "record" changes state, by marking the presenter as recording. Other
                    // values leave the flag as it was.
                    if (settingType.equals("app_status")) {
                        if (settingJson.getString("param").equals("record")) {
                            CameraConnectPresenter.getInstance().recording = true;
                        }
                        return;
                    }
                    if (settingType.equals("HDR")) {
                        CameraConfig.getInstance().updateOption("HDR",
                                CameraConfig.getInstance().translateValue("HDR", settingJson.getString("param")));
                        return;
                    }
                    // Stores the version the camera reports, then compares the cloud version with
                    // the cached version held by DownloadManager.
                    if (settingType.equals("route_version")) {
                        Log.e(TAG, "route_version:" + settingJson.toString());
                        DownloadManager.getInstance().setRouteVersion(settingJson.getString("param"));
                        double cacheRoute = DownloadManager.getInstance().getCacheRouteVersion();
                        double cloudRoute = DownloadManager.getInstance().getCloudRouteVersion();
                        double localRoute = DownloadManager.getInstance().getLocalRouteVersion();
                        Log.i(TAG, "cacheRoute:" + cacheRoute + " cloudRoute" + cloudRoute);
                        Log.i(TAG, "localRoute:" + localRoute);
                        // The upgrade dialog appears only when the cloud version is strictly
                        // greater. The local version is only logged.
                        if (cloudRoute > cacheRoute) {
                            CameraConfig.getInstance().showUpgradeDialog();
                        }
                        return;
                    }
                    // Fallback for any other type: the option named by the type itself is updated
                    // with its translated value.
                    String otherValue = CameraConfig.getInstance().translateValue(settingType, settingJson.getString("param"));
                    Log.i(TAG, "otherType:" + otherValue);
                    CameraConfig.getInstance().updateOption(settingType, otherValue);
                    Log.e(TAG, "otherType:" + settingJson.toString());
                } catch (Exception e) {
                    Log.e(TAG, "GET_SETTING:" + e.getMessage());
                }

                break;
            // Full settings dump. Only camera 0 passes true, so only its values overwrite the
            // app's options; the other cameras contribute just their sw_version.
            case 10:

                applyAllSettings(channelIndex == 0, (JSONObject) obj);

                // Runs even when applyAllSettings returned early because it had already synced or
                // recording was in progress.
                CameraConnectPresenter.getInstance().onResetProgress();

                break;
            // Option list reply. obj arrives as a JSONObject here and is cast, not parsed.
            case 11:
                JSONObject optionsJson = (JSONObject) obj;

                try {
                    String optionParam = optionsJson.getString("param");
                    JSONArray optionCodes = optionsJson.getJSONArray("options");

                    // Only the white-balance list is handled. The map gives display labels for the
                    // camera's codes, and setLocalizedValues receives both the map and the
                    // camera's own code array.
                    if (optionParam.equals("AWB")) {
                        CameraOption wbOption = CameraConfig.getInstance().getOption(R.string.set_wb);
                        HashMap<String, String> wbNames = new HashMap<>();
                        wbNames.put("auto", "自动");
                        wbNames.put("incandescent", "白炽灯");
                        wbNames.put("sunny", "晴天");
                        wbNames.put("clouldy", "多云");
                        wbNames.put("flash", "闪烁");
                        wbNames.put("fluorescent", "荧光");
                        wbNames.put("water", "水下");
                        wbNames.put("outdoor", "室外");
                        wbOption.setLocalizedValues(wbNames, optionCodes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            // set
            case 12:

                // SET_SETTING acknowledgement.
                Log.i(TAG, "CMD_CHANNEL_EVENT_SET_SETTING:" + obj.toString());

                try {
                    JSONObject msgres = new JSONObject(obj.toString());
                    String setType = msgres.getString("type");

                    // After PWM the video is stopped and the rval check below still runs. Index
                    // types go to handleSetIndex and skip that check.
                    if (setType.equals("PWM")) {
                        CameraConnectPresenter.getInstance().stopVideo();
                    } else if (setType.endsWith("_index")) {
                        handleSetIndex(obj);
                        return;
                    }

                    if (channelIndex == 0 && (setType.equals("camera_clock"))) {
                    }
                    // A non-zero rval marks a failure.
                    int result = msgres.getInt("rval");
                    if (result != 0) {
                        // channelIndex + 1 is added before the string join, so camera index 2 with
                        // type HDR shows "3号相机 HDR设置异常.".
                        mainView.showLong(channelIndex + 1 + "号相机 " + setType + "设置异常.");
                        mainView.video().onProgress(channelIndex, VideoV2Controller.TRIANGLE_BLACK);
                    } else {
                        mainView.video().onProgress(channelIndex, VideoV2Controller.TRIANGLE_GREEN);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                }

                break;
            // Progress arrives as a string. A value ending with "." becomes -1; otherwise it is
            // parsed as an integer.
            case 20:
                String progress = (String) obj;
                int value = -1;

                if (!progress.endsWith(".")) {
                    value = Integer.parseInt(progress);
                }

                CameraConfig.getInstance().setProgress(value);

                break;
            // A camera has started its session, and obj is an Integer that is stored both in the
            // per-camera counter and in the presenter.
            case 23:
                Log.i(TAG, "CMD_CHANNEL_EVENT_START_SESSION:" + channelIndex + " count:"
                        + CameraConnectPresenter.getInstance().startedCount);

                if (mainView.video() != null) {
                    mainView.video().onProgress(channelIndex, VideoV2Controller.TRIANGLE_GREEN);
                }
                CameraConfig.counters[channelIndex] = (int) obj;
                CameraConnectPresenter.getInstance().setSize(channelIndex, (Integer) obj);
                // The count goes up before the check below, so the fourth camera to start sets off
                // the all-in sequence. A lost connection (error 132) lowers the count again.
                CameraConnectPresenter.getInstance().startedCount++;

                if (mainView.video() != null) {
                    mainView.video().playPlayer(channelIndex);
                }

                // Runs once all four cameras have started: the title switches to the Wi-Fi SSID,
                // settings are saved, the rig is marked busy, preview stops, and gyro polling and
                // the record-time check begin, in that order.
                if (CameraConnectPresenter.getInstance().startedCount == 4) {
                    Log.i(TAG, "CMD_CHANNEL_EVENT_START_SESSION: ALL in");
                    mainView.setTxtTitle("wifi:" + WifiUtil.getInstance().ssid);

                    CameraConnectPresenter.getInstance().saveSettingsAndShutdown();
                    CameraConfig.getInstance().setBusy(true);

                    CameraConnectPresenter.getInstance().stopPreview();

                    CameraConnectPresenter.getInstance().startGyro();
                    CameraConnectPresenter.getInstance().checkRecordTime();

                }
                break;
            // Makes this camera the selected channel in the presenter.
            case 22:
                Log.i(TAG, "stopVF:" + channelIndex);

                CameraConnectPresenter.getInstance().selectChannel(channelIndex);

                break;
            // Directory listing reply. See parseFileListing for how directories are walked.
            case 5:

                Log.i(TAG, "CMD_CHANNEL_EVENT_LS :" + obj.toString());
                Log.i(TAG, "CMD_CHANNEL_EVENT_LS :listUnGetPath.size()" + unGetPaths.size());
                parseFileListing(obj);
                break;

            // A successful SD format marks the rig busy, restarts gyro polling and tells the
            // presenter.
            case 18:
                Log.i(TAG, "CMD_CHANNEL_EVENT_FORMAT_SD:" + obj);

                CameraConfig.getInstance().setBusy(true);

                CameraConnectPresenter.getInstance().startGyro();

                CameraConnectPresenter.getInstance().onFormatSuccess();

                break;

            // Both codes only prepare the video view.
            case 9:
                mainView.video().onPrepare();
                break;
            case 12290:
                mainView.video().onPrepare();
                break;
            // The space reply is stored as a raw string under this camera's index.
            case 15:

                Log.i(TAG, "GET_SPACE Handler:" + obj.toString());
                CameraConfig.getInstance().setVideoSize(channelIndex, obj.toString());

                break;

            // Thumbnail replies are only logged here. Completed downloads are handled through the
            // data channel (2306).
            case 37:

                Log.i(TAG, "CMD_CHANNEL_EVENT_GET_THUMB:" + obj);

                break;
            // Gyro reading whose param holds the values decoded by parseHexValues. Indexes 0–2 are
            // used as x, y and z.
            case 2072:

                try {
                    JSONObject gyroData = new JSONObject(obj.toString());
                    float[] result = CameraConfig.getInstance().parseHexValues(gyroData.getString("param"));

                    // 如果设置陀螺仪弹窗没出现，角度处理成camare的
                    if (mainView.dialogGyroReset() != null && !mainView.dialogGyroReset().isShowing()) {
                        // The z angle is converted only while the gyro-reset dialog exists and is
                        // hidden. Example: z = 30 gives -30 - 180 = -210, which is below -180, so
                        // 360 is added to give 150; z = -90 gives 90 - 180 = -90, which is kept.
                        result[2] = result[2] * (-1) - 180;

                        if (result[2] < -180) {
                            result[2] = result[2] + 360;
                        }
                    }

                    mainView.onPhoneGyroChange(result[0], result[1], result[2]);
                    Log.i(TAG, "GYRO_V2:x:" + result[0] + "  y:" + result[1] + "  z:" + result[2] + " isShow:"
                            + mainView.dialogGyroReset().isShowing());
                } catch (Exception e) {
                    Log.e(TAG, "GYRO_V2:" + e.getMessage());
                    e.printStackTrace();
                }

                break;
            // Record status: obj is -1 when recording has stopped, otherwise a value that is shown
            // as a formatted time. Parse errors are ignored without a log line.
            case 21:

                try {
                    int recIndex = Integer.parseInt(obj.toString());
                    if (recIndex == -1) {
                        CameraConnectPresenter.getInstance().stopPreview();
                    } else {
                        // A non-negative status means the camera is recording. If the presenter
                        // does not yet know that, it starts its record session before buffering
                        // begins.
                        CameraConnectPresenter.getInstance().recordStatus = recIndex;
                        showChannel(recIndex);

                        if (CameraConnectPresenter.getInstance().recording == false) {
                            CameraConnectPresenter.getInstance().startRecordSession(true);

                        }

                        mainView.video().onBuffer(channelIndex);

                    }

                } catch (Exception e) {

                }

                break;

            // 开始录像
            case 514:
                // Recording started: the status is set to 1 and the record time is requested.
                CameraConnectPresenter.getInstance().recordStatus = 1;
                CameraConnectPresenter.getInstance().getRecordTime();
                break;
            // 录像停止
            case 515:

                // The record-time query waits 500 ms after the stop event.
                mainView.handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraConnectPresenter.getInstance().getRecordTime();
                    }
                }, 500);

                Log.i(TAG, "RECORD_STOP:" + obj);

                mainView.video().onProgress(channelIndex, VideoV2Controller.TRIANGLE_GREEN);
                Log.i(TAG, "TAKE_PHOTO:" + channelIndex);

                try {
                    JSONObject recordStop = new JSONObject(obj.toString());

                    // A non-zero rval marks this camera's recording as failed.
                    int rval = recordStop.getInt("rval");

                    if (rval != 0) {
                        // 录像失败回调
                        CameraConnectPresenter.getInstance().setRecFail(channelIndex);
                    } else {
                        CameraConnectPresenter.getInstance().setRecSuccess(channelIndex);
                    }

                } catch (Exception e) {

                    // A payload that cannot be parsed, or has no rval, also counts as a failed
                    // recording.
                    CameraConnectPresenter.getInstance().setRecFail(channelIndex);
                }

                break;
            // 拍照
            case 4865:
                // Photo reply. The same code carries the final result as well as interim countdown
                // and interval updates.
                Log.i(TAG, "TAKE_PHOTO Listener:" + channelIndex + " json:" + obj.toString());

                try {
                    JSONObject photoJson = new JSONObject(obj.toString());

                    int rval = photoJson.getInt("rval");

                    // The photo callback runs before the failure is recorded with the camera's own
                    // error code.
                    if (rval != 0) {
                        // 拍照失败回调
                        Log.i(TAG, "TAKE_PHOTO:" + channelIndex + " setTakePhotoFail");

                        CameraConnectPresenter.getInstance().takePhotoCallBack();
                        CameraConnectPresenter.getInstance().setTakePhotoFail(channelIndex, photoJson.getInt("rval"));
                    } else {
                        // 拍照成功回调
                        Log.i(TAG, "TAKE_PHOTO:setTakePhotoSuccess:" + channelIndex + " ");

                        // rval is 0 from here on.
                        int time = 0;

                        // A reply that parses both "timer" and "photo" as integers is treated as
                        // an interim update, and both branches below return before the success
                        // callback. A missing or non-numeric field throws and moves on to the
                        // catch.
                        try {
                            time = Integer.parseInt(photoJson.getString("timer"));

                            Log.i(TAG, "772:time:" + time);
                            // Example: timer "5" with photo "3" shows "5 S" and the countdown
                            // title, then the remaining count and the loading view, and because 5
                            // ≥ 2 and 3 > 1 the stop button is shown.
                            if (time > 0) {
                                mainView.video().showCenterText(time + " S");
                                mainView.setTxtTitle("拍摄倒计时");
                            }
                            CameraConnectPresenter.getInstance().photoRemaining =
                                    Integer.parseInt(photoJson.getString("photo"));

                            // More than one shot left means an interval sequence is still running,
                            // so the remaining count stays on screen and the presenter's long
                            // callback is removed.
                            if (CameraConnectPresenter.getInstance().photoRemaining > 1) {
                                mainView.video().showCenterSmallText("间隔拍摄剩余:"
                                        + CameraConnectPresenter.getInstance().photoRemaining);
                                mainView.showTakePhotoLoading();
                                CameraConnectPresenter.getInstance().removeLongCallback();
                            } else {
                                mainView.flatButtonStop().hide();
                            }

                            // With a countdown under 2 seconds the stop button stays hidden,
                            // whatever the remaining count.
                            if (time < 2) {
                                mainView.flatButtonStop().hide();
                                return;
                            }

                            if (CameraConnectPresenter.getInstance().photoRemaining > 1) {
                                mainView.flatButtonStop().show();

                            }
                            return;

                        } catch (Exception e) {
                            // Reached when the reply carries no usable timer or photo field, which
                            // is how the final reply of a shot looks.
                            e.printStackTrace();
                            Log.e(TAG, "772:error:" + e.getMessage());

                            try {
                                Log.i(TAG, "772:photo:" + CameraConnectPresenter.getInstance().photoRemaining);

                                // This checks the count left by an earlier interim reply. If more
                                // than one shot remains, the screen shows "shooting" and the
                                // handler returns without reporting success.
                                if (CameraConnectPresenter.getInstance().photoRemaining > 1) {
                                    mainView.flatButtonStop().hide();
                                    mainView.video().showCenterSmallText("间隔拍摄剩余:"
                                            + CameraConnectPresenter.getInstance().photoRemaining);
                                    mainView.video().showCenterText("正在拍摄");
                                    mainView.video().onPrepare();
                                    mainView.showTakePhotoLoading();
                                    return;
                                } else {

                                    mainView.video().showCenterSmallText("");
                                    mainView.flatButtonStop().hide();
                                }
                            } catch (Exception exception1) {

                                Log.e(TAG, "772:error:" + exception1.getMessage());
                            }
                            // With the sequence finished, the count is reset and the centre texts
                            // and title go back to their idle state.
                            CameraConnectPresenter.getInstance().photoRemaining = 0;
                            mainView.video().showCenterText("");
                            mainView.video().showCenterSmallText("");
                            mainView.setTxtTitle("wifi:" + WifiUtil.getInstance().ssid);
                        }

                        try {
                            // Always true here, since rval is 0 on this path.
                            if (photoJson.getInt("rval") >= 0) {
                                CameraConnectPresenter.getInstance().startRemoteService();
                            }

                            // A reply with msg_id 769 restarts the app, and no photo result is
                            // reported.
                            if (photoJson.getInt("msg_id") == 769) {
                                AppController.getInstance().restartApp();

                                return;
                            }

                            // Reading param here confirms it exists. Without it the handler
                            // returns with no success callback.
                            photoJson.getString("param");
                        } catch (Exception innnerException) {
                            return;
                        }

                        // Success is reported with the param string from the reply.
                        CameraConnectPresenter.getInstance().takePhotoCallBack();
                        CameraConnectPresenter.getInstance().setTakePhotoSuccess(channelIndex, photoJson.getString("param"));
                    }

                } catch (Exception e) {
                    // Any failure on the outer path, including an unparsable reply, reports a
                    // failed photo with code -1 after the callback.
                    CameraConnectPresenter.getInstance().takePhotoCallBack();
                    Log.i(TAG, "TAKE_PHOTO:" + channelIndex + " setTakePhotoFail Exception:" + e.getMessage());
                    CameraConnectPresenter.getInstance().setTakePhotoFail(channelIndex, -1);
                }

                break;

            // Outgoing commands (3) and received JSON (6549) are both written to the log file.
            case 3:

                Log.i(TAG, "camera:" + channelIndex + ":SendCmd:" + obj);

                FileUtil.writeLog("camera:" + channelIndex + ":SendCmd:" + obj);

                break;
            case 6549:

                Log.i(TAG, "camera:" + channelIndex + ":getJson:" + obj);

                FileUtil.writeLog("camera:" + channelIndex + ":getJson:" + obj);

                break;

            // Index get, set and ISO/shutter replies can also arrive as their own codes, besides
            // through GET_SETTING.
            case 8280:
                Log.i(TAG, "GET_INDEX" + obj.toString());

                handleGetIndex(obj);

                break;
            case 8281:
                Log.i(TAG, "SET_INDEX:" + obj.toString());

                handleSetIndex(obj);
                break;
            // Unlike the GET_SETTING path, the whole event object is passed on and split on
            // commas.
            case 8279:

                handleGetIsoShutter(obj);

                break;
            default:

                break;
        }

    }

    /**
     * Adds one LS reply to fileItems and moves to the next queued directory. Each reply is a
     * "listing" array of objects whose keys are names: keys ending in "/" are directories and are
     * queued, keys ending in ".thumb" are skipped, and every other key becomes a MediaFile under
     * currentDir.
     */
    private void parseFileListing(Object obj) {
        // 获取相机文件列表

        try {
            JSONObject listing = new JSONObject(obj.toString());
            JSONArray list = listing.getJSONArray("listing");

            if (list != null) {
                for (int i = 0; i < list.length(); i++) {

                    JSONObject subJson = null;

                    try {
                        subJson = list.getJSONObject(i);

                    } catch (Exception exception) {
                    }

                    // If an element was not an object, subJson is still null, this call throws,
                    // and the outer catch abandons the rest of the reply.
                    Iterator<String> ite = subJson.keys();

                    while (ite.hasNext()) {
                        String fullPath = "" + ite.next();

                        if (fullPath.endsWith("/")) {
                            unGetPaths.add(fullPath);
                        } else if (!fullPath.endsWith(".thumb")) {
                            MediaFile mediaFile = new MediaFile();
                            // Device ids run 1, 2, 3… across all directories listed for this
                            // camera, because they come from the running list size.
                            mediaFile.setDeviceId(fileItems.size() + 1);
                            mediaFile.setFileKey(fullPath);
                            mediaFile.setPath(currentDir + fullPath);
                            mediaFile.setHostIndex(channelIndex);

                            try {
                                // The value is split on "|" and its second field is kept as the
                                // date, so "a|b" gives "b". A value without "|" throws and gets
                                // the placeholder "xxx".
                                mediaFile.setDate(subJson.getString(fullPath).split("\\|")[1]);
                            } catch (Exception e) {
                                mediaFile.setDate("xxx");
                            }

                            mediaFile.buildPaths();
                            fileItems.add(mediaFile);

                        }

                    }

                }

                // One queued directory is taken per reply: it becomes currentDir and is handed to
                // the presenter with setName.
                if (unGetPaths.size() > 0) {

                    currentDir = unGetPaths.get(0);
                    CameraConnectPresenter.getInstance().setName(channelIndex, currentDir);
                    unGetPaths.remove(0);

                } else {
                    // Reached only once a reply leaves no directories queued, which marks the end
                    // of the listing for this camera.
                    CameraConnectPresenter.getInstance().onFileListSuccess();
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "CMD_CHANNEL_EVENT_LS ERROR:" + e.getMessage().toString());
        }
    }

    /**
     * Shows a record-status value as the title through CameraConfig.formatTime, and sets the
     * presenter's poll interval to 1000.
     */
    private void showChannel(int recIndex) {

        CameraConnectPresenter.getInstance().pollInterval = 1000;

        String recordText = CameraConfig.getInstance().formatTime(recIndex);
        mainView.setTxtTitle(recordText);

        currentIndex = recIndex;

    }

    /**
     * Upload and download progress from the data channel. The progress dialog changes only when
     * the presenter reports AE as enabled.
     */
    private void handleDataChannel(int what, Object obj) {
        switch (what) {
            // Only this case checks that the presenter instance is non-null.
            case 2313:
                Log.i(TAG, "upload DATA_CHANNEL_EVENT_PUT_START" + channelIndex);
                if (CameraConnectPresenter.getInstance() != null) {
                    if (CameraConnectPresenter.getInstance().isAEEnabled()) {
                        mainView.dialogProgress().show();
                    }
                }
                break;
            case 2308:
                Log.i(TAG, "upload DATA_CHANNEL_EVENT_PUT_PROGRESS:" + channelIndex + " :" + obj);

                // obj is an Integer progress value.
                if (CameraConnectPresenter.getInstance().isAEEnabled()) {
                    mainView.dialogProgress().setProgress((int) obj);
                }

                break;
            case 2309:
                Log.i(TAG, "upload DATA_CHANNEL_EVENT_PUT_FINISH:" + channelIndex);
                if (CameraConnectPresenter.getInstance().isAEEnabled()) {
                    mainView.dialogProgress().hide();
                }

                break;
            case 2310:
                Log.i(TAG, "upload DATA_CHANNEL_EVENT_PUT_MD5：" + channelIndex);

                break;
            // A finished download reloads the thumbnail dialog and refreshes the take-photo dialog
            // if it is open.
            case 2306:
                Log.i(TAG, "upload DATA_CHANNEL_EVENT_GET_FINISH:" + obj);

                mainView.dialogThumb().loadThumbs();

                TakePhotoDialog photoDialog = CameraConnectPresenter.getInstance().takePhotoDialog;
                if (photoDialog != null) {
                    photoDialog.refresh();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Events in the 0x400 group end here.
     */
    private void handleNoop(int what, Object obj) {
    }

    /**
     * Builds a 1-based "N号相机" message for a connection error code, performs the code's side
     * effects, and then shows the message as a toast.
     */
    private void handleCmdChannelError(int what, Object obj) {
        String errorMsg = "";

        // As at the setting error, channelIndex 0 gives "1号相机 ".
        String tip = channelIndex + 1 + "号相机 ";
        switch (what) {
            case 130:
                errorMsg = tip + "Invalid bluetooth device";
                break;
            case 4:
                errorMsg = tip + "无法连接";
                showRetryAction(errorMsg);
                mainView.video().onProgress(channelIndex, VideoV2Controller.TRIANGLE_BLACK);
                break;
            // Lost connection: the camera's counter is cleared, the started count goes down so a
            // later session start is needed to reach four again, a retry action is offered, and
            // the screen closes.
            case 132:
                errorMsg = tip + " 丢失连接.";
                CameraConfig.counters[channelIndex] = 0;
                // Null once an earlier 132 has ended the screen and released the presenter.
                if (CameraConnectPresenter.getInstance() != null) {
                    CameraConnectPresenter.getInstance().startedCount--;
                }

                showRetryAction(errorMsg);
                mainView.video().onProgress(channelIndex, VideoV2Controller.TRIANGLE_BLACK);

                mainView.exitActivity();
                break;
            case 133:
                errorMsg = tip + "Cannot wakeup the Camera";
                break;
            // Connect failure clears the counter and offers a retry, without the black triangle or
            // exit.
            case 134:
                errorMsg = tip + "Cannot connect to the Camera";
                CameraConfig.counters[channelIndex] = 0;
                showRetryAction(errorMsg);
                break;
            case 131:
                errorMsg = tip + "ERROR_BLE_DISABLED";
                break;
            case 129:
                errorMsg = tip + "ERROR_INVALID_TOKEN";
                break;
            // Timeout offers a retry and marks the camera's triangle black. Codes 129, 130, 131
            // and 133 only produce the toast.
            case 128:
                errorMsg = tip + "TIMEOUT";
                showRetryAction(errorMsg);
                mainView.video().onProgress(channelIndex, VideoV2Controller.TRIANGLE_BLACK);
                break;
            default:
                errorMsg = tip + " 连接异常：#" + what;
                break;
        }

        Log.i(TAG, "handleCmdChannelError:" + errorMsg);
        if (mainView != null) {

            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(mainView.context(), errorMsg, 1).show();

        }

    }

    /**
     * Shows the message with a "重试" action that triggers retryListener's reconnect.
     */
    public void showRetryAction(String message) {

        mainView.showAction(message, "重试", retryListener);
    }

    /**
     * Applies a full settings dump from one camera. sw_version is recorded for every camera, while
     * option values and PWM are applied only when updateFromCamera is true.
     */
    public void applyAllSettings(boolean updateFromCamera, JSONObject json) {

        if (!firstSync) {

            return;
        }

        // The recording check comes before firstSync is cleared, so a dump skipped during
        // recording leaves the one-time sync available for a later call.
        if (CameraConnectPresenter.getInstance().recording) {
            return;
        }

        firstSync = false;

        try {
            CameraConnectPresenter.getInstance().fetchWifiInfo();

            // Each element of param is expected to hold a key and a value. Only the first string
            // of each, as extracted by Config.jsonToStringArray, is used.
            JSONArray jsonArray = json.getJSONArray("param");
            for (int i = 0; i < jsonArray.length(); i++) {
                Log.i("updateAllSettings", jsonArray.getJSONObject(i).toString());
                JSONObject itemSetting = jsonArray.getJSONObject(i);
                String jsonStr = itemSetting.toString();
                String[] key = Config.jsonToStringArray(new JSONObject(jsonStr), "key");

                String[] value = Config.jsonToStringArray(new JSONObject(jsonStr), "value");

                if (updateFromCamera) {
                    // Runs once for every entry of the dump, before the matching option is looked
                    // up.
                    CameraConnectPresenter.getInstance().setISOCommand("on");

                    // Every option whose code equals the key is updated, using the option's
                    // display key as the type.
                    for (int j = 0; j < CameraConfig.getInstance().options.size(); j++) {
                        if (key[0].equals(CameraConfig.getInstance().options.get(j).getCode())) {
                            String type = CameraConfig.getInstance().getOptionKey(key[0]);

                            // A camera reporting 1920x1080 30P for the size option is switched to
                            // 2560x1440 30P and saved through setAndSave. Other values go through
                            // updateOption.
                            if (value[0].equals("1920x1080 30P 16:9") && type.equals("尺寸")) {
                                CameraConfig.getInstance().setAndSave(type, CameraConfig.getInstance().translateValue(type, "2560x1440 30P 16:9"));
                            } else {
                                CameraConfig.getInstance().updateOption(type, CameraConfig.getInstance().translateValue(type, value[0]));
                            }

                        }
                    }
                }

                if (key[0].equals("sw_version")) {
                    CameraConfig.getInstance().setCameraVersion(channelIndex, value[0]);
                } else {
                    // PWM from cameras other than 0 is ignored.
                    if (updateFromCamera && key[0].equals("PWM")) {
                        if (value[0].equals("Disable")) {
                            CameraConfig.getInstance().setVideoEnabled(false);
                        } else {
                            CameraConfig.getInstance().setVideoEnabled(true);
                        }

                    }
                }

            }

        } catch (JSONException e) {
            // A JSON error stops the loop at the failing entry. Entries already applied stay
            // applied.
            Log.e("updateAllSettings", e.getMessage());
        }
    }

    /**
     * Handles a video or photo index reply. It first resets the presenter's shared index counters
     * to open a new round, then passes the index plus 10 to the presenter.
     */
    public void handleGetIndex(Object obj) {
        Log.i(TAG, "getIndex:" + obj);

        try {

            CameraConnectPresenter.getInstance().indexOkCount = 0;
            CameraConnectPresenter.getInstance().indexFailCount = 0;

            JSONObject jsonObject = new JSONObject(obj.toString());
            // rval is read so that a reply without it fails into the catch. Its value is not
            // checked.
            jsonObject.getInt("rval");
            String indexStr = jsonObject.getString("param");
            String typeStr = jsonObject.getString("type");

            try {
                // Example: "25" becomes "35". A non-numeric param is passed on unchanged.
                indexStr = (Integer.parseInt(indexStr) + 10) + "";
            } catch (Exception add10) {

            }

            // video_index goes to openFile and photo_index to setPowerOffTime. Any other type does
            // nothing.
            if (typeStr.equals("video_index")) {
                CameraConnectPresenter.getInstance().openFile(indexStr);

            } else if (typeStr.equals("photo_index")) {
                CameraConnectPresenter.getInstance().setPowerOffTime(indexStr);

            }
        } catch (Exception e) {
            // Because the type may be unknown at this point, both the photo and the recording are
            // marked failed.
            CameraConnectPresenter.getInstance().setTakePhotoFail(channelIndex, -1);
            CameraConnectPresenter.getInstance().setRecFail(channelIndex);
        }
    }

    /**
     * Counts index-set acknowledgements across the four cameras in the presenter's shared
     * counters. The fourth success of a round starts recording or finishes the photo step and
     * resets both counters.
     */
    public void handleSetIndex(Object obj) {
        Log.i(TAG, "setIndex:" + obj);

        try {
            JSONObject setResponse = new JSONObject(obj.toString());
            int rval = setResponse.getInt("rval");

            String typeStr = setResponse.getString("type");

            Log.i(TAG, "SET_INDEX:rval:" + rval);
            Log.i(TAG, "SET_INDEX:typeStr:" + typeStr);

            // A failed camera raises the fail count and marks its recording failed. Example: three
            // successes and one failure leave indexOkCount at 3, so recording never starts in that
            // round.
            if (typeStr.equals("video_index")) {
                if (rval == 0) {
                    CameraConnectPresenter.getInstance().indexOkCount++;
                } else {
                    CameraConnectPresenter.getInstance().indexFailCount++;
                    CameraConnectPresenter.getInstance().setRecFail(channelIndex);
                }

                // Both counters return to 0 before the presenter starts recording, ready for the
                // next round.
                if (CameraConnectPresenter.getInstance().indexOkCount == 4) {
                    CameraConnectPresenter.getInstance().indexOkCount = 0;
                    CameraConnectPresenter.getInstance().indexFailCount = 0;

                    CameraConnectPresenter.getInstance().startRecordCamera();
                }

            } else if (typeStr.equals("photo_index")) {
                // The same counting applies to photos, except that the fourth success calls
                // stopTakePhoto.
                if (rval == 0) {
                    CameraConnectPresenter.getInstance().indexOkCount++;
                } else {
                    CameraConnectPresenter.getInstance().indexFailCount++;
                    CameraConnectPresenter.getInstance().setTakePhotoFail(channelIndex, -1);
                }

                Log.i(TAG, "SET_INDEX:setIndexCountS:" + CameraConnectPresenter.getInstance().indexOkCount);
                if (CameraConnectPresenter.getInstance().indexOkCount == 4) {
                    CameraConnectPresenter.getInstance().indexOkCount = 0;
                    CameraConnectPresenter.getInstance().indexFailCount = 0;

                    CameraConnectPresenter.getInstance().stopTakePhoto();

                }

            }
        } catch (Exception e) {

            // An unparsable reply marks both the photo and the recording failed for this camera.
            CameraConnectPresenter.getInstance().setTakePhotoFail(channelIndex, -1);
            CameraConnectPresenter.getInstance().setRecFail(channelIndex);
            Log.i(TAG, "SET_INDEX:" + e);
        }
    }

    /**
     * Copies the camera's live ISO and shutter values into their options, and does so only while
     * custom exposure and auto mode are both on.
     */
    public void handleGetIsoShutter(Object obj) {
        try {
            Log.i(TAG, "GET_ISO_SHUTTER:" + obj);

            if (CameraConfig.getInstance().isCustomExposure() && CameraConfig.getInstance().isAutoMode()) {
                // The value is split on commas and field 0 is not used: "a,b,c" gives shutter "b"
                // and ISO "c". Fewer than three fields throws and is only logged.
                String[] arrayS = obj.toString().split(",");

                String iso = arrayS[2];
                String shutter = arrayS[1];

                CameraOption option = CameraConfig.getInstance().getOption(R.string.set_iso);
                CameraOption option2 = CameraConfig.getInstance().getOption(R.string.set_shutter);

                option.setValueFromRatio(iso);
                option2.setValueFromSeconds(shutter);

                CameraConfig.getInstance().refreshDisplay();

            }
        } catch (Exception e) {
            Log.e(TAG, "GET_ISO_SHUTTER:" + e);
        }

    }
}
