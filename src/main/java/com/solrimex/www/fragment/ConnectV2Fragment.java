/*
 * Connects the phone to a camera's Wi‑Fi hotspot and then opens the matching main screen. Pressing
 * connect either opens the system Wi‑Fi settings (tab 0) or starts a HeartbeatThread whose
 * messages drive connectHandler. On each tick it rescans, picks a camera SSID by BSSID, joins it
 * with a saved or typed password, and once joined calls connectToDevice, which probes the camera
 * with CommandTask on a worker thread. enterMainApp and checkWifiAndRoute then choose
 * MainActivity, MainV2Activity or a subnet port scan. Clicks, dialogs, the broadcast receiver and
 * handler ticks all share the flag and counter fields below and static Config fields.
 */
package com.solrimex.www.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.ui.activity.AlbumMainActivity;
import com.solrimex.www.activity.ConnectDriveError;
import com.solrimex.www.activity.MainActivity;
import com.solrimex.www.activity.UpdateActivity;
import com.solrimex.www.activity.WebViewActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.data.WifiConnect;
import com.solrimex.www.data.WifiConnect.WifiCipherType;
import com.solrimex.www.dialog.CustomDialog;
import com.solrimex.www.heartbeat.HeartbeatThread;
import com.solrimex.www.util.CommandTask;
import com.solrimex.www.v2Activity.activity.MainV2Activity;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.wifi.WifiUtil;
import com.ralvino.animation.ViewAnimations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

/**
 * Fragment that serves as the click listener for the connect button, the album button and the buy
 * text, all wired in initViews.
 */
public class ConnectV2Fragment extends Fragment implements View.OnClickListener {

    // ui
    View rootView;

    /**
     * The four animations are built once in initAnimations, and each instance is reused across
     * several views, so they must exist before any show or hide call runs.
     */
    TranslateAnimation slideIn;
    TranslateAnimation slideOut;
    AlphaAnimation fadeIn;
    AlphaAnimation fadeOut;

    TextView statusText;

    TextView titleText;
    Button connectButton, albumButton;

    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private Button btnV1, btnV2;
    RelativeLayout radioLayout;
    /**
     * Current pager page; startConnection reads it to choose between the settings-screen path (0)
     * and the heartbeat search path (any other value).
     */
    int tabIndex = 0;
    ImageView imageView;
    EditText passwordEdit;
    TextView buyText;
    ListView deviceList;

    // 设备热点信息
    List<Map<String, Object>> deviceItems;
    // wifi连接管理
    WifiConnect wifiConnect;
    // 网络连接监听
    private NetworkConnectChangedReceiver networkReceiver;
    // 当前SSID
    String currentSsid = "";
    // 已连接SSID
    String connectedSsid = null;
    /**
     * Thread running wifiTask; it is set to null after a stop so the stopped thread is no longer
     * referenced.
     */
    Thread scanThread1;
    // 版本信息原文
    String versionInfo = "";
    /**
     * Pieces of versionInfo split on ';', expected in this order: app version, app URL, app notes,
     * firmware version, firmware URL, firmware notes.
     */
    String[] versionParts;
    // 相机固件更新URL
    String firmwareUrl;
    // app最新版本号
    String appVersion;
    // app更新说明
    String appNotes;
    // app更新URL
    String appUpdateUrl;
    // 相机固件更新说明
    String firmwareNotes;
    // 相机固件最新版本号
    String cameraFirmware;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Animations must be built before initViews, and the receiver is registered last because its
     * callbacks change statusText and connectButton, which must already be found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_connectv2_device, container, false);

        // 初始化wifi组件
        initWifi();
        // 初始化动画
        initAnimations();
        // 初始化视图组件
        initViews();

        registerWifiReceiver();

        return rootView;
    }
    /**
     * The buy text is hidden when APP disables it, and the two tab buttons are hidden when V2 is
     * not shown, which leaves only one page.
     */
    private void initViews() {
        deviceList = (ListView) rootView.findViewById(R.id.app_connect_listview);
        connectButton = (Button) rootView.findViewById(R.id.app_connect_btn_connect);
        albumButton = (Button) rootView.findViewById(R.id.app_btn_album);
        buyText = (TextView) rootView.findViewById(R.id.txtBuy);
        statusText = (TextView) rootView.findViewById(R.id.app_connect_txt_tip);
        statusText.setVisibility(View.INVISIBLE);
        connectButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);

        buyText.setOnClickListener(this);
        if (!APP.getInstance().isShowLeftText())
            buyText.setVisibility(View.GONE);
        buyText.setText(APP.getInstance().getLeftText());
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_fragment_connectv2);
        radioLayout = (RelativeLayout) rootView.findViewById(R.id.relative_fragment_connectv2_radiobtn);
        if (!APP.isShowV2())
            radioLayout.setVisibility(View.GONE);
        initViewPager();
    }
    /**
     * With V2 shown, the drive2 page sits at index 0 and drive1 at index 1; otherwise drive1 is
     * the only page at index 0. Each page is inflated once and kept in pageViews, so the adapter
     * adds and removes the same View instances.
     */
    private void initViewPager() {
        btnV1 = (Button) rootView.findViewById(R.id.btnV1_fragment_connectv2);
        btnV2 = (Button) rootView.findViewById(R.id.btnV2_fragment_connectv2);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        pageViews = new ArrayList<View>();
        if (APP.isShowV2()) {
            View view1 = inflater.inflate(R.layout.viewpage_drive2, null);
            pageViews.add(view1);
        }
        View view = inflater.inflate(R.layout.viewpage_drive1, null);
        pageViews.add(view);


        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page View itself as its key, so an identity
                // comparison is enough here.
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                selectTab(0);
                return pageViews.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                selectTab(index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Only two visual states exist: index 0 highlights btnV1, and any other index highlights
     * btnV2.
     */
    private void selectTab(int index) {
        tabIndex = index;
        if (index == 0) {
            btnV1.setBackgroundResource(R.drawable.bg_radius_white_bord_black);
            btnV2.setBackgroundResource(R.drawable.bg_radius_bord_black);
        } else {
            btnV1.setBackgroundResource(R.drawable.bg_radius_bord_black);
            btnV2.setBackgroundResource(R.drawable.bg_radius_white_bord_black);
        }
    }

    // 初始化wifi组件
    private void initWifi() {
        // currentSsid is read once here and is not refreshed when the network changes later.
        wifiConnect = new WifiConnect(getActivity());
        currentSsid = wifiConnect.getSsid();
    }


    String currentSsid1 = "";

    public void onClick(View v) {
        switch (v.getId()) {
            // 点击连接
            case R.id.app_connect_btn_connect:
                // 连接设备
                startConnection();
                break;
            case R.id.txtBuy:
                startActivity(new Intent(getActivity(), WebViewActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.app_btn_album:
                startActivity(new Intent(getActivity(), AlbumMainActivity.class));
                break;
        }
    }

    /**
     * Swaps the pager for the device list, then takes one of three routes: jump straight to the
     * app, open the settings screen, or start the heartbeat search.
     */
    public void startConnection() {
        // connecting blocks a second start until showConnectControls, a list selection or
        // onDestroyView sets it back to false.
        if (!connecting) {
            statusText.setVisibility(View.VISIBLE);
            connecting = true;

            statusText.clearAnimation();
            connectButton.clearAnimation();
            connectButton.setAnimation(fadeOut);
            connectButton.startAnimation(fadeOut);
            showDeviceList();
            connectButton.setVisibility(View.INVISIBLE);
            statusText.setAnimation(fadeIn);
            statusText.startAnimation(fadeIn);
            // If the phone is already on a camera BSSID, searching is skipped and hostDrive is
            // set, which later keeps the search tick from rejoining. Any exception from this check
            // is only printed, and the normal route continues.
            try {
                if (wifiConnect.getBssid() != null && CameraConnectPresenter.isCameraSsid(wifiConnect.getBssid())) {
                    hostDrive = true;
                    System.out.println("IS_WIFI_HOST_DRIVE");
                    enterMainApp();
                    return;
                }
            } catch (Exception e) {
                System.out.println("isTrueMacErr:");
            }
            // Tab 0 hands the join to the system settings screen and restores the controls at
            // once, which clears connecting. Other tabs start a HeartbeatThread whose messages
            // reach connectHandler as search ticks.
            if (tabIndex==0) {
                WifiUtil.startWifiSetting(getActivity(), true, true);
                showConnectControls();
            }
            else {
                wifiTask = new HeartbeatThread(true, connectHandler);
                scanThread1 = new Thread(wifiTask);
                scanThread1.start();
            }

        }
    }

    // 初始化动画
    public void initAnimations() {
        // slide in container
        slideIn = ViewAnimations.createSlideInTop();

        // slide out container
        slideOut = ViewAnimations.createSlideOutTop();

        // fade in
        fadeIn = ViewAnimations.createFadeIn();

        // fade out
        fadeOut = ViewAnimations.createFadeOut();
    }


    /**
     * Of these actions, the receiver acts only on network state, supplicant state and
     * connectivity; RSSI and network-ID changes fall through with no effect.
     */
    public void registerWifiReceiver() {
        networkReceiver = new NetworkConnectChangedReceiver();

        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered on the hosting activity, so unregisterWifiReceiver has to be called while
        // getActivity() still returns that same activity.
        getActivity().registerReceiver(networkReceiver, filter);
    }

    public void unregisterWifiReceiver() {
        // Setting the field to null makes a second call do nothing, which matters because both onDestroyView()
        // and onDestroy() call this.
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Hides the radio buttons and pager and shows the scanned device list; showConnectControls is
     * the reverse.
     */
    private void showDeviceList() {
        radioLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        radioLayout.clearAnimation();
        radioLayout.setAnimation(fadeOut);
        radioLayout.startAnimation(fadeOut);
        viewPager.clearAnimation();
        viewPager.setAnimation(fadeOut);
        viewPager.startAnimation(fadeOut);
        deviceList.setVisibility(View.VISIBLE);
        deviceList.clearAnimation();
        deviceList.setAnimation(fadeIn);
        deviceList.startAnimation(fadeIn);
    }

    /**
     * Clearing connecting here is what lets startConnection run again after a search ends or is
     * handed to the settings screen.
     */
    private void showConnectControls() {
        connecting = false;
        radioLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        radioLayout.clearAnimation();
        radioLayout.setAnimation(fadeIn);
        radioLayout.startAnimation(fadeIn);
        viewPager.clearAnimation();
        viewPager.setAnimation(fadeIn);
        viewPager.startAnimation(fadeIn);
        statusText.setVisibility(View.VISIBLE);
        statusText.clearAnimation();
        connectButton.clearAnimation();
        connectButton.setAnimation(fadeIn);
        connectButton.startAnimation(fadeIn);
        connectButton.setVisibility(View.VISIBLE);
        statusText.setAnimation(fadeOut);
        statusText.startAnimation(fadeOut);
        deviceList.setVisibility(View.INVISIBLE);
        deviceList.clearAnimation();
        deviceList.setAnimation(fadeOut);
        deviceList.startAnimation(fadeOut);
    }

    /**
     * The probe target is Config.cameraIp unless the BSSID starts with prefix 5 or 6, in which
     * case it is 192.168.16.2. Before probing, the method clears searching so that later heartbeat
     * ticks no longer enter the search branch of connectHandler.
     */
    public void connectToDevice() {
        WifiInfo wifi = ((WifiManager) getAppContext().getSystemService(getAppContext().WIFI_SERVICE)).getConnectionInfo();
        String hotServer = Config.cameraIp;
        if (wifi.getBSSID().startsWith(Config.cameraMacPrefix5) || wifi.getBSSID().startsWith(Config.cameraMacPrefix6))
            hotServer = "192.168.16.2";
        statusText.setText("连接中...");

        autoConnect = false;
        retryCount = 0;
        searching = false;


        // Stops the heartbeat; an exception, for example when wifiTask was never created, is
        // ignored so that probing still starts.
        try {
            wifiTask.stop();
            scanThread1 = null;
        } catch (Exception e2) {
        }

        final String server = hotServer;
        // The probe runs on its own thread because each CommandTask result is awaited with get(),
        // which would block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean actualDevice = false;

                int cycle = 0;
                // Makes at most 10 probes. The step is cycle % 3, so cycles 1, 2, 3, 4 send steps
                // 1, 2, 0, 1. That step sets the dot count via statusHandler and is also the
                // CommandTask argument.
                while (!actualDevice) {
                    cycle++;
                    if (cycle > 10) {
                        break;
                    }
                    try {
                        int step = cycle %3;
                        Message m2 = new Message();
                        m2.what = step;
                        statusHandler.sendMessage(m2);
                        CommandTask task =new CommandTask(statusHandler,server);
                        String exr = task.execute(new String[]{""+step}).get();
                        // A "faild" result string means this probe missed and the loop tries
                        // again. Interrupted and execution exceptions are swallowed the same way,
                        // leaving actualDevice false.
                        if (exr.equals("faild")){
                            connectHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText("连接中..");
                                }
                            });
                            actualDevice = false;
                        } else
                            actualDevice = true;

                    } catch (InterruptedException e1) {
                    } catch (ExecutionException e1) {
                    }
                }

                // A final copy is needed so the posted Runnable can read the loop's outcome.
                final Boolean found = actualDevice;
                connectHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left while the loop waited.
                        if (!isAdded()) return;
                        // After 10 misses the error activity is opened; otherwise enterMainApp
                        // chooses the main screen.
                        if (found) {
                            enterMainApp();
                        } else {
                            startActivity(new Intent(getActivity(), ConnectDriveError.class));
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * When checkWifiAndRoute returns false it has already opened MainV2Activity or started a
     * subnet scan, so MainActivity is opened only for the default route. The heartbeat is stopped
     * in every case.
     */
    private void enterMainApp() {

        if (checkWifiAndRoute()) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.putExtra("FromConnectDriveActivity", "ConnectDriveActivity");
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            System.out.println("startAppWithoutPing....");
            showConnectControls();
        }
        try {
            wifiTask.stop();
            scanThread1 = null;
        } catch (Exception e2) {
        }
    }

    /**
     * Turns a step code into the dots after the status text: 0 gives one dot, 1 gives two, 2 gives
     * three, and any other code keeps one dot. The default Handler constructor ties it to the
     * looper of the thread that builds the fragment.
     */
    Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String expend = ".";
            switch (msg.what) {
                case 1:
                    expend = "..";
                    break;
                case 2:
                    expend = "...";
                    break;
                case 0:
                    expend = ".";
                    break;

            }
            statusText.setText("正在连接设备" + expend);
        }
    };

    /**
     * Message codes: -8 starts the device probe, -2 carries the version string in msg.obj, and -3
     * does nothing. Every other code is a search tick, handled only while searching is true; -1
     * also retries joining targetSsid.
     */
    Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -8) {
                connectToDevice();
            } else {
                if (msg.what == -3) {
                }
                if (msg.what == -2) {
                    // For example, "v1.2;url;notes;fw1;url2;fwnotes" fills all six fields. With
                    // fewer than six parts the index exception is caught and no dialog is shown,
                    // although the fields read before the failure keep their new values.
                    versionInfo = msg.obj.toString();
                    versionParts = versionInfo.split(";");
                    try {
                        appVersion = versionParts[0];
                        appUpdateUrl = versionParts[1];
                        appNotes = versionParts[2];
                        System.out.println(appVersion + "appV" + appNotes);
                        cameraFirmware = versionParts[3];
                        firmwareUrl = versionParts[4];
                        firmwareNotes = versionParts[5];
                    } catch (Exception er) {
                        System.out.println("catch:" + er.toString());
                        return;
                    }
                    try {
                        // "v1.2.3" becomes 123 and is compared with the installed version number.
                        // A newer app shows only the app dialog on this tick, because the return
                        // skips the firmware check. A parse failure is logged and the firmware
                        // check still runs.
                        int appVer = Integer.parseInt(appVersion.replace("v", "").replace(".", ""));
                        if (appVer > Config.getVersionNumber(getAppContext())) {
                            showUpdateDialog("APP更新提示", appNotes, appVersion, appUpdateUrl, null, true);
                            return;
                        }
                    } catch (Exception e) {
                        Log.i("Integer.parseInt", "" + e.getMessage());
                    }
                    if (cameraFirmware.length() >= 1) {
                        try {
                            String mVer = Config.getPreference(getAppContext(), "v");
                            System.out.println(mVer + " " + cameraFirmware);
                            // Any difference from the stored "v" preference, not only a higher
                            // version, brings up the firmware dialog.
                            if (mVer.equals("") || !mVer.equals(cameraFirmware)) {
                                showUpdateDialog("相机固件更新提示", cameraFirmware + "：\r" + firmwareNotes, cameraFirmware, firmwareUrl, null, false);
                            }
                        } catch (Exception er) {
                            System.out.println("error get v");
                        }
                    }
                } else if (searching) {
                    // Each search tick adds one; the give-up check at the end of the tick reads
                    // this count.
                    attemptCount++;
                    if (msg.what == -1) {
                        System.out.println("Thread is finish.");
                        wifiConnect.connect(targetSsid, Config.defaultPasscode, WifiCipherType.WIFICIPHER_WPA);

                    }
                    // Once the phone is on a camera BSSID, probing starts right away and hostDrive
                    // is set.
                    if (wifiConnect.getBssid() != null && CameraConnectPresenter.isCameraSsid(wifiConnect.getBssid())) {
                        hostDrive = true;
                        connectToDevice();
                    } else {
                        System.out.println(attemptCount);
                        // Starts a new scan and then reads the results that are already available,
                        // so the list can lag one tick behind.
                        wifiConnect.enableAndScan();
                        String expTip = "";
                        // The dots cycle with attemptCount: for example 4 gives ".", 5 gives ".."
                        // and 6 gives "...".
                        if (attemptCount % 3 == 1)
                            expTip = ".";
                        else if (attemptCount % 3 == 2)
                            expTip = "..";
                        else if (attemptCount % 3 == 0)
                            expTip = "...";
                        System.out.println(expTip);
                        // Discovery runs only while no target is chosen. The device list is
                        // refreshed first, so the user can pick a network even while automatic
                        // matching goes on.
                        if (targetSsid == null) {
                            List<ScanResult> scanResult = wifiConnect.getScanResults();
                            // 更新可用的wifi列表
                            updateDeviceList(scanResult);
                            if (scanResult != null && !ssidPicked) {
                                statusText.setText("正在查找设备" + expTip);
                                // While the chooser dialog is open, ticks stop here and wait for
                                // the user's choice.
                                if (wifiDialog != null)
                                    return;
                                List<String> fs = findMatchingSsids(scanResult, Config.cameraMacPrefix1);
                                // One camera SSID is taken directly. None adds a second count and
                                // returns before the give-up check at the end of this tick.
                                // Several open the chooser, which sets targetSsid later.
                                if (fs.size() == 1) {
                                    targetSsid = fs.get(0);
                                } else if (fs.size() == 0) {
                                    attemptCount = attemptCount + 1;
                                    System.out.println("not found");
                                    return;
                                } else {
                                    showDeviceChooser(fs);

                                }
                                Config.defaultSsid = targetSsid;
                                // A password saved earlier under "WIFI:" plus the SSID is used
                                // only if it is at least 8 characters long; otherwise
                                // Config.defaultPasscode stays as it is.
                                String wk = Config.getPreference(getAppContext(), "WIFI:" + targetSsid);
                                if (wk.length() >= 8)
                                    Config.defaultPasscode = wk;
                                System.out.println("true:" + targetSsid + " pass:" + wk);
                            }

                        }
                        if (targetSsid != null) {
                            // ssidPicked makes the join happen once instead of on every tick. It
                            // is skipped when hostDrive shows the phone is already on the camera.
                            if (!ssidPicked && !hostDrive) {
                                ssidPicked = true;
                                Config.defaultSsid = targetSsid;
                                wifiConnect.connect(targetSsid, Config.defaultPasscode, WifiCipherType.WIFICIPHER_WPA);
                            }
                            statusText.setText("正在连接设备" + expTip + "\n" + targetSsid);


                            statusText.setText("正在连接设备" + expTip);
                            if (wifiDialog != null)
                                return;
                            // Probing starts only when the receiver has recorded a join to
                            // Config.defaultSsid and the current BSSID also passes the camera
                            // check.
                            if (connectedSsid != null && connectedSsid.equals(Config.defaultSsid) && CameraConnectPresenter.isCameraSsid(wifiConnect.getBssid())) {

                                // 根据检测结果连接
                                connectToDevice();
                                return;
                            }
                        }
                        // While the user is typing a password, the count is reset on every tick,
                        // so the give-up below cannot fire.
                        if (manualMode)
                            attemptCount = 0;
                        // Gives up after more than 30 counted ticks, but only while no chooser
                        // dialog is open and searching is still true. The relaunch intent has to
                        // be passed to startActivity() before killProcess; in the other order the process
                        // would end first.
                        if (wifiDialog == null && (attemptCount > 30) && searching) {
                            autoConnect = false;
                            retryCount = 0;
                            searching = false;
                            try {
                                wifiTask.stop();
                            } catch (Exception e2) {
                            }
                            Intent i = getAppContext().getPackageManager().getLaunchIntentForPackage(getAppContext().getPackageName());
                            i.putExtra("tip", "连接失败,请重试");
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            Process.killProcess(Process.myPid());
                        }
                    }
                }
            }
        }
    };
    /**
     * Created only on the heartbeat path of startConnection; it is stopped from connectToDevice,
     * enterMainApp, the give-up branch and onDestroyView.
     */
    HeartbeatThread wifiTask;

    /**
     * A null scan leaves only the manual-connect row. Otherwise the list is rebuilt only when the
     * count changes: a manual row plus 3 SSIDs gives size 4, so a new scan with 3 results is
     * treated as unchanged even if the names differ.
     */
    private void updateDeviceList(List<ScanResult> scanResults) {
        if (scanResults == null) {
            deviceItems = new ArrayList<Map<String, Object>>();
            Map<String, Object> deviceItem;
            deviceItem = new HashMap<String, Object>();
            deviceItem.put("title", "手动连接");
            deviceItems.add(deviceItem);
        } else if (deviceItems == null || deviceItems.size() - 1 != scanResults.size()) {
            // 更新已发现的wifi列表
            deviceItems = new ArrayList<Map<String, Object>>();
            Map<String, Object> deviceItem;
            deviceItem = new HashMap<String, Object>();
            deviceItem.put("title", "手动连接");
            deviceItems.add(deviceItem);
            for (int i = 0; i < scanResults.size(); i++) {
                deviceItem = new HashMap<String, Object>();
                deviceItem.put("title", scanResults.get(i).SSID);
                deviceItems.add(deviceItem);
            }

            // 更新可以连接的wifi列表
            SimpleAdapter deviceItemAdapter = new SimpleAdapter(
                    getActivity(), deviceItems,
                    R.layout.listview_card_item_name_black,
                    new String[]{"title"},
                    new int[]{R.id.listview_card_item_txt_left});
            deviceList.setAdapter(deviceItemAdapter);
            // The manual row opens the settings screen, the general one when the API level is
            // above 10 and the wireless one otherwise. Any other row becomes targetSsid, switches
            // to manual mode and asks for that network's password.
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    Map<String, Object> mapd = new HashMap<String, Object>();
                    mapd = (Map<String, Object>) parent.getItemAtPosition(position);
                    if (mapd.get("title").toString().equals("手动连接")) {
                        if (Build.VERSION.SDK_INT > 10) {
                            startActivity(new Intent(
                                    Settings.ACTION_SETTINGS));
                        } else {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    } else {
                        try {
                            TextView port_list_item_txt_title = (TextView) view.findViewById(R.id.listview_card_item_txt_left);
                            // Marks only the tapped row's current view with a "connecting" suffix;
                            // if that row fails to update, the exception is ignored.
                            port_list_item_txt_title.setText(port_list_item_txt_title.getText() + " (正在连接)");
                        } catch (Exception er) {
                        }
                        // Clearing connecting lets the connect button start a new search after the
                        // password step.
                        connecting = false;
                        targetSsid = mapd.get("title").toString();
                        statusText.setVisibility(View.INVISIBLE);
                        statusText.clearAnimation();
                        connectButton.clearAnimation();
                        connectButton.setAnimation(fadeOut);
                        connectButton.startAnimation(fadeOut);
                        connectButton.setVisibility(View.VISIBLE);
                        showDeviceList();
                        statusText.setAnimation(fadeIn);
                        statusText.startAnimation(fadeIn);
                        manualMode = true;

                        // 填写wifi连接密码，并连接
                        showPasswordDialog();
                    }
                }
            });
        }
    }

    // 更新固件和APP使用的dialog
    public void showUpdateDialog(String title, String msg, final String version, final String url, String sub3, final boolean appUpdated) {
        // If "update:" plus the version equals today's day of month, the dialog is skipped. For
        // example, tapping "later" on the 14th stores "14", which hides the dialog for the rest of
        // that day and also on the 14th of any later month.
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        final String s = Config.getPreference(getAppContext(), "update:" + version);
        if (s.equals("" + day)) {
            return;
        }
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        customBuilder.setMessage(msg);
        customBuilder.setTitle(title);
        // Both kinds of update open UpdateActivity; the URL argument is not used by these buttons.
        customBuilder.setPositiveButton("马上更新",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(getActivity(), UpdateActivity.class));
                    }
                });
        // Only firmware prompts get a "later" button and can be cancelled. An app update prompt
        // offers only "update now" and cannot be dismissed with back.
        if (!appUpdated)
            customBuilder.setNegativeButton("下次更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Config.setPreference(getAppContext(), "update:" + version, "" + day);
                            dialog.dismiss();
                        }
                    });

        Dialog customDialog = customBuilder.create();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = customDialog.getWindow().getAttributes();
        // The dialog spans the full display width, and its y offset is set to the display height.
        lp.width = display.getWidth();
        lp.y = display.getHeight();
        customDialog.getWindow().setAttributes(lp);
        customDialog.setCancelable(!appUpdated);
        customDialog.show();
    }

    /**
     * Besides routing, this writes Config.defaultWifiKey, Config.cameraAddress and the mac.txt
     * file. It returns true only when neither the V2 route nor the subnet scan applies, and the
     * caller then opens MainActivity.
     */
    public boolean checkWifiAndRoute() {


        // 获取相机连接信息
        WifiManager wm = (WifiManager) getAppContext().getSystemService(getAppContext().WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();

        // 获取SSID
        Config.defaultWifiKey = wifiInfo.getSSID();
        // Strips the quotes the platform puts around the SSID, and also any spaces.
        Config.defaultWifiKey = Config.defaultWifiKey.replace("\"", "");
        Config.defaultWifiKey = Config.defaultWifiKey.replace(" ", "");

        // 获取MAC
        Config.cameraAddress = wifiInfo.getBSSID().replace(":", "").replace("\"", "");
        Config.cameraAddress = Config.cameraAddress.substring(6);
        String cameraMac = Config.cameraAddress;

        Config.initCachePaths(getAppContext());
        // 存储相机MAC
        try {
            // The old file is deleted first so the new write replaces it; a failed delete is
            // ignored.
            File mac = new File(Config.macDir + "mac.txt");
            if (mac.isFile() && mac.exists()) {
                mac.delete();
            }
        } catch (Exception e) {
        }
        FileOutputStream outStream = null;
        try {


            // A write failure is reported only by a toast, and routing continues anyway.
            outStream = new FileOutputStream(Config.macDir + "mac.txt");
            outStream.write(cameraMac.getBytes());
        } catch (Exception e) {
            Toast.makeText(getAppContext(), "save mac failed", Toast.LENGTH_SHORT).show();
        } finally {
            if (outStream != null) {
                try { outStream.close(); } catch (IOException e) {}
            }
        }


        // 取IP地址的前三段
        int ip = wifiInfo.getIpAddress();
        String ipStr = String.format("%d.%d.%d", (ip & 0xffffffff) & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff);
        Log.i("ipStr", ipStr);
        // A prefix-5 BSSID or the 192.168.16 subnet opens the V2 screen, and a prefix-3 BSSID
        // starts the port scan; both return false so the caller does not open MainActivity as
        // well.
        if (wifiInfo.getBSSID().startsWith(Config.cameraMacPrefix5) || ipStr.equals("192.168.16")) {
            startActivity(new Intent(getActivity(), MainV2Activity.class));
            showConnectControls();
            return false;
        } else if (wifiInfo.getBSSID().startsWith(Config.cameraMacPrefix3)) {
            scanSubnet(ipStr);
            return false;
        } else if (wifiInfo.getBSSID().startsWith(Config.cameraMacPrefix3)) {
            scanSubnet(ipStr);
            return false;
        }
        return true;
    }

    /**
     * The thread receives only the three-octet prefix and appends each host number itself.
     */
    private void scanSubnet(String ipStr) {
        statusText.setText("正在搜索设备");
        new Thread(new PortScanThread(ipStr)).start();
    }

    /**
     * Guards startConnection. It is set to true there and in the password dialog, and cleared by
     * showConnectControls, list selection, the receiver's password switch and onDestroyView.
     */
    boolean connecting = false;
    String targetSsid = null;
    int attemptCount = 0;
    /**
     * Starts true; connectToDevice and the give-up branch set it to false, which stops
     * connectHandler from treating later messages as search ticks.
     */
    boolean searching = true;
    /**
     * Not null exactly while the chooser is open; search ticks and the supplicant handler skip
     * their work in that state.
     */
    Dialog wifiDialog;

    int retryCount = 0;
    /**
     * Set when the phone is found already on a camera BSSID, which suppresses the extra join call
     * in the search tick.
     */
    boolean hostDrive = false;

    /**
     * Becomes true after the first automatic join to targetSsid, so later ticks do not join again.
     */
    Boolean ssidPicked = false;

    /**
     * Set by findMatchingSsids to the last non-empty match list and reset to null at the start of
     * each call; the supplicant handler ignores events while it is null.
     */
    List<String> foundSsids;

    private void showPasswordDialog() {


        // The text is stripped only to reject input that is empty after stripping; the raw text is
        // what gets stored and used to join.
        passwordEdit = new EditText(getAppContext());
        passwordEdit.setSingleLine();
        passwordEdit.setMaxLines(1);
        new AlertDialog.Builder(getAppContext()).setTitle("请输入WIFI密码").setIcon(
                android.R.drawable.ic_dialog_info).setView(
                passwordEdit).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                if (passwordEdit != null) {
                    String passwordStr = Config.stripPunctuation(
                            passwordEdit.getText().toString());
                    if (passwordStr.length() < 1) {
                        Toast.makeText(getAppContext(), "请输入WIFI密码",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getAppContext().getSystemService(getAppContext().INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // On confirm, the password is saved under the SSID and the network is
                        // joined. The search state is then reset: searching and connecting on,
                        // manual mode off, and both counters at zero, so ticks resume and the
                        // give-up count starts fresh.
                        Config.defaultSsid = targetSsid;
                        Config.defaultPasscode = passwordEdit.getText().toString();
                        Config.setPreference(getAppContext(), "WIFI:" + Config.defaultSsid, Config.defaultPasscode);

                        // 连接指定的wifi
                        wifiConnect.connect(targetSsid, Config.defaultPasscode, WifiCipherType.WIFICIPHER_WPA);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.clearAnimation();
                        connectButton.clearAnimation();
                        connectButton.setAnimation(fadeOut);
                        connectButton.startAnimation(fadeOut);
                        connectButton.setVisibility(View.INVISIBLE);
                        showDeviceList();
                        statusText.setAnimation(fadeIn);
                        statusText.startAnimation(fadeIn);
                        searching = true;
                        connecting = true;
                        manualMode = false;
                        ipRetryCount = 0;
                        attemptCount = 0;
                    }
                }
            }
        }).show();

        try {
            InputMethodManager inputManager =
                    (InputMethodManager) getAppContext().getSystemService(getAppContext().INPUT_METHOD_SERVICE);
            inputManager.showSoftInputFromInputMethod(
                    passwordEdit.getWindowToken(), 0);

            // Shows the keyboard again after 250 ms from a Timer thread. Any failure while showing
            // it is ignored.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) passwordEdit.getContext().getSystemService(
                                    getAppContext().INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(passwordEdit, 0);
                }
            }, 250);
        } catch (Exception e) {
        }
    }

    /**
     * Lists the found SSIDs with the first one preselected. Picking one sets the target, loads a
     * saved password of at least 8 characters and joins. Picking or cancelling both clear
     * wifiDialog, which lets ticks continue.
     */
    private void showDeviceChooser(List<String> foundSsids2) {

        final String[] options = new String[foundSsids2.size()];
        for (int i = 0; i < foundSsids2.size(); i++) {
            options[i] = foundSsids2.get(i);
        }
        wifiDialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择需要连接的设备")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(options, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                targetSsid = options[which];
                                Config.defaultSsid = targetSsid;
                                String wk = Config.getPreference(getAppContext(), "WIFI:" + targetSsid);
                                if (wk.length() >= 8)
                                    Config.defaultPasscode = wk;
                                Toast.makeText(getAppContext(), Config.defaultSsid, Toast.LENGTH_SHORT).show();
                                wifiDialog = null;
                                // 连接指定的wifi
                                wifiConnect.connect(targetSsid, Config.defaultPasscode, WifiCipherType.WIFICIPHER_WPA);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        wifiDialog = null;
                    }
                }).show();
    }


    /**
     * Returns getActivity().
     */
    private Context getAppContext() {
        // 返回APP上下文内容
        return getActivity();
    }

    // 查找BSSID属于相机的wifi，返回其SSID列表
    public List<String> findMatchingSsids(List<ScanResult> list,
                                          String head) {
        foundSsids = null;
        List<String> findList = new ArrayList<String>();
        ScanResult newS;
        for (int i = 0; i < list.size(); i++) {
            newS = list.get(i);
            if (CameraConnectPresenter.isCameraSsid(newS.BSSID)) {
                findList.add(list.get(i).SSID);
            }
        }
        if (findList.size() > 0)
            foundSsids = findList;
        return findList;
    }


    Boolean autoConnect = true;
    /**
     * True while the flow waits for a password entered by hand; in that state attemptCount is
     * reset on every tick and ipRetryCount on every supplicant event.
     */
    Boolean manualMode = false;

    // 获取网页内容
    public String fetchUrlContent(String url) {
        HttpURLConnection conn = null;

        InputStreamReader in = null;
        String resultBuffer = "";
        try {
            URL sendUrl = new URL(url);
            conn = (HttpURLConnection) sendUrl.openConnection();

            in = new InputStreamReader(conn.getInputStream());
            BufferedReader buffer = new BufferedReader(in);
            String inputLine = null;

            // 通过循环逐行读取输入流中的内容
            StringBuffer sb = new StringBuffer();
            while ((inputLine = buffer.readLine()) != null) {
                sb.append(inputLine);
            }
            resultBuffer = sb.toString();
        } catch (Exception ee) {
        } finally {
            // 关闭url连接
            if (conn != null) {
                conn.disconnect();
            }
            if (in != null) {
                // 关闭输入流
                try {
                    in.close();
                } catch (IOException e) {
                    resultBuffer = "";
                }
            }
        }
        return resultBuffer;
    }

    /**
     * Counts supplicant events on Config.defaultSsid outside manual mode; the count reaching 8
     * switches to the password prompt.
     */
    int ipRetryCount = 0;
    Boolean ipObtained = false;


    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Besides unregistering and stopping the heartbeat, this drops pending connectHandler messages
     * and posts so that ticks waiting in the queue do not touch views that are gone. Posts made
     * later from worker threads can still arrive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterWifiReceiver();
        if (wifiTask != null)
            wifiTask.stop();
        connectHandler.removeCallbacksAndMessages(null);
        connecting = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Probes hosts .100 through .110 of the given prefix, trying each host up to four times. Each
     * try first uses port 554 and then port 7878, with a 2-second timeout each. If every attempt
     * times out this takes about 11 × 4 × 2 × 2 = 176 seconds.
     */
    class PortScanThread extends Thread {

        private String host;

        public PortScanThread(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                // Waits half a second before the first probe; an interrupt only shortens the wait.
                sleep(500);
            } catch (InterruptedException e1) {
            }
            int s = 0;
            boolean connected = false;
            for (s = 100; s <= 110; s++) {
                for (int attempt = 0; attempt < 4; attempt++) {
                    try {
                        Socket socket = new Socket();
                        socket.connect(new InetSocketAddress(host + "." + s, 554), 2000);
                        // The first host that accepts either port becomes Config.cameraIp, and
                        // later hosts are not tried.
                        Config.cameraIp = (host + "." + s);
                        socket.close();
                        connected = true;
                        // Setting s to 500 ends the outer loop too: after s++ it is 501, which
                        // fails s <= 110.
                        s = 500;
                        break;
                    } catch (Exception e) {
                        Log.e("ScanPorts 554", e.getMessage());
                        try {
                            Socket socket = new Socket();
                            socket.connect(new InetSocketAddress(host + "." + s, 7878), 2000);
                            Config.cameraIp = (host + "." + s);
                            socket.close();
                            connected = true;
                            s = 500;
                            break;
                        } catch (Exception t) {
                            Log.e("ScanPorts 7878", t.getMessage());
                        }
                    }
                }
                // The progress toast is posted for hosts 100, 102 through 110. It is also posted
                // once after a hit, because s is then 500.
                if (s % 2 == 0)
                    connectHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "正在搜索设备.", Toast.LENGTH_LONG).show();
                        }
                    });

            }
            // The result is handed to the looper of connectHandler. A hit opens MainActivity and a
            // miss opens the error activity; either way the connect controls come back.
            if (connected) {
                connectHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText("正在连接.");
                        Toast.makeText(getActivity(), "正在连接 " + Config.cameraIp, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.putExtra("FromConnectDriveActivity", "ConnectDriveActivity");
                        startActivity(i);
                        showConnectControls();
                        System.out.println("startAppWithoutPing....");
                    }
                });
            } else {
                connectHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getActivity(), ConnectDriveError.class);
                        i.putExtra("FromConnectDriveActivity", "ConnectDriveActivity");
                        startActivity(i);
                        showConnectControls();
                        System.out.println("startAppWithoutPing....");
                    }
                });
            }
            // Thread.run() does nothing here, because this object was constructed without a
            // Runnable target.
            super.run();
        }

    }

    /**
     * Reacts to Wi‑Fi broadcasts. It records which network was joined, logs connectivity changes
     * and, from supplicant events, decides when to ask the user for a password.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                System.out.println("网络状态改变");
                // 获取联网状态的NetworkInfo对象
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a CONNECTED state updates connectedSsid, and only when the joined SSID
                // without quotes equals Config.defaultSsid; a DISCONNECTED state is only logged.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("wifi网络连接断开");
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wm.getConnectionInfo();

                    System.out.println(Config.defaultSsid + "连接到网络 " + wifiInfo.getSSID());
                    if (wifiInfo.getSSID().toString() != null && wifiInfo.getSSID().replaceAll(("\""), "").equals(Config.defaultSsid)) {
                        System.out.println(Config.defaultSsid + "连接到网络2" + wifiInfo.getSSID());
                        connectedSsid = wifiInfo.getSSID();
                        if (connectedSsid != null) {
                            connectedSsid = connectedSsid.replaceAll(("\""), "");
                        }
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE
                        , WifiManager.WIFI_STATE_DISABLED);
                System.out.println("wifi状态，是否连上，密码");
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        System.out.println("系统关闭wifi");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        System.out.println("系统开启wifi");
                        break;
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                System.out.println("wifi状态，是否连上，密码");
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                System.out.println("//连上与否");
                // Connectivity changes are only logged and change no state.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    Log.i("CONNECTIVITY_ACTION", "netWork has lost");
                }
                NetworkInfo aActiveInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                Log.i("CONNECTIVITY_ACTION", ((NetworkInfo) aActiveInfo).toString() + " {isConnected = " + ((NetworkInfo) aActiveInfo).isConnected() + "}");
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // Supplicant events are ignored while the chooser is open or before any camera
                // SSID has been found.
                if (wifiDialog != null || foundSsids == null) {
                    Log.i("SUPPLICANT_STATE", "正在获取ip地址 RETURN");
                    return;
                }
                Log.i("SUPPLICANT_STATE", "正在获取ip地址");
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                String netSsid = wifiInfo.getSSID().replace("\"", "");
                System.out.println(netSsid);
                // Outside manual mode, each event on the target network adds one; in manual mode
                // the count is reset. Events on other networks leave the count unchanged.
                if (netSsid.equals(Config.defaultSsid)) {
                    if (!manualMode) {
                        ipRetryCount++;
                        System.out.println("getIpTime:" + ipRetryCount);
                    } else ipRetryCount = 0;
                    ipObtained = true;
                } else {
                    ipObtained = false;
                }
                // On the 8th counted event both counters reset. Outside manual mode the device
                // list is shown, connecting is cleared and the password dialog opens, and
                // manualMode then keeps further events from counting.
                if (ipRetryCount == 8) {
                    ipRetryCount = 0;
                    attemptCount = 0;
                    if (!manualMode) {
                        connecting = false;
                        statusText.setVisibility(View.INVISIBLE);
                        statusText.clearAnimation();
                        connectButton.clearAnimation();
                        connectButton.setAnimation(fadeOut);
                        connectButton.startAnimation(fadeOut);
                        showDeviceList();
                        connectButton.setVisibility(View.VISIBLE);
                        statusText.setAnimation(fadeIn);
                        statusText.startAnimation(fadeIn);

                        manualMode = true;
                        showPasswordDialog();
                    }
                }
            }
        }
    }

}
