/*
 * Holds fixed values for talking to the camera: its network address and ports, a JSON catalogue of
 * camera settings, and string and int constants. Many of the string constants equal a code, a
 * field name or an option inside that catalogue, and that equality is what ties them to it. The
 * interface declares no methods, so it carries data only.
 */
package com.solrimex.connect.camera;

/**
 * Every field of an interface is implicitly public, static and final. String and int fields with
 * constant initializers are constant variables, which referencing classes embed when they are
 * compiled, so changing a value here means rebuilding those classes too.
 */
public interface CameraConfig {
    /**
     * A JSON array of setting objects. Each object has code (the protocol name), zh (the display
     * label), value (sometimes a label such as AUTO_ZH, sometimes a code such as Disable), the
     * flags photo, video, photo_sync and video_sync, and the arrays optionsZH and optionsCode,
     * which in every entry have the same length and pair by index. action is null everywhere
     * except on video_resolution and video_quality. The Java escape \\/ becomes \/ in the JSON
     * text, which a JSON parser reads as /, so 1\\/8000s decodes to 1/8000s.
     */
    String SETTINGS_JSON = "[{\"zh\":\"网关版本\",\"code\":\"route_version\",\"value\":\"1.0\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[],\"optionsCode\":[],\"action\":null},{\"zh\":\"固件版本\",\"code\":\"sw_version\",\"value\":\"1.0\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[],\"optionsCode\":[],\"action\":null},{\"zh\":\"风扇开关\",\"code\":\"PWM\",\"value\":\"Disable\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"Disable\",\"Enable\"],\"optionsCode\":[\"Disable\",\"Enable\"],\"action\":null},{\"zh\":\"尺寸\",\"code\":\"video_resolution\",\"value\":\"4x4k 30fps\",\"photo\":false,\"video\":false                                                                                                                                                                                                                                                                                                                                                                                                                                                                         ,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"4x4k 30fps\",\"4x2.5k 60fps\",\"4x2.5k 30fps\",\"4x1080p 120fps\",\"4x1080p 60fps\",\"4x1080p 30fps\",\"4x720P 240fps\",\"4x720P 120fps\",\"4x720P 30fps\"],\"optionsCode\":[\"3840x2160 30P 16:9\",\"2560x1440 60P 16:9\",\"2560x1440 30P 16:9\",\"1920x1080 120P 16:9\",\"1920x1080 60P 16:9\",\"1920x1080 30P 16:9\",\"1280x720 240P 16:9\",\"1280x720 120P 16:9\",\"1280x720 30P 16:9\"],\"action\":{\"v\":16102201,\"act\":\"stopVF\",\"code\":0,\"info\":\"停止预览\",\"tip\":\"该版本暂不支持停止预览,请升级至最新版APP。\"}},{\"zh\":\"ISO\",\"code\":\"ISO\",\"value\":\"自动\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"100\",\"200\",\"400\",\"600\",\"800\",\"1600\"],\"optionsCode\":[\"Auto\",\"100\",\"200\",\"400\",\"600\",\"800\",\"1600\"],\"action\":null},{\"zh\":\"快门\",\"code\":\"Long_Exposure\",\"value\":\"自动\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"1\\/8000s\",\"1\\/6400s\",\"1\\/5000s\",\"1\\/4000s\",\"1\\/3200s\",\"1\\/2500s\",\"1\\/2000s\",\"1\\/1600s\",\"1\\/1250s\",\"1\\/1000s\",\"1\\/800s\",\"1\\/640s\",\"1\\/500s\",\"1\\/400s\",\"1\\/300s\",\"1\\/260s\",\"1\\/240s\",\"1\\/220s\",\"1\\/200s\",\"1\\/180s\",\"1\\/160s\",\"1\\/140s\",\"1\\/120s\",\"1\\/100s\",\"1\\/80s\",\"1\\/60s\",\"1\\/40s\",\"1\\/30s\",\"1\\/20s\",\"1\\/10s\",\"1\\/8s\",\"1\\/6s\",\"1\\/4s\",\"1\\/3s\",\"1\\/2s\",\"1s\",\"1.3s\",\"1.6s\",\"2s\",\"2.5s\",\"3s\",\"3.5s\",\"4s\",\"5s\",\"6s\",\"7s\",\"8s\",\"9s\",\"10s\",\"30s\",\"60s\"],\"optionsCode\":[\"off\",\"1\\/8000s\",\"1\\/6400s\",\"1\\/5000s\",\"1\\/4000s\",\"1\\/3200s\",\"1\\/2500s\",\"1\\/2000s\",\"1\\/1600s\",\"1\\/1250s\",\"1\\/1000s\",\"1\\/800s\",\"1\\/640s\",\"1\\/500s\",\"1\\/400s\",\"1\\/300s\",\"1\\/260s\",\"1\\/240s\",\"1\\/220s\",\"1\\/200s\",\"1\\/180s\",\"1\\/160s\",\"1\\/140s\",\"1\\/120s\",\"1\\/100s\",\"1\\/80s\",\"1\\/60s\",\"1\\/40s\",\"1\\/30s\",\"1\\/20s\",\"1\\/10s\",\"1\\/8s\",\"1\\/6s\",\"1\\/4s\",\"1\\/3s\",\"1\\/2s\",\"1s\",\"1.3s\",\"1.6s\",\"2s\",\"2.5s\",\"3s\",\"3.5s\",\"4s\",\"5s\",\"6s\",\"7s\",\"8s\",\"9s\",\"10s\",\"30s\",\"60s\"],\"action\":null},{\"zh\":\"模式切换\",\"code\":\"photo_mode_type\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动模式\",\"夜景模式\",\"运动模式\"],\"optionsCode\":[\"0\",\"1\",\"2\"],\"action\":null},{\"zh\":\"HDR\",\"code\":\"HDR\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"1档\",\"2档\",\"3档\"],\"optionsCode\":[\"0\",\"1\",\"2\",\"3\"],\"action\":null},{\"zh\":\"间隔连拍\",\"code\":\"PAGE\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"5张\",\"10张\",\"20张\",\"30张\",\"60张\",\"100张\",\"200张\"],\"optionsCode\":[\"1\",\"5\",\"10\",\"20\",\"30\",\"60\",\"100\",\"200\"],\"action\":null},{\"zh\":\"连拍间隔\",\"code\":\"PAGE_timer\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"3秒\",\"5秒\",\"10秒\",\"30秒\",\"60秒\"],\"optionsCode\":[\"3\",\"5\",\"10\",\"30\",\"60\"],\"action\":null},{\"zh\":\"定时拍摄\",\"code\":\"timer\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"3秒\",\"5秒\",\"10秒\",\"30秒\",\"60秒\"],\"optionsCode\":[\"0\",\"3\",\"5\",\"10\",\"30\",\"60\"],\"action\":null},{\"zh\":\"EV\",\"code\":\"EV_Value\",\"value\":\"0.0\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"-2.0\",\"-1.7\",\"-1.3\",\"-1\",\"-0.7\",\"-0.3\",\"0.0\",\"+0.3\",\"+0.7\",\"+1.0\",\"+1.3\",\"+1.7\",\"+2.0\"],\"optionsCode\":[\"-2.0\",\"-1.7\",\"-1.3\",\"-1\",\"-0.7\",\"-0.3\",\"0.0\",\"+0.3\",\"+0.7\",\"+1.0\",\"+1.3\",\"+1.7\",\"+2.0\"],\"action\":null},{\"zh\":\"白平衡\",\"code\":\"AWB\",\"value\":\"自动\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"多云\",\"日光灯\",\"白炽灯\"],\"optionsCode\":[\"auto\",\"clouldy\",\"daylight\",\"incandescent\"],\"action\":null},{\"zh\":\"延时摄影\",\"code\":\"video_timelapse\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"1s\",\"2s\",\"5s\",\"10s\",\"30s\",\"60s\"],\"optionsCode\":[\"off\",\"1s\",\"2s\",\"5s\",\"10s\",\"30s\",\"60s\"],\"action\":null},{\"zh\":\"休眠模式\",\"code\":\"low_power\",\"value\":\"wakeup\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"wakeup\",\"sleep\"],\"optionsCode\":[\"wakeup\",\"sleep\"],\"action\":null},{\"zh\":\"测光\",\"code\":\"Metering\",\"value\":\"自动\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"中间测光\",\"多点测光\",\"点测光\"],\"optionsCode\":[\"center\",\"multi\",\"spot\"],\"action\":null},{\"zh\":\"锐度\",\"code\":\"sharpness\",\"value\":\"正常\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"柔和\",\"正常\",\"锐利\"],\"optionsCode\":[\"soft\",\"normal\",\"strong\"],\"action\":null},{\"zh\":\"预览视频\",\"code\":\"Dual_Files\",\"value\":\"off\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"on\",\"off\"],\"optionsCode\":[\"on\",\"off\"],\"action\":null},{\"zh\":\"照片质量\",\"code\":\"photo_quality\",\"value\":\"最好\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"最佳\",\"较好\",\"一般\"],\"optionsCode\":[\"sfine\",\"fine\",\"normal\"],\"action\":null},{\"zh\":\"视频质量\",\"code\":\"video_quality\",\"value\":\"最好\",\"photo\":false,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"最佳\",\"较好\",\"一般\"],\"optionsCode\":[\"sfine\",\"fine\",\"normal\"],\"action\":{\"v\":16102201,\"act\":\"stopVF\",\"code\":0,\"info\":\"stopVF\",\"tip\":\"该版本暂不支持stopVF,请升级至最新版APP。\"}},{\"zh\":\"自动关机\",\"code\":\"Auto_Shutdown\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"3分钟\",\"5分钟\",\"10分钟\"],\"optionsCode\":[\"Off\",\"180s\",\"300s\",\"600s\"],\"action\":null}]";
    /**
     * MAC_URL repeats this host literally instead of building on this constant, so changing the
     * address here leaves MAC_URL pointing at the old host.
     */
    String CAMERA_IP = "192.168.16.1";
    /**
     * An HTTP endpoint on port 8091, separate from CAMERA_PORT.
     */
    String MAC_URL = "http://192.168.16.1:8091/cgi-bin/GetMac.cgi";
    int CAMERA_PORT = 7979;
    /**
     * A non-null marker string; ACTION_NULL appears nowhere in SETTINGS_JSON, where a missing
     * action is written as JSON null instead.
     */
    String NO_ACTION = "ACTION_NULL";
    /**
     * Equals the act value in both non-null action objects of SETTINGS_JSON.
     */
    String STOP_VIEWFINDER_ACTION = "stopVF";
    /**
     * Most of these codes equal the code of one SETTINGS_JSON entry; renaming one side without the
     * other leaves no entry with that code. TIMER_CODE, PAGE_TIMER_CODE and PAGE_CODE name the
     * only three entries whose photo_sync is true, while video_sync is false in every entry.
     */
    String TIMER_CODE = "timer";
    String HDR_CODE = "HDR";
    String PAGE_TIMER_CODE = "PAGE_timer";
    String PAGE_CODE = "PAGE";
    String ROUTE_VERSION_CODE = "route_version";
    String PHOTO_MODE_TYPE_CODE = "photo_mode_type";
    /**
     * The same string as TIMER_CODE; PHOTO_KEY below equals the name of the photo flag in each
     * SETTINGS_JSON entry.
     */
    String TIMER_KEY = "timer";
    String PHOTO_KEY = "photo";
    String LOW_POWER_CODE = "low_power";
    String DUAL_FILES_CODE = "Dual_Files";
    String SW_VERSION_CODE = "sw_version";
    String PWM_CODE = "PWM";
    String AUTO_SHUTDOWN_CODE = "Auto_Shutdown";
    /**
     * BATTERY_CODE and DEFAULT_SETTING_CODE, unlike the neighbouring codes, name no entry in
     * SETTINGS_JSON.
     */
    String BATTERY_CODE = "battery";
    String DEFAULT_SETTING_CODE = "default_setting";
    String VIDEO_RESOLUTION_CODE = "video_resolution";
    String CARD_EJECT_EVENT = "card_eject";
    String CARD_INSERT_EVENT = "card_insert";
    int CODE_2001 = 2001;
    int CODE_2002 = 2002;
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int CODE_257 = 257;
    int MODE_1 = 1;
    int MODE_2 = 2;
    int MODE_3 = 3;
    int LEVEL_5 = 5;
    int LEVEL_7 = 7;
    int LEVEL_9 = 9;
    int CODE_769 = 769;
    int CODE_772 = 772;
    int CODE_2065 = 2065;
    int CODE_2072 = 2072;
    int CODE_2056 = 2056;
    int CODE_13 = 13;
    int CODE_259 = 259;
    int CODE_260 = 260;
    int CODE_4 = 4;
    String VIDEO_TIMELAPSE_CODE = "video_timelapse";
    String VIDEO_QUALITY_CODE = "video_quality";
    /**
     * Apart from ISO_CODE_KEY, LONG_EXPOSURE_CODE_KEY and EXPO_MODE_KEY, each of these keys equals
     * the code of a SETTINGS_JSON entry. The five entries whose photo flag is true are exactly
     * EV_VALUE_KEY, AWB_KEY, METERING_KEY, SHARPNESS_KEY and PHOTO_QUALITY_KEY.
     */
    String ISO_KEY = "ISO";
    String ISO_CODE_KEY = "ISO_CODE";
    String LONG_EXPOSURE_KEY = "Long_Exposure";
    String LONG_EXPOSURE_CODE_KEY = "Long_Exposure_CODE";
    String EV_VALUE_KEY = "EV_Value";
    String AWB_KEY = "AWB";
    String METERING_KEY = "Metering";
    String SHARPNESS_KEY = "sharpness";
    String PHOTO_QUALITY_KEY = "photo_quality";
    String EXPO_MODE_KEY = "expo_mode";
    /**
     * AUTO_ZH is the first optionsZH label of both ISO and Long_Exposure but pairs with different
     * codes: in ISO index 0 maps to AUTO_CODE, and in Long_Exposure index 0 maps to OFF_CODE. The
     * code therefore has to come from the entry's own optionsCode, not from the label.
     */
    String AUTO_ZH = "自动";
    String AUTO_CODE = "Auto";
    /**
     * ON_VALUE and OFF_VALUE equal the two options of the Dual_Files entry; OFF_VALUE and OFF_CODE
     * hold the same string.
     */
    String ON_VALUE = "on";
    String OFF_VALUE = "off";
    String FREE_VALUE = "free";
    int CODE_1001 = 1001;
    int CODE_1002 = 1002;
    int VALUE_MINUS_1 = -1;
    int VALUE_0 = 0;
    int VALUE_6 = 6;
    int VALUE_7 = 7;
    /**
     * OFF_ZH pairs with a different code in each entry: index 0 gives OFF_CODE in video_timelapse,
     * ZERO_CODE in HDR and timer, 1 in PAGE and Off in Auto_Shutdown, and Off differs in case from
     * OFF_CODE.
     */
    String OFF_ZH = "关闭";
    String OFF_CODE = "off";
    String ZERO_CODE = "0";
}
