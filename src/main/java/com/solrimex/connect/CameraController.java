/*
 * Turns each CameraMsg into listener callbacks and state updates, keyed on its message id.
 * Messages arrive through onMessage and go to handleMessage, which runs on the Activity's UI
 * thread when there is one and on the caller's thread otherwise. Per-sender results are kept in
 * values and paramValues, indexed by the message's msgFrom. scheduleKeepAlive reads those slots to
 * decide when a capture round is finished and whether to report a failure or the collected
 * parameters. Option messages are turned into CameraOption objects and passed to onInfo, and
 * numeric readings go to the registered LongValueListeners.
 */
package com.solrimex.connect;

import android.app.Activity;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.solrimex.connect.camera.CameraEvents;
import com.solrimex.connect.camera.CameraListener;
import com.solrimex.connect.model.CameraMsg;
import com.solrimex.connect.model.CameraOption;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors set ssidListener. Only the Activity constructor creates a Volley request queue
 * and registers itself as a status listener.
 */
public class CameraController extends CameraConnection implements
        CameraEvents.ConnectionListener{
    Activity activity;
    /**
     * Set from the "timer" and "photo" fields of an SD-file message, and read back by
     * scheduleKeepAlive.
     */
    int timer;
    int photo;
    String tag2 = getClass().getSimpleName();
    public CameraController(Activity activity, CameraListener cameraListener) {
        this.activity = activity;
        this.ssidListener = cameraListener;
        requestQueue = Volley.newRequestQueue(activity);
        super.addStatusListener(this);
    }

    /**
     * With no Activity, onMessage handles messages on the caller's thread, and no request queue or
     * status listener is set up.
     */
    public CameraController(CameraListener cameraListener) {
        this.ssidListener = cameraListener;
    }

    @Override
    public void onConnected() {
        if(!allReady()){
        }
    }

    @Override
    public void onMessage(final CameraMsg jsonString) {
        Log.i(tag2, jsonString.toString());
        try {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleMessage(jsonString);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            } else {
                try {
                    handleMessage(jsonString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ids with no case here are ignored.
     */
    private void handleMessage(CameraMsg msg) {
        switch (msg.getMsgId()) {
            case 1:
                CameraOption option = setSettingOption(msg.getType(), msg.getParam());
                ssidListener.onInfo(option);
                break;
            case 772:
                handleSdFile(msg);
                break;
            case 2065:
                // A comma-separated param is sent one value per position, so "12,0,7" calls
                // notifyValue with (0,"12"), (1,"0") and (2,"7").
                if(msg.getParam() != null && msg.getParam().length() > 0){
                    String[] splits = msg.getParam().split(",");
                    for (int i = 0; i < splits.length; i++) {
                        notifyValue(i,splits[i]);
                    }
                }
                break;
            case 769:
                // A zero return value is stored as 1002, and scheduleKeepAlive stops early while
                // any slot holds 1001 or 1002.
                if (msg.getReturnValue() == 0) {
                    values[msg.getMsgFrom()] = 1002;
                } else {
                    values[msg.getMsgFrom()] = msg.getReturnValue();
                }

                scheduleKeepAlive();
                break;
            case 7:
                if (msg.getType().equals("card_eject")) {
                } else if (msg.getType().equals("card_insert")) {
                }
                break;
            case 3:
                handleStatusList(msg);
                break;
            case 2056:
                handleExposure(msg);
                break;
            case 5:
                notifyValue(msg.getMsgFrom(), msg.getParam());
                break;
            case 13:
                handleBattery(msg);
                break;
            case 257:
                // onConnect fires once allReady() holds after this sender's flag is stored.
                readyFlags[msg.getMsgFrom()] = msg.getParamInt();
                if(allReady()){
                    ssidListener.onConnect();
                }

                break;
            case 4:
                // When this counter reaches 4, the loading dialog is dismissed.
                retries++;
                if(retries >= 4){
                    com.hss01248.dialog.StyledDialog.dismissLoading();
                }
                break;
            case 260:
                loadSettings();
                break;
        }
    }

    /**
     * The param must be a JSON array of objects. onInfo is called once for every key of every
     * object. A parse error ends the loop and drops any keys not yet handled.
     */
    private void handleStatusList(CameraMsg msg) {
        JSONObject jsonObject = null;
        JSONArray array = null;
        try {
            array = new JSONArray(msg.getParam());
            for (int i = 0; i < array.length(); i++) {
                CameraOption option = null;
                jsonObject = array.getJSONObject(i);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // "sw_version" updates the existing setting for this sender and may trigger
                    // onDisconnect. Every other key replaces its option through setSettingOption.
                    if(key.equals("sw_version")){
                        option = getSetting(key);
                        option.setAction(msg.getMsgFrom(),jsonObject.getString(key));
                        if(supportsFeature()){
                            ssidListener.onDisconnect();
                        }
                    }
                    else{
                        option = setSettingOption(key, jsonObject.getString(key));
                    }
                    ssidListener.onInfo(option);
                }

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * If "timer" or "photo" is not an integer, parseInt throws, and the exception is caught in
     * onMessage.
     */
    private void handleSdFile(CameraMsg msg) {
        Log.i(tag2, "onSDFile:timer:" + msg.getJsonString("timer")
                + " photo:" + msg.getJsonString("photo"));
        if (msg.getJsonString("timer") != null) {
            timer = Integer.parseInt(msg.getJsonString("timer"));
            photo = Integer.parseInt(msg.getJsonString("photo"));
            dispatchFrame(timer, photo);
        }else if(msg.getParam().endsWith(".JPG")) {
            values[msg.getMsgFrom()] = msg.getReturnValue();
            paramValues[msg.getMsgFrom()] = msg.getParam();
            scheduleKeepAlive();
        }
    }
    /**
     * Checks the per-sender results. If any slot is 1001 or 1002, the round is still open and
     * nothing is reported. Otherwise, each non-zero slot is listed by its one-based index. For
     * example, values {0,5,0} give "2号 ", followed by the failure text, and go to onResponse. If
     * no slot is non-zero, the collected paths go to onOptions.
     */
    private void scheduleKeepAlive(){
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 1001 || values[i] == 1002) {
                return;
            } else if (values[i] != 0) {
                buffer.append(i + 1);
                buffer.append("号 ");
            }
        }

        resetCounter++;
        // This local copy hides the field. With HDR on, photo 10 and resetCounter now 1, the
        // reported number is 10 + (3 - 1) = 12.
        int photo = this.photo;
        if(isHdrOn()){
            photo += (3-resetCounter);
        }
        dispatchFrame(-1,-1);
        if(buffer.length()>0){
            buffer.append(" 相机拍摄失败");

            ssidListener.onResponse(photo, buffer.toString());
        }
        else{


            ssidListener.onOptions( photo,paramValues);

        }
    }

    /**
     * Runs only when exposure is enabled, the state is 2001 and the count is not 3. The param's
     * second entry is the shutter and its third is the ISO, so "x,1/60,400" gives shutter "1/60"
     * and ISO "400". A shorter param throws, and the exception is caught and logged.
     */
    private void handleExposure(CameraMsg msg) {
        if (isExposureEnabled()
                && getState() == 2001
                && getCount() != 3) {
            try {
                String[] exposureEntries = msg.getParam().split(",");
                String iso = exposureEntries[2];
                String shutter = exposureEntries[1];
                getSetting("ISO").setAutoIso(iso);
                getSetting("Long_Exposure").setAutoShutter(shutter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void handleBattery(CameraMsg msg) {
        if (linkSender != null) {
            if (msg.getType().equals("battery")) {
                // For "battery" messages the param must parse as an int. Any other type passes 6.
                linkSender.onError(Integer.parseInt(msg.getParam()));
            } else {
                linkSender.onError(6);
            }
        }
    }

    /**
     * Every call increments recordCount. From the fourth call on, each call drains pendingActions
     * in insertion order while holding its lock, then schedules stopPreview 3000 ms later.
     */
    private void loadSettings() {
        recordCount++;
        if (recordCount >= 4) {
            synchronized(pendingActions){
                while (pendingActions.size() > 0) {
                    applySetting(pendingActions.get(0));
                    pendingActions.remove(0);
                }
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    stopPreview();

                }
            }, 3000);

        }
    }

    @Override
    public void onStateChanged(boolean init, CameraOption option) {
        // The setting is sent only when init is true. Calls with init false are ignored.
        if (init) {
            sendSetting(option);
        }
    }


    /**
     * Spaces are removed before parsing, so "1 024" becomes 1024. If parsing fails, each listener
     * gets -1. Listeners are called in order while messageListeners is locked, so registration
     * must wait until notification ends.
     */
    public void notifyValue(int index, String value) {
        synchronized(messageListeners){
            long lValue;
            String _value = value.replace(" ", "");
            for(CameraEvents.LongValueListener l:messageListeners){
                try {
                    lValue = Long.parseLong(_value);
                    l.onValue(index,lValue);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    l.onValue(index,-1);
                }
            }
        }
    }
}
