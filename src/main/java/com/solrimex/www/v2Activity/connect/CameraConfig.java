/*
 * Holds one shared set of camera capture options plus the status shown for them. The options are
 * loaded from two config JSON strings, keeping whichever has the higher version, and each
 * CameraOption is indexed by both its name and its code. Changes are pushed to
 * CameraConnectPresenter, and bound TextViews are redrawn through refreshDisplay. The class also
 * tracks per-camera storage and firmware versions, prompting a firmware update when they lag or
 * differ. It works out photo timeouts and shutter lists that depend on the frame rate, and writes
 * scene and MAC files. create must run before getInstance returns anything, and the views must be
 * bound before refreshDisplay can touch them.
 */
package com.solrimex.www.v2Activity.connect;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.dialog.DialogHelper;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.model.ActionInfo;
import com.solrimex.www.model.CameraOption;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.VersionInfo;
import com.solrimex.www.util.FileUtil;
import com.solrimex.www.v2Activity.video.VideoV2Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraConfig {
    public static final String LOG_TAG = "V2Config";

    /**
     * Single shared instance: create builds it, getInstance returns it, and reset clears it so the
     * next create rereads the config.
     */
    private static CameraConfig instance;

    /**
     * Presenter taken in the constructor; setAndSave and setScenesName send their changes through
     * it.
     */
    private CameraConnectPresenter settings;

    /**
     * Set only when create builds the instance, so a later create with another host keeps the
     * first host.
     */
    private ActivityHost host;

    // 场景名称
    public String scenesName = "";

    /**
     * saveMac appends the indices 2 to 5 to this path, giving four separate files.
     */
    public static final String CONFIG_PATH = Config.macDir + "v2.conf";//配置文件 包含相机mac地址

    public static final String CAMERA_CLOCK_KEY = "camera_clock";//相机返回的时间
    public static final String SOCKET_HOST = "";
    public static final String CAMERA_HOST = "";
    public static final String DEFAULT_DATE = "";
    public static final String KEY_PREFIX = "";
    public static final String KEY_SUFFIX = "";
    public static final String VALUE_PREFIX = "";
    public static final String VALUE_SUFFIX = "";
    public static final String SEPARATOR = "";

    public static final String AUTO_SHUTDOWN = "Auto_Shutdown";//读取配置文件中的自动关机key

    public static final int CAMERA_PORT = 7979;
    /**
     * Same port number that checkCameraConnection dials in its reachability test.
     */
    public static final int SOCKET_PORT = 8091;

    public static final String[] emptyStrings = {"", "", "", "", ""};

    /**
     * Four counters, all zeroed together by reset.
     */
    public static int[] counters = {0, 0, 0, 0};

    public static boolean shutterLimited = false;
    public static boolean shutterChanged = false;

    public static boolean flagR = false;
    public static boolean flagS = false;
    public static boolean showAllOptions = false;

    // 拍照相关选项
    public List<CameraOption> options = new ArrayList<>();

    // 相机时间
    private String captureTime = "";

    // 进度等级（显示为百分比）
    private int progress = 0;

    // 各个相机的存储空间容量
    private String[] sizeTexts = {"0", "0", "0", "0"};

    // 相机IP地址
    private String ipAddress = "";

    // 相机密码
    private String wifiPassword = "12345678";

    // 用于校验固件版本
    private String cameraVersion = "";

    // 各个相机的固件版本
    private String cameraVersions[] = new String[4];

    // 是否拍照中
    private boolean busy = false;

    private boolean videoEnabled = true;

    private boolean autoMode = true;

    private boolean gpsEnabled = false;

    /**
     * Every parsed option is stored twice, under its name and under its code, so a lookup accepts
     * either; a name equal to another option's code overwrites that entry.
     */
    private Map<String, CameraOption> optionsByKey = new HashMap<>();

    private int batteryIcons[] = {R.drawable.battery_0};

    // 相机拍照选项中的所有菜单
    private List<MediaFile> menuItems;


    // 显示主要状态信息的view
    private TextView mainText;

    // 显示百分比进度
    private TextView percentText;

    // 显示其他状态信息的view（如"正在拍照"...）
    private TextView statusText;

    // 单个相机的存储空间
    private TextView[] levelViews;

    /**
     * Options are loaded before the presenter is fetched; if loading fails, the list and map stay
     * empty and later lookups return null.
     */
    public CameraConfig() {
        loadConfig();
        settings = CameraConnectPresenter.getInstance();
    }

    /**
     * Lazy creation; once an instance exists, the host argument is ignored until reset.
     */
    public static CameraConfig create(ActivityHost host) {
        if (instance == null) {
            instance = new CameraConfig();
            instance.host = host;
        }
        return instance;
    }

    public static CameraConfig getInstance() {
        return instance;
    }

    /**
     * Does nothing when no instance exists; otherwise it zeroes all four counters before dropping
     * the instance.
     */
    public static void reset() {
        if (instance != null) {
            counters[0] = counters[1] = counters[2] = counters[3] = 0;
            instance = null;
        }
    }

    /**
     * Expects at least seven comma-separated hex fields and ignores field 0. Fields 1-2, 3-4 and
     * 5-6 form the high and low bytes of three signed 16-bit values, each divided by 100. For
     * "0,01,F4,FF,9C,00,00" the pairs give 0x01F4 = 500 → 5.00, then 0xFF9C = -100 → -1.00, then
     * 0.00.
     */
    public static float[] parseHexValues(String string) {

        String[] items = string.split(",");
        int[] values = new int[items.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(items[i], 16);
        }

        short anInt = (short) values[1];
        short bnInt = (short) values[2]; //X轴 二进制合并,显示
        // Casting the combined int back to short turns the high byte's top bit into the sign bit,
        // which is why 0xFF9C reads as -100.
        short ainInt = (short) (anInt << 8 | bnInt);

        short anInt2 = (short) values[3]; //y轴 二进制合并,显示
        short bnInt2 = (short) values[4];
        short ainInt2 = (short) (anInt2 << 8 | bnInt2);

        short anInt3 = (short) values[5]; //z轴 二进制合并,显示
        short bnInt3 = (short) values[6];
        short ainInt3 = (short) (anInt3 << 8 | bnInt3);

        float[] angles = new float[3];
        angles[0] = shortToFloat(ainInt);
        angles[1] = shortToFloat(ainInt2);
        angles[2] = shortToFloat(ainInt3);

        return angles;
    }

    /**
     * Treats the raw value as hundredths, so 12345 becomes 123.45.
     */
    static float shortToFloat(short data) {

        return ((float) data) / 100.0f;
    }

    /**
     * Repeats each input ten times in order, so {"a","b"} yields twenty entries: "a" at indices
     * 0-9 and "b" at indices 10-19.
     */
    private static String[] repeatEachTen(String[] values) {
        String[] r = new String[10 * values.length];
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < 10; j++) {
                r[10 * i + j] = values[i];
            }
        }
        return r;
    }

    // <editor-fold desc="camera option setup">
    public static final int DEFAULT_YEAR = 2018;

    /**
     * Parses both JSON sources. If the remote one or its version field fails, it falls back to the
     * local JSON alone, and if that fails too it returns with no options loaded.
     */
    private void loadConfig() {
        JSONObject jsonObject;
        JSONObject jsonObject_local;
        int localVersionCode = 0;

        Log.i(LOG_TAG, "initConfig:json:" + APP.getInstance().getConfigJson());

        //读取两个json文件，保留version较大的

        try {
            jsonObject = new JSONObject(APP.getInstance().getConfigJson());
            jsonObject_local = new JSONObject(APP.getInstance().getConfigJsonLocal());

            localVersionCode = jsonObject_local.getInt("");
            // Strict less-than, so equal versions keep the remote JSON.
            if (jsonObject.getInt("") < localVersionCode)
                jsonObject = jsonObject_local;
        } catch (Exception e) {
            Log.e(LOG_TAG, "initConfig:jsonObject:" + e.getMessage());
            try {
                jsonObject = new JSONObject(APP.getInstance().getConfigJsonLocal());
            } catch (Exception ex) {
                return;
            }
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = jsonObject.getJSONArray("camera_v2_config");
        } catch (Exception e) {
            Log.e(LOG_TAG, "initConfig:jsonArray:" + e.getMessage());
            return;
        }


        // Each entry is parsed on its own, so one malformed entry is logged and skipped while the
        // rest still load.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject2 = null;
            try {
                jsonObject2 = jsonArray.getJSONObject(i);
                parseOption(jsonObject2);
            } catch (Exception e) {
                Log.i(LOG_TAG, "initConfig:" + i + ":" + e.getMessage());
            }
        }
    }

    /**
     * A missing field before the action parse throws before registration, so the option is
     * dropped. The option is added to the map and list before the two sync flags are read, so a
     * missing sync flag leaves it registered without those flags assigned.
     */
    private void parseOption(JSONObject jsonObject) {
        try {
            CameraOption option = new CameraOption();
            option.setName(jsonObject.getString(""));
            option.setCode(jsonObject.getString("code"));
            option.setValues(jsonObject.getJSONArray("optionsZH"));
            option.setDisplayValues(jsonObject.getJSONArray("optionsCode"));
            option.setValue(jsonObject.getString("value"));
            option.setEnabled(jsonObject.getBoolean("photo"));
            option.setLocked(jsonObject.getBoolean("video"));

            Log.i(LOG_TAG, "buildOption:" + jsonObject.toString());
            ActionInfo action = ActionInfo.parse(jsonObject.getString("action"));
            option.setActionInfo(action);

            optionsByKey.put(option.getName(), option);
            optionsByKey.put(option.getCode(), option);

            options.add(option);
            option.photoSync = jsonObject.getBoolean("photo_sync");
            option.videoSync = jsonObject.getBoolean("video_sync");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "buildOption:" + e);
        }
    }

    /**
     * Resolves the string resource to text first, so this finds an option only if its name or code
     * equals that text; otherwise it returns null.
     */
    public CameraOption getOption(int nameRes) {
        return optionsByKey.get(APP.get(nameRes));
    }

    /**
     * Updates and redraws locally, then sends the option to the presenter; an unknown key throws
     * in updateOption before anything is sent.
     */
    public void setAndSave(String key, String newValue) {
        updateOption(key, newValue);
        settings.applyOption(optionsByKey.get(key));
    }

    public void updateOption(String key, String newValue) {
        optionsByKey.get(key).setValue(newValue);
        refreshDisplay();
    }

    /**
     * Any failure, including a key with no option, is logged and turned into an empty string, so
     * callers can apply string methods to the result.
     */
    public String getOptionValue(String key) {
        String r;
        try {
            r = optionsByKey.get(key).getValue();
        } catch (Exception e) {
            Log.e(LOG_TAG, "get:key:" + key);
            r = "";
        }
        return r;
    }

    public String[] getOptionValues(String key) {
        return optionsByKey.get(key).getValues();
    }

    /**
     * In auto mode this returns the full value list. In manual mode it reads a value whose second
     * space-separated token ends in "fps", such as "X 30fps" giving 30. It then keeps entries from
     * the front for as long as each is a fraction whose denominator is at least that fps. Any
     * exception returns the full list.
     */
    public String[] getAvailableShutters() {
        String[] temp = new String[1];
        try {
            temp = getOptionValues("");

            if (!isAutoMode()) {
                String va = getInstance().getOptionValue("");
                Log.i(LOG_TAG, "getData:va:" + va);
                String[] SplitVa = va.split(" ");
                String vaNumb = SplitVa[1].replace("fps", "");//替换掉fps
                int fps = Integer.parseInt(vaNumb);
                Log.i(LOG_TAG, "getData:fps:" + fps);
                String[] shuters = temp;
                String[] refine = new String[shuters.length];

                String[] shutterSplit = new String[0];

                int length = 1;
                int nowShutter = 0;
                // Entry 0 is always kept without a check, so the result never has fewer than one
                // item.
                refine[0] = shuters[0];

                // Stops at the first entry that is not a fraction or whose denominator is below
                // fps. With fps 30 and {"X","1/1000s","1/60s","1/30s","1/25s"}, 1000, 60 and 30
                // pass, 25 stops, and length ends at 4.
                while (length < shuters.length) {
                    shutterSplit = shuters[length].split("/");
                    Log.i(LOG_TAG, "getData:shutterSplit.length:" + shutterSplit.length);
                    Log.i(LOG_TAG, "getData:length:" + length);
                    if (shutterSplit.length < 2) {
                        break;
                    }

                    // Drops the last character before parsing, so "1/60s" yields 60.
                    nowShutter = Integer.parseInt(shutterSplit[1].substring(0, (shutterSplit[1].length()) - 1));
                    if (nowShutter < fps) {
                        break;
                    }
                    refine[length] = shuters[length];
                    length++;
                }

                String[] fitShutters = new String[length];
                for (int i = 0; i < length; i++) {
                    fitShutters[i] = refine[i];
                }
                temp = fitShutters;

                // Passes the first kept entry, the last parsed denominator (25 in the example
                // above) and the last kept entry ("1/30s"), so the current shutter can be pulled
                // into range.
                setMaxShutter(temp[0], nowShutter, temp[length - 1]);

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getMaxShuter:" + e);
            temp = getOptionValues("");
        }
        return temp;
    }


    //如果已设置shutter大于最大值,则最大值为设置值,否则最大值为最大shutter
    public void setMaxShutter(String firstShutter, int nowShutter, String MaxShutter) {
        // A current value equal to the first entry is left alone. A fraction whose denominator is
        // at or below nowShutter, such as "1/25s" against 25, becomes MaxShutter ("1/30s") and is
        // pushed. A larger denominator such as "1/30s" stays, and any non-fraction value is
        // replaced and pushed.
        CameraOption shutterOption = optionsByKey.get("");

        String nowShutterStr = shutterOption.getValue();

        Log.i(LOG_TAG, "setMaxShutter:nowShutterStr:" + nowShutterStr);
        if (nowShutterStr.equals(firstShutter)) {
            return;
        } else if (nowShutterStr.contains("/")) {
            String[] nowShutterSplit = nowShutterStr.split("/");

            int nowShutterValue = Integer.parseInt(nowShutterSplit[1].substring(0, (nowShutterSplit[1].length()) - 1));
            Log.i(LOG_TAG, "setMaxShutter:nowShutter:" + nowShutterValue + " shutter:" + nowShutter);
            Log.i(LOG_TAG, "setMaxShutter:max:" + MaxShutter);

            if (nowShutterValue <= nowShutter) {
                shutterOption.setValue(MaxShutter);
                CameraConnectPresenter.getInstance().applyOption(shutterOption);
                return;
            } else
                return;
        } else {
            shutterOption.setValue(MaxShutter);
            CameraConnectPresenter.getInstance().applyOption(shutterOption);
            return;
        }

    }

    public String getCurrentValue() {
        return getOptionValue("");
    }

    public String getIsoValue() {
        return getOptionValue("ISO");
    }

    public String getShutterValue() {
        return getOptionValue("");
    }

    /**
     * Each view is written only when it has been bound, so calls made before bindViews or
     * setLevelViews update just the quick-set dialog.
     */
    public void refreshDisplay() {
        if (mainText != null) {
            String line2 = null;

            if (autoMode) {
                String lastTime = getOptionValue("");

                if (!lastTime.equals("")) {
                    line2 = "";
                }

                mainText.setText(String.format("", getIsoValue(), getShutterValue(), getOptionValue(""), getCurrentValue(), lastTime));
            } else {
                mainText.setText(String.format("", getIsoValue(), getShutterValue(), getOptionValue(""), getCurrentValue(), getOptionValue("")));
            }

            // The host listener turns the ISO and shutter values into optional hints; a null
            // result means no extra line is added.
            String isoHint = host.isoChangeListener().encode(getIsoValue());
            String shutterHint = host.isoChangeListener().decode(getShutterValue());

            if (isoHint != null)
                mainText.setText(mainText.getText() + "\n" + isoHint);

            if (shutterHint != null)
                mainText.setText(mainText.getText() + "\n" + shutterHint);

            if (line2 != null)
                mainText.setText(mainText.getText() + "\n" + line2);
        }

        if (percentText != null) {
            // Progress is a level and the percentage is computed as progress*25-25, so level 1
            // gives 0% and level 5 gives 100%.
            if (progress > 0)
                percentText.setText(String.format("", (progress * 25) - 25 + "%"));
            else if (progress == 0)
                percentText.setText("");
            else
                percentText.setText("");

        }

        if (levelViews != null) {
            // Reads four slots, so the array from setLevelViews needs at least four entries,
            // though any entry may be null.
            for (int i = 0; i < 4; i++) {
                if (levelViews[i] != null) {
                    levelViews[i].setText(sizeTexts[i]);
                }
            }
        }

        // Keeps an open quick-set dialog in step with the values just drawn.
        if (host.dialogMenuQuickSet() != null) {
            host.dialogMenuQuickSet().refreshIfVisible();
        }
    }

    /**
     * Needs bindViews to have run first, because statusText starts out null.
     */
    public void setStatusText(String s) {
        statusText.setText(s);
    }

    public void setLevelViews(TextView[] levelViews) {
        this.levelViews = levelViews;
    }

    /**
     * Redraws right after binding so the new views show the current state at once.
     */
    public void bindViews(TextView mainText, TextView percentText, TextView statusText) {
        this.mainText = mainText;
        this.percentText = percentText;
        this.statusText = statusText;

        refreshDisplay();
    }

    /**
     * captureTime starts out empty rather than null, so the fallback message with the phone's
     * current time appears only after setCaptureTime(null).
     */
    public String getCaptureTime() {
        return captureTime != null ? captureTime : "获取相机时间失败:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public void setCaptureTime(String w) {
        captureTime = w;
    }


    //获取拍照后返回时间超时
    public long getTakePhotoTimeout() {
        // Checks in order of precedence: HDR mode first (fixed 130 s), then custom exposure (660
        // s), then the exposure text, where a fraction means 11 s. Whole-second exposures take
        // their number plus 30 s, so "8s" gives 38 000 ms.
        long timeout;
        // HDR模式超时时间固定
        if (CameraConfig.getInstance().getOption(R.string.set_hdr).getHdrMode() > 0) {
            timeout = 130 * 1000;
        } else if (isCustomExposure()) {
            // 自定义 iso shutter组合超时时间更长
            timeout = 660 * 1000;
        } else {

            String WBString = getOptionValue("");
            if (WBString.contains("/")) {// 如果曝光时间小于1s,超时为11s
                timeout = 11 * 1000;

            } else {// 曝光时间大于1s
                int timeoutSencond = 15;
                try {
                    // 正常曝光的拍照超时这么计算
                    timeoutSencond = Integer.parseInt(WBString.substring(0, WBString.length() - 1));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "getTakePhotoTimeOut:" + e);
                }

                timeoutSencond += 30;
                timeout = timeoutSencond * 1000;
            }
        }

        return timeout;
    }


    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean z) {
        busy = z;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    /**
     * Maps a display value to the value at the same index. With displayValues {"a","b"} and values
     * {"A","B"}, "b" gives "B" and "c" comes back unchanged. If values is shorter than
     * displayValues, it falls back to values[0].
     */
    public String translateValue(String key, String what) {
        String value;
        String values[] = optionsByKey.get(key).getValues();
        String displayValues[] = optionsByKey.get(key).getDisplayValues();

        int pos = 0;
        for (int i = 0; i < displayValues.length; i++) {
            if (displayValues[i].equals(what)) {
                pos = i;
                break;
            }
            // pos is reset on every miss, so only the break leaves a real index.
            pos = -1;
        }
        if (pos != -1) {
            try {
                value = values[pos];
            } catch (Exception e) {//默认只取第一个参数
                value = values[0];

            }
        } else {
            value = what;
        }
        return value;
    }

    /**
     * Reverse of translateValue: it finds what among values and returns the display value at the
     * same index, with the same fallbacks.
     */
    public String translateBackValue(String key, String what) {
        String value;
        String values[] = optionsByKey.get(key).getValues();
        String displayValues[] = optionsByKey.get(key).getDisplayValues();


        int pos = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(what)) {
                pos = i;
                break;
            }
            pos = -1;
        }
        if (pos != -1) {
            try {
                value = displayValues[pos];
            } catch (Exception e) {//默认只取第一个参数
                value = displayValues[0];

            }
        } else {
            value = what;
        }
        return value;
    }


    /**
     * Linear scan by code that returns the option's name; a code that no option has is returned as
     * is.
     */
    public String getOptionKey(String code) {
        for (CameraOption o : options) {
            if (o.getCode().equals(code)) {
                return o.getName();
            }
        }
        return code;
    }

    /**
     * cameraVersion starts out empty rather than null, so the 1.11 fallback applies only after it
     * has been set to null.
     */
    public double getCameraFirmwareSize() {
        if (cameraVersion != null)
            return DownloadManager.getInstance().getVersionValue(cameraVersion);
        else
            return 1.11D;
    }

    /**
     * Builds one segment per firmware slot, made of a prefix, then the version or nothing when the
     * slot is null, then six spaces of padding.
     */
    public String getCameraVersionsText() {
        final String sn[] = {"", "", "", ""};

        String res = "";
        int i = 0;

        for (String v : cameraVersions) {
            res += " " + sn[i];
            if (v == null) {
                res += "";
            } else {
                res += " " + v;
            }
            res += "      ";
            i++;
        }

        return res;
    }

    /**
     * Stores slot i and warns when v differs from the last non-empty version reported. It then
     * finds the lowest version across all four slots and prompts an update when the local file is
     * newer and that minimum can still be updated. For example, local 1.20 and cameras 1.10, 1.15,
     * 1.15, 1.15 with a threshold of 1.00 give a minimum of 1.10, so the prompt appears.
     */
    public void setCameraVersion(int i, String v) {
        cameraVersions[i] = v.replace("", "");
        if (!cameraVersion.equals("")) {
            if (!cameraVersion.equals(v)) {
                host.showLong("相机固件版本不一致,请重新升级相机固件. ");
            }
        }

        cameraVersion = v;
        DownloadManager.getInstance().setCameraVersion(v);

        // cacheV is only logged; the decision below uses localV.
        double cacheV = DownloadManager.getInstance().getCacheVersion();
        double localV = DownloadManager.getInstance().getLocalVersion();

        //获取相机固件中最低版本
        double min = -1;
        for (String va : cameraVersions) {
            if (va != null) {
                double tmp = DownloadManager.getInstance().getVersionValue(va);
                Log.i(LOG_TAG, "setCameraVision v:" + va + "tmp:" + tmp);
                if (min == -1 || tmp < min) {
                    min = tmp;
                }
            } else {
                // Any slot still empty ends the check, so the prompt can only appear once all four
                // cameras have reported.
                return;
            }
        }

        Log.i(LOG_TAG, "setCameraVision cacheV:" + cacheV + "localV:" + localV + " min:" + min);

        if (localV > min && min >= VersionInfo.getInstance().getMinUpdateVersion()) {
            promptFirmwareUpdate();
        }
    }

    public void onPause() {

    }

    /**
     * Starts one background thread for each slot past the threshold. Each thread tries a TCP
     * connect with a 5-second timeout, and any failure posts the upgrade dialog, so several
     * failing slots can show several dialogs.
     */
    public void checkCameraConnection() {
        for (String v : cameraVersions) {
            double value = DownloadManager.getInstance().getVersionValue(v);
            Log.i(LOG_TAG, "" + value + " " + VersionInfo.getInstance().isPastThreshold(value));
            if (VersionInfo.getInstance().isPastThreshold(value)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(LOG_TAG, "");
                            Socket s = new Socket();
                            s.connect(new InetSocketAddress("", 8091), 5000);
                            s.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showUpgradeDialog();
                        }
                    }

                }).start();
            }
        }
    }

    public void showUpgradeDialog() {
        // Posted through the host's handler so the dialog is built on that handler's thread rather
        // than on the socket thread.
        host.handler().post(new Runnable() {
            @Override
            public void run() {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(host.context());
                builder.setMessage("当前版本相机固件必须升级网关固件才能正常使用.");
                builder.setTitle("");
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartForUpdate();
                    }
                });
                // Not cancelable, so the only way out is the positive button, which restarts into
                // the update flow.
                builder.setCancelable(false);

                builder.show();
            }
        });
    }

    /**
     * Returns quietly when no firmware file is present. The file is checked again on confirm, in
     * case it disappears while the dialog is open.
     */
    public void promptFirmwareUpdate() {
        if (FileUtil.notExists(Config.binDir + Config.firmwareFileName)) {
            return;
        }

        DialogHelper.getInstance().showConfirmDialog(host.context(), "", "是否更新到新固件至相机(更新过程中请确保电量充足,请勿在更新过程中关闭相机.)", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FileUtil.notExists(Config.binDir + Config.firmwareFileName)) {
                    host.showLong("");
                    return;
                }
                host.dialogProgress().show();
                restartForUpdate();
            }
        });
    }

    private void restartForUpdate() {
        // Restarts the app with "update" as the target, which is how both dialogs start the
        // firmware update.
        APP.getInstance().restartAppAndGoTo("update");
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int p) {
        // Redraws straight away so the percentage follows each change.
        progress = p;
        refreshDisplay();
    }
    // </editor-fold>


    // <editor-fold desc="menu items">

    public boolean allSizesSet() {
        // True only when all of slots 0 to 3 pass isSizeSet.
        for (int i = 0; i < 4; i++) {
            if (!isSizeSet(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean isSizeSet(int position) {
        // Position 4 always counts as set; positions above 4 or below 0 fall outside the
        // four-entry array and throw.
        if (position == 4)
            return true;

        return sizeTexts[position].contains("");
    }

    // 刷新相机的存储空间容量
    public void setVideoSize(int level, String o) {
        int intValue = 0;
        try {
            // Input that cannot be parsed leaves intValue at 0 and so takes the invalid branch.
            intValue = Integer.parseInt(o);
        } catch (Exception e) {
            Log.e(LOG_TAG, o);
        }

        if (intValue > 0) {//有效
            // The first division is integer division, so bytes are truncated to KiB before the
            // float step. 5 242 880 gives 5.00, and 1 000 000 gives 976 / 1024 = 0.953…, formatted
            // as ".95" because "#" prints no leading zero.
            float sizef = intValue / 1024 / 1024f;
            DecimalFormat df = new DecimalFormat("#.00");
            sizeTexts[level] = df.format(sizef).toString() + "";
            // The video controller marks this camera green for a valid size and uses the red
            // fallback marker otherwise.
            host.video().onProgress(level, VideoV2Controller.TRIANGLE_GREEN);
        } else {//无效
            sizeTexts[level] = "";
            host.video().onProgress(level, VideoV2Controller.TRIANGLE_RED_FALLBACK);
        }

        refreshDisplay();
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    /**
     * Resets ISO and shutter to their first entries, redraws, and then recomputes the shutter
     * limits; getAvailableShutters may change the shutter again through setMaxShutter, and its
     * returned list is discarded.
     */
    public void setAutoMode(boolean autoMode2) {
        this.autoMode = autoMode2;
        CameraOption isoOption = getOption(R.string.set_iso);
        CameraOption shutterOption = getOption(R.string.set_shutter);
        isoOption.setValue(isoOption.getValues()[0]);
        shutterOption.setValue(shutterOption.getValues()[0]);
        refreshDisplay();
        getAvailableShutters();//对mode 的切换作出判断，一旦mode改变，立即修改shutter,快门的限制。
    }

    public List<MediaFile> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<MediaFile> menuItems) {
        this.menuItems = menuItems;
    }

    public String getScenesName() {
        return scenesName;
    }

    public void setScenesName(String scenesName) {
        this.scenesName = scenesName;
        // Besides storing the name, this passes it to the presenter's auto-shutdown setting.
        settings.setAutoShutdown(scenesName);
    }


    // 当前自定义曝光。ios 和 shutter都不能选择为自动
    public boolean isCustomExposure() {
        // Goes through getInstance, so it needs create to have run.
        return CameraConfig.getInstance().getIsoValue().contains("") && CameraConfig.getInstance().getShutterValue().contains("");
    }

    // 保存场景配置名称
    public String saveSceneName(String sceneName, int cameraIndex, String o) {

        // 保存一份为本地配置
        String macFilePath = Config.sceneNamesDir + sceneName + "_" + cameraIndex + ".txt";

        Log.i(LOG_TAG, "saveScenesName:path:" + macFilePath);

        FileOutputStream fos;
        // Any existing file is deleted first and then rewritten. Scene "A" with camera 2 writes
        // sceneNamesDir + "A_2.txt"; any exception returns null instead of the path.
        try {
            File file = new File(macFilePath);
            file.delete();
            fos = new FileOutputStream(macFilePath);
            fos.write(o.getBytes());
            fos.close();
        } catch (Exception e) {
            return null;
        }
        return macFilePath;
    }

    /**
     * Rewrites four files, CONFIG_PATH plus 2 to 5, each holding the MAC followed by its index.
     * Delete errors are only logged, a write error shows a host message, and the loop goes on to
     * the next index either way.
     */
    public void saveMac(String mac) {
        Log.e(LOG_TAG, "saveMac:" + mac);

        for (int i = 2; i < 6; i++) {
            //删除文件
            try {
                File file = new File(CONFIG_PATH + i);
                Log.e(LOG_TAG, "saveMac|i:" + i);
                file.delete();
                Log.e(LOG_TAG, "saveMac|del i:" + i);
            } catch (Exception e) {
                Log.e(LOG_TAG, "saveMac:" + e.getMessage());
            }

            //写入至文件；
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(CONFIG_PATH + i);

                String temp = mac + "" + i;
                fos.write((temp).getBytes());
                fos.close();
            } catch (Exception e) {
                host.show("");
            }
        }
    }


    // </editor-fold>

    public String formatTime(int totalSeconds) {
        // Hours are not wrapped at 24 and get no zero padding, while minutes and seconds below ten
        // get a leading zero. For example, 3725 gives hour 1 followed by ":02:05", and 90000 gives
        // 25 hours.
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 60 / 60;

        StringBuilder builder = new StringBuilder();

        if (hours < 10) {
            builder.append("")
                    .append(hours)
                    .append(":");
        } else {
            builder.append("")
                    .append(hours)
                    .append(":");
        }

        if (minutes < 10) {
            builder.append("0")
                    .append(minutes)
                    .append(":");
        } else {
            builder.append(minutes)
                    .append(":");
        }

        if (seconds < 10) {
            builder.append("0")
                    .append(seconds);
        } else {
            builder.append(seconds);
        }

        return builder.toString();
    }
}
