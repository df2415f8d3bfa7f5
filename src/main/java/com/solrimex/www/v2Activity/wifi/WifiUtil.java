/*
 * Tracks Wi-Fi state for the camera screen and drives joining the camera's access point. One
 * shared instance registers itself as a broadcast receiver on the host's context. On a disconnect
 * it updates the host's title, resets the video view, stops any preview and closes the host
 * activity; when a network that passes isCameraV2 is joined, it calls connectCamera. connnectWifi
 * starts a HeartbeatThread that posts ticks to handler; each tick scans, picks a camera SSID by
 * BSSID prefix (asking the user when several match) and requests a connection, giving up after 51
 * counted ticks. Static helpers classify the current network by local IP prefix or BSSID, and
 * refWifiRssi builds a signal and throughput status line.
 */
package com.solrimex.www.v2Activity.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.data.WifiConnect;
import com.solrimex.www.heartbeat.HeartbeatThread;
import com.solrimex.www.v2Activity.activity.MainV2Activity;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.video.VideoV2Controller;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Registered in code by reguestBord, so it only receives broadcasts while the current host's
 * context holds that registration.
 */
public class WifiUtil extends BroadcastReceiver {
    /**
     * Shared instance created by getInstance(ActivityHost); after setNull, getInstance() with no
     * argument returns null until a host creates it again.
     */
    private static WifiUtil wifiUtil = null;
    private static final String TAG = "WifiUtil";
    /**
     * Non-null while a connection attempt is ticking. connnectWifi starts a new thread only when
     * this is null, and both the handler's give-up path and a camera CONNECTED broadcast stop and
     * clear it.
     */
    private HeartbeatThread connectDriveThread;
    Thread connectThread;
    /**
     * Cumulative byte total from the previous getNetSpeedBytes call; 0 means no baseline has been
     * taken yet.
     */
    int lastNetByte = 0;
    /**
     * Counted handler ticks in the current attempt, reset by connnectWifi; it drives the not-found
     * prompt at 10 and the give-up once it passes 50.
     */
    int count = 0;
    private WifiConnect wifiConnect;
    /**
     * Refreshed by refWifiRssi; a linkSpeed below 10 adds the weak-signal note to the status line.
     */
    int rssi = 0;
    int linkSpeed = 12;

    private WifiUtil(ActivityHost view) {
        this.view = view;
    }

    /**
     * Creates the instance on first use and records the network joined at that moment as lastSSID
     * and lastNetID for connectLastWifi. Every call then unregisters from the previous host's
     * context, swaps in the new host and registers again, so broadcasts always go to the most
     * recent host.
     */
    public static WifiUtil getInstance(ActivityHost view) {
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(view);
            wifiUtil.wifiConnect = new WifiConnect(view.context());
            wifiUtil.setLastSSID();
        }
        // unregisterReceiver throws IllegalArgumentException when this receiver is not registered
        // with that context, which happens on the first call; the exception is swallowed here.
        try {
            wifiUtil.unregister();
        } catch (Exception e) {
        }
        wifiUtil.view = view;

        wifiUtil.reguestBord();
        return wifiUtil;
    }


    /**
     * 释放资源
     */
    public static void setNull() {
        // Unregisters from the current host before dropping the instance. Unlike getInstance, this
        // call is not wrapped, so the receiver must still be registered here.
        if (wifiUtil != null) {
            wifiUtil.unregister();
            wifiUtil = null;
        }
    }

    public static WifiUtil getInstance() {
        return wifiUtil;
    }

    /**
     * Snapshot of the current Wi-Fi connection; callers read its IP, BSSID, SSID, RSSI and link
     * speed.
     */
    public static WifiInfo getWifiInfo(Context ctx) {
        WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        return wifi_service.getConnectionInfo();
    }

    /**
     * 获取ip地址
     */
    public static String getIP(Context ctx) {
        String v2Ip = getLocalIpAddress();
        Log.i(TAG, "getLocalIpAddress:" + v2Ip);

        if (v2Ip == null) {
            return intToIp(getWifiInfo(ctx).getIpAddress());
        } else {
            return v2Ip;
        }

    }

    /**
     * This form never treats the network as hidden, so when the device is already on a camera
     * network it starts nothing.
     */
    public static void startWifiSetting(final Activity act, final boolean isK10) {
        startWifiSetting(act, isK10, false);
    }

    /**
     * When the camera is requested and the device is already on a camera network, MainV2Activity
     * opens only in the hidden-Wi-Fi case. In every other case a dialog explains which network to
     * join, and its confirm button opens the system Wi-Fi settings.
     */
    public static void startWifiSetting(final Activity act, final boolean isCamera, boolean isHiddenWifi) {
        if (isCamera && isCameraV2(act)) {
            Intent intent = new Intent(act, MainV2Activity.class);
            if (isHiddenWifi) {
                start(act, intent);
            }
        } else {
            String strTxt;
            if (isCamera) {
                strTxt = "请先连接全景相机\nWIFI(SOLRIMEX_XXXXXX)\n默认密码:12345678";
            } else {
                strTxt = "请先连接有网络的WIFI信号.";
            }

            AlertDialog.Builder selectDialog = new AlertDialog.Builder(act);
            selectDialog.setTitle("提示");
            selectDialog.setMessage(strTxt);
            selectDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    start(act, new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            // With cancelable off, the back key and outside taps do not close the dialog; only its
            // two buttons do.
            selectDialog.setCancelable(false);
            selectDialog.setNegativeButton("取消", null);
            selectDialog.show();
        }
    }

    /**
     * Falls back to the general settings screen when the requested activity cannot be started, for
     * example when nothing handles the intent. The slide transition is applied in both cases.
     */
    public static void start(Activity act, Intent intent) {
        try {
            act.startActivity(intent);
        } catch (Exception e) {
            act.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
        act.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * WifiInfo stores IPv4 with the first octet in the low byte, so octets are read from low to
     * high. Example: 0x0A10A8C0 gives 0xC0=192, 0xA8=168, 0x10=16, 0x0A=10, so the result is
     * 192.168.16.10. Shifts bind tighter than &, so the last term masks like the others.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
            + (i >> 24 & 0xFF);
    }


    /**
     * Finds only addresses on the 192.168.16 prefix. A 192.168.2.x address is found only through
     * the Wi-Fi fallback in getIP.
     */
    public static String getLocalIpAddress() {
        return findLocalIp("192.168.16");
    }

    /**
     * 判断当前是否连接到相机网络
     */
    public static boolean isCameraV2(Context act) {
        final String v2Ip = getLocalIpAddress();
        Log.i(TAG, "ip:" + v2Ip);
        return (v2Ip != null && (v2Ip
            .startsWith("192.168.16")
            || v2Ip.startsWith("192.168.2")))
            || getIP(act).startsWith("192.168.16") || getIP(act).startsWith("192.168.2");
    }

    /**
     * Returns the first non-loopback, non-link-local address, in enumeration order, whose text
     * starts with prefix. It returns null when none matches or when the interfaces cannot be
     * listed. IPv6 addresses are walked too, but their text never starts with a dotted IPv4
     * prefix.
     */
    private static String findLocalIp(String prefix) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress a = addrs.nextElement();
                    if (!a.isLoopbackAddress() && !a.isLinkLocalAddress() && a.getHostAddress().startsWith(prefix)) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * True when any interface has an address starting with 192.168.2, using the same string-prefix
     * rule as above.
     */
    public static boolean isInsight() {
        final String v2Ip = findLocalIp("192.168.2");
        Log.i(TAG, "ip:" + v2Ip);
        return v2Ip != null && v2Ip.startsWith("192.168.2");
    }

    public static boolean isCameraV2(final WifiInfo mWifiInfo) {
        boolean isCameraV2 = false;

        final int wifipAddress = mWifiInfo.getIpAddress();

        final String wifiStringIp = String
            .format("%d.%d.%d", (wifipAddress & 0xff), (wifipAddress >> 8 & 0xff),
                (wifipAddress >> 16 & 0xff));
        Log.i("ipStr:" + TAG, wifiStringIp);
        String bssid = mWifiInfo.getBSSID();
        if (bssid != null) {
            try {
                bssid = bssid.replace(":", "");
            } catch (Exception e) {
                return false;
            }

            if (wifiStringIp.equals("192.168.16")) {
                isCameraV2 = true;
                CameraConfig.getInstance().saveMac(bssid);
            } else if (wifiStringIp.equals("192.168.3")) {
                isCameraV2 = true;
                CameraConfig.getInstance().saveMac(bssid);
            } else if (wifiStringIp.equals("192.168.2")) {
                isCameraV2 = true;
            } else if (isCameraV2(bssid)) {
                isCameraV2 = true;
            }
        }

        return isCameraV2;
    }

    /**
     * Matches against the two configured camera MAC prefixes and saves the BSSID on a match.
     * Callers pass both colon-stripped BSSIDs and raw ScanResult BSSIDs, so whether a form matches
     * depends on how the prefixes are written in Config.
     */
    public static boolean isCameraV2(final String buss) {
        boolean isCameraV2 = false;
        if (buss != null && (buss
            .startsWith(Config.cameraMacPrefix5Plain) || buss
            .startsWith(Config.cameraMacPrefix6))) {
            isCameraV2 = true;
            CameraConfig.getInstance().saveMac(buss);
        }
        return isCameraV2;
    }


    /**
     * SSID chosen or joined for the camera. Null means none has been picked yet, which keeps the
     * handler scanning and lets showSelectDialog open; it is cleared on disconnect.
     */
    public String ssid;
    ActivityHost view;
    public String lastSSID;
    /**
     * connectLastWifi treats -1 as nothing to restore and only disconnects.
     */
    public int lastNetID;

    private void setLastSSID() {
        this.lastSSID = wifiConnect.getSsid();
        this.lastNetID = wifiConnect.getNetworkId();
        Log.i(TAG, "connectLastWifi:lastSSID" + this.lastSSID);
    }

    /**
     * Non-null while the chooser is showing. The handler's tick returns early while it is set, so
     * those ticks neither add to count nor reopen the chooser.
     */
    AlertDialog.Builder selectDialog;

    /**
     * Does nothing once an SSID is set. Picking an item stores it as ssid and as the default SSID,
     * and uses a saved password of 8 or more characters (the WPA passphrase minimum) stored under
     * "WIFI:" plus the SSID. It then connects at once and sets booleanIsConnectting, so the
     * handler does not issue a second request.
     */
    private void showSelectDialog(List<String> wifiCandidate) {
        final String[] items = new String[wifiCandidate.size()];
        for (int i = 0; i < wifiCandidate.size(); i++) {
            items[i] = wifiCandidate.get(i);
        }
        if (ssid == null) {
            selectDialog = new AlertDialog.Builder(view.context());
            selectDialog.setTitle("选择需要连接的设备");
            selectDialog.setSingleChoiceItems(items, 0, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ssid = items[which];
                    Config.defaultSsid = ssid;
                    String pass = Config.getPreference(view.context(), "WIFI:" + ssid);
                    if (pass.length() >= 8) {
                        Config.defaultPasscode = pass;
                    }
                    Toast.makeText(view.context(), Config.defaultSsid, Toast.LENGTH_SHORT).show();
                    selectDialog = null;
                    booleanIsConnectting = true;
                    wifiConnect.connect(ssid, Config.defaultPasscode, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                }
            });
            selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    selectDialog = null;
                }
            });
            selectDialog.show();
        }
    }


    /**
     * 注册监听WIfi状态
     */
    public void reguestBord() {
        try {
            unregister();
        } catch (Exception e) {

        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        view.context().registerReceiver(this, filter);
    }

    /**
     * 注销监听
     */
    public void unregister() {
        view.context().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // 信号强度变化

        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            System.out.println("v2 网络状态改变");
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                System.out.println("v2 wifi网络连接断开");
                view.setTxtTitle("wifi网络连接断开");

                ssid = null;
                view.video().onComplete(VideoV2Controller.TRIANGLE_BLACK);
                if (CameraConnectPresenter.getInstance().isPreviewing) {
                    CameraConnectPresenter.getInstance().stopPreview();
                }
                CameraConnectPresenter.getInstance().resetCameraState();
                view.exitActivity();
            } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiInfo mWifiInfo = getWifiInfo(context);

                System.out.println("v2连接到网络 " + mWifiInfo.getSSID() + "  mac: " + mWifiInfo.getBSSID());
                if (isCameraV2(mWifiInfo)) {
                    // getSSID wraps UTF-8 names in double quotes, so "CAM" becomes CAM.
                    ssid = mWifiInfo.getSSID().replaceAll("\"", "");
                    view.setTxtTitle("wifi:" + ssid);
                    // When no connect thread is running, connectDriveThread is null; the resulting
                    // exception is absorbed and the camera connection still proceeds.
                    try {
                        connectDriveThread.stop();
                        connectDriveThread = null;
                        connectThread = null;
                    } catch (Exception e) {
                    }
                    //连接相机
                    view.connectCamera();
                }
            }
        } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            // A missing extra counts as disabled and shows the enable-Wi-Fi action. The enabling
            // and disabling states change nothing.
            int wifistate = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                System.out.println("v2系统关闭wifi");
                view.setTxtTitle("系统关闭wifi,请检查设置");

                view.showAction("wifi为关闭状态", "开启wifi", openWifiLisitener);
            } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                System.out.println("v2系统开启wifi");
                view.setTxtTitle("等待连接");
            }
        }
    }


    /**
     * Opens system Wi-Fi settings and posts the same action again, so the manual-connect button is
     * still there after the user returns.
     */
    View.OnClickListener gotoWifiSetLisitener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent a = new Intent(Settings.ACTION_WIFI_SETTINGS);
            view.context().startActivity(a);
            view.showAction("连接相机wifi超时", "手动连接", gotoWifiSetLisitener);
        }
    };

    /**
     * Enables Wi-Fi and scans off the calling thread. A failure is posted to handler, so the view
     * is touched on handler's thread rather than the worker.
     */
    View.OnClickListener openWifiLisitener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        wifiConnect.enableAndScan();
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            public void run() {
                                view.showAction("打开WIFI失败", "手动连接", gotoWifiSetLisitener);
                            }
                        });

                    }
                }
            }).start();
        }
    };


    /**
     * Set when a connection request is issued, either by the chooser or by the handler; while it
     * is true, the handler's ticks only update the title.
     */
    boolean booleanIsConnectting = false;

    /**
     * 连接WIFI
     */
    public boolean connnectWifi() {
        boolean hasConnect = true;
        if (!isCameraV2(getWifiInfo(view.context().getApplicationContext()))) {

            if (connectDriveThread == null) {
                count = 0;
                connectDriveThread = new HeartbeatThread(true, handler);
                connectThread = new Thread(connectDriveThread);
                connectThread.start();

            }
            hasConnect = false;

        }
        return hasConnect;
    }


    /**
     * Each message is one tick. A what of -1000 reports the final outcome by checking the current
     * network. Other ticks scan, pick and connect until the give-up point.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage i:" + msg.what + " count:" + count);
            view.setTxtTitle("连接" + msg.what);

            if (msg.what == -1000) {
                if (isCameraV2(getWifiInfo(view.context().getApplicationContext()))) {
                    view.setTxtTitle("连接成功.");
                } else {
                    view.setTxtTitle("连接相机wifi超时,请尝试手动连接");
                }
            } else {
                // count passes 50 only after 51 counted ticks. The thread is then stopped and
                // cleared so a later connnectWifi can start a fresh one.
                if (count > 50) {
                    connectDriveThread.stop();
                    connectDriveThread = null;
                    connectThread = null;
                    view.showAction("连接相机wifi超时", "手动连接", gotoWifiSetLisitener);

                } else {
                    // Shown once, on the tick where count is exactly 10 while no SSID has been
                    // picked.
                    if (count == 10 && ssid == null) {
                        view.showAction("查找不到设备.", "尝试手动连接", gotoWifiSetLisitener);
                    }
                    String msgM;
                    // Dots cycle with the tick number: what 0, 1, 2 and 3 give one, two, three and
                    // then one dot again.
                    if (msg.what % 3 == 0) {
                        msgM = ".";
                    } else if (msg.what % 3 == 1) {
                        msgM = "..";
                    } else {
                        msgM = "...";
                    }

                    // A scan is requested on every tick. Null results count as still searching,
                    // and that tick is still counted below.
                    wifiConnect.scan();
                    List<ScanResult> allResult = null;
                    if (ssid == null) {
                        allResult = wifiConnect.getScanResults();

                        if (allResult != null) {
                            view.setTxtTitle("正在查找设备" + msgM);
                            if (selectDialog != null) {
                                return;
                            }
                            // One match is taken directly. Several matches open the chooser, whose
                            // pick connects on its own. No match counts the tick and waits for the
                            // next scan.
                            List<String> wifiCandidate = hasWifiSSIDByMac(allResult,
                                Config.cameraMacPrefix1);
                            if (wifiCandidate.size() == 1) {
                                ssid = wifiCandidate.get(0);
                            } else if (wifiCandidate.size() != 0) {
                                showSelectDialog(wifiCandidate);
                            } else {
                                System.out.println("not found");
                                count++;
                                return;
                            }

                            Config.defaultSsid = ssid;
                            String pass = Config
                                .getPreference(view.context().getApplicationContext(),
                                    "WIFI:" + ssid);
                            if (pass.length() >= 8) {
                                Config.defaultPasscode = pass;
                            }

                            System.out.println("true:" + ssid + " pass:" + pass);
                        } else {
                            view.setTxtTitle("正在搜索WIFI" + msgM);
                        }
                    }

                    // Issues the request once per booleanIsConnectting. The password is the stored
                    // default, which changes only when a saved password of 8 or more characters
                    // exists.
                    if (ssid != null && !booleanIsConnectting) {
                        booleanIsConnectting = true;
                        Config.defaultSsid = ssid;
                        wifiConnect.connectPreferExisting(ssid, Config.defaultPasscode,
                            WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                    }
                    if (ssid != null) {
                        view.setTxtTitle("正在连接至" + ssid + " " + msgM);
                    }

                    count++;
                }
            }

        }
    };


    /**
     * 按MAC前缀查找相机WIFI
     */
    public List<String> hasWifiSSIDByMac(List<ScanResult> allResult, String mac) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < allResult.size(); i++) {
            ScanResult nowResult = allResult.get(i);


            if (isCameraV2(nowResult.BSSID)) {
                result.add(nowResult.SSID);
            }

        }
        return result;
    }


    /**
     * Returns to the network captured when the instance was first created. With lastNetID -1 it
     * only disconnects and reports false; otherwise it reports what enableNetwork returns for that
     * id.
     */
    public boolean connectLastWifi() {
        Log.i(TAG, "connectLastWifi:lastSSID" + this.lastSSID);
        boolean result = true;
        if (lastNetID == -1) {
            wifiConnect.disconnect();
            result = false;
        } else {
            result = wifiConnect.enableNetwork(lastNetID);
        }

        return result;

    }

    /**
     * Builds the status line from RSSI, the byte change since the last call divided by 5, and a
     * weak-signal note below 10 Mbps. The rate is per second only when calls come five seconds
     * apart: for example, 2,500,000 bytes between calls gives 500,000, shown as 500K/s.
     */
    public void refWifiRssi() {
        WifiInfo wifiInfo = getWifiInfo(view.context());
        rssi = wifiInfo.getRssi();
        linkSpeed = wifiInfo.getLinkSpeed();
        String strSignals = "信号:" + rssi + "dB  " + formatSpeed(getNetSpeedBytes() / 5) + "/s  ";
        if (linkSpeed < 10) {
            strSignals += " (信号弱)";
        }
        CameraConfig.getInstance().setStatusText(strSignals);
    }

    // 获取当前网速  流涌速度
    public int getNetSpeedBytes() {
        int End = 0;
        try {
            FileReader fr = new FileReader("/proc/net/dev");
            BufferedReader reader = new BufferedReader(fr, 500);
            String str;
            while ((str = reader.readLine()) != null) {
                str = str.trim();
                if (str.startsWith("rmnet") || str.startsWith("eth") || str.startsWith("wlan")) {
                    // For "wlan0: 12345 67 ..." this keeps " 12345 67 ...", whose first field that
                    // parses is 12345.
                    str = str.split(":")[1];
                    // Runs of spaces produce empty fields. Those fail parsing and are skipped.
                    String[] words = str.split(" ");
                    for (int i = 0; i < words.length; i++) {
                        int startId = 0;
                        try {
                            startId = (int) Long.parseLong(words[i]);
                            End += startId;
                            break;
                        } catch (Exception e) {
                        }

                    }

                }
            }
            reader.close();
        } catch (IOException e) {

        }
        int startId = 0;
        // Without a baseline the full total is not reported; the reading only becomes the
        // baseline.
        if (lastNetByte != 0) {
            startId = End - lastNetByte;
        }

        lastNetByte = End;

        return startId;
    }

    //format
    public String formatSpeed(float b) {
        String bandStr = "";
        if (b < UNIT_KB) {
            bandStr = "<1K";
        } else if (b < UNIT_MB) {
            bandStr = formatNumber(b / UNIT_KB) + "K";
        } else if (b < UNIT_GB) {
            bandStr = formatTwoDecimals(b / UNIT_MB) + "M";
        }
        return bandStr;
    }

    /**
     * Same scale as formatSpeed, but it shows plain bytes below 1000 and adds a G step, so 3.2e9
     * gives 3.20G. From UNIT_TB upward it returns an empty string.
     */
    public String formatBlow(float b) {
        String bandStr = "";
        if (b < UNIT_KB) {
            bandStr = formatNumber(b) + "B";
        } else if (b < UNIT_MB) {
            bandStr = formatNumber(b / UNIT_KB) + "K";
        } else if (b < UNIT_GB) {
            bandStr = formatTwoDecimals(b / UNIT_MB) + "M";
        } else if (b < UNIT_TB) {
            bandStr = formatTwoDecimals(b / UNIT_GB) + "G";
        }
        return bandStr;
    }

    /**
     * Rounds to a whole number with DecimalFormat's default half-even mode, so 2.5 becomes 2 and
     * 3.5 becomes 4.
     */
    private String formatNumber(float num) {
        DecimalFormat df = new DecimalFormat("0");
        return df.format(num);
    }

    /**
     * Always shows two decimals, so 1.5 becomes 1.50. The decimal separator follows the default
     * locale, so some locales print 1,50.
     */
    private String formatTwoDecimals(float num) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(num);
    }

    /**
     * Decimal (SI) steps shared by both formatters, not powers of 1024.
     */
    private static final float UNIT_KB = 1000.0F;
    private static final float UNIT_MB = 1000000.0F;
    private static final float UNIT_GB = 1.0E9F;
    private static final float UNIT_TB = 1.0E12F;
}
