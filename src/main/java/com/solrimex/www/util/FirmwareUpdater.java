/*
 * Checks, downloads and installs updates for three targets indexed by TYPE_CAMERA, TYPE_APP and
 * TYPE_ROUTE: camera firmware, the app APK and gateway firmware. applyUpdateInfo loads versions,
 * URLs and MD5s from an update JSON, and onClick decides per target whether to download a file,
 * send the user to Wi-Fi settings, or start the camera or gateway upgrade. Downloads run on
 * background threads and write into the shared progress and status arrays, which getStatusText
 * turns into button labels. A gateway upgrade logs in over telnet and serves the route .bin from a
 * local WebServer so the gateway can wget it. The gateway then checks its MD5 and writes the file
 * to flash. The activity, buttons, views and cameraConnector must be set before the UI paths run,
 * and background threads reach views only through posts to handler.
 */
package com.solrimex.www.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.v2Activity.connect.CameraConnector;
import com.solrimex.www.v2Activity.wifi.RigAddress;
import com.solrimex.www.v2Activity.wifi.WifiUtil;
import com.ralvino.util.NoSqlHelper;
import com.ralvino.util.WebServer;
import com.zzhoujay.richtext.RichText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class FirmwareUpdater {

    /**
     * Shared instance, created by the first getInstance call and reused by every later caller.
     */
    private static FirmwareUpdater instance;

    /**
     * Telnet session to the gateway, replaced by each connectTelnet call; checkRouteVersion and
     * upgradeRoute only use it after connectGateway has returned true.
     */
    TelnetClient telnet;

    private static final String TAG = "UpdateUtil";

    /**
     * Download percentage per target, indexed by TYPE_*; it is -1 before any download and is set
     * back to 0 when downloadFile finishes.
     */
    public double[] progress = {-1.0, -1.0, -1.0};
    /**
     * Download state per target as read by getStatusText: 1 means downloading, -1 means failed and
     * 0 means idle or done; startDownload refuses a target whose state is 1.
     */
    public int[] status = {0, 0, 0};
    /**
     * Target directory per type; camera and gateway files share binDir, which is also the root the
     * WebServer serves, so the gateway can fetch the route file by its plain name.
     */
    public String[] paths = {Config.binDir, Config.apkDir, Config.binDir};

    /**
     * File name per type, paired with paths by index; the gateway entry is the name that
     * upgradeRoute asks the gateway to wget and flash.
     */
    public String[] fileNames = {Config.firmwareFileName, "update.apk", Config.routeFileName};

    /**
     * Last gateway-stage message; onClick shows it again when the route button is pressed while
     * connectThread is still running.
     */
    public String statusText = "";
    /**
     * True while a camera or gateway upgrade is in progress, so onClick will not start another;
     * the gateway failure paths set it back to false so the user can retry.
     */
    public boolean updating = false;

    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_ROUTE = 2;

    /**
     * Port for the local HTTP server; failed starts increment it and it keeps its last value, so
     * later attempts continue from there instead of from 17878.
     */
    int port = 17878;

    //供网关下载固件的Http服务
    WebServer httpServer;

    /**
     * Created with the looper of the thread that first calls getInstance; every view change in
     * this class is posted here so worker threads never touch views directly.
     */
    Handler handler = new Handler();

    /**
     * Views indexed by TYPE_*; the setters fill them, and they stay null until the screen binds
     * them.
     */
    TextView[] versionViews = new TextView[3];

    TextView[] detailViews = new TextView[3];

    Button[] buttons = new Button[3];

    public CameraConnector cameraConnector;

    Activity activity;

    /**
     * Last JSON given to applyUpdateInfo.
     */
    JSONObject updateJson;

    /**
     * Latest versions, URLs and MD5s read by applyUpdateInfo; they stay empty until then, and
     * getStatusText shows a loading label while a version is empty.
     */
    String cameraVersion = "", cameraUrl = "", cameraMd5 = "";
    String appVersionCode = "", appUrl = "";
    String routeVersion = "", routeUrl = "", routeMd5 = "";

    String checkingText = "检测中.";
    /**
     * Clicked again by onClick when the camera update check throws, so the check is run once more.
     */
    Button checkButton;


    /**
     * Thread running connectRunnable; onClick checks isAlive so that two gateway upgrades cannot
     * run at once.
     */
    public Thread connectThread;
    /**
     * Gateway upgrade pipeline for a worker thread: telnet login, start the HTTP server, build the
     * download URL from the phone's IP and port, then upgradeRoute.
     */
    Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            setButtonText(TYPE_ROUTE, "正在连接网关.");
            if (connectGateway()) {
                setButtonText(TYPE_ROUTE, "正在启动上传服务.");
                boolean startSuccess = false;
                // Tries ports upward until one starts. For example, if 17878 and 17879 fail and
                // 17880 starts, the URL uses 17880; if a server already exists, startHttpServer
                // returns true at once on the current port.
                while (true) {
                    startSuccess = startHttpServer(activity);
                    if (startSuccess) {
                        break;
                    } else {
                        setButtonText(TYPE_ROUTE, "正在启动上传服务." + "#" + port);
                    }
                    port++;
                    // Stops after 17900, which allows at most 23 attempts when starting from
                    // 17878.
                    if (port > 17900) {
                        break;
                    }
                }
                if (startSuccess) {
                    String url = "http://" + WifiUtil.getIP(activity) + ":" + port + "/";
                    Log.i(TAG, url);
                    upgradeRoute(url, fileNames[TYPE_ROUTE]);
                } else {
                    // Clears updating on each failure so the route button can start a new attempt.
                    updating = false;
                    setButtonText(TYPE_ROUTE, "启动上传服务失败,请重启手机后再试.");
                }
            } else {
                updating = false;
                setButtonText(TYPE_ROUTE, "连接网关失败.");
            }

        }
    };

    public static FirmwareUpdater getInstance() {
        if (instance == null) {
            instance = new FirmwareUpdater();
        }
        return instance;
    }

    /**
     * Tries the first credential pair and, only if that login fails, the second; each attempt
     * replaces the telnet session.
     */
    public boolean connectGateway() {
        return connectTelnet("USERNAME", "PASSWORD_1") || connectTelnet("USERNAME", "PASSWORD_2");
    }

    /*
* 是否可以更新摄像头
* */
    public boolean isCameraUpdatable(String cloudLastVersion) {
        // With no local camera firmware file, resets the stored local version to "1.0" and reports
        // true, meaning a download is needed. Otherwise it compares the downloaded file's version
        // with the cameraVersion field from applyUpdateInfo, for example local 1.2 and cloud 1.3
        // gives true.
        if (FileUtil.notExists(Config.binDir + Config.firmwareFileName)) {
            NoSqlHelper.putString(R.string.NoSql_LocalVision, "1.0");
            return true;
        } else {
            DownloadManager.getInstance().getCameraVersion();
            double local = (double) DownloadManager.getInstance().getLocalCameraVersion();
            double cloud = (double) DownloadManager.getInstance().parseVersion(cameraVersion);
            Log.i("isCanUpdateBin", "local:" + local + " cloud:" + cloud);
            Log.i(TAG, "isCanUpdateBin:local < cloud:" + (local < cloud));
            return (local < cloud);
        }
    }

    /**
     * 本地固件版本是否比摄像头当前版本高
     */
    public boolean hasNewerLocalVersion() {
        // True when the downloaded firmware file is newer than the version the camera reports,
        // meaning there is something to upload.
        double ver = DownloadManager.getInstance().getCameraVersion();
        double localVer = DownloadManager.getInstance().getLocalCameraVersion();
        return (localVer > ver);
    }

    /*
    * 是否可以更新网关
    * */
    public boolean isRouteUpdatable(String cloudLastVersion) {
        // A missing route file resets the stored local route version to "1.0" and counts as
        // needing a download. Otherwise it compares the local version with the parsed cloud
        // version, for example local 1.2 and "1.3" gives true.
        if (FileUtil.notExists(Config.binDir + Config.routeFileName)) {
            DownloadManager.getInstance().setLocalRouteVersion("1.0");
            return true;
        } else {
            double local = (double) DownloadManager.getInstance().getLocalRouteVersion();
            double cloud = (double) DownloadManager.getInstance().parseVersion(cloudLastVersion);
            return (local < cloud);
        }
    }

    /**
     * Logs in to the gateway on a worker thread; on success it posts runnable to the UI thread,
     * and on failure it only changes the camera button label.
     */
    public void checkGatewayLater(Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connectGateway()) {
                    //is connected
                    if (runnable != null) {
                        handler.post(runnable);
                    }
                } else {
                    setButtonText(TYPE_CAMERA, "连接网关失败");
                }
            }
        }).start();
    }

    /**
     * Only starts a gateway check when the phone is on the camera's V2 Wi-Fi. Callbacks run on the
     * UI thread: updateNowRunnable when the gateway is older than the latest route version or has
     * no version command, and updatableRunnable when it is current.
     */
    public boolean checkRouteVersion(Runnable updateNowRunnable, Runnable updatableRunnable) {
        if (WifiUtil.isCameraV2(activity)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String re = "";
                    Socket socketTest = null;
                    try {
                        setDetailText(TYPE_ROUTE, "正在连接网关.");

                        Log.i(TAG, "检测路由端口:23");
                        socketTest = new Socket();
                        // Plain socket probe of the telnet port with a 5 second timeout; if it
                        // fails, the catch block records gateway version 1.0 and shows the retry
                        // label, and no login is attempted.
                        socketTest.connect(new InetSocketAddress(RigAddress.host("192.168.16.1"), RigAddress.port(23)), 5 * 1000);
                        socketTest.close();
                        boolean connected = connectGateway();
                        if (connected) {
                            String v = decodeGbk(telnet.sendCommand("/bin/cs -v"));
                            // Keeps the last line starting with "Camera Server Version"; if no
                            // line matches, v stays the whole command output.
                            for (String s : v.split("\n")) {
                                if (s.startsWith("Camera Server Version")) {
                                    v = s;
                                }
                            }
                            Log.i(TAG, "CameraServer -v:" + v);
                            if (v.contains("not found")) {
                                setDetailText(TYPE_ROUTE, String.format(APP.get(R.string.btn_route_version), "1.0"));
                                re = "马上升级";
                                DownloadManager.getInstance().setGatewayVersion("1.0");
                                if (updateNowRunnable != null) {
                                    handler.post(updateNowRunnable);
                                }
                            } else {
                                // The text after ": " is the version, so "Camera Server Version:
                                // 1.05" gives 1.05; output with no ": " or a non-numeric version
                                // throws into the catch below.
                                String version = v.split(": ")[1];
                                double d = Double.parseDouble(version);
                                DownloadManager.getInstance().setGatewayVersion(v.split(": ")[1]);
                                setDetailText(TYPE_ROUTE, String.format(APP.get(R.string.btn_route_version), d));
                                Log.i(TAG, "CameraServer -v double:" + d);
                                // For example, gateway 1.05 and latest 1.1 means upgrade now;
                                // gateway 1.1 and latest 1.1 counts as up to date.
                                if (d < DownloadManager.getInstance().getLatestRouteVersion()) {
                                    //需要马上升级
                                    re = "马上升级";
                                    if (updateNowRunnable != null) {
                                        handler.post(updateNowRunnable);
                                    }
                                } else {
                                    re = "已最新.";
                                    if (updatableRunnable != null) {
                                        handler.post(updatableRunnable);
                                    }
                                }
                                Log.i(TAG, "routeText:" + re + (updatableRunnable != null));
                            }
                        } else {
                            re = "连接网关失败.";
                            setDetailText(TYPE_ROUTE, re);
                            setButtonText(TYPE_ROUTE, re);
                        }
                        Log.i(TAG, "8091 port opened");
                    } catch (Exception e) {
                        DownloadManager.getInstance().setGatewayVersion("1.0");
                        re = "检测失败(重试)";
                        e.printStackTrace();
                    }
                    // The result only replaces the route label while it still shows a checking,
                    // camera Wi-Fi or connecting message, so labels set by the callbacks or by
                    // other steps are kept.
                    String currentRouteInfo = buttons[TYPE_ROUTE].getText().toString();
                    if (currentRouteInfo.contains("检测") || currentRouteInfo.contains("相机WIFI") || currentRouteInfo.contains("连接网关")) {
                        setButtonText(TYPE_ROUTE, re);
                    }
                }
            }).start();
        } else {
            // Outside camera Wi-Fi it only asks the user to connect, 200 ms later on the UI
            // thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttons[TYPE_ROUTE].setText("请先连接相机WIFI");
                }
            }, 200);
        }
        // Computed at once from stored versions, before the background check above finishes, so it
        // reflects values saved by earlier checks or downloads; a local version of exactly 1.11
        // never counts as newer.
        double localVer = DownloadManager.getInstance().getLocalRouteVersion();
        double routeVer = DownloadManager.getInstance().getGatewayVersion();
        if (localVer != 1.11 && localVer > routeVer) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the unknown label when the stored camera version is exactly 1.11; otherwise "V" plus
     * the number, for example 1.2 gives "V1.2".
     */
    public String getCameraVersionText() {
        double local = DownloadManager.getInstance().getCameraVersion();
        String str;
        if (local == 1.11) {
            str = "未知";
        } else {
            str = "V" + local;
        }
        return str;
    }

    /**
     * True only when lastVersionCode parses to an integer greater than the installed versionCode:
     * installed 12 with "13" gives true, "12" gives false, and empty or non-numeric text gives
     * false.
     */
    public boolean isAppUpdatable(String lastVersionCode) {
        boolean canUpdate = true;
        try {
            int vc = Config.getVersionCode(activity);
            int iVC = Integer.parseInt(lastVersionCode);
            if (vc >= iVC) {
                canUpdate = false;
            }
        } catch (Exception ex) {
            canUpdate = false;
        }
        return canUpdate;
    }

    /**
     * Must run on the UI thread because showUpdateMessage writes to views directly. The app
     * section comes first, so if a required app field is absent, the outer catch skips all
     * firmware parsing.
     */
    @SuppressLint("WrongConstant")
    public void applyUpdateInfo(JSONObject json, LinearLayout routeLayout, LinearLayout cameraLayout) {
        try {
            updateJson = json;
            JSONObject jsonUpdate = json.getJSONObject("update");

            appVersionCode = jsonUpdate.getString("versionCode");
            String version = appVersionCode;
            try {
                // The optional "v" field adds a display name, for example "2.1" with code 25
                // becomes "2.1(25)"; without it only the code is shown.
                version = jsonUpdate.getString("v") + "(" + appVersionCode + ")";
            } catch (Exception ex) {
            }
            appUrl = jsonUpdate.getString("url");
            String str = "当前版本:V" + Config.getVersionName(activity) + "(" + Config.getVersionCode(activity) + ")" + "\n\n" + formatUpdateMessage("APP", version, jsonUpdate.getString("updateMessage"));
            // Index 1 is TYPE_APP.
            showUpdateMessage(1, str);
            refreshStatus(TYPE_APP, appVersionCode);


            //region Firmware
            String key = "f_bin_update";
            // The firmware object key defaults to "f_bin_update". If "c_bin_key_min" is at most
            // the app's versionCode, for example 20 against 25, the key named by "c_bin_key" is
            // used; if the field is absent, the exception keeps the default.
            try {
                if (json.getInt("c_bin_key_min") <= Config.getVersionCode(activity)) {
                    key = json.getString("c_bin_key");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // From here json is the firmware object, so the camera and route fields below are all
            // read from it.
            json = json.getJSONObject(key);
            cameraVersion = json.getString("versionCode");
            cameraUrl = json.getString("url");
            cameraMd5 = json.getString("md5");


            str = formatUpdateMessage("相机固件", cameraVersion, json.getString("updateMessage"));
            showUpdateMessage(TYPE_CAMERA, str);
            refreshStatus(TYPE_CAMERA, cameraVersion);

            try {
                // Route fields live in the same firmware object; if any one is absent, both the
                // gateway and camera sections are hidden.
                routeVersion = json.getString("routeVersion");
                DownloadManager.getInstance().setLatestRouteVersion(routeVersion);
                routeUrl = json.getString("routeUrl");

                routeMd5 = json.getString("routeMd5");

                str = formatUpdateMessage("网关固件", routeVersion, json.getString("routeMessage"));
                showUpdateMessage(TYPE_ROUTE, str);
                refreshStatus(TYPE_ROUTE, routeVersion);
                routeLayout.setVisibility(View.VISIBLE);
                cameraLayout.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
                routeLayout.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.GONE);
            }


            // endregion
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the latest version first and tab-indents each message line, so "a\nb" becomes
     * "\ta\n\tb".
     */
    public String formatUpdateMessage(String type, String version, String message) {
        return "最新版本:" + version + "\n\n" + "\t" + message.replace("\n", "\n\t") + "\n";
    }

    /**
     * Entry point for the three update buttons; each case either downloads the newer file or, when
     * the file is current, starts the upload to the device.
     */
    public void onClick(int type) {
        switch (type) {
            case TYPE_CAMERA: {
                //相机固件
                if (isCameraUpdatable(cameraVersion)) {
                    //需要先下载固件
                    if (WifiUtil.isCameraV2(activity)) {
                        WifiUtil.startWifiSetting(activity, false);
                    } else {
                        startDownload(TYPE_ROUTE, routeVersion, routeMd5, routeUrl);
                        startDownload(TYPE_CAMERA, cameraVersion, cameraMd5, cameraUrl);
                    }
                } else {
                    // Starts the camera connector and, when no upload is running, marks updating
                    // and either asks the connected cameras for their version or connects them
                    // first; if the connector cannot start, Wi-Fi settings open.
                    Runnable connectRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (cameraConnector.start(activity, false)) {
                                Log.i(TAG, "isCanUploadRouteBin cant start");
                                if (!cameraConnector.isUploading()) {
                                    updating = true;
                                    Log.i(TAG, "isCanUploadRouteBin cant start#1");
                                    setButtonText(TYPE_CAMERA, "正在连接相机." + cameraConnector.allConnected());
                                    cameraConnector.isUploadBin = true;
                                    if (cameraConnector.allConnected()) {
                                        cameraConnector.requestVersion();
                                    } else {
                                        cameraConnector.connectCameras();
                                    }
                                    Log.i(TAG, "isCanUploadRouteBin cant start#2");
                                }
                            } else {
                                WifiUtil.startWifiSetting(activity, true);
                            }
                        }
                    };
                    boolean inCamWifi = WifiUtil.isCameraV2(activity);
                    if (inCamWifi) {

                        // Debug builds skip the availability and gateway checks.
                        if (APP.isDebug()) {
                            handler.post(connectRunnable);
                        } else {
                            boolean updateAvailable;
                            try {
                                updateAvailable = cameraConnector.isUpdateAvailable();
                            } catch (Exception ex) {
                                //网络超时 重试
                                checkButton.performClick();
                                setButtonText(TYPE_CAMERA, ex.getMessage());
                                // Leaves the switch, because there is no availability result to
                                // act on.
                                break;
                            }
                            if (updateAvailable) {
                                Log.i(TAG, "typeBinClick:isUpdateNow:" + updating);
                                if (!updating) {
                                    buttons[TYPE_CAMERA].setText("正在验证网关固件.");
                                    // The camera upload needs a current gateway: an outdated
                                    // gateway only changes the label, and a current one runs
                                    // connectRunnable.
                                    checkRouteVersion(new Runnable() {
                                        @Override
                                        public void run() {
                                            buttons[TYPE_CAMERA].setText("请先升级网关固件");
                                        }
                                    }, connectRunnable);
                                }
                            }
                        }
                    } else {
                        WifiUtil.startWifiSetting(activity, true);
                    }
                }
            }
            break;
            case TYPE_APP: {
                //apk
                if (isAppUpdatable(appVersionCode)) {
                    // The APK has no MD5, so downloadFile hands it straight to installApk.
                    startDownload(type, appVersionCode, null, appUrl);
                }
            }
            break;
            case TYPE_ROUTE: {
                //route
                if (isRouteUpdatable(routeVersion)) {
                    if (WifiUtil.isCameraV2(activity)) {
                        WifiUtil.startWifiSetting(activity, false);
                    } else {
                        startDownload(TYPE_ROUTE, routeVersion, routeMd5, routeUrl);
                        if (isCameraUpdatable(cameraVersion)) {
                            startDownload(TYPE_CAMERA, cameraVersion, cameraMd5, cameraUrl);
                        }
                    }
                } else {
                    if (!updating) {
                        buttons[TYPE_ROUTE].setText("正在连接网关.");
                        boolean inCamWifi = WifiUtil.isCameraV2(activity);
                        if (inCamWifi) {

                            Runnable connectRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    updating = true;
                                    // Reuses a running upgrade thread instead of starting a second
                                    // one, and shows its last status.
                                    if (connectThread == null || !connectThread.isAlive()) {
                                        connectThread = new Thread(FirmwareUpdater.this.connectRunnable);
                                        connectThread.start();
                                    } else {
                                        setButtonText(TYPE_ROUTE, statusText);
                                    }
                                }
                            };

                            if (APP.isDebug()) {
                                handler.post(connectRunnable);
                            } else {
                                //查版本号 升级Route
                                checkRouteVersion(connectRunnable, new Runnable() {
                                    @Override
                                    public void run() {
                                        buttons[TYPE_ROUTE].setText("已最新");
                                    }
                                });
                            }
                        } else {
                            WifiUtil.startWifiSetting(activity, true);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Writes to the view directly, so it must be called on the UI thread. Firmware messages get
     * the battery and no-power-off warnings, and the text is rendered as Markdown into the
     * target's version view.
     */
    public void showUpdateMessage(int type, String str) {
        if (type == TYPE_APP) {
            //App
            str = str + "\n\n";
        } else {
            str = str + "\n\t升级前请确保电量在50%以上.\n\t请勿在升级过程中强制关机.\n\n";
        }
        RichText.fromMarkdown(str).into(versionViews[type]);
    }

    /**
     * Computes the label on the handler thread, so getStatusText, and any camera or gateway checks
     * it starts, run there.
     */
    public void refreshStatus(int type, String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String str = getStatusText(type, url);
                Log.i(TAG, "getStatue:" + type + " str:" + str);
                buttons[type].setText(str);
            }
        });
    }

    /**
     * Posts the change so worker threads can call it.
     */
    public void setButtonText(int type, String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                buttons[type].setText(text);
            }
        });
    }

    public void setDetailText(int type, String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailViews[type].setText(text);
            }
        });
    }

    /**
     * The dialog cannot be cancelled; its only button dismisses it and restarts the app.
     */
    public void showRestartDialog(String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton("我已仔细阅读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        APP.getInstance().restartApp();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * Order of precedence: empty version shows loading, then downloading with progress, then
     * download failed; only an idle target is checked against its type's update rule.
     */
    public String getStatusText(int type, String url) {
        String str = "";
        if (url.length() < 1) {
            str = "加载中...";
        } else if (status[type] == 1) {
            // Shows up to two decimals, for example 37.456 becomes "下载中 37.46%".
            DecimalFormat df = new DecimalFormat("#.##");
            str = "下载中 " + df.format(progress[type]) + "%";
        } else if (status[type] == -1) {
            str = "下载失败 (重试)";
        } else {
            if (type == TYPE_CAMERA) {
                if (isCameraUpdatable(url)) {
                    str = "马上下载";
                } else {
                    if (!WifiUtil.isCameraV2(activity)) {
                        str = "请先连接相机WIFI";
                    } else {
                        try {
                            if (cameraConnector.isUpdateAvailable()) {
                                str = "马上升级";
                            } else {
                                str = "已最新";
                            }
                        } catch (Exception ex) {
                            str = ex.getMessage();
                        }
                    }
                }
            } else {
                if (type == TYPE_APP) {
                    if (isAppUpdatable(url)) {
                        str = "马上升级";
                    } else {
                        str = "已最新";
                    }
                } else if (type == TYPE_ROUTE) {
                    //route version
                    if (isRouteUpdatable(url)) {
                        str = "马上下载";
                    } else {
                        // Starts a background gateway check whose callback writes the final route
                        // label later; the checking label is returned either way.
                        boolean connected = checkRouteVersion(null, null);
                        if (connected) {
                            str = "检测中.";
                        } else {
                            str = "检测中.";
                        }
                    }
                }
            }
        }
        return str;
    }

    /**
     * Sets status to 1 before starting the thread, so repeated clicks on a downloading target do
     * nothing.
     */
    public void startDownload(int type, String version, String md5, String url) {
        if (status[type] == 1) {
        } else {
            status[type] = 1;
            Runnable downloadRunnable = new Runnable() {
                @Override
                public void run() {
                    downloadFile(type, md5, version, url, paths[type], fileNames[type]);
                }
            };
            new Thread(downloadRunnable).start();
        }
    }

    /**
     * 下载文件
     */
    public void downloadFile(final int type, final String md5, final String version, final String fileUrl, final String path, String fileName) {
        // Downloads fileUrl into path/fileName on the calling thread; startDownload gives it its
        // own thread.
        URL url = null;
        String fullPath = path + "/" + fileName;
        Log.i(TAG, "downloadThread:type:" + type + " v:" + version + " md5:" + md5 + " url:" + fileUrl + " path:" + path + " fileName:" + fileName);
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection conn = null;

        try {
            url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            File soFile = new File(fullPath);
            // Removes any earlier copy before writing, so an interrupted download leaves no old
            // file that could pass the MD5 check.
            if (soFile.exists()) {
                soFile.delete();
            }
            //先本地下下来
            input = new BufferedInputStream(conn.getInputStream());
            int size = conn.getContentLength();
            Log.i(TAG, "download:size:" + size);
            File storeFile = new File(path);
            storeFile.mkdir();
            soFile.createNewFile();
            output = new FileOutputStream(soFile);
            byte[] buffer = new byte[1024];
            int n = 0;
            int read = 0;
            int readTotal = 0;
            while ((read = input.read(buffer, 0, 1024)) != -1) {
                output.write(buffer, 0, read);
                readTotal += read;
                // Progress is the percentage of the reported content length, for example 512000 of
                // 1024000 bytes gives 50.
                progress[type] = ((float) readTotal / size) * 100;
                n++;
                // n counts 1 to 100 and then wraps to 0, so the label refreshes once every 101
                // chunks of up to 1024 bytes, roughly 20 times for a 2 MB file.
                if (n > 100) {
                    n = 0;
                }
                if (n == 0) {
                    refreshStatus(type, version);
                }
            }
            output.flush();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // Runs even after a download exception, so the MD5 comparison decides the outcome
                // for firmware.
                if (type == TYPE_CAMERA || type == TYPE_ROUTE) {
                    Config.setPreference(APP.getInstance(), "v", version);
                    String fileMd5 = FileUtil.fileMd5(fullPath);
                    Log.i("finally", "md5:" + md5);
                    Log.i("finally", "fileMD5:" + fileMd5);
                    // A missing expected MD5, an unreadable file or a mismatch marks the download
                    // failed and resets the stored local version to "1.0", so the file will be
                    // downloaded again.
                    if (fileMd5 == null || md5 == null || !md5.equals(fileMd5)) {
                        status[type] = -1;
                        if (type == TYPE_CAMERA) {
                            NoSqlHelper.putString(R.string.NoSql_LocalVision, "1.0");
                        } else if (type == TYPE_ROUTE) {
                            NoSqlHelper.putString(R.string.NoSql_LocalRouteVision, "1.0");
                        }
                    } else {
                        if (type == TYPE_CAMERA) {
                            NoSqlHelper.putString(R.string.NoSql_LocalVision, version);
                        } else if (type == TYPE_ROUTE) {
                            NoSqlHelper.putString(R.string.NoSql_LocalRouteVision, version);
                            // Stores the expected route MD5 that upgradeRoute later compares with
                            // the gateway's md5sum output.
                            DownloadManager.getInstance().setRouteMd5(routeMd5);
                        }
                        status[type] = 0;
                    }
                } else {
                    // The APK path marks success and calls installApk whatever the download
                    // outcome; installApk deletes a file that fails its package check.
                    status[type] = 0;
                    installApk(fullPath);
                }
                System.out.println("success");
            } catch (IOException e) {
                System.out.println("fail");
                status[type] = -1;
                e.printStackTrace();
            }
            refreshStatus(type, version);
            // Resets progress after the final label has been posted for a completed download.
            progress[type] = 0;
        }
    }

    /**
     * 授权安装APK
     */
    public void installApk(final String path) {
        // Runs on the UI thread and launches the system installer only when FileUtil accepts the
        // package; otherwise the file is deleted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                boolean go = FileUtil.checkApkPackage(activity, path);
                if (go) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // From Android N on, file URIs cannot be passed to another app, so a
                        // FileProvider content URI with a temporary read grant is used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(APP.getInstance(), "com.solrimex.fileprovider", file);
                            //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        activity.startActivity(intent);
                    } catch (Exception ex) {

                    }
                } else {
                    file.delete();
                }
            }
        });
    }

    //region run route

    //region telnet
    public String decodeGbk(String source) {
        // Turns each char back into its ISO-8859-1 byte and decodes those bytes as GBK, so output
        // that arrived one byte per char shows as Chinese text; if the charset is unsupported,
        // source is returned unchanged.
        String result = source;
        try {
            result = new String(source.getBytes("ISO-8859-1"), "GBK");
            Log.i(TAG, result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Closes any earlier session, logs in to the gateway's telnet port with "#" as the prompt
     * marker, and returns false on any exception.
     */
    public boolean connectTelnet(String username, String pwd) {
        try {
            statusText = "正在连接网关.";
            if (telnet != null) telnet.disconnect();
            telnet = new TelnetClient("VT220", "#");
            telnet.login(RigAddress.host("192.168.16.1"), RigAddress.port(23), username, pwd);
            statusText = "验证中.";
            setButtonText(TYPE_ROUTE, statusText);
            statusText = "连接网关成功.";
            setButtonText(TYPE_ROUTE, statusText);
            return true;
        } catch (Exception err) {
            Log.e(TAG, "connecteTelnet:" + err);
            return false;
        }
    }

    /**
     * Order matters: the uploaded file is verified before rootfs_data is erased, since erasing and
     * writing flash cannot be undone. Every failure path clears updating and shows why on the
     * route button.
     */
    public void upgradeRoute(String url, String fileName) {
        if (fileName.length() >= 0 && fileName.endsWith(".bin")) {
            //步骤一
            String dropInfo = decodeGbk(telnet.sendCommand("cat /proc/mtd"));
            String driveName = findMtdDevice(dropInfo);
            Log.i(TAG, "driveName:" + driveName);
            if (driveName != null) {
                //步骤二
                statusText = "正在上传固件.";
                setButtonText(TYPE_ROUTE, statusText);
                //更改运行目录
                decodeGbk(telnet.sendCommand("cd /tmp"));
                //删除旧固件文件
                decodeGbk(telnet.sendCommand("rm -rf " + fileName));
                //下载新固件
                decodeGbk(telnet.sendCommand("wget " + url + fileName));
                String filesList = decodeGbk(telnet.sendCommand("ls"));
                if (filesList.contains(fileName)) {
                    //步骤三 校验md5
                    String md5Ori = decodeGbk(telnet.sendCommand("md5sum " + fileName));
                    try {

                        // md5sum prints the hash first on each line; the check passes when any
                        // line's first space-separated token equals the stored route MD5.
                        String[] ss = md5Ori.split("\n");
                        boolean pass = false;
                        for (String s : ss) {
                            String[] md5s = s.split(" ");
                            String localMd5 = DownloadManager.getInstance().getRouteMd5();
                            // Without a stored MD5, nothing can be verified, so the upgrade stops
                            // before flash is touched.
                            if (localMd5 == null || localMd5.length() <= 0) {
                                updating = false;
                                statusText = "未知md5sum,请重新下载固件升级.";
                                setButtonText(TYPE_ROUTE, statusText);
                                return;
                            }
                            Log.i(TAG, "Route md5:" + md5s[0]);
                            if (localMd5.equals(md5s[0])) {
                                pass = true;
                            }
                        }
                        if (!pass) {
                            updating = false;
                            statusText = "刷机包校验失败,请重新升级.";
                            setButtonText(TYPE_ROUTE, statusText);
                            return;
                        }
                    } catch (Exception e) {
                        updating = false;
                        statusText = "上传校验失败,请重试.";
                        setButtonText(TYPE_ROUTE, statusText);
                        return;
                    }
                    statusText = "正在抹除网关数据.";
                    setButtonText(TYPE_ROUTE, statusText);

                    decodeGbk(telnet.sendCommand("mtd erase rootfs_data"));
                    statusText = "正在升级,请勿断电.";
                    setButtonText(TYPE_ROUTE, statusText);
                    // If mtd_write is not on the gateway, the same write is sent with the mtd tool
                    // instead.
                    String rs = decodeGbk(telnet.sendCommand("mtd_write -r write " + fileName + " " + driveName));
                    if (rs.contains("not found")) {
                        decodeGbk(telnet.sendCommand("mtd -r write " + fileName + " " + driveName));
                    }
                    // Resets the stored gateway version so the next check reads the version again
                    // after the gateway restarts.
                    DownloadManager.getInstance().setGatewayVersion("1.0");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRestartDialog("网关正在升级,稍后会出现WIFI信号消失,大约耗时2分钟,WIFI重新启动表示升级完毕.WIFI名称变为CAMLINK_XXXXXX后表示升级成功\n【升级完成后,需要相机固件】.\n\n【再能够重新连接到相机WIFI前请勿关闭相机!】");
                        }
                    });

                } else {
                    updating = false;
                    statusText = "上传失败.";
                    setButtonText(TYPE_ROUTE, statusText);
                }
            } else {
                updating = false;
                statusText = "获取网关设备名称失败.";
                setButtonText(TYPE_ROUTE, statusText);
            }
        }
    }

    /*
       查找firmware字段,如果不含则查找mtd4开头的行,查找不到返回null
        */
    private String findMtdDevice(String dmesg) {
        // Any "firmware" in the partition listing selects that name. Otherwise the quoted name on
        // the line starting "mtd4" is used, for example "abc" becomes abc; lines without a quote
        // throw inside the try and are skipped.
        boolean hasChina = dmesg.contains("firmware");
        if (hasChina) {
            return "firmware";
        } else {
            for (String s : dmesg.split("\n")) {
                try {
                    String gbkStr = s.substring(s.indexOf("\""));
                    if (gbkStr.replace("\"", "").equals("firmware")) {
                        return "firmware";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (s.startsWith("mtd4")) {
                    String gbkStr = s.substring(s.indexOf("\""));
                    return gbkStr.replace("\"", "");
                }
            }
            return null;
        }
    }
    //endregion


    public String findServerUrl() {
        // Same port search as connectRunnable but up to 17950; returns a base URL ending in "/",
        // or null once the ports run out.
        String localIp = "";
        //        开启web server
        while (true) {
            if (startHttpServer(activity)) {
                localIp = "http://" + WifiUtil.getIP(activity) + ":" + port + "/";
                break;
            } else {
                port++;
            }
            if (port > 17950) {
                //停止尝试
                return null;
            }
        }
        return localIp;
    }

    /**
     * Returns true without starting anything if a server already exists, so the port only advances
     * after failures.
     */
    public boolean startHttpServer(Context context) {
        //开启HttpServer
        boolean started = true;
        try {
            if (httpServer == null) {
                httpServer = new WebServer(Config.binDir, port);
                if (!httpServer.startServer()) {
                    //启动失败时丢弃,以便换端口重试
                    httpServer = null;
                    started = false;
                }
            }
        } catch (Exception e) {
            Log.e("UpdateUtil", "startHttpServer:" + e);
            httpServer = null;
            started = false;
        }
        return started;
    }

    /**
     * Refreshes the network config and returns its "update" object, or null when the JSON does not
     * parse or has no such key.
     */
    public JSONObject getUpdateConfig() {
        APP app = APP.getInstance();
        app.getNetConfigJson();
        return parseConfig(app.getConfigJson(), "update");
    }

    /**
     * Same as getUpdateConfig for the "f_bin_update" object.
     */
    public JSONObject getFirmwareConfig() {
        APP app = APP.getInstance();
        app.getNetConfigJson();
        return parseConfig(app.getConfigJson(), "f_bin_update");
    }

    private JSONObject parseConfig(String json, String key) {
        JSONObject result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.getJSONObject(key);
        } catch (Exception e) {
        }
        return result;
    }

    public void setVersionView(int type, TextView txtVersion) {
        versionViews[type] = txtVersion;
    }

    public void setButton(int type, Button btn) {
        buttons[type] = btn;
    }

    public void setActivity(Activity act) {
        activity = act;
    }

    /**
     * Binding the check button also refreshes the camera version display.
     */
    public void bindCheckButton(Button btn) {
        checkButton = btn;
        refreshVersionDisplay(null);
    }

    public void setDetailView(int type, TextView tv) {
        detailViews[type] = tv;
    }

    /**
     * With null it shows the stored camera version label. Otherwise it needs at least four
     * entries, shown with up, right, down and left arrows. Nothing changes until detail view 0 is
     * bound.
     */
    public void refreshVersionDisplay(String[] versions) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (detailViews[0] != null) {
                    String str1 = "";
                    if (versions == null) {
                        String left = String.format(APP.get(R.string.btn_camera_version), getCameraVersionText()) + "";
                        str1 = left + "";
                    } else {
                        String left = "↑ : " + versions[0];
                        left += "  → : " + versions[1];
                        String right = "↓ : " + versions[2];
                        right += "  ← : " + versions[3];
                        str1 = left + "  " + right;
                    }
                    detailViews[TYPE_CAMERA].setText(str1);
                }
            }
        });
    }
}
