/*
 * Screen for updating the app APK, the camera firmware and the route (gateway) firmware.
 * FirmwareUpdater addresses them by index: 0 for camera, 1 for APK, 2 for route. onCreate links
 * the shared FirmwareUpdater and a CameraConnector to each other and registers each index's views
 * and buttons. It then shows the locally stored config from APP and fetches the remote config, and
 * pulling to refresh fetches it again. Buttons start version checks or pass an index to
 * firmwareUpdater.onClick. Each onResume on the camera's V2 Wi-Fi re-runs both version checks
 * after one second. Leaving during an upload asks for confirmation first.
 */
package com.solrimex.www.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.activity.base.BaseActivity;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.util.FirmwareUpdater;
import com.solrimex.www.v2Activity.connect.CameraConnector;
import com.solrimex.www.v2Activity.wifi.WifiUtil;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import java.util.Date;

import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    Button cameraBinButton, routeBinButton, apkButton, cameraVersionButton, routeVersionButton;
    TextView cameraBinVersionView, apkVersionView, routeBinVersionView, cameraVersionDetail, routeVersionDetail;
    JSONObject configJson;
    LinearLayout routeLayout, cameraBinLayout;
    FirmwareUpdater firmwareUpdater;
    Handler handler = new Handler();
    CircleRefreshLayout refreshLayout;
    TextView infoText;
    private CameraConnector cameraConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update);
        firmwareUpdater = FirmwareUpdater.getInstance();
        cameraConnector = CameraConnector.create(getApplicationContext());
        // Two-way link: the connector reports status to the updater, and the updater holds the
        // connector. Both must be set before initViews and loadConfig hand work to the updater.
        cameraConnector.statusView = firmwareUpdater;
        firmwareUpdater.cameraConnector = cameraConnector;
        initViews();
        loadConfig();
    }

    private void initViews() {
        refreshLayout = (CircleRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new CircleRefreshLayout.OnCircleRefreshListener() {
            @Override
            public void completeRefresh() {
            }

            @Override
            public void refreshing() {
                fetchRemoteConfig();
            }
        });
        infoText = (TextView) findViewById(R.id.update_txt_info);
        cameraVersionDetail = (TextView) findViewById(R.id.txtNowVersion);
        routeVersionDetail = (TextView) findViewById(R.id.txtNowRouteVersion);

        cameraBinVersionView = (TextView) findViewById(R.id.richTextCameraBin);
        apkVersionView = (TextView) findViewById(R.id.richTextAPK);
        routeBinVersionView = (TextView) findViewById(R.id.richTextRouteBin);

        cameraBinButton = (Button) findViewById(R.id.btnUpdateCameraBin);
        apkButton = (Button) findViewById(R.id.btnUpdateAPK);
        cameraVersionButton = (Button) findViewById(R.id.btnNowVersion);
        routeBinButton = (Button) findViewById(R.id.btnUpdateRouteBin);
        routeVersionButton = (Button) findViewById(R.id.btnNowRouteVersion);

        routeLayout = (LinearLayout) findViewById(R.id.routeLayout);
        routeLayout.setVisibility(View.GONE);

        cameraBinLayout = (LinearLayout) findViewById(R.id.cameraBinLayout);
        cameraBinLayout.setVisibility(View.GONE);

        firmwareUpdater.setActivity(this);
        // Set on the shared DownloadManager before any update button can be pressed.
        DownloadManager.getInstance().setVersionTag("Panocam-V1.11");
        // 0: camera, 1: apk, 2: route
        firmwareUpdater.setDetailView(0, cameraVersionDetail);
        firmwareUpdater.setDetailView(2, routeVersionDetail);


        firmwareUpdater.bindCheckButton(cameraVersionButton);
        firmwareUpdater.setButton(1, apkButton);
        firmwareUpdater.setButton(0, cameraBinButton);
        firmwareUpdater.setButton(2, routeBinButton);
        firmwareUpdater.setVersionView(1, apkVersionView);
        firmwareUpdater.setVersionView(0, cameraBinVersionView);
        firmwareUpdater.setVersionView(2, routeBinVersionView);
    }

    private void loadConfig() {
        // Placeholder text for all three indices, replaced once applyUpdateInfo gets a config.
        firmwareUpdater.showUpdateMessage(0, "\n\n加载中...\n\n");
        firmwareUpdater.showUpdateMessage(1, "\n\n加载中...\n\n");
        firmwareUpdater.showUpdateMessage(2, "\n\n加载中...\n\n");

        try {
            // A missing or unparsable stored config is ignored silently. The placeholders then
            // stay until the remote fetch answers.
            configJson = new JSONObject(APP.getInstance().getConfigJson());
            firmwareUpdater.applyUpdateInfo(configJson, routeLayout, cameraBinLayout);
        } catch (Exception e) {
        }
        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        APP.getInstance().getNetConfigJson();
        // The template gets the current epoch milliseconds, so each refresh requests a different
        // URL. Example: a template ending "?t=%d" gets the millisecond count filled in.
        String url = String.format(APP.get(R.string.UpdateCheckerUrl), new Date().getTime());
        StringRequest stringRequest = new StringRequest(url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                try {
                    configJson = new JSONObject(response);
                    firmwareUpdater.applyUpdateInfo(configJson, routeLayout, cameraBinLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "response:" + response);
                // Runs on both success and error, so the refresh indicator always ends. It closes
                // two seconds later, through stopRefreshing.
                stopRefreshing();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                Log.e(TAG, err.getMessage(), err);
                stopRefreshing();
            }
        });
        APP.getInstance().getmQueue().add(stringRequest);
    }

    private void stopRefreshing() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefreshing();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitWithAnimation();
                break;

            case R.id.btnUpdateRouteBinHelp:
                openUrl("http://i.panocam.example/index.php?c=article&id=88");
                break;

            case R.id.btnNowVersion:
                // Ignored while an update is running. start returns whether the camera is
                // connected; if it is not, the Wi-Fi settings screen opens instead.
                if (!firmwareUpdater.updating) {
                    boolean isCameraConnected = cameraConnector.start(this, true);
                    if (isCameraConnected) {
                        cameraVersionDetail.setText(String.format(getString(R.string.btn_camera_version), "正在获取."));
                        cameraConnector.isUploadBin = false;
                        // The version is requested only when all connections are up. Otherwise the
                        // detail shows the "fetching" text and waits.
                        if (cameraConnector.allConnected()) {
                            cameraConnector.requestVersion();
                        }
                    } else {
                        WifiUtil.startWifiSetting(this, true);
                    }
                }
                break;

            case R.id.btnNowRouteVersion:
                // Opens Wi-Fi settings when not on the camera V2 network, but still runs the route
                // check. The first callback labels button 2 "upgrade now" and the second "latest".
                if (!WifiUtil.isCameraV2(this)) {
                    WifiUtil.startWifiSetting(this, true);
                }
                firmwareUpdater.checkRouteVersion(new Runnable() {
                    @Override
                    public void run() {
                        firmwareUpdater.setButtonText(2, "马上升级");
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        firmwareUpdater.setButtonText(2, "已最新");
                    }
                });
                break;

            case R.id.btnUpdateAPK:
                // The APK, camera and route buttons each pass their index to the updater.
                firmwareUpdater.onClick(1);
                break;

            case R.id.btnUpdateCameraBin:
                firmwareUpdater.onClick(0);
                break;

            case R.id.btnUpdateCameraBinHelp:
                openUrl("https://www.panocam.example/?c=article&id=78");
                break;

            case R.id.btnUpdateRouteBin:
                firmwareUpdater.onClick(2);
                break;

            case R.id.btnAPKHistory:
                openUrl("https://www.panocam.example/app/pc/android/md/update.txt");
                break;
        }
    }

    private void clearUpdateState() {
    }

    private void openUrl(String url) {
        // Links open in RichTextViewActivity, which renders the .txt update history as Markdown
        // and other pages as HTML.
        Intent intent = new Intent(getApplicationContext(), RichTextViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void exitWithAnimation() {
        // With no connector but a live connect thread, the screen exits at once without checking
        // for an upload.
        if (cameraConnector == null && firmwareUpdater.connectThread != null && firmwareUpdater.connectThread.isAlive()) {
            super.exitWithAnimation();
            return;
        }
        // During an upload, confirming cancels it and restarts the whole app. Cancelling the
        // dialog keeps the screen open.
        if (cameraConnector.isUploading()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("正在升级,是否取消升级?");
            builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cameraConnector.cancelUpload();
                    APP.getInstance().restartApp();
                }
            });
            builder.setCancelable(true);
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            cameraConnector.release();
            super.exitWithAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        if (cameraConnector != null) {
            cameraConnector.release();
        }
        if (firmwareUpdater != null) {
            // FirmwareUpdater is shared through getInstance, so its updating flag is cleared here.
            // A stale true flag would block the version button on the next visit.
            firmwareUpdater.updating = false;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits one second after each resume. On the camera V2 network it then simulates taps on
        // both version buttons, so the checks run as if pressed, and reads the gateway MAC.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WifiUtil.isCameraV2(getApplicationContext())) {
                    Log.i(TAG, "is connectV2Lite null" + (CameraConnector.getInstance() != null));
                    if (routeVersionButton != null) {
                        routeVersionButton.performClick();
                    }
                    if (cameraVersionButton != null) {
                        cameraVersionButton.performClick();
                    }
                    fetchDeviceMac();
                }
            }
        }, 1000);
    }

    private void fetchDeviceMac() {
        // Runs only in dev builds. The response text is shown as is, and on error a note says the
        // gateway is not yet upgraded and the MAC could not be read.
        if (!APP.getInstance().isDev()) {
            return;
        }
        String url = "http://192.168.16.1:8091/cgi-bin/GetMac.cgi";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                showMacAddress((String) o);
            }

            public void showMacAddress(String mac) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(mac);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText("还没有升级网关,mac获取失败.");
            }
        });
        APP.getInstance().getmQueue().add(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for Back, after routing it through exitWithAnimation. Other keys
        // return false without calling super.
        boolean isBackPressed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackPressed = true;
            exitWithAnimation();
        }
        return isBackPressed;
    }
}
