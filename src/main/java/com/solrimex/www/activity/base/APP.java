/*
 * Application singleton that sets up shared services at startup and keeps app-wide settings, the
 * user record and per-camera stitching templates. onCreate publishes the instance, opens the
 * key-value store, starts the web engine, builds the Volley queue and image loader, then fetches a
 * remote config JSON whose fields are written into the store. A 1000 ms delayed task then
 * initialises cache paths and loads the camera templates whose MAC list is kept in the store. Most
 * getters read values from the store and fall back to string resources or the built-in default
 * config. kill and finish close the store before ending the process.
 */
package com.solrimex.www.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.StringRes;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hss01248.dialog.StyledDialog;
import com.snappydb.SnappydbException;
import com.solrimex.config.Config;
import com.solrimex.connect.model.CameraTmpModel;
import com.solrimex.stitch.JNIStitch;
import com.solrimex.www.R;
import com.solrimex.www.base.DecodeSettings;
import com.solrimex.www.fragment.FragmentMainActivity;
import com.solrimex.www.model.UserModel;
import com.solrimex.www.model.VersionInfo;
import com.solrimex.www.util.AppInitializer;
import com.solrimex.www.util.FileUtil;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;
import com.ralvino.util.BitmapLruCache;
import com.ralvino.util.NoSqlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the Application subclass, so one instance exists per process. Its static helpers
 * only work after onCreate has set instance and before kill or finish clears it.
 */
public class APP  extends MultiDexApplication {
    /**
     * Set in onCreate and cleared in kill and finish; the static helpers dereference it with no
     * null check, so they fail if called outside that window.
     */
    private static APP instance;
    public static APP getInstance() {
        return instance;
    }
    final String tag = "OrbixApplication";
    /**
     * Volley请求队列
     */
    private RequestQueue requestQueue;
    /**
     * 引用ImageLoader
     */
    private ImageLoader imageLoader;

    /**
     * Lifecycle tracker registered in onCreate; onSlideBack asks it for the activity below the
     * current one.
     */
    private ActivityLifecycleHelper activityLifecycleHelper;
    /**
     * Built when the application object is constructed on the main thread, so the delayed task
     * posted in onCreate also runs on the main thread.
     */
    Handler handler = new Handler();


    /**
     * 获取资源字符串
     *
     * @param resId 资源标识
     * @return 资源字符串
     */
    public static String get(@StringRes int resId) {
        // In dev mode the update-check URL is swapped for its beta counterpart; every other
        // resource id, and every id when not in dev mode, is resolved normally. Because onCreate
        // loads dev before calling getNetConfigJson, this choice already applies to the first
        // config fetch.
        if (APP.getInstance().isDev() && resId == R.string.UpdateCheckerUrl) {
            return APP.getInstance().getString(R.string.UpdateCheckerUrlBeta);
        } else {
            return APP.getInstance().getString(resId);
        }
    }

    private boolean showV2 = true;

    /**
     * Plain flag exposed through isInitV2 and setInitV2; it starts false and only setInitV2
     * changes it.
     */
    private boolean initV2 = false;
    public static boolean isShowV2() {
        return instance.showV2;
    }

    public static boolean isDebug() {
        return true;
    }

    public boolean isInitV2() {
        return initV2;
    }

    public void setInitV2(boolean initV2) {
        this.initV2 = initV2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first, because APP.get and the helpers called below go through getInstance.
        instance = this;
        StyledDialog.init(this);
        Bugly.init(this, getString(R.string.BuglyerID), false);

        // The store is opened before anything reads from it; the dev flag, the config parser and
        // initTmpMap all rely on it being open.
        NoSqlHelper.openDb();

        // Web engine startup is wrapped so that an exception here does not stop the rest of
        // onCreate; both callbacks only log.
        try {
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.i(tag, "initX5Environment:onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    Log.i(tag, "initX5Environment:onViewInitFinished:" + b);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Restores the persisted dev flag, defaulting to false when the key is absent or the
            // read throws.
            dev = NoSqlHelper.getBoolean(R.string.NoSql_isDev,false);
        } catch (Exception e) {
            dev = false;
        }
        registerActivityLifecycleCallbacks(activityLifecycleHelper = new ActivityLifecycleHelper());
        // The queue has to exist before getNetConfigJson is called two lines below, since that
        // method adds its request to it.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        getNetConfigJson();

        ijkVideo = new DecodeSettings();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Snapshot of the cache directory fields used by getCacheSize and cleanCache.
        cachePaths = new String[]{Config.cacheDir, Config.iconDir, Config.htmlCacheDir, Config.v2CacheDir, Config.apkDir};

        // Cache path setup and the app initializer share one try block, so an exception in
        // initCachePaths also skips AppInitializer.init.
        try {
            Config.initCachePaths(this);
            AppInitializer.getInstance(this).init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Camera templates load 1000 ms after onCreate, on the main thread; until then
        // tmpCameraModel is null and tmpModels is empty, so getCameraTmpModel returns null for any
        // MAC.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Config.initCachePaths(getApplicationContext());
                    initTmpMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes kept in
        // secondary dex files are loadable by the time startup code uses them.
        super.attachBaseContext(base);
        MultiDex.install(this); // 注册dex
    }

    public ActivityLifecycleHelper getActivityLifecycleHelper() {
        return activityLifecycleHelper;
    }

    /**
     * Moves the previous activity's content view during a swipe-back gesture; does nothing when no
     * helper or previous activity exists.
     */
    public void onSlideBack(boolean isBack, float offsetX) {
        if (activityLifecycleHelper != null) {
            Activity activity = activityLifecycleHelper.getPreviousActivity();
            if (activity != null) {
                View viewById = activity.findViewById(android.R.id.content);
                if (isBack) {
                    // Gesture finished going back: the view returns to its layout position.
                    viewById.setX(viewById.getLeft());

                } else {
                    // While dragging, the view sits a third of the screen to the left and follows
                    // one third of the finger offset. Example: widthPixels 1080 and offsetX 300
                    // give -360 + 100 = -260. The width is divided as an int before the float part
                    // is added.
                    viewById.setX(-getResources().getDisplayMetrics().widthPixels / 3 + offsetX / 3f);
                }


            }

        }

    }

    /**
     * Starts the main activity in a new task, which is required when starting an activity from an
     * application context, then kills the process.
     */
    public void restartApp() {
        Intent i = new Intent(instance, FragmentMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(i);
        kill();
    }

    public void restartAppAndGoTo(String to) {
        Intent i = new Intent(instance, FragmentMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target is handed to the main activity as the "goto" extra, which it reads after the
        // restart.
        i.putExtra("goto", to);
        instance.startActivity(i);
        kill();
    }

    /**
     * Sends the user to the home screen, then ends the process the same way kill does.
     */
    public void finish() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(i);
        instance = null;
        kill();
    }

    public void kill() {

        // The store is closed before the process is killed, which is the last point at which that
        // can happen.
        NoSqlHelper.closeDb();
        instance = null;
        Process.killProcess(Process.myPid());
    }


    /**
     * Fetches the remote config asynchronously and stores its fields. Callers see the new values
     * only after the response arrives; until then they get whatever is already stored, or the
     * defaults.
     */
    public void getNetConfigJson() {
        String configURL = APP.get(R.string.UpdateCheckerUrl);
        // If the URL string has a format specifier, it receives the current epoch milliseconds, so
        // each request URL is different.
        configURL = String.format(configURL, new Date().getTime());
        Log.i(tag, "getNetConfigJson URL:" + configURL);
        // The listener is raw-typed, so the response comes in as Object and is cast to String
        // before parsing.
        StringRequest urlInfoRequest = new StringRequest(configURL, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            private void parseResponse(String response) {
                Log.d(tag, response);
                try {
                    // The raw response is stored before any parsing. getConfigJson therefore
                    // returns it even when a later field is missing and parsing stops partway.
                    NoSqlHelper.putString(R.string.NoSql_configJson, response);
                    JSONObject json = new JSONObject(response);
                    String update = json.getString("update");
                    NoSqlHelper.putString(R.string.NoSql_update, update);

                    // Picks which firmware entry to use. The default key is "f_bin_update". If the
                    // app's version code is at least c_bin_key_min, the key named by c_bin_key is
                    // used instead. Example with the built-in JSON: c_bin_key_min 17041106 and app
                    // version 17041200 select "fr_bin_update". A missing or non-numeric
                    // c_bin_key_min leaves the default in place.
                    String updateBin = "f_bin_update";
                    try {
                        if (json.getInt("c_bin_key_min") <= Config.getVersionCode(getApplicationContext()))
                            updateBin = json.getString("c_bin_key");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // The chosen key is replaced by that object's JSON text, which is what gets
                    // stored.
                    updateBin = json.getString(updateBin);
                    NoSqlHelper.putString(R.string.NoSql_updateBin, updateBin);
                    // The minimum update version is always read from "fr_bin_update", whichever
                    // entry was chosen above, and is stored as a decimal string such as "1.27".
                    NoSqlHelper.putString(R.string.Nosql_minUpdateVersion, "" + json.getJSONObject("fr_bin_update").getDouble("minUpdateVersion"));

                    Log.d(tag, json.getString("fr_bin_update"));
                    Log.d(tag, "" + json.getJSONObject("fr_bin_update").getDouble("minUpdateVersion"));
                    // Logs the value VersionInfo holds before setFromJson runs further down, not
                    // the value just stored.
                    Log.d(tag, "" + VersionInfo.getInstance().getMinUpdateVersion());


                    JSONObject fragment = json.getJSONObject("fragment");
                    NoSqlHelper.putString(R.string.NoSql_live_api, fragment.getString("live_api"));

                    // Only the integer 1 stores true; any other number stores false, and a missing
                    // key throws and skips every later field.
                    if (fragment.getInt("isShowV2In") == 1) {
                        NoSqlHelper.putBoolean(R.string.NoSql_isShowV2, true);
                    } else {
                        NoSqlHelper.putBoolean(R.string.NoSql_isShowV2, false);
                    }
                    Log.i(tag, "isShowV2:" + fragment.getInt("isShowV2In"));

                    JSONObject left_text = fragment.getJSONObject("left_text");
                    NoSqlHelper.putString(R.string.NoSql_left_text_text, left_text.getString("text"));
                    NoSqlHelper.putString(R.string.NoSql_left_text_url, left_text.getString("url"));
                    NoSqlHelper.putBoolean(R.string.NoSql_left_text_isShow, left_text.getBoolean("isShow"));
                    // Runs last, so any exception earlier in this block leaves VersionInfo
                    // unchanged.
                    VersionInfo.getInstance().setFromJson(json.getString("versionCmdInfo"));


                } catch (Exception e) {
                    // All failures end here with a log entry. Fields stored before the failure
                    // stay written.
                    Log.e(tag, "readNetConfigJsonFail:" + e.getMessage());

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, error.getMessage(), error);

            }
        });
        requestQueue.add(urlInfoRequest);
    }





    public RequestQueue getmQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Fills the stored live API template, or the resource template if nothing is stored, with the
     * credential. Example: template "base?key=%s" with credential "abc" gives "base?key=abc".
     */
    public String getLiveApi(String credential ) {
        String live_api = NoSqlHelper.getString(R.string.NoSql_live_api);
        if (live_api == null || live_api.isEmpty())
            live_api = get(R.string.live_api);
        String key = credential;

        String format = live_api;
        return String.format(format, key);
    }


    UserModel user;


    /**
     * True only when the device model string is exactly "VM2" or "VM1".
     */
    public boolean isDeePoon() {
        return Build.MODEL.equals("VM2")  ||  Build.MODEL.equals("VM1");
    }

    /**
     * Returns the last stored remote config, or the built-in JSON when nothing has been stored yet
     * or the stored value is empty.
     */
    public String getConfigJson() {
        String configJson = NoSqlHelper.getString(R.string.NoSql_configJson);
        return configJson == null || configJson.isEmpty() ? defaultConfigJson : configJson;
    }

    /**
     * Ignores the stored config and always returns the built-in JSON.
     */
    public String getConfigJsonLocal() {
        return defaultConfigJson;
    }

    /**
     * This and the next two getters return the value stored by the config parser, or a resource
     * default (true for the visibility flag) when no value is stored.
     */
    public String getLeftText() {
        return NoSqlHelper.getString(R.string.NoSql_left_text_text, get(R.string.urlBuyCameraText));
    }

    public String getLeftUrl() {
        return NoSqlHelper.getString(R.string.NoSql_left_text_url, get(R.string.urlBuyCamera));
    }

    public boolean isShowLeftText() {
        return NoSqlHelper.getBoolean(R.string.NoSql_left_text_isShow, true);
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////////////参数配置////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    public boolean isShowDecodeInfo() {
        // Persisted decode-info flag, read and written through the store, so it survives restarts.
        return NoSqlHelper.getBoolean(R.string.NoSql_isShowDecodeInfo);
    }

    public void setShowDecodeInfo(boolean showDecodeInfo) {
        NoSqlHelper.putBoolean(R.string.NoSql_isShowDecodeInfo, showDecodeInfo);
    }

    /**
     * Decode settings object created in onCreate and read directly by other classes.
     */
    public DecodeSettings ijkVideo;



    /**
     * Loads the user once from the key "Nosql_userModel" and caches it in the field. A missing
     * entry or a store exception produces a fresh UserModel, so this method never returns null.
     */
    public UserModel getUserModel() {
        try {
            if (user == null) {
                user = NoSqlHelper.getDb().get("Nosql_userModel", UserModel.class);
                if (user == null)
                    user = new UserModel();
            }
        } catch (SnappydbException e) {

            // Later calls reuse the cached object, so a store error only matters on the first
            // load.
            if (user == null)
                user = new UserModel();
        }


        return user;

    }



    /**
     * Writes the cached user under the same key getUserModel reads. Returns false on a store
     * exception; callers should call getUserModel first so the field is populated.
     */
    public boolean saveUser() {
        try {
            NoSqlHelper.getDb().put("Nosql_userModel", user);
            return true;
        } catch (SnappydbException e) {

            return false;
        }

    }

    /**
     * Fallback template, built for the "open" key, that getCameraTmpModel returns when no MAC
     * matches.
     */
    CameraTmpModel tmpCameraModel;
    /**
     * Created with the application object; initTmpMap calls initOpen on it before any per-camera
     * templates are loaded.
     */
    JNIStitch jniStitch = new JNIStitch();


    public JNIStitch getJniStitch() {
        return jniStitch;
    }

    public void initTmpMap() {
        try {
            // The fallback template is built first, so it exists even if reading the MAC array
            // fails below.
            tmpCameraModel = new CameraTmpModel(this, Config.templateDir, "open");
            jniStitch.initOpen(this, Config.openVideoPath);
            // Reads the MAC list that addCameraTmpModel saves under "tmpModels". A store exception
            // here leaves tmpModels as it was, because the clear below has not run yet.
            String[] macs = NoSqlHelper.getDb().getArray("tmpModels", String.class);
            // Clearing before reloading keeps repeated calls from duplicating entries.
            tmpModels.clear();
            Log.i(tag, "json:" + macs.length);
            for (String mac : macs) {
                if (mac != null) {
                    CameraTmpModel c = new CameraTmpModel(this, Config.templateDir, mac);
                    // Each template is refreshed with a null argument before it is added to the
                    // list.
                    c.updateTemplate(null);
                    Log.i(tag, ("mac:" + c.getMac()));
                    tmpModels.add(c);
                }
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
            Log.i(tag, "e:" + e.getMessage());
        }
    }

    /**
     * Templates in insertion order. The MAC list saved to the store mirrors this order.
     */
    List<CameraTmpModel> tmpModels = new ArrayList<>();

    /**
     * Adds a template unless one with the same MAC is already present. The whole MAC list is then
     * rewritten so initTmpMap can rebuild it on the next start.
     */
    public void addCameraTmpModel(CameraTmpModel c) {

        //若相等 则不加
        for (CameraTmpModel tmp : tmpModels) {
            // The duplicate check compares with equals and runs outside the synchronized block.
            if (tmp.getMac().equals(c.getMac())) {
                return;
            }
        }

        synchronized (tmpModels) {
            tmpModels.add(c);

            try {
                String[] macs = new String[tmpModels.size()];
                for (int i = 0; i < tmpModels.size(); i++) {
                    macs[i] = tmpModels.get(i).getMac();
                }
                // Overwrites the stored array with every current MAC. Example: with MACs A and B
                // already held, adding C stores [A, B, C].
                NoSqlHelper.getDb().put("tmpModels", macs);
                Log.i(tag, "tmpModels.save");
            } catch (SnappydbException e) {
                e.printStackTrace();
                Log.i(tag, "tmpModels.save:" + e.getMessage());
            }
        }
    }


    /**
     * Linear search by MAC. Returns the "open" fallback when nothing matches, which is null before
     * initTmpMap has run.
     */
    public CameraTmpModel getCameraTmpModel(String mac) {
        for (CameraTmpModel tmp : tmpModels) {
            if (tmp.getMac().equals(mac)) {
                return tmp;
            }
        }
        return tmpCameraModel;
    }

    /////////////////////////////////////////////////////////////////////
    //////////////////////////////缓存管理////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    String[] cachePaths;


    public String getCacheSize() {
        // An empty string means there are no paths to measure.
        if (cachePaths == null || cachePaths.length == 0) {
            return "";// 暂无缓存
        } else {
            long fileSize = 0;
            for (String cachePath : cachePaths) {
                if (cachePath != null) {
                    File cade = new File(cachePath);
                    // Null entries are skipped, and the folder sizes add up into one byte count
                    // that is formatted for display.
                    fileSize += FileUtil.getFolderSize(cade);
                }

            }
            return FileUtil.formatSize(fileSize);
        }

    }

    public void cleanCache() {

        // General cache clearing comes first; the per-directory loop below runs only when
        // cachePaths is set.
        FileUtil.clearCache(getInstance());//清理自定义缓存
        if (cachePaths != null) {
            for (String cachePath : cachePaths) {
                try {
                    File cade = new File(cachePath);
                    // Each directory has its own try, so one failure is logged and the rest are
                    // still cleared.
                    FileUtil.clearDirectory(cade);
                } catch (Exception e) {
                    Log.e(tag, "cleanCache:" + e);
                }
            }
            // Runs the same Config.initCachePaths call used at startup once clearing is done.
            Config.initCachePaths(getApplicationContext());
        }
    }

    /**
     * Built-in copy of the remote config, used by getConfigJson when nothing is stored and always
     * by getConfigJsonLocal. It has the same keys that parseResponse reads.
     */
    private static final String defaultConfigJson = "{\"v\":20170303,\"update\":{\"v\":\"V4.3.5\",\"versionCode\":17041106,\"url\":\"http:\\/\\/i.orbix.example\\/app\\/pc\\/android\\/apk\\/app-release4.3.5.apk\",\"all\":true,\"updateMessage\":\"适配网关固件2.45 相机固件 1.44\\n增加自动模式、运动模式、夜景模式、手动模式的切换.\\n自动模式显示当前曝光信息.\\n提升连接稳定性,提升加载速度.\\n修复一代设备连接异常的问题.\\n部分情况下无法检测到拍摄结束的问题修复.\\n修复部分其它已知异常.\"},\"c_bin_key\":\"fr_bin_update\",\"c_bin_key_min\":17041106,\"bin_key\":\"f_bin_update\",\"fr_bin_update\":{\"versionCode\":\"Orbix-V1.49\",\"md5\":\"21c6503c3edbd4df479353e6882220eb\",\"url\":\"http:\\/\\/i.orbix.example\\/app\\/pc\\/android\\/bin\\/1.49test\\/firmware.bin\",\"minUpdateVersion\":1.27,\"routeVersion\":\"2.56\",\"routeMd5\":\"87b41c6497aa773d991bcf8999b59db5\",\"routeUrl\":\"http:\\/\\/i.orbix.example\\/app\\/pc\\/android\\/bin\\/1.49test\\/openwrt-ramips-mt7628-mt7628-2.56.bin?3\",\"routeMessage\":\"新增 间隔拍摄\\n优化连接速度 稳定性提升.\",\"updateMessage\":\"升级此版本前,需要先升级网关固件.\\n陀螺仪数据.\\n增加夜景\\/运动模式.\\nExif信息完善.\\n修复部分已知问题.\"},\"f_bin_update\":{\"versionCode\":\"Orbix-V1.27\",\"md5\":\"d67e16d45eaba2a314c8cc248015821c\",\"url\":\"http:\\/\\/i.orbix.example\\/app\\/pc\\/android\\/bin\\/HD102_Orbix-V1.27_20170112_1248\\/firmware.bin\",\"minUpdateVersion\":1.24,\"updateMessage\":\"修复2017-01-01闰秒导致部分情况无法拍照的问题.\\n提升实时预览画面流畅度.\\n开机修改为长按开机.\"},\"bin_update\":{\"versionCode\":\"Orbix-V1.00\",\"md5\":\"4a2d4157828d1aeaa4cff4880c2e23a1\",\"url\":\"http:\\/\\/i.orbix.example\\/app\\/pc\\/android\\/bin\\/HD102_Orbix-V1.00_20161209_1422\\/firmware.bin\",\"minUpdateVersion\":1.23,\"notes\":\"抛弃，防止旧版本catch,暂时存留该字段.\",\"updateMessage\":\"修复部分错误.\"},\"fragment\":{\"isShowV2\":1,\"isShowV2In\":1,\"live_api\":\"http:\\/\\/203.0.113.10\\/api\\/?key=%s\",\"left_text\":{\"text\":\"全新4x4k Orbix VR全景相机\",\"url\":\"http:\\/\\/b.eqxiu.com\\/s\\/0GjG1EBP\",\"isShow\":true}},\"versionCmdInfo\":{\"isoShutterMin\":1.06,\"isoShutterMax\":1.99,\"takePhotoIndexMin\":1.11,\"takePhotoIndexMax\":1.99,\"startRecordIndexMin\":1.11,\"startRecordIndexMax\":1.99},\"camera_v2_config\":[{\"zh\":\"尺寸\",\"code\":\"video_resolution\",\"value\":\"4x4k 30fps\",\"photo\":false,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"4x4k 30fps\",\"4x2.5k 60fps\",\"4x2.5k 30fps\",\"4x1080p 120fps\",\"4x1080p 60fps\",\"4x1080p 30fps\",\"4x720P 240fps\",\"4x720P 120fps\",\"4x720P 30fps\"],\"optionsCode\":[\"3840x2160 30P 16:9\",\"2560x1440 60P 16:9\",\"2560x1440 30P 16:9\",\"1920x1080 120P 16:9\",\"1920x1080 60P 16:9\",\"1920x1080 30P 16:9\",\"1280x720 240P 16:9\",\"1280x720 120P 16:9\",\"1280x720 30P 16:9\"],\"action\":{\"v\":16102201,\"act\":\"stopVF\",\"code\":0,\"info\":\"停止预览\",\"tip\":\"该版本暂不支持停止预览,请升级至最新版APP。\"}},{\"zh\":\"ISO\",\"code\":\"ISO\",\"value\":\"自动\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"100\",\"200\",\"400\",\"600\",\"800\",\"1600\"],\"optionsCode\":[\"Auto\",\"100\",\"200\",\"400\",\"600\",\"800\",\"1600\"],\"action\":null},{\"zh\":\"快门\",\"code\":\"Long_Exposure\",\"value\":\"自动\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"1/8000s\",\"1/6400s\",\"1/5000s\",\"1/4000s\",\"1/3200s\",\"1/2500s\",\"1/2000s\",\"1/1600s\",\"1/1250s\",\"1/1000s\",\"1/800s\",\"1/640s\",\"1/500s\",\"1/400s\",\"1/300s\",\"1/260s\",\"1/240s\",\"1/220s\",\"1/200s\",\"1/180s\",\"1/160s\",\"1/140s\",\"1/120s\",\"1/100s\",\"1/80s\",\"1/60s\",\"1/40s\",\"1/30s\",\"1/20s\",\"1/10s\",\"1/8s\",\"1/6s\",\"1/4s\",\"1/3s\",\"1/2s\",\"1s\",\"1.3s\",\"1.6s\",\"2s\",\"2.5s\",\"3s\",\"3.5s\",\"4s\",\"5s\",\"6s\",\"7s\",\"8s\",\"9s\",\"10s\",\"30s\",\"60s\"],\"optionsCode\":[\"off\",\"1/8000s\",\"1/6400s\",\"1/5000s\",\"1/4000s\",\"1/3200s\",\"1/2500s\",\"1/2000s\",\"1/1600s\",\"1/1250s\",\"1/1000s\",\"1/800s\",\"1/640s\",\"1/500s\",\"1/400s\",\"1/300s\",\"1/260s\",\"1/240s\",\"1/220s\",\"1/200s\",\"1/180s\",\"1/160s\",\"1/140s\",\"1/120s\",\"1/100s\",\"1/80s\",\"1/60s\",\"1/40s\",\"1/30s\",\"1/20s\",\"1/10s\",\"1/8s\",\"1/6s\",\"1/4s\",\"1/3s\",\"1/2s\",\"1s\",\"1.3s\",\"1.6s\",\"2s\",\"2.5s\",\"3s\",\"3.5s\",\"4s\",\"5s\",\"6s\",\"7s\",\"8s\",\"9s\",\"10s\",\"30s\",\"60s\"],\"action\":null},{\"zh\":\"模式切换\",\"code\":\"photo_mode_type\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动模式\",\"夜景模式\",\"运动模式\"],\"optionsCode\":[\"0\",\"1\",\"2\"],\"action\":null},{\"zh\":\"HDR\",\"code\":\"HDR\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"1档\",\"2档\",\"3档\"],\"optionsCode\":[\"0\",\"1\",\"2\",\"3\"],\"action\":null},{\"zh\":\"间隔拍摄\",\"code\":\"PAGE\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"5张\",\"10张\",\"20张\",\"30张\",\"60张\",\"100张\",\"200张\"],\"optionsCode\":[\"1\",\"5\",\"10\",\"20\",\"30\",\"60\",\"100\",\"200\"],\"action\":null},{\"zh\":\"定时拍摄\",\"code\":\"timer\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":true,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"3秒\",\"5秒\",\"10秒\",\"30秒\",\"60秒\"],\"optionsCode\":[\"0\",\"3\",\"5\",\"10\",\"30\",\"60\"],\"action\":null},{\"zh\":\"EV\",\"code\":\"EV_Value\",\"value\":\"0.0\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"-2.0\",\"-1.7\",\"-1.3\",\"-1\",\"-0.7\",\"-0.3\",\"0.0\",\"+0.3\",\"+0.7\",\"+1.0\",\"+1.3\",\"+1.7\",\"+2.0\"],\"optionsCode\":[\"-2.0\",\"-1.7\",\"-1.3\",\"-1\",\"-0.7\",\"-0.3\",\"0.0\",\"+0.3\",\"+0.7\",\"+1.0\",\"+1.3\",\"+1.7\",\"+2.0\"],\"action\":null},{\"zh\":\"白平衡\",\"code\":\"AWB\",\"value\":\"自动\",\"photo\":true,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"自动\",\"多云\",\"日光灯\",\"白炽灯\"],\"optionsCode\":[\"auto\",\"clouldy\",\"daylight\",\"incandescent\"],\"action\":null},{\"zh\":\"延时摄影\",\"code\":\"video_timelapse\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"1s\",\"2s\",\"5s\",\"10s\",\"30s\",\"60s\"],\"optionsCode\":[\"off\",\"1s\",\"2s\",\"5s\",\"10s\",\"30s\",\"60s\"],\"action\":null},{\"zh\":\"测光\",\"code\":\"Metering\",\"value\":\"自动\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"中间测光\",\"多点测光\",\"点测光\"],\"optionsCode\":[\"center\",\"multi\",\"spot\"],\"action\":null},{\"zh\":\"锐度\",\"code\":\"sharpness\",\"value\":\"正常\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"柔和\",\"正常\",\"锐利\"],\"optionsCode\":[\"soft\",\"normal\",\"strong\"],\"action\":null},{\"zh\":\"照片质量\",\"code\":\"photo_quality\",\"value\":\"最好\",\"photo\":true,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"最佳\",\"较好\",\"一般\"],\"optionsCode\":[\"sfine\",\"fine\",\"normal\"],\"action\":null},{\"zh\":\"视频质量\",\"code\":\"video_quality\",\"value\":\"最好\",\"photo\":false,\"video\":true,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"最佳\",\"较好\",\"一般\"],\"optionsCode\":[\"sfine\",\"fine\",\"normal\"],\"action\":{\"v\":16102201,\"act\":\"stopVF\",\"code\":0,\"info\":\"stopVF\",\"tip\":\"该版本暂不支持stopVF,请升级至最新版APP。\"}},{\"zh\":\"自动关机\",\"code\":\"Auto_Shutdown\",\"value\":\"关闭\",\"photo\":false,\"video\":false,\"photo_sync\":false,\"video_sync\":false,\"optionsZH\":[\"关闭\",\"3分钟\",\"5分钟\",\"10分钟\"],\"optionsCode\":[\"Off\",\"180s\",\"300s\",\"600s\"],\"action\":null}]}";

    public boolean isDev() {
        // A version name containing "beta" forces dev mode whatever the stored flag says.
        if (Config.getVersionName(getApplicationContext()).contains("beta")) {
            return true;
        }
        return dev;
    }

    /**
     * Persists the flag before updating the field, so the value survives a restart and onCreate
     * reloads it.
     */
    public void setDev(boolean dev) {
        NoSqlHelper.putBoolean(R.string.NoSql_isDev,dev);
        this.dev = dev;
    }

    private boolean dev = false;

    /**
     * Handler that prints the throwable and then restarts the app through restartApp.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            restartApp();
        }
    };

}
