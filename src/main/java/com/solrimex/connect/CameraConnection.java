/*
 * Manages a camera link over a socket plus one HTTP lookup, and keeps a local table of camera
 * settings built from an embedded JSON list. start() loads that table once, opens or reuses the
 * socket, sends the handshake and begins a once-a-second loop that ticks registered
 * RepeatingTasks, one of which sends a keep-alive ping. Every outgoing message goes through
 * sendRequest, which lets through only the handshake (id 257) until all four readyFlags are
 * non-zero. Setting changes come in by name through setSettingValue or setSettingOption and go out
 * through sendSetting/applySetting; ISO and shutter changes are merged into exposure messages sent
 * one second later. Several listener lists each guard their own changes with their own lock.
 */
package com.solrimex.connect;

import android.os.Handler;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrimex.connect.camera.CameraConfig;
import com.solrimex.connect.camera.CameraEvents;
import com.solrimex.connect.camera.CameraListener;
import com.solrimex.connect.model.CameraOption;
import com.solrimex.connect.model.RepeatingTask;
import com.solrimex.connect.model.RequestMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract: subclasses supply the SocketConnection.MessageListener callbacks, so incoming messages
 * arrive there rather than here.
 */
public abstract class CameraConnection implements CameraConfig, SocketConnection.MessageListener {
    CameraEvents.ErrorListener linkSender;
    CameraListener ssidListener;
    SocketConnection socket;
    int state=2001;
    int count=0;

    int recordState=1001;

    int photoMode;


    int recordCount=0;
    List<CameraEvents.ConnectionListener> statusListeners=new ArrayList<>();
    List<CameraEvents.LongValueListener> messageListeners=new ArrayList<>();
    List<CameraEvents.StatusListener> sessionListeners =new ArrayList<>();
    List<CameraEvents.ParamChangeListener> frameListeners=new ArrayList<>();

    List<CameraOption> pendingActions =new ArrayList<>();

    /**
     * One slot per readiness condition; sendRequest drops every non-handshake message until all
     * four slots are non-zero, and start() sets them back to zero.
     */
    int[] readyFlags={0,0,0,0};
    List<CameraOption> settings=new ArrayList<>();
    List<RepeatingTask> timers=new ArrayList<>();
    /**
     * Each option is stored under both its code and its display name, so getSetting accepts either
     * key; where the two are equal, as for "ISO" and "HDR", both puts hit the same entry.
     */
    Map<String, CameraOption> settingsByName =new HashMap<>();

    int[] values={1001,1001,1001,1001};
    String[] paramValues =new String[12];
    int offset=0;
    int step=1;
    int resetCounter=0;
    boolean closed=false;
    int retries =0;


    RequestQueue requestQueue;
    String tag=this.getClass().getSimpleName();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * timerTask, the delayed exposure sends and the keep-alive all run on that thread.
     */
    Handler handler=new Handler();
    /**
     * Reposts itself every 1000 ms until stop() removes it, and gives each unfinished
     * RepeatingTask one tick per pass.
     */
    Runnable timerTask=new Runnable() {
        @Override
        public void run() {
            synchronized (timers) {
                for (int i=0;i<timers.size();i++) {
                    RepeatingTask task = timers.get(i);
                    if (task.isFinished()) {
                        // Removing inside an index loop moves the next task into slot i; the i--
                        // makes the loop visit that slot again instead of skipping it.
                        timers.remove(task);
                        i--;
                        continue;
                    }
                    task.tick();
                }
            }

            handler.postDelayed(this, 1000);
        }
    };



    /**
     * Safe to call again after stop(): settings are loaded only the first time, the socket is made
     * only when it is null, and both the tick loop and the keep-alive are replaced rather than
     * added a second time.
     */
    public void start(){


        if (settings.isEmpty()) loadSettings();
        // Clearing the flags means that after a restart only the handshake goes out until the
        // flags are all set again.
        for (int i=0;i<readyFlags.length;i++){
            readyFlags[i]=0;
        }

        if (socket == null) {
            socket = new SocketConnection(-1, "192.168.16.1", CAMERA_PORT);
            socket.setListener(this);
        }
        // The handshake is sent before the tick loop starts, and it is the only message
        // sendRequest lets through while the flags are zero.
        sendHandshake();
        // Removing the pending callback first keeps a second start() from running two tick loops
        // at once.
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 1000);
        scheduleKeepAlive();
    }

    private RepeatingTask keepAliveTask;

    private void scheduleKeepAlive() {
        // Drops the previous keep-alive so that repeated start() calls leave only one ping task in
        // timers.
        if (keepAliveTask != null) removeTimer(keepAliveTask);
        // The task wraps sendPing with a period argument of 5000 and depends on timerTask to tick
        // it.
        keepAliveTask = RepeatingTask.create(handler, new Runnable() {
            @Override
            public void run() {
                sendPing();
            }
        }, 5000);
        addTimer(keepAliveTask);
    }

    /**
     * Nulls the socket so the next start() builds a new one. The closed flag is set here and never
     * read in this class, and the entries in timers stay registered.
     */
    public void stop(){
        closed = true;
        handler.removeCallbacks(timerTask);
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
    private void loadSettings(){

        try {
            String jsonStr="[{\"zh\":\"网关版本\",\"code\":\"route_version\",\"value\":\"1.0\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[],\"optionsCode\":[],\"action\":null},{\"zh\":\"固件版本\",\"code\":\"sw_version\",\"value\":\"1.0\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[],\"optionsCode\":[],\"action\":null},{\"zh\":\"风扇开关\",\"code\":\"PWM\",\"value\":\"Disable\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"Disable\",\"Enable\"],\"optionsCode\":[\"Disable\",\"Enable\"],\"action\":null},{\"zh\":\"尺寸\",\"code\":\"video_resolution\",\"value\":\"4x4k 30fps\",\"photo\":false,\"video\":false                                                                                                                                                                                                                                                                                                                                                                                                                                                                         ,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"4x4k 30fps\",\"4x2.5k 60fps\",\"4x2.5k 30fps\",\"4x1080p 120fps\",\"4x1080p 60fps\",\"4x1080p 30fps\",\"4x720P 240fps\",\"4x720P 120fps\",\"4x720P 30fps\"],\"optionsCode\":[\"3840x2160 30P 16:9\",\"2560x1440 60P 16:9\",\"2560x1440 30P 16:9\",\"1920x1080 120P 16:9\",\"1920x1080 60P 16:9\",\"1920x1080 30P 16:9\",\"1280x720 240P 16:9\",\"1280x720 120P 16:9\",\"1280x720 30P 16:9\"],\"action\":{\"v\":16102201,\"act\":\"stopVF\",\"code\":0,\"info\":\"停止预览\",\"tip\":\"该版本暂不支持停止预览,请升级至最新版APP。\"}},{\"zh\":\"ISO\",\"code\":\"ISO\",\"value\":\"自动\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"100\",\"200\",\"400\",\"600\",\"800\",\"1600\"],\"optionsCode\":[\"Auto\",\"100\",\"200\",\"400\",\"600\",\"800\",\"1600\"],\"action\":null},{\"zh\":\"快门\",\"code\":\"Long_Exposure\",\"value\":\"自动\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"1/8000s\",\"1/6400s\",\"1/5000s\",\"1/4000s\",\"1/3200s\",\"1/2500s\",\"1/2000s\",\"1/1600s\",\"1/1250s\",\"1/1000s\",\"1/800s\",\"1/640s\",\"1/500s\",\"1/400s\",\"1/300s\",\"1/260s\",\"1/240s\",\"1/220s\",\"1/200s\",\"1/180s\",\"1/160s\",\"1/140s\",\"1/120s\",\"1/100s\",\"1/80s\",\"1/60s\",\"1/40s\",\"1/30s\",\"1/20s\",\"1/10s\",\"1/8s\",\"1/6s\",\"1/4s\",\"1/3s\",\"1/2s\",\"1s\",\"1.3s\",\"1.6s\",\"2s\",\"2.5s\",\"3s\",\"3.5s\",\"4s\",\"5s\",\"6s\",\"7s\",\"8s\",\"9s\",\"10s\",\"30s\",\"60s\"],\"optionsCode\":[\"off\",\"1/8000s\",\"1/6400s\",\"1/5000s\",\"1/4000s\",\"1/3200s\",\"1/2500s\",\"1/2000s\",\"1/1600s\",\"1/1250s\",\"1/1000s\",\"1/800s\",\"1/640s\",\"1/500s\",\"1/400s\",\"1/300s\",\"1/260s\",\"1/240s\",\"1/220s\",\"1/200s\",\"1/180s\",\"1/160s\",\"1/140s\",\"1/120s\",\"1/100s\",\"1/80s\",\"1/60s\",\"1/40s\",\"1/30s\",\"1/20s\",\"1/10s\",\"1/8s\",\"1/6s\",\"1/4s\",\"1/3s\",\"1/2s\",\"1s\",\"1.3s\",\"1.6s\",\"2s\",\"2.5s\",\"3s\",\"3.5s\",\"4s\",\"5s\",\"6s\",\"7s\",\"8s\",\"9s\",\"10s\",\"30s\",\"60s\"],\"action\":null},{\"zh\":\"模式切换\",\"code\":\"photo_mode_type\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动模式\",\"夜景模式\",\"运动模式\"],\"optionsCode\":[\"0\",\"1\",\"2\"],\"action\":null},{\"zh\":\"HDR\",\"code\":\"HDR\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"1档\",\"2档\",\"3档\"],\"optionsCode\":[\"0\",\"1\",\"2\",\"3\"],\"action\":null},{\"zh\":\"间隔连拍\",\"code\":\"PAGE\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"5张\",\"10张\",\"20张\",\"30张\",\"60张\",\"100张\",\"200张\"],\"optionsCode\":[\"1\",\"5\",\"10\",\"20\",\"30\",\"60\",\"100\",\"200\"],\"action\":null},{\"zh\":\"连拍间隔\",\"code\":\"PAGE_timer\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"3秒\",\"5秒\",\"10秒\",\"30秒\",\"60秒\"],\"optionsCode\":[\"3\",\"5\",\"10\",\"30\",\"60\"],\"action\":null},{\"zh\":\"定时拍摄\",\"code\":\"timer\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"3秒\",\"5秒\",\"10秒\",\"30秒\",\"60秒\"],\"optionsCode\":[\"0\",\"3\",\"5\",\"10\",\"30\",\"60\"],\"action\":null},{\"zh\":\"EV\",\"code\":\"EV_Value\",\"value\":\"0.0\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"-2.0\",\"-1.7\",\"-1.3\",\"-1\",\"-0.7\",\"-0.3\",\"0.0\",\"+0.3\",\"+0.7\",\"+1.0\",\"+1.3\",\"+1.7\",\"+2.0\"],\"optionsCode\":[\"-2.0\",\"-1.7\",\"-1.3\",\"-1\",\"-0.7\",\"-0.3\",\"0.0\",\"+0.3\",\"+0.7\",\"+1.0\",\"+1.3\",\"+1.7\",\"+2.0\"],\"action\":null},{\"zh\":\"白平衡\",\"code\":\"AWB\",\"value\":\"自动\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"多云\",\"日光灯\",\"白炽灯\"],\"optionsCode\":[\"auto\",\"clouldy\",\"daylight\",\"incandescent\"],\"action\":null},{\"zh\":\"延时摄影\",\"code\":\"video_timelapse\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"1s\",\"2s\",\"5s\",\"10s\",\"30s\",\"60s\"],\"optionsCode\":[\"off\",\"1s\",\"2s\",\"5s\",\"10s\",\"30s\",\"60s\"],\"action\":null},{\"zh\":\"休眠模式\",\"code\":\"low_power\",\"value\":\"wakeup\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"wakeup\",\"sleep\"],\"optionsCode\":[\"wakeup\",\"sleep\"],\"action\":null},{\"zh\":\"测光\",\"code\":\"Metering\",\"value\":\"自动\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"中间测光\",\"多点测光\",\"点测光\"],\"optionsCode\":[\"center\",\"multi\",\"spot\"],\"action\":null},{\"zh\":\"锐度\",\"code\":\"sharpness\",\"value\":\"正常\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"柔和\",\"正常\",\"锐利\"],\"optionsCode\":[\"soft\",\"normal\",\"strong\"],\"action\":null},{\"zh\":\"预览视频\",\"code\":\"Dual_Files\",\"value\":\"off\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"on\",\"off\"],\"optionsCode\":[\"on\",\"off\"],\"action\":null},{\"zh\":\"照片质量\",\"code\":\"photo_quality\",\"value\":\"最好\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"最佳\",\"较好\",\"一般\"],\"optionsCode\":[\"sfine\",\"fine\",\"normal\"],\"action\":null},{\"zh\":\"视频质量\",\"code\":\"video_quality\",\"value\":\"最好\",\"photo\":false,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"最佳\",\"较好\",\"一般\"],\"optionsCode\":[\"sfine\",\"fine\",\"normal\"],\"action\":{\"v\":16102201,\"act\":\"stopVF\",\"code\":0,\"info\":\"stopVF\",\"tip\":\"该版本暂不支持stopVF,请升级至最新版APP。\"}},{\"zh\":\"自动关机\",\"code\":\"Auto_Shutdown\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"3分钟\",\"5分钟\",\"10分钟\"],\"optionsCode\":[\"Off\",\"180s\",\"300s\",\"600s\"],\"action\":null}]";
            // If the JSON fails to parse partway through, the exception is only printed, and the
            // options already added stay in settings and settingsByName.
            JSONArray array=new JSONArray(jsonStr);
            for (int i=0;i<array.length();i++){
                JSONObject obj=array.getJSONObject(i);
                // The same statusListeners list object is passed to every option, so CameraOption
                // can reach listeners registered here.
                CameraOption option= CameraOption.parse(statusListeners,obj);

                settings.add(option);

                settingsByName.put(option.getCode(), option);
                settingsByName.put(option.getDisplayName(), option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public List<CameraOption> getSettings() {
        return settings;
    }
    /**
     * Adding a listener makes every option call refresh(), so the new listener can receive the
     * current values straight away.
     */
    public void addStatusListener(CameraEvents.ConnectionListener listener){
        synchronized (statusListeners){
            statusListeners.add(listener);
        }

        refreshSettings();

    }

    public void refreshSettings() {
        for (CameraOption option : settings) {
            if (option != null) option.refresh();
        }
    }

    public void addMessageListener(CameraEvents.LongValueListener listener){
        synchronized (messageListeners){
            messageListeners.add(listener);
        }
    }



    public void addFrameListener(CameraEvents.ParamChangeListener listener){
        synchronized (frameListeners){
            frameListeners.add(listener);
        }
    }
    /**
     * Runs while holding the frameListeners lock, so a listener that registers another frame
     * listener from inside onChange does so on the same thread and changes the list during
     * iteration.
     */
    public void dispatchFrame(int id,int n){
        synchronized (frameListeners){
            for (CameraEvents.ParamChangeListener listener: frameListeners){
                if (listener!=null) {
                    listener.onChange(id, n);
                }
            }
        }
    }

    /**
     * Calls the new listener with 7 right away. A null argument throws here after the field has
     * already been set.
     */
    public void setLinkSender(CameraEvents.ErrorListener listener){
        linkSender=listener;
        listener.onError(7);
    }

    public void addTimer(RepeatingTask task){
        synchronized (timers){
            timers.add(task);
        }

    }
    public void removeTimer(RepeatingTask task){
        synchronized (timers){
            timers.remove(task);
        }
    }

    public CameraOption getSetting(String name){

        return settingsByName.get(name);
    }
    /**
     * Both setters return null and do nothing when the name matches neither a code nor a display
     * name. setSettingValue takes the displayed value and setSettingOption takes the option code;
     * neither sends anything to the camera.
     */
    public CameraOption setSettingValue(String name, String value){
        CameraOption option=getSetting(name);
        if (option!=null){
            option.setValue(value);
        }

        return option;
    }
    public CameraOption setSettingOption(String name, String value){
        CameraOption option=getSetting(name);
        if (option!=null){
            option.setValueCode(value);

        }
        return option;
    }

    public CameraOption getPwmSetting(){
        return getSetting("PWM");
    }
    public CameraOption getSwVersionSetting(){
        return getSetting("sw_version");
    }
    public CameraOption getRouteVersionSetting(){
        return getSetting("route_version");
    }

    /**
     * The same message object is passed to sendRequest three times, so it goes out three times if
     * the ready check passes.
     */
    public void sendDefaults(){
        RequestMsg req = RequestMsg.forMsgId(2).setType("default_setting").setParam("on");
        sendRequest(req);
        sendRequest(req);
        sendRequest(req);
    }

    /**
     * Shows a loading dialog only when msg is non-null, but the retry reset and the message with
     * id 4 and parameter "C" happen either way.
     */
    public void showError(String msg){
        if (msg!=null) com.hss01248.dialog.StyledDialog.buildLoading(msg).show();
        retries = 0;
        sendRequest(RequestMsg.forMsgId(4).setParam("C"));
    }

    /**
     * Options whose action is "stopVF" are queued in pendingActions and not sent here. getAction()
     * must not return null, or equals throws.
     */
    public void sendSetting(CameraOption option){
        if (option.getAction().equals("stopVF")){
            synchronized (sessionListeners){
                pendingActions.add(option);
            }
            return;
        }

        applySetting(option);
    }
    protected void applySetting(CameraOption option){
        // ISO and Long_Exposure are never sent under their own codes. Both options are read
        // together: when both are exactly "自动", only expo_mode "on" is sent; otherwise expo_mode
        // "off" is sent and one combined parameter string follows.
        if (option.getCode().equals("ISO")||option.getCode().equals("Long_Exposure")){
            CameraOption isoSetting = getSetting("ISO");
            CameraOption longExpoSetting = getSetting("Long_Exposure");


            if (isoSetting.getValue().equals("自动")&&longExpoSetting.getValue().equals("自动")){
                setExposureMode("on");
            }else {
                setExposureMode("off");
                // ISO defaults to 400 when its value contains "自动". Any other text must parse as a
                // number, or the catch skips the delayed send; expo_mode "off" has already gone
                // out by then.
                double iso = 400;
                try {
                    if (!isoSetting.getValue().contains("自动")){
                        iso = Float.parseFloat(isoSetting.getValue());
                    }
                    String shutter = "0.03";
                    if (!longExpoSetting.getValue().contains("自动")){
                        shutter = shutterToDecimal(longExpoSetting.getValue());
                    }

                    // Example: ISO "400" with shutter "1/30s" gives isoStr 4.0 → "4.00" and
                    // shutter ".03", so imgParam is "4096,.03,4.00". vidParam matches except that
                    // shutters above 0.1 are capped.
                    String isoStr = formatDecimal(iso / 100);
                    final String imgParam = String.format("%s,%s,%s", "4096", shutter, isoStr);
                    final String vidParam = String.format("%s,%s,%s", "4096", clampShutter(shutter), isoStr);
                    Log.i(tag,"setISOAndShutter send:"+imgParam);
                    Log.i(tag,"setISOAndShutter send:"+vidParam);
                    // The two exposure messages are sent 1000 ms after the expo_mode message and
                    // pass through the ready check at that later time.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRequest(RequestMsg.forMsgId(2).setSendTo(0).setType("still_expo").setParam(imgParam));
                            sendRequest(RequestMsg.forMsgId(2).setSendTo(0).setType("video_expo").setParam(vidParam));
                        }
                    },1000);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            return;
        }

        // Every other option is sent as message 2, with the option code as its type and the
        // selected option code as its parameter.
        RequestMsg req = RequestMsg.forMsgId(2);
        req.setType(option.getCode());
        req.setParam(option.getValueCode());
        sendRequest(req);
    }

    /**
     * Example: "1.30" parses to 1.3, which is above 0.1, so "0.1" is returned; ".03" is returned
     * unchanged. Input that is not a number throws, and that lands in applySetting's catch.
     */
    protected String clampShutter(String shutter) {
        double val = Double.parseDouble(shutter);
        if (val>0.1) shutter = "0.1";
        return shutter;
    }

    /**
     * Strips every "s" and divides fractions, e.g. "1/30s" → 1/30 ≈ 0.0333 → ".03". Whole values
     * take the other branch, e.g. "2s" → "2.00". Any parse failure, including an empty string
     * after stripping, falls back to "0.03".
     */
    protected String shutterToDecimal(String valueCode) {

        try {
            String str = valueCode.replaceAll("s", "");
            if (!str.contains("/")){
                String s = formatDecimal(Double.parseDouble(str));
                // Adds a leading zero only on the non-fraction path; fraction results such as
                // ".03" come back without one.
                if (s.startsWith(".")) s = "0"+s;
                return s;
            }
            String[] parts = str.split("/");
            double d = Double.parseDouble(parts[0]);
            double dd = Double.parseDouble(parts[1]);
            double res = d / dd;
            return formatDecimal(res);
        }catch (Exception e){
            return "0.03";
        }
    }

    /**
     * Chooses the number of decimals by size so that short shutter times keep significant digits.
     * Examples: 0.0333 → "#.00" → ".03"; 0.005 → "#.000" → ".005"; 0.000125 (1/8000) → "#.000000"
     * → ".000125". The "#" integer part prints nothing for values below 1.
     */
    protected String formatDecimal(double d) {
        String pattern ="#.000000";
        if (d>=0.021){
            pattern = "#.00";
        }else if (d>=0.0016){
            pattern = "#.000";
        }else if (d>=0.00016){
            pattern = "#.0000";
        }

        DecimalFormat df = new DecimalFormat(pattern);
        return String.valueOf(df.format(d));
    }

    //on or off
    public void setExposureMode(String mode) {
        sendRequest(RequestMsg.forMsgId(2).setType("expo_mode").setSendTo(0).setParam(mode));
    }

    public void stopPreview(){
        sendRequest(RequestMsg.forMsgId(259));
    }
    public void startVideoMode(){
        // Sends message 260 and resets recordCount only on the change into state 1002; further
        // calls while already in 1002 do nothing.
        if (recordState != 1002) {
            recordState = 1002;
            recordCount =0;
            sendRequest(RequestMsg.forMsgId(260));
        }
    }

    /**
     * Stores the mode, sends it, and then switches exposure mode: mode 3 turns it "off" and every
     * other mode turns it "on". isExposureEnabled reads back the same rule.
     */
    public void setPhotoMode(int t){
        this.photoMode = t;
        sendRequest(RequestMsg.forMsgId(2).setType("photo_mode_type").setParam(""+t));
        if (t == 3){
            setExposureMode("off");
        }else {
            setExposureMode("on");
        }
    }

    public boolean isExposureEnabled(){
        return photoMode != 3;
    }

   /**
    * Also true for an empty array, but readyFlags always has four slots here.
    */
   public boolean allReady(){
        for (int i=0;i<readyFlags.length;i++){
            if (readyFlags[i]==0) return false;
        }
        return true;
   }

   /**
    * Requires settings to be loaded, since getSwVersionSetting returns null before loadSettings
    * has run.
    */
   public boolean supportsFeature(){
       CameraOption option = getSwVersionSetting();
       return option.isActionsFull();
   }

    public int getState() {
        return state;
    }
    /**
     * Listeners are called in registration order with the new state, while the sessionListeners
     * lock is held.
     */
    public void setState(int state){
        this.state = state;
        synchronized (sessionListeners) {
            for (CameraEvents.StatusListener listener : sessionListeners) {
                listener.onStatus(getState());
            }
        }
    }
    /**
     * The new listener receives the current state straight away, outside the lock, so it does not
     * wait for the next setState.
     */
    public void addSessionListener(CameraEvents.StatusListener listener) {
        synchronized (sessionListeners) {
            sessionListeners.add(listener);
        }
        listener.onStatus(getState());
    }

    // The handshake (257) is sent even before all ready flags are set
    public void sendRequest(RequestMsg req){
        // Messages that fail the check, or that pass it while the socket is null, are silently
        // dropped, not queued.
        if (req.getMsgId() == 257 || allReady()){
            if(socket!=null)socket.send(req.toString());
        }
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void sendHandshake(){
        sendRequest(RequestMsg.forMsgId(257));
    }
    public void sendQuery(String type) {
        sendRequest(RequestMsg.forType(type));
    }
    public void sendParam(String type,String param){
        sendRequest(RequestMsg.forTypeWithParam(type,param));
    }
    public void sendPhotoParam(String param){
        sendRequest(RequestMsg.forMsgId(9).setSendTo(0).setParam(param));
    }
    /**
     * Each request here is subject to the ready check. setPhotoMode(0) also sends expo_mode "on",
     * and the storage query goes last.
     */
    public void refreshAll(){
        sendRequest(RequestMsg.forMsgId(3));
        sendQuery("route_version");
        sendQuery("HDR");
        sendQuery("timer");
        sendQuery("PAGE");
        sendQuery("PAGE_timer");
        sendPhotoParam("AWB");
        setPhotoMode(0);

        queryStorage();
    }

    /**
     * requestQueue must be assigned before this call, or the add at the end throws. The response
     * text is split on "Access Point: " and then " Bit Rate", and the text between the two markers
     * goes to ssidListener. If a marker is missing, the index exception is caught and only
     * printed.
     */
    public void fetchMacAddress(){
        StringRequest req = new StringRequest("http://192.168.16.1:8091/cgi-bin/GetMac.cgi", new Response.Listener<String>(){
            @Override
            public void onResponse(String t) {
                handleResponse(t);
            }

            public void handleResponse(String t) {
                // With no ssidListener set, a successful response is ignored.
                if (ssidListener!=null){
                    try {
                        String[] vals = t.split("Access Point: ");
                        String ssid = vals[1].split(" Bit Rate")[0];
                        ssidListener.onMessage(ssid);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(tag, String.valueOf(volleyError.getMessage()));
            }
        });
        requestQueue.add(req);
    }
    /**
     * Returns true for any HDR value that does not contain "关闭"; it throws if settings have not
     * been loaded.
     */
    public boolean isHdrOn(){
        CameraOption option = getSetting("HDR");
        String value = option.getValue();
        return !value.contains("关闭");

    }

    public void queryStorage(){
        sendRequest(RequestMsg.forMsgId(5).setType("free"));
    }

    /**
     * Replaces the arrays instead of clearing them in place, so any reference taken earlier keeps
     * the old contents. Message 769 still goes through the ready check.
     */
    public void resetState(){
        resetCounter = 0;
        values = new int[]{1001,1001,1001,1001};
        paramValues = new String[12];
        sendRequest(RequestMsg.forMsgId(769));
    }

    /**
     * Called by the keep-alive task on every tick; like any other message, it is dropped until all
     * ready flags are set.
     */
    public void sendPing(){
        sendRequest(RequestMsg.forMsgId(13).setSendTo(0));
    }


}
