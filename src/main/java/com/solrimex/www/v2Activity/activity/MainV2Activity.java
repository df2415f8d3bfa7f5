/*
 * Runs the camera-control screen over Wi-Fi. onCreate builds the app flag, controller, Wi-Fi
 * helper, camera handler, presenter and config singletons first, then sets up the window and
 * views, hides the menus, starts the Wi-Fi connection and shows the loading overlay. The activity
 * implements ActivityHost, so the presenter and dialogs reach views, dialogs, the Volley queue,
 * the UI handler and the snackbar helpers through its accessors. The shutter and record buttons go
 * through onShutter into the presenter, which calls showTakePhotoLoading and hideTakePhotoLoading
 * to lock and unlock the controls around a capture. Leaving goes through confirmDisconnect,
 * exitActivity and reStart, which release the singletons and finish; onDestroy releases them again
 * and also stops the queue.
 */
package com.solrimex.www.v2Activity.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.binding.TextTransformer;
import com.solrimex.www.dialog.CustomDialog;
import com.solrimex.www.util.AppController;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.connect.CameraHandler;
import com.solrimex.www.v2Activity.connect.ShutterHintProvider;
import com.solrimex.www.v2Activity.dialog.DetailMenuDialog;
import com.solrimex.www.v2Activity.dialog.GyroResetDialog;
import com.solrimex.www.v2Activity.dialog.ModeMenuDialog;
import com.solrimex.www.v2Activity.dialog.ProgressDialog2;
import com.solrimex.www.v2Activity.dialog.QuickSetDialog;
import com.solrimex.www.v2Activity.dialog.SetMenuDialog;
import com.solrimex.www.v2Activity.dialog.ThumbDialog;
import com.solrimex.www.v2Activity.controls.BatteryIndicator;
import com.solrimex.www.v2Activity.controls.CameraModeSwitch;
import com.solrimex.www.v2Activity.controls.FloatingButtonController;
import com.solrimex.www.v2Activity.video.VideoV2Controller;
import com.solrimex.www.v2Activity.wifi.WifiUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.ralvino.view.GyroView;

public class MainV2Activity extends Activity implements View.OnClickListener, ActivityHost {
    private CoordinatorLayout rootLayout;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private TextView infoText;
    private TextView bandwidthText;
    private TextView wifiNameText;
    private TextView takePhotoInfo;
    private TextView speedText;
    private Button backHomeButton;
    private GyroView shutterButton;
    private Button recButton;

    private LinearLayout topBar;
    private LinearLayout bottomBar;

    private ProgressBar takePhotoProgress;
    /**
     * Created when the activity is constructed and returned by handler(); connectCamera posts its
     * delayed retry and re-enable tasks here.
     */
    private Handler uiHandler = new Handler();

    private CameraModeSwitch cameraModeSwitch;
    private VideoV2Controller videoPlayer;
    private ModeMenuDialog menu1;
    private DetailMenuDialog menu2;
    private QuickSetDialog quickSetMenu;
    private SetMenuDialog menuFive;
    private CameraConnectPresenter viewController;

    private RequestQueue volleyQueue;

    private BatteryIndicator batteryManager;
    private ShutterHintProvider isoListener;
    private ThumbDialog thumbDialog;
    private ProgressDialog2 progressDialog;
    private FloatingButtonController stopButton;
    private GyroResetDialog gyroResetDialog;
    /**
     * Read once in setupWindow from the default display and not updated afterwards; getWidth()
     * returns screenWidth.
     */
    private int screenWidth;
    private int screenHeight;

    private RelativeLayout loadingView;

    /**
     * This is an instance field starting at 0, so each new activity instance logs 0 before
     * incrementing it.
     */
    private int startCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the app-wide flag before the V2 singletons below are created.
        APP.getInstance().setInitV2(false);
        AppController.init();
        WifiUtil.getInstance(this);
        CameraHandler.init(this);

        // The presenter must exist before initViews, which hands it the record button, shutter,
        // mode switch and status view.
        viewController = CameraConnectPresenter.init(this);
        isoListener = new ShutterHintProvider();

        // CameraConfig must be created before initViews calls
        // CameraConfig.getInstance().bindViews.
        CameraConfig.create(this);

        // setupWindow calls setContentView, so it must run before initViews looks up any view.
        setupWindow();

        // The dialog library is initialised with this activity before initViews builds the
        // dialogs.
        com.hss01248.dialog.StyledDialog.init(this);

        initViews();

        // The menus exist now, so each null check passes and all four are hidden; the returned
        // flag is ignored.
        hideAllDialog();

        // Uses the instance created with this activity a few lines above.
        WifiUtil.getInstance().connnectWifi();
        showLoading();
        Log.i("MainV2Activity:","Oncreate" + startCount);
        startCount++;
    }

    private void setupWindow() {
        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.BuglyerID), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止系统锁屏
        //面板全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every findViewById in this class depends on this layout.
        setContentView(R.layout.activity_mainv2_land_four);

        // The queue belongs to the activity; it is handed out by requestQueue() and stopped in
        // onDestroy.
        volleyQueue = Volley.newRequestQueue(this);

        rootLayout = (CoordinatorLayout) findViewById(R.id.container);

        WindowManager windowManager = this.getWindowManager();
        // The Display getWidth/getHeight calls give the pixel size at this moment, in the current
        // orientation.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        batteryManager = new BatteryIndicator(this);

        stopButton = new FloatingButtonController((FloatingActionButton) findViewById(R.id.activity_main_v2_stop));
    }


    private void initViews() {

        topLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        bottomLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        infoText = (TextView) findViewById(R.id.mainV2_txt_info);
        bandwidthText = (TextView) findViewById(R.id.textViewBa);
        speedText = (TextView) findViewById(R.id.txtSpeed);
        // Hands the info, bandwidth and speed text views to the config singleton, which owns their
        // updates from then on.
        CameraConfig.getInstance().bindViews(infoText, bandwidthText, speedText);
        wifiNameText = (TextView) findViewById(R.id.txtWifiNameV2);
        videoPlayer = new VideoV2Controller(this);
        cameraModeSwitch = new CameraModeSwitch(this);
        menu1 = new ModeMenuDialog(this);
        menu2 = new DetailMenuDialog(this);
        quickSetMenu = new QuickSetDialog(this);
        menuFive = new SetMenuDialog(this);
        thumbDialog = new ThumbDialog(this);
        progressDialog = new ProgressDialog2(this);
        gyroResetDialog = new GyroResetDialog(this);

        backHomeButton = (Button) findViewById(R.id.btnBackHomeV2);
        backHomeButton.setOnClickListener(this);

        takePhotoProgress = (ProgressBar) findViewById(R.id.mainV2_take_photo_progressBar);
        takePhotoProgress.setVisibility(View.INVISIBLE);

        takePhotoInfo = (TextView) findViewById(R.id.mainV2_txt_takephoto_info);
        takePhotoInfo.setVisibility(View.INVISIBLE);

        shutterButton = (GyroView) findViewById(R.id.mainV2_btn_take_photo);
        shutterButton.setupScale(90.0F, 180.0F);
        recButton = (Button) findViewById(R.id.mainV2_btn_rec);

        // Both buttons lead to onShutter, where the current camera mode decides between photo and
        // recording.
        shutterButton.setOnClickListener(this);
        recButton.setOnClickListener(this);

        loadingView = (RelativeLayout) findViewById(R.id.loadView);

        // The presenter drives these views directly, which is why viewController has to be set
        // before this point.
        viewController.setRecordButton(recButton);
        viewController.setTakePhotoButton(shutterButton);
        viewController.setModeSwitch(cameraModeSwitch);
        viewController.setStatusView(takePhotoInfo);
    }

    @Override
    public void onClick(View view) {
        // A view id with no case here is shown as its number in a snackbar.
        switch (view.getId()) {
            case R.id.btnBackHomeV2:
                confirmDisconnect();
                break;
            case R.id.mainV2_btn_take_photo:
            case R.id.mainV2_btn_rec:
                onShutter();
                break;
            case R.id.mainV2_btn_quickset:
                quickSetMenu.show();
                break;
            default:
                show("" + view.getId());
        }
    }

    @Override
    public boolean hideAllDialog() {
        boolean hideAny = false;
        if (menu1 != null && menu1.hide()) {
            hideAny = true;
        }
        if (menu2 != null && menu2.hide()) {
            hideAny = true;
        }
        if (quickSetMenu != null && quickSetMenu.hide()) {
            hideAny = true;
        }
        if (menuFive != null && menuFive.hide()) {
            hideAny = true;
        }
        return hideAny;
    }

    @Override
    public Activity context() {
        return this;
    }

    @Override
    public ModeMenuDialog dialogMenu1() {
        return menu1;
    }

    @Override
    public DetailMenuDialog dialogMenu2() {
        return menu2;
    }

    @Override
    public ThumbDialog dialogThumb() {
        return thumbDialog;
    }

    @Override
    public ProgressDialog2 dialogProgress() {
        return progressDialog;
    }

    @Override
    public QuickSetDialog dialogMenuQuickSet() {
        return quickSetMenu;
    }

    @Override
    public GyroResetDialog dialogGyroReset() {
        return gyroResetDialog;
    }

    @Override
    public VideoV2Controller video() {
        return videoPlayer;
    }

    @Override
    public RequestQueue requestQueue() {
        return volleyQueue;
    }

    @Override
    public BatteryIndicator batteryManagement() {
        return batteryManager;
    }

    @Override
    public TextTransformer isoChangeListener() {
        return isoListener;
    }

    @Override
    public FloatingButtonController flatButtonStop() {
        return stopButton;
    }

    /**
     * Passes the phone's gyro readings to both the gyro-aware shutter view and the gyro reset
     * dialog.
     */
    @Override
    public void onPhoneGyroChange(float x, float y, float z) {
        if (shutterButton != null) {
            shutterButton.onSensorUpdate(x, y, z);
        }
        if (shutterButton != null) {
            gyroResetDialog.updateGyro(x, y, z);
        }
    }

    TextView gyroInfoView;

    /**
     * On the first call, creates a white 25-unit text view and adds it to the video controller's
     * root layout. Later calls only replace its text, which is prefixed with five newlines to move
     * it down.
     */
    @Override
    public void showGyroInfo(String info) {
        if (gyroInfoView == null) {
            gyroInfoView = new TextView(getApplicationContext());
            gyroInfoView.setTextSize(25);
            gyroInfoView.setTextColor(Color.WHITE);
            video().rootLayout.addView(gyroInfoView);
        }
        gyroInfoView.setText("\n\n\n\n\n" + info);
    }

    public TextView txtTakePhotoInfo() {
        return takePhotoInfo;
    }

    public CameraModeSwitch switchCameraMode() {
        return cameraModeSwitch;
    }

    @Override
    public Handler handler() {
        return uiHandler;
    }

    @Override
    public int getWidth() {
        return screenWidth;
    }

    /**
     * Schedules retryConnect 2000 ms from now on uiHandler. It disables the shutter at once and
     * re-enables it after 10000 ms whatever the connection result; handler() returns the same
     * uiHandler.
     */
    @Override
    public void connectCamera() {
        Runnable connect = new Runnable() {
            @Override
            public void run() {
                viewController.retryConnect();
            }
        };
        uiHandler.postDelayed(connect,2000);
        shutterButton.setEnabled(false);
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shutterButton.setEnabled(true);
            }
        }, 10000);
    }

    /**
     * Refuses with a snackbar only when the config reports that not all sizes are set and
     * WifiUtil.isInsight() is false. In photo mode the menus are hidden before the capture.
     * Otherwise the presenter toggles recording on or off.
     */
    private void onShutter() {
        if (!CameraConfig.getInstance().allSizesSet() && !WifiUtil.isInsight()){
            show("内存卡异常,请检查.");
            return;
        }
        if (cameraModeSwitch.isPhotoMode()) {
            hideAllDialog();
            CameraConnectPresenter.getInstance().takePhoto();
        } else {
            CameraConnectPresenter.getInstance().toggleRecord();
        }
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        // Guarded because loadingView is only assigned in initViews; any exception from
        // setVisibility is swallowed.
        if (loadingView != null) {
            try {
                loadingView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void showTakePhotoLoading() {
        Log.i("view", "ConnectV2 showTakePhotoLoading");
        takePhotoProgress.setVisibility(View.VISIBLE);
        shutterButton.setVisibility(View.INVISIBLE);
        shutterButton.setEnabled(false);
        cameraModeSwitch.setSwitchEnabled(false);
        setMenusEnabled(false);
    }

    @Override
    public void hideTakePhotoLoading() {
        viewController.removeLongCallback();
        viewController.startTimers();
        Log.i("view", "ConnectV2 hideTakePhotoLoading");
        takePhotoInfo.setVisibility(View.INVISIBLE);
        takePhotoProgress.setVisibility(View.INVISIBLE);
        shutterButton.setVisibility(View.VISIBLE);
        shutterButton.setEnabled(true);
        cameraModeSwitch.setSwitchEnabled(true);
        setMenusEnabled(true);
    }

    /**
     * Toggles the mode menu, quick-set menu, set menu and thumbnail dialog; the detail menu is not
     * included.
     */
    private void setMenusEnabled(boolean enabled) {
        menu1.setToggleEnabled(enabled);
        quickSetMenu.setToggleEnabled(enabled);
        menuFive.setToggleEnabled(enabled);
        thumbDialog.setToggleEnabled(enabled);
    }

    /**
     * Cancels any running animation and plays the rotate_90 animation linearly. It then sets a
     * fixed rotation of -90 so the view stays turned once the animation ends.
     */
    public void rotate_90(View view) {

        view.clearAnimation();

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_90);


        rotate.setInterpolator(new LinearInterpolator());

        view.startAnimation(rotate);

        view.setRotation(-90);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ori = newConfig.orientation;
        ori = getResources().getConfiguration().orientation;

        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            ori = newConfig.orientation;

            ori = getResources().getConfiguration().orientation;
        }

    }

    /**
     * Shows a LENGTH_LONG snackbar on the root layout; showLong and showAction use
     * LENGTH_INDEFINITE, so those stay until dismissed or replaced.
     */
    @Override
    public void show(String action) {
        Snackbar.make(rootLayout, action.toString(), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showLong(String info) {
        Snackbar.make(rootLayout, info.toString(), Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * Stops video playback; hideTxtInfo below starts it again.
     */
    @Override
    public void showTxtInfo() {
        if (videoPlayer != null) {
            videoPlayer.onStop();
        }
    }

    @Override
    public void hideTxtInfo() {
        if (videoPlayer != null) {
            videoPlayer.onStart();
        }
    }

    @Override
    public void showAction(String info, String actionTxt, View.OnClickListener listener) {
        Snackbar.make(rootLayout, info.toString(), Snackbar.LENGTH_INDEFINITE).setAction(actionTxt, listener).show();
    }

    @Override
    public void setTxtTitle(String txt) {
        if (wifiNameText != null) {
            wifiNameText.setText(txt);
        }
    }

    /**
     * Builds the disconnect confirmation. The positive button dismisses it and calls exitActivity;
     * the negative button only dismisses it.
     */
    private void confirmDisconnect() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定断开连接？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                exitActivity();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alertDialog = builder.create();
        Display display = getWindowManager().getDefaultDisplay();
        // Sets the dialog window to the full display width, with its y offset equal to the display
        // height.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        lp.y = display.getHeight();
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Releases the player and stops the presenter session before reStart tears down the singletons
     * and finishes.
     */
    @Override
    public void exitActivity() {
        if (videoPlayer != null) {
            videoPlayer.onRelease();
        }
        viewController.stopSession();
        reStart();
    }

    /**
     * Stops the queue and releases the same singletons as reStart, so they are also freed when the
     * activity is destroyed without going through exitActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (volleyQueue != null) {
            volleyQueue.stop();
        }

        WifiUtil.setNull();
        CameraConnectPresenter.release();
        CameraHandler.release();
        CameraConfig.reset();
    }

    /**
     * Releases the Wi-Fi helper, presenter, camera handler, config and player, then calls
     * finish(); nothing here starts another activity.
     */
    @Override
    public void reStart(){
        WifiUtil.setNull();
        CameraConnectPresenter.release();
        CameraHandler.release();
        CameraConfig.reset();
        videoPlayer.onRelease();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("IjkRalvinoTextPlayer", "onResume");
        if (videoPlayer != null) {
            videoPlayer.resetAndPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onRelease();
        }
    }

    /**
     * The back key first tries to close the thumbnail dialog and asks for disconnect confirmation
     * only if that dialog was not visible. The method returns false for every key, reporting the
     * event as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean hide = false;
            if (thumbDialog != null) {
                hide = thumbDialog.hideIfVisible(false);
            }
            if (!hide) {
                confirmDisconnect();
            }
        }
        return false;
    }

}
