/*
 * Parses a camera action reply (JSON with act, code, info, tip and v) into an ActionInfo, acts on
 * it, and drives HDR bracketed capture. handleAction shows the tip when the reply needs a newer
 * app version. For code 0 it resends the shutter setting, and for unknown codes it shows the tip.
 * runCapture reads the public shotCount but never changes it. Zero takes the normal path, which
 * records the starting shutter index. Other counts step the shutter to a lower index, a higher
 * index and then back to the start, or step exposure through the first label, the last label and
 * "0.0". A timed request for the next photo follows every bracketed step except the third.
 */
package com.solrimex.www.model;

import android.util.Log;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;

import org.json.JSONObject;

public class ActionInfo {
    public static final int SHUTTER_NONE = 0;
    public static final int SHUTTER_SHOT = 1;
    int version;
    String act;
    int code;
    String info;
    String tip;
    public int shotCount = 0;
    public int startShutterIndex = 0;
    public int shutterIndex = 0;

    /**
     * Returns null instead of throwing when content is not JSON or any of the five keys is missing
     * or has the wrong type, so callers must null-check the result; the version is read from key
     * "v".
     */
    public static ActionInfo parse(String content) {
        ActionInfo action = null;
        try {
            JSONObject info = new JSONObject(content);
            action = new ActionInfo();
            action.setAct(info.getString("act"));
            action.setCode(info.getInt("code"));
            action.setInfo(info.getString("info"));
            action.setTip(info.getString("tip"));
            action.setVersion(info.getInt("v"));
        } catch (Exception e) {
            action = null;
        }
        return action;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void handleAction(ActivityHost caller, RemoteCam cam, CameraOption shutterOption) {
        // A reply whose v is above the installed version code only shows its tip, and nothing is
        // sent to the camera.
        if (this.getVersion() > Config.getVersionCode(caller.context())) {
            caller.show(this.getTip());
            return;
        }
        switch (this.getCode()) {
            case SHUTTER_NONE: {
                if (cam != null) {
                    // Code 0 re-applies the current shutter option by queueing one set command
                    // built from its code and display value and then flushing the queue; with no
                    // camera, nothing happens.
                    String cmd = cam.buildSetCommand(shutterOption.getCode(), shutterOption.getDisplayValue());
                    cam.commandQueue.add(cmd);
                    cam.sendCommands();
                }
                break;
            }
            case SHUTTER_SHOT: {
                break;
            }
            // Any code other than 0 or 1 shows the reply's tip to the user.
            default: {
                caller.show(this.getTip());
            }
        }
    }

    /**
     * The caller sets shotCount before each call: 0 means a single normal shot, and any other
     * value is a bracketed step.
     */
    public void runCapture(ActivityHost caller, CameraOption shutterOption, CameraOption cameraOption) {
        Log.i("HDR", "run:count:" + shotCount);
        if (shotCount == 0) {
            captureNormal(shutterOption, cameraOption);
        } else {
            captureBracketed(shutterOption, cameraOption);
            CameraConfig.getInstance().refreshDisplay();
            // The chain of timed shots stops at the third; any other bracketed step asks for the
            // next photo 6000 ms later on the host's handler.
            if (shotCount != 3) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        //take next photo
                        CameraConnectPresenter.getInstance().sendTakePhoto();
                    }
                };
                caller.handler().postDelayed(r, 6000);
            }
        }
    }

    /**
     * With custom exposure, the exposure option is reset to "0.0" and sent. Otherwise the
     * shutter's selectedIndex, set by its last setValue and -1 if that value was not in the list,
     * is remembered as the base for the bracket.
     */
    private void captureNormal(CameraOption shutterOption, CameraOption cameraOption) {
        if (CameraConfig.getInstance().isCustomExposure()) {
            cameraOption.setValue("0.0");
            CameraConnectPresenter.getInstance().applyOption(cameraOption);
        } else {
            this.startShutterIndex = shutterOption.selectedIndex;
        }
    }

    private void captureBracketed(CameraOption shutterOption, CameraOption cameraOption) {
        if (CameraConfig.getInstance().isCustomExposure()) {
            if (shotCount == 1) {
                cameraOption.setValue(cameraOption.getDisplayValues()[0]);
            } else if (shotCount == 2) {
                cameraOption.setValue(cameraOption.getDisplayValues()[cameraOption.getDisplayValues().length - 1]);
            } else {
                cameraOption.setValue("0.0");
            }
            CameraConnectPresenter.getInstance().applyOption(cameraOption);
        } else {
            if (this.startShutterIndex < 0) {
                // The starting shutter value was not in the list, so the shutter is left as it is.
                return;
            }
            CameraOption hdrOption = CameraConfig.getInstance().getOption(R.string.set_hdr);
            Log.i("HDR", "count:" + shotCount + " shutterIndexStart:" + this.startShutterIndex + " getHDRLeave" + hdrOption.getHdrMode() + " ");
            if (shotCount == 1) {
                // The lower step moves down by hdrMode times 2.5, truncated: with start 10, mode 1
                // gives 10 - 2 = 8 and mode 3 gives 10 - 7 = 3. Anything below 0 is clamped to 0.
                shutterIndex = this.startShutterIndex - (int) ((double) hdrOption.getHdrMode() * 2.5);
                if (shutterIndex < 0) {
                    shutterIndex = 0;
                }
            } else if (shotCount == 2) {
                // The upper step moves up by hdrMode itself and is clamped to the last index:
                // start 10 with mode 3 gives 13.
                shutterIndex = this.startShutterIndex + hdrOption.getHdrMode();
                if (shutterIndex > (shutterOption.getValues().length - 1)) {
                    shutterIndex = shutterOption.getValues().length - 1;
                }
            } else {
                shutterIndex = this.startShutterIndex;
            }
            Log.i("HDR", "nowShutterIndex:shutterIndexStart" + this.startShutterIndex + " value:" + shutterOption.getValues()[this.startShutterIndex]);
            Log.i("HDR", "nowShutterIndex:" + shutterIndex + " value:" + shutterOption.getValues()[shutterIndex]);
            // setValue also refreshes the option's display value and selectedIndex before the
            // option is sent.
            shutterOption.setValue(shutterOption.getValues()[shutterIndex]);
            CameraConnectPresenter.getInstance().applyOption(shutterOption);
        }
    }
}
