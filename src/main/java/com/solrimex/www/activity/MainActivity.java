/*
 * Runs the main screen for a six-camera rig. It shows the camera's RTSP live stream, switches
 * between sensor views 1 to 6, edits ISO, metering, HDR, EV and white balance through a
 * sideways-scrolling option strip, and takes named photo sets, including three-exposure HDR sets.
 * RemoteCam reports everything through onChannelEvent, which moves to the UI thread and sends each
 * code by range to handleChannelEvent, handleLiveViewEvent or handleTransferEvent. Worker threads
 * report back by posting messages: TakePhotoThread, DelayedMessageTask, HideSettingsTask and
 * ScrollRunnable post to cameraHandler, actionHandler or scrollHandler. The parts coordinate
 * through shared plain fields such as the session token, slot numbers, HDR stage and
 * transfer-routing flags, so the order in which events arrive decides what each handler does.
 * Other screens reach this one through a broadcast receiver for gyro data, thumbnails, downloads
 * and Wi-Fi credentials.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.connect.ChannelEventListener;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.data.CameraModes;
import com.solrimex.www.dialog.CustomDialog;
import com.solrimex.www.dialog.GridModeDialog;
import com.solrimex.www.v2Activity.video.TextureVideoPanel;
import com.solrimex.www.v2Activity.wifi.WifiUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.ralvino.stickyheadergridview.PhotoListWithTimeLineActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements ChannelEventListener {
    // 偏好设置的键
    static final String connectivityKey = "connectivity_type";
    static final String selectedModuleKey = "selected_module";
    static final String selectedBtNameKey = "selected_bt_device_name";
	private static final String moduleListTag = "ModuleList";
    private static final int channelCodeOne = 0x18F0;
    private static final int channelCodeTwo = 0x18F1;
	private static final String vlcLogTag = "[VlcVideoActivity]";
	private static final int codeOne = 1 ;
	private static final int codeTwo = 2 ;
	private static final int codeThree = 3 ;
	private static final int codeZero = 0 ;
	private static final int codeOneSecond = 1 ;
	private static final int codeTwoSecond = 2 ;
	private static final int codeThreeSecond = 3 ;
	private static final int codeFour = 4 ;
	private static final int codeFive = 5 ;
	private static final int codeSix = 6 ;
    static final String selectedBtAddressKey = "selected_bt_device_addr";
    /**
     * Static handle to the running screen. It is assigned as the last step of onCreate, so it is
     * null until the views and handlers exist.
     */
    public static MainActivity mainActivity;
	private static int selectedModule = 0;

	/**
	 * Display size is read once in initViewsAndHandlers. screenWidth is the reference for placing
	 * the option strip, and contentHeight is the pixel height minus 50.
	 */
	int screenWidth, contentHeight;
	int listWidth;  //设置列表item总宽
	int  itemWidth ; // item的宽度
	Button takePhotoButton, settingsButton, allPhotoButton, modelSetButton, backButton;
	Handler scrollHandler;
	Handler actionHandler;
	Handler cameraHandler;
	VideoView videoView ;
	RemoteCam remoteCam;
	AppSetActivity appSetActivity;
	/**
	 * Sender tag taken from the most recent broadcast. Transfer progress and completion are
	 * broadcast back to this tag, so a newer broadcast changes where a running download reports.
	 */
	String fromSource ;
	/**
	 * Set by a download-style broadcast. Event 37 then answers with this action and thumbFileName
	 * instead of a plain getThumb reply, and clears it so later thumbnails use the plain reply.
	 */
	String thumbAction ;
	String thumbFileName ;
    View.OnClickListener camera1ClickListener;
    MediaPlayer mediaPlayer;
    int shutterSoundId ;
	int touchDownX, touchDownY;
	private String currentWifiName;
	private String pendingFilePath;
	private String firmwarePath ;
	private ListView modelListView;
    private DrawerLayout drawerLayout;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private boolean openImageWhenDone;
	private ImageView settingsImageView;
    private SoundPool soundPool;
	private View loadingView;
	private int videoWidth;
	private int videoHeight;
	private int visibleWidth;
	private int visibleHeight;
	private int sarNum;
	private int sarDen;
	private ReceiveBroadCast broadcastReceiver;
	private List<Map<String, Object>> modeItems;
    private TextureVideoPanel videoController;
	private int maxRetries;
    private int connectivityType;
	private SharedPreferences preferences;
	private String selectedBtName;
	private String selectedBtAddress;
	Button camera1Button, camera2Button, camera3Button, camera4Button, camera5Button, camera6Button;
	GridView modeGrid, settingsGrid;
	SimpleAdapter modeAdapter;
	TextView wifiNameText, footerText;
	Config cameraConfig;
	String[] optionValues;
	// 菜单文本
	String[] modeLabels = { CameraModes.isoOption, CameraModes.meteringMode, CameraModes.hdrOption, CameraModes.evOption, CameraModes.whiteBalanceMode};
	/**
	 * Current values under the five modeLabels entries, index for index: ISO, metering, HDR, EV,
	 * white balance. Index 2 holds only one of the two HDR state strings that refreshSettingList
	 * toggles between.
	 */
	String[] modeValues = { "Auto", "中央", "关闭", "+2", "Auto"};
	String currentMode = CameraModes.isoOption;
	String currentValue = "100";
	// 设置列表触摸事件的坐标
	int touchStartX = codeZero, touchStartY = codeZero;
	int scrollPosition = codeZero, scrollOffset = codeZero;
	int viewTop = codeZero, viewBottom = codeZero, viewRight = codeZero;
	/**
	 * The progress bar creeps forward by samePhotoCount while the level reported by
	 * TakePhotoThread stays the same. lastPhotoCode remembers that level.
	 */
	int lastPhotoCode = codeZero, samePhotoCount = codeZero;   // 照片进度相关
	Thread scrollThread = null, takePhotoThread = null ;
	boolean settingsRequested = false;
	boolean scrollCancelled = false;
	/**
	 * Which HDR exposure is under way. Stage 0 is the middle EV option, 1 is the first EV option
	 * and 2 is the last. cameraHandler sets it on -200 and -300 and resets it to 0 when a set
	 * ends.
	 */
	int hdrStage = codeZero;
	int defaultCameraSlot = codeOneSecond ;
	/**
	 * Counts progress ticks that hit the ceiling of the current level. Values 3, 6 and 9 trigger a
	 * status request, and anything above 12 warns of a lost link. Event 123456 advances the slot
	 * only while this is 0.
	 */
	int photoRetryCount = codeZero;
	boolean firstLoad = true;
    boolean pendingScroll = false;
	/**
	 * False while the strip for currentMode is open. Tapping the same bottom item while it is
	 * false collapses the strip and sets this back to true.
	 */
	boolean settingsExpanded = true;
	/**
	 * Switch-camera command built by playVideo. It goes out through the sendLastCmd action when
	 * event 22 arrives, and only if it is longer than two characters.
	 */
	String lastCmd = "";
	int dragAccumulator = codeZero; // 滑动累加
	boolean swipeStarted = false ;
	boolean firstInit = true;
	boolean scrollAnimate = false;
	/**
	 * Countdown in milliseconds shared with HideSettingsTask. Writing 2000 here while the task
	 * runs pushes the hide back, which is how each touch keeps the strip open.
	 */
	int hideDelayMs = 0;
	boolean hideSettingsPending = false;
	/**
	 * Slot 1 to 6 last reported by event 1 or stepped by event 123456. TakePhotoThread compares it
	 * with the slot where the shot began.
	 */
	int lastGetCamera = codeOneSecond;
	int startTakePhotoCamera = codeOneSecond;
	/**
	 * True until TakePhotoThread sees the reported slot leave the starting one. A shot counts as
	 * finished only after that happens and the slot comes back to the start.
	 */
	boolean photoStarted = true;
	boolean takingPhoto = false;
	boolean photoDialogReady = true;   // 等待拍照对话框
	/**
	 * Ends the TakePhotoThread loop when set. It is cleared when a tracking thread starts and when
	 * a new token arrives.
	 */
	boolean photoWorkDone = false;
	/**
	 * These three flags route the Image.info download. openingPhotoList marks the file as being
	 * for the album. checkingPhotos asks for an integrity check instead of opening the album.
	 * checkingLastShot narrows that check to the latest shot.
	 */
	boolean openingPhotoList = false;
	boolean checkingPhotos = false;
	boolean checkingLastShot = false;
	String photoListJson = null;
    boolean sessionStarted = false;
	/**
	 * While true, each gyro reply requests the next one, so the settings screen keeps getting
	 * readings. The refVideo and refVideoWithOutCheak broadcasts clear it.
	 */
	boolean reloadPending = false;
	boolean startSessionPending = false;
    boolean videoPending = false;
	/**
	 * Set when live view reports ready (event 9) or a camera switch begins. The refVideo action
	 * consumes it, so repeated posts prepare the player once per readiness.
	 */
	boolean videoRefreshReady = false;
	boolean flomatSuccess = false;
	int currentCameraSlot = codeOneSecond;  // 当前选择相机
	int videoSelect = codeZero ;
    /**
     * Cleared while the loading overlay is visible. During that time checkReady rejects taps with
     * a toast, and hideLoading sets it again.
     */
    boolean inputEnabled = true;
    int thumbIndex = 0 ;
	/**
	 * True while a thumbnail fetch is in flight, which silences transfer progress. The getFile and
	 * getFileCancel broadcasts clear it.
	 */
	boolean thumbRequestPending = false;
	private int defaultCamera = 1 ;
	/**
	 * Token from event 23 that goes into every command built for the camera. It is 0 until the
	 * first token arrives.
	 */
	private int sessionToken = 0;
	private NetworkStateReceiver networkReceiver = new NetworkStateReceiver();
	/**
	 * Makes the full settings fetch happen only for the first non-zero token. Any later token just
	 * restarts the video.
	 */
	private boolean settingsFetched=false;
	private String currentModel = CameraModes.manualMode;
	private int  scrollDirection = codeZero; // 0不滚动 1向左滚动 -1 向右滚动
    private boolean updateAlertShown = false;
    private int previewScaleMode = 0; //0-自适应; 1-固定宽度; 2-固定高度; 4-16*9; 5-4*3; 6-原始大小
	/**
	 * Loading overlay control by message code: 1 shows the overlay and blocks input, 2 hides it
	 * and re-enables input, and 3 runs applyPreviewLayout.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showLoading();
					break;
				case 2:
					hideLoading();
					break;
				case 3:
					applyPreviewLayout();
					break;
				default:
					break;
			}
		}
	};

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Startup order: window flags, player, config and preferences, then views and handlers,
        // then the camera buttons, and only then the static instance.
        super.onCreate(savedInstanceState);
        try
        {
            // Reads the launch intent. If that throws, the process is killed and exits before any
            // view is built.
            getIntent().getStringExtra("FromConnectDriveActivity");
        }catch (Exception e)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        // Crash reporting starts with the app id from resources before any other setup.
        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.BuglyerID), false);

		// Status and navigation bars become translucent, and the screen stays on while the stream
		// is visible.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); // 虚拟键盘背景透明
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main_stream_view);

        videoController = new TextureVideoPanel(this);

        // The live stream is RTSP from Config.cameraIp at path /live.
        videoController.setUrl("rtsp://" + Config.cameraIp+"/live");

		settingsImageView = (ImageView) findViewById(R.id.main_img_set);

		cameraConfig = new Config();
		// ISO options are the first list the strip shows. updateSettingOptions later replaces them
		// with the camera's own list.
		optionValues = cameraConfig.isoOptions;
		preferences = getPreferences(Context.MODE_PRIVATE);
		// Restores the connectivity type and the saved device name and address, which
		// connectCamera passes to RemoteCam. The defaults are type 3 and an empty name.
		loadPreferences(preferences);

		initViewsAndHandlers();

		initCameraButtonsLayout();

		// The option strip starts hidden and only appears when a bottom-menu item other than HDR
		// is tapped.
		hideSettingsBar();
		mainActivity = this;
	}

	/**初始化组件、监听器和处理器*/
	private void initViewsAndHandlers() {
        mediaPlayer = MediaPlayer.create(this, R.raw.breaker_switch_on2);

        // 初始化SoundPool
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);
        // 声音ID加载音频文件
        shutterSoundId = soundPool.load(this, R.raw.breaker_switch_on2, 0);

		// Starts listening for requests from the settings and album screens. See ReceiveBroadCast.
		registeBroad();

		// Applies on the UI thread the x position carried in msg.what. ScrollRunnable feeds it one
		// pixel at a time.
		scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                // viewTop keeps the vertical position fixed. scrollPosition records where the next
                // animated scroll starts.
                settingsGrid.scrollTo(msg.what, viewTop);
                scrollPosition = msg.what;
			}
		};
		// Photo-progress dispatcher. -200 and -300 take the second and third HDR exposures, -3
		// connects after the startup wait, -2 sets the bar from msg.obj and -1 requests status. 10
		// means the shot finished, and any other value is a progress level from TakePhotoThread.
		cameraHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// HDR 第二张
				if (msg.what == -200)
                {
                    // The second exposure uses the first EV option. hdrShooting sends the next
                    // slot report down the HDR branch of handleChannelEvent, which starts a
                    // tracking thread for this stage.
                    hdrStage = 1;
                    System.out.println("HDR_NOW:"+ hdrStage);
                    Config.hdrShooting = true;
                    remoteCam.sendCommand(
                            remoteCam.buildSetSettingCmd(sessionToken, cameraConfig.toCameraKey(CameraModes.evOption), cameraConfig.exposureOptions[0]));
                    remoteCam.sendCommand(remoteCam.buildTakePhotoCmd(sessionToken,Config.sceneName+"_1_HDR"));
                }
				else if (msg.what == -300)
                {       // HDR 第三张
                    hdrStage = 2;
                    System.out.println("HDR_NOW:"+ hdrStage);
                    Config.hdrShooting = true;
                    // The third exposure uses the last EV option, for example index 4 when there
                    // are five options.
                    remoteCam.sendCommand(
                            remoteCam.buildSetSettingCmd(sessionToken, cameraConfig.toCameraKey(CameraModes.evOption), cameraConfig.exposureOptions[cameraConfig.exposureOptions.length-1] ));
                    remoteCam.sendCommand(remoteCam.buildTakePhotoCmd(sessionToken,Config.sceneName+"_2_HDR"));
                }
				else if (msg.what == -3)
                {
                    // Reached when the wait thread sees 60 s pass since the last shot; only then
                    // is the camera connected.
                    dismissDialogs();
                    //显示连接相机
                    connectCamera();
                    showWaitDialog(getString(R.string.tip_connect_camera));
                    if (progressDialog != null) {
                        progressDialog.setTitle(getString(R.string.tip_please_wait));
                    }
                }
				else if (msg.what == -2)
                {
                    // msg.obj is the elapsed seconds plus 40, so a 20 s wait shows 60 on the bar.
                    progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                }
				else {
					if (msg.what == -1) {
						remoteCam.sendCommand(remoteCam.buildStatusCmd(sessionToken));
					} else if (msg.what == 10) {
                        // In HDR mode the camera's EV returns to the middle option, for example
                        // index 2 of five, and the stage resets before the finish check below.
                        if (Config.reduceShotCount )
                        {
                            hdrStage = 0;
                            remoteCam.sendCommand(
                                remoteCam.buildSetSettingCmd(sessionToken,cameraConfig.toCameraKey(CameraModes.evOption), cameraConfig.exposureOptions[cameraConfig.exposureOptions.length / 2]));
                        }
                        photoDialogReady = true;
                        // 拍照结束
                        if (!Config.hdrShooting  || hdrStage == 2)
                        {
                            // Finish path, taken when no HDR exposure is marked in flight or the
                            // stage is 2. It restarts live view behind the overlay, then requests
                            // device info, battery and a last-shot check at 1, 2 and 3 s.
                            progressDialog.setMessage(getString(R.string.tip_take_photo_success));
                            showLoading();
                            remoteCam.startLiveView();
                            dismissDialogs();

                            cameraHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    remoteCam.getDeviceInfo();
                                }
                            }, 1000);
                            cameraHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    remoteCam.getBatteryLevel();
                                }
                            }, 2000);
                            cameraHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // These flags make the Image.info fetched after this listing
                                    // be checked for the last shot instead of opening the album.
                                    checkingPhotos = true;
                                    checkingLastShot = true;
                                    remoteCam.listFiles(Config.mediaPath
                                            + " -D -S");
                                }
                            }, 3000);
                        }

					} else {
						if (progressDialog != null) {
							progressDialog
									.setTitle(getString(R.string.tip_take_photo_ing));
							// Integer.MAX_VALUE is only an initial value. Both branches below
							// overwrite code before it is used.
							int code = Integer.MAX_VALUE ;
							int topCode = Integer.MAX_VALUE ;
                            if (Config.reduceShotCount)
                            {
                                code = Config.lookupLevelValue(msg.what,hdrStage);
                            }
                            else {
                                code = Config.mapLevelToPercent(msg.what);
                                //进度发生变动的时候重新计数
								if(lastPhotoCode != code){
									// Worked example with made-up numbers: if the level maps to 20
									// and the next level to 30, repeated reports show 21, 22 and
									// so on, because the count is added to the percent.
									lastPhotoCode = code;
									samePhotoCount = 0;
								}
								//进度未变动的时候
								if(lastPhotoCode == code){
									// This test is true right after the reset above, so the first
									// report of a new level already adds 1.
									samePhotoCount ++ ;
									code = code + samePhotoCount ;

									// The creep is capped at the percent of the next level.
									// Hitting the cap counts a retry, and staying under it sets
									// the retry count to 1.
									topCode = Config.mapLevelToPercent(msg.what + 1);
									if(topCode < code){
										code = Config.mapLevelToPercent(msg.what + 1);

                                        // Past the cap, the retries at 3, 6 and 9 ask the camera
                                        // for status. Every retry above 12 shows the
                                        // lost-connection toast again.
                                        photoRetryCount ++ ;

                                        //3,6,9 时重新请求状态
                                        if (photoRetryCount != 3 && photoRetryCount != 6 && photoRetryCount != 9){
                                            if (photoRetryCount > 12){
                                                Toast.makeText(getApplicationContext(), "与相机丢失连接.", Toast.LENGTH_LONG).show();
                                            }
                                        }else{
                                            remoteCam.sendCommand(remoteCam.buildStatusCmd(sessionToken));
                                        }

									}else{
                                        photoRetryCount = 1;
									}
								}
                            }
							// In aerial mode the percent is doubled, so 40 shows as 80.
							if (currentModel.equals(CameraModes.aerialMode))
                            {
								code = code * 2;
							}
							progressDialog.setProgress( code);

						}
					}
				}
			}
		};
		// Runs named actions posted as what 1 with the name in obj by DelayedMessageTask and
		// HideSettingsTask. The first two tests use contains, so putMac and switchMode can carry
		// extra text; the rest need an exact name.
		actionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj.toString().contains("putMac")) {
						//上传Mac地址
						remoteCam.putFile(Config.macDir + "mac.txt",
								"/tmp/fuse_d/mac.txt");
					} else if(msg.obj.toString().contains("switchMode")){
						// updateAllSettings posts this, with the aerial mode name appended, 3 s
						// after the camera reports Air_photo_mode on.
						if (msg.obj.toString().contains(CameraModes.aerialMode)) switchModel( CameraModes.aerialMode);
					}else if (msg.obj.toString().equals("hideSet")) {
						hideSettingsBar();
						// Clearing the guard lets the next event 12 start a new hide countdown.
						hideSettingsPending = false;

					} else if (msg.obj.toString().equals("cheakUpdateAlert")) {
						showFirmwareUpdateDialog();

					} else if (msg.obj.toString().equals("getAllSettings")) {
                        getAllset();
					} else if (msg.obj.toString().equals("playVideo")) {
						playVideo(defaultCamera);

					} else if (msg.obj.toString().equals("getBatteryLevel")) {
						remoteCam.getBatteryLevel();

					} else if (msg.obj.toString().equals("refVideo")) {
                        // Consumes the readiness flag, so several refVideo posts prepare the
                        // player only once.
                        if (videoRefreshReady ){
                            videoRefreshReady = false;
                            startVideo();
                        }

					} else if (msg.obj.toString().equals("sendLastCmd")) {

						// Skips the resend when lastCmd is still empty or near-empty. It starts as
						// an empty string and is filled by playVideo.
						if (lastCmd.length() > 2) {
							remoteCam.sendCommand(lastCmd);
						}

					} else if (msg.obj.toString().equals("startSession")) {
                        if (startSessionPending) {
                            startSessionPending = false;
                            remoteCam.startSession();
                        }

					} else if (msg.obj.toString().equals("takePhoto")) {
						remoteCam.takePhoto();
					}else if (msg.obj.toString().equals("getISO")) {
                        remoteCam.getSettingOptions(CameraModes.isoOption);
                    }

				}

			}
		};

		loadingView = findViewById(R.id.video_loading);
		// 获取屏幕大小
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // 50 px is subtracted from the display height.
        contentHeight = metrics.heightPixels - 50 ;
        camera1Button = (Button) findViewById(R.id.btn_camera_1);
        camera2Button = (Button) findViewById(R.id.btn_camera_2);
        camera3Button = (Button) findViewById(R.id.btn_camera_3);
        camera4Button = (Button) findViewById(R.id.btn_camera_4);
        camera5Button = (Button) findViewById(R.id.btn_camera_5);
        camera6Button = (Button) findViewById(R.id.btn_camera_6);

		takePhotoButton = (Button) findViewById(R.id.main_btn_take_photo);
		allPhotoButton = (Button) findViewById(R.id.main_btn_allphoto);
		modelSetButton = (Button) findViewById(R.id.btn_main_model_set);
		backButton = (Button) findViewById(R.id.main_btn_back);
		// The back button and the hardware back key both open the exit confirmation in cancel.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                cancel();
			}
		});

		settingsButton = (Button) findViewById(R.id.main_btn_set);

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求获取所有设置
				if (checkReady()) {
					// Marks that the coming settings reply (event 10) should open the settings
					// screen instead of updating the bottom menu.
					settingsRequested = true;
                    showWaitDialog("加载中");
                    getAllset();
				}
			}
		});
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				if (checkReady() ) {
					// takingPhoto makes the next slot report start a TakePhotoThread. Cancel and
					// an empty name both clear it.
					takingPhoto = true;

                    final EditText inputServer = new EditText(MainActivity.this);
                    inputServer.setMaxLines(1);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                            .setTitle(
                                    getString(R.string.tip_scence_empty)).setView(
                                    inputServer).setPositiveButton(getString(R.string.btn_ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // In HDR mode the EV is reset to the middle option
                                            // before the first exposure. The 200 ms sleep runs on
                                            // the UI thread and spaces this command from the shot
                                            // command.
                                            if (Config.reduceShotCount)
                                            {
                                                remoteCam.sendCommand(
                                                        remoteCam.buildSetSettingCmd(sessionToken,cameraConfig.toCameraKey(CameraModes.evOption), cameraConfig.exposureOptions[cameraConfig.exposureOptions.length / 2]));
                                                hdrStage = 0;
                                                try {
                                                    Thread.sleep(200);
                                                } catch (InterruptedException e) {

                                                }
                                            }

                                            // A name that filters to empty reopens this dialog
                                            // through performClick, so a shot always needs a scene
                                            // name.
                                            String sceneName = Config.filterSceneName(inputServer.getText().toString());
                                            if (sceneName.length() < 1) {
                                                Toast.makeText(
                                                        MainActivity.this,
                                                        getString(R.string.tip_scence_empty),Toast.LENGTH_SHORT).show();
                                                photoDialogReady = true;
                                                takingPhoto = false;
                                                takePhotoButton.performClick();
                                            } else {
                                                //结束播放
                                                stopVideo();

												// The video is stopped before the shot and the UI
												// thread pauses 200 ms. Live view restarts when
												// cameraHandler gets code 10.
												try {
													Thread.sleep(200);
												} catch (InterruptedException e) {
												}

                                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(0,
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                                photoDialogReady = false;

                                                // Stored so the HDR follow-up exposures reuse the
                                                // name with the _1_HDR and _2_HDR suffixes; the
                                                // first exposure uses _0_HDR.
                                                Config.sceneName = sceneName;

                                                if (Config.reduceShotCount) {
                                                    Config.hdrShooting = true;
                                                    remoteCam.sendCommand(remoteCam.buildTakePhotoCmd(sessionToken,sceneName+"_0_HDR"));
                                                } else {
                                                    remoteCam.sendCommand(remoteCam.buildTakePhotoCmd(sessionToken,sceneName));
                                                }

                                                // This dialog's progress is then driven by
                                                // cameraHandler as TakePhotoThread reports.
                                                showProgressDialog(getString(R.string.tip_take_photo_setup));
                                            }
                                        }

                                    }).setNegativeButton(getString(R.string.btn_cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            photoDialogReady = true;
                                            takingPhoto = false;
                                        }
                                    });
                    // The keyboard is requested for the name field now and again after 250 ms from
                    // a Timer thread. Errors from either request are ignored.
                    builder.show();
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.showSoftInputFromInputMethod(inputServer.getWindowToken(),
                                0);
                        Timer timerShowKeyboard = new Timer();
                        timerShowKeyboard.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) inputServer.getContext()
                                        .getSystemService(INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(inputServer, 0);
                            }
                        }, 250);
                    }catch (Exception e){

                    }
                }
            }
        });
		allPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkReady()) {
					// The listing reply (event 5) goes through openPhotoList, which downloads
					// Image.info before the album opens.
					remoteCam.listFiles(Config.mediaPath
							+ " -D -S");
				}
			}
		});

		wifiNameText = (TextView) findViewById(R.id.main_txt_wifiname);
        footerText = (TextView) findViewById(R.id.main_text_footer_info);
		modeGrid = (GridView) findViewById(R.id.gridview_btn);
		settingsGrid = (GridView) findViewById(R.id.main_gridview_btn_set);

		rebuildModeGrid();
        // If the last shot began less than 60 s ago, connecting waits. A thread ticks every
        // second, reports progress through -2 and sends -3 once the minute is up.
        if (this.getElapsedPhotoSeconds() == 0)
        {
            connectCamera();
        }
        else
        {
            // 上次拍照未满60秒时先等待
            showProgressDialog(getString(R.string.tip_take_photo_ing_1));
            new Thread() {
                @Override
                public void run() {
                    while (MainActivity.this.getElapsedPhotoSeconds() > 0)
                    {
                        System.out.println("Thread is running."+ MainActivity.this.getElapsedPhotoSeconds());
                        try {
                            Thread.sleep(1000);
                            Message msg = new Message();
                            // For example, 25 s elapsed shows 65 on the bar.
                            msg.obj = MainActivity.this.getElapsedPhotoSeconds()+40;
                            msg.what = -2;
                            cameraHandler.sendMessage(msg);

                        } catch (InterruptedException e) {
                        }
                    }
                    Message msg = new Message();
                    msg.what = -3;
                    cameraHandler.sendMessage(msg);
                }
            }
            .start();

        }
	}
	/**
	 * Returns the seconds since the take_photo preference timestamp, which handleChannelEvent
	 * writes when a shot's first slot report arrives. It returns 0 for an empty or unparseable
	 * value or an age of 60 s or more: with 1000 stored, now 1045 gives 45 and now 1070 gives 0. A
	 * shot within the current second also gives 0.
	 */
	private int getElapsedPhotoSeconds()
    {
        int result = 0;
        String take_photo_begin_seconds = Config.getPreference(this, "take_photo");
        if (take_photo_begin_seconds.length() != 0)
        {
            try
            {
                Long uptime_seconds = Long.parseLong(take_photo_begin_seconds);
                Long now_seconds = System.currentTimeMillis()/1000;
                if ((now_seconds - uptime_seconds) < 60 )   result = (int)(now_seconds - uptime_seconds);

                return result;

            }catch (Exception e)
            {
                return result;
            }

        }
        else
        {
            return result;
        }
    }
	/**
	 * Builds a fresh RemoteCam for Config.cameraIp with this activity as listener and the saved
	 * link settings. The current SSID is stripped of quotes, the same values are copied into
	 * cameraConfig, then a session and live view start. The session reply (event 23) brings the
	 * token that later commands need.
	 */
	private void connectCamera()
    {
        wifiNameText.setText( getString(R.string.tip_connect_camera));

        showWaitDialog(getString(R.string.tip_connect_camera));

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        remoteCam = new RemoteCam(this, Config.cameraIp);
        remoteCam
                .setChannelListener(this)
                .setBtDeviceAddr(selectedBtAddress)
                .setConnectivityType(connectivityType)
                .setWifiInfo(wifiManager.getConnectionInfo().getSSID().replace("\"", ""),WifiUtil.getInstance().getIP(getApplicationContext()));
        // 设置需要链接的设备
        cameraConfig.setBtDeviceAddr(selectedBtAddress);
        cameraConfig.setConnectivityType(connectivityType);
        cameraConfig.setSsid(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
        cameraConfig.setCameraIp(Config.cameraIp);
        remoteCam.startSession();
        remoteCam.startLiveView();
        showWaitDialog(getString(R.string.tip_connect_camera));

    }
	/**
	 * The settings screen registers itself here, so gyro replies (event 1544) are forwarded to it
	 * instead of being dropped.
	 */
	public void setAppSetActivity(AppSetActivity appsetActivity){
		appSetActivity = appsetActivity;

	}

    /**
     * Hands the settings reply and cameraConfig to AppSetActivity. reloadPending starts the gyro
     * polling loop, and the gyro request at the end sends its first request. settingsRequested is
     * cleared so a later settings reply does not reopen the screen.
     */
    private void openAppSettings(String jsonString) {

		stopVideo();
		reloadPending = true;
        settingsRequested = false;
		dismissDialogs();
		Intent intent = new Intent(this, AppSetActivity.class);
		Bundle bundle = new Bundle();
		// 把数据集合传递给设置界面并显示
		bundle.putSerializable("config", cameraConfig);
		intent.putExtras(bundle);
		intent.putExtra("json", jsonString);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);// 切换效果

		remoteCam.sendCommand(remoteCam.buildGetGyroCmd(sessionToken));
	}
	/**
	 * Releases the stream player. startVideo prepares it again.
	 */
	private void stopVideo() {
        videoController.onRelease();
    }
	private void startVideo(){

        videoController.onPrepare();

    }

	public void getAllset(){
        remoteCam.getAllSettings();
    }

    /**
     * Applies the camera's full settings reply on the first event 10. It sends a msg_id 1283
     * request with the media folder, then copies SSID, password and menu values. It requests the
     * option list of every supported key; those answers arrive as event 11 and go to
     * updateSettingOptions.
     */
    public void updateAllSettings( JSONObject jsonObject) {

        try {

            remoteCam.sendCommand("{\"msg_id\" : 1283,"
                    + "\"param\" : "
                    + "\"/tmp/fuse_d/DCIM/100MEDIA/\","
                    + "\"token\" : " + sessionToken +"}");

            dismissDialogs();

            showWaitDialog("正在获取参数");

            JSONArray params = jsonObject.getJSONArray("param");
            for (int i = 0; i < params.length(); i++) {
                JSONObject pc = params.getJSONObject(i);
                String pc_string = pc.toString();
                // Each entry is re-parsed from its own text before jsonToStringArray reads the
                // first key and value.
                JSONObject pc_Object = new JSONObject(pc_string);

                String key = Config.jsonToStringArray(pc_Object, "key")[0];
                String value = Config.jsonToStringArray(pc_Object, "value")[0];
                if (key.equals("SSID")) {
                    Config.defaultSsid = value;
                } else if (key.equals("Password")) {
                    Config.defaultPasscode = value;
                } else if (key.equals(CameraModes.isoOption)) {
                    modeValues[0] = value;
                } else if (key.equals("wb")) {
                    // White balance and metering are converted to display labels. ISO and EV are
                    // shown exactly as the camera sent them.
                    modeValues[4] = Config.toDisplayLabel(value);
                } else if (key.equals("EV_Bias")) {
                    modeValues[3] = value;
                } else if (key.equals("AE_meter")) {
                    modeValues[1] = Config.toDisplayLabel(value);
                } else if (key.equals("Air_photo_mode")) {
                    //如果相机的当前拍照模式为航拍 则转换成航拍模式拍照
                    if (value.equals("on") ) {
                        // 延迟3秒
                        scheduleMessage(3, "switchMode"+ "航拍模式");
                    }

                }
                // Option lists are requested for every key cameraConfig supports, including keys
                // matched above.
                if (cameraConfig.isSupportedParam(key)) {
                    remoteCam.getSettingOptions(key);
                }

            }

        } catch (JSONException e) {

            Log.e("UpdateAllSettings", e.getMessage());
        }
    }

    /**
     * Stores the option list returned for one setting and redraws the menu. The ISO reply also
     * refreshes the strip, and during first init that starts the mac.txt upload. The EV reply asks
     * for status and, 2 s later, for the ISO options. A camera_clock reply is answered with the
     * phone's current time.
     */
    public void updateSettingOptions(JSONObject jsonObject) {
        String option = null;
        try {
            option = jsonObject.getString("param");
            if (option.equals(CameraModes.isoOption)) {
                JSONArray list = jsonObject.getJSONArray("options");
                String[] ISOS = new String[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    ISOS[i] = list.getString(i);
                }

                cameraConfig.isoOptions = ISOS;
                rebuildModeGrid();
                // 刷新选项列表
                refreshSettingList(CameraModes.isoOption, modeValues[0]);
            } else if (option.equals("wb")) {
                JSONArray list = jsonObject.getJSONArray("options");
                String[] WBISOS = new String[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    WBISOS[i] = list.getString(i);
                }
                cameraConfig.whiteBalanceOptions = WBISOS;
                rebuildModeGrid();
            } else if (option.equals("AE_meter")) {
                JSONArray list = jsonObject.getJSONArray("options");
                String[] AEISOS = new String[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    AEISOS[i] = list.getString(i);
                }
                rebuildModeGrid();
            } else if (option.equals("EV_Bias")) {
                JSONArray list = jsonObject.getJSONArray("options");
                String[] EVISOS = new String[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    EVISOS[i] = list.getString(i);
                }
                // 刷新选项列表
                cameraConfig.exposureOptions = EVISOS;
                rebuildModeGrid();
                refreshSettingList(CameraModes.evOption, modeValues[3]);

				remoteCam.sendCommand(remoteCam.buildStatusCmd(sessionToken));
				scheduleMessage(2, "getISO");

            } else if (option.equals("camera_clock")) {
                // The time is formatted with the phone's default time zone and locale.
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String camera_clock = format.format(new java.util.Date(System
                        .currentTimeMillis()));

                remoteCam.sendCommand("{\"msg_id\" : 2,"
                        + "\"type\" : \"camera_clock\","+ "\"token\":" + sessionToken +","
                        + "\"param\":\"" + camera_clock + "\"}");
            } else if (option.equals("SSID")) {
                remoteCam.getBatteryLevel();
            } else if (option.equals("Air_photo_mode")) {

            }
        } catch (JSONException e) {

        }
    }

    // 切换相机按钮
    private void initCameraButtonsLayout() {

        // Shared by all six buttons. It maps the tapped button to slot 1 to 6 and ignores the slot
        // already shown. Otherwise it clears every highlight, starts the switch through playVideo
        // and shows the new slot with black text on the selected background.
        camera1ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!checkReady()) return;

                int currentViewId = 1 ;

                switch (paramView.getId()) {
                    case R.id.btn_camera_1:
                        currentViewId = 1;
                        break;
                    case R.id.btn_camera_2:
                        currentViewId = 2;
                        break;
                    case R.id.btn_camera_3:
                        currentViewId = 3;
                        break;
                    case R.id.btn_camera_4:
                        currentViewId = 4;
                        break;
                    case R.id.btn_camera_5:
                        currentViewId = 5;
                        break;
                    case R.id.btn_camera_6:
                        currentViewId = 6;
                        break;
                }

                if (currentViewId != currentCameraSlot) {

                    resetCameraButtons();//清除选中状态

                    switch (paramView.getId()) {
                        case R.id.btn_camera_1:
                            playVideo(1);
                            camera1Button.setTextColor(Color.parseColor("#000000"));
                            camera1Button.setBackgroundDrawable(
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_camera_un));
                            break;

                        case R.id.btn_camera_2:
                            playVideo(2);
                            camera2Button.setTextColor(Color.parseColor("#000000"));
                            camera2Button.setBackgroundDrawable(
                                    getResources().getDrawable(
                                            R.drawable.btn_camera_un));
                            break;
                        case R.id.btn_camera_3:
                            playVideo(3);
                            camera3Button.setTextColor(Color.parseColor("#000000"));
                            camera3Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                            break;
                        case R.id.btn_camera_4:
                            playVideo(4);
                            camera4Button.setTextColor(Color.parseColor("#000000"));
                            camera4Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                            break;

                        case R.id.btn_camera_5:
                            playVideo(5);
                            camera5Button.setTextColor(Color.parseColor("#000000")); //RGB
                            camera5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                            break;
                        case R.id.btn_camera_6:
                            playVideo(6);
                            camera6Button.setTextColor(Color.parseColor("#000000"));
                            camera6Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                            break;
                    }
                }

            }
        };
        camera1Button.setOnClickListener( camera1ClickListener);
        camera2Button.setOnClickListener( camera1ClickListener);
        camera3Button.setOnClickListener( camera1ClickListener);
        camera4Button.setOnClickListener( camera1ClickListener);
        camera5Button.setOnClickListener( camera1ClickListener);
        camera6Button.setOnClickListener( camera1ClickListener);

        modelSetButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View paramView)
            {
                if (checkReady())
                {
                    // 创建模式选择对话框
                    GridModeDialog dialog = new GridModeDialog(
                            MainActivity.this,
                            new GridModeDialog.ModeSelectListener() {
                                @Override
                                public void onModeButtonClick(int id) {
                                    String mode = CameraModes.autoMode;
                                    if (id == R.id.btn_dialog_model_auto) {
                                        mode = CameraModes.autoMode;
                                    } else if (id == R.id.btn_dialog_model_indoor) {
                                        mode = CameraModes.indoorScene;
                                    } else if (id == R.id.btn_dialog_model_manual) {
                                        mode = CameraModes.manualMode;
                                    } else if (id == R.id.btn_dialog_model_movement) {
                                        mode = CameraModes.sportsScene;
                                    }

                                    Toast.makeText(MainActivity.this, mode, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onModelSelected(String model) {
                                    // 切换模式
                                    switchModel(model);

                                }
                            }, R.style.dialog);
                    // Feature id 1 is Window.FEATURE_NO_TITLE, so the mode dialog has no title
                    // bar.
                    dialog.requestWindowFeature(1);

                    // 获取当前Activity所在的窗体
                    Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
                    // 设置Dialog的窗体宽度
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    // The dialog spans the full display width and sits 300 px lower.
                    params.width = display.getWidth();
                    params.y = 300;
                    dialog.getWindow().setAttributes(params);
                    dialog.show();
                }
            }
        });

	}

	/**还原所有相机选项按钮的显示状态*/
	private void resetCameraButtons() {
		camera1Button.setBackgroundDrawable(
				getResources()
						.getDrawable(
								R.drawable.btn_camera_pre));
		camera2Button.setBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.btn_camera_pre));
		camera3Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		camera4Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		camera5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		camera6Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));//按钮背景图片
		camera1Button.setTextColor(Color.parseColor("#FFFFFF")); //RGB
		camera2Button.setTextColor(Color.parseColor("#FFFFFF"));
		camera3Button.setTextColor(Color.parseColor("#FFFFFF"));
		camera4Button.setTextColor(Color.parseColor("#FFFFFF"));
		camera5Button.setTextColor(Color.parseColor("#FFFFFF"));
		camera6Button.setTextColor(Color.parseColor("#FFFFFF"));

	}

	// 根据当前设置值绘制底部菜单
	private void rebuildModeGrid() {
		// Rebuilt from modeLabels and modeValues whenever a value changes, which replaces the
		// adapter and the item listener each time.
		modeItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for (int i = 0; i < modeLabels.length; i++) {
			map = new HashMap<String, Object>();
			map.put("item_name", modeLabels[i]);
			map.put("item_value", modeValues[i]);
			modeItems.add(map);
		}

		String[] from = { "item_name", "item_value" };
		int[] to = { R.id.main_btn_item_name, R.id.main_btn_item_value };
		modeAdapter = new SimpleAdapter(this, modeItems,
				R.layout.main_btn_item, from, to);
		modeGrid.setAdapter(modeAdapter);
		modeGrid.setHorizontalSpacing(codeZero);
		modeGrid.setOnItemClickListener(new ButtonItemClickListener());

	}
	/**
	 * Records the mode, shows cameras 1 to 3 again and tells the camera whether aerial photo mode
	 * is on. Aerial mode hides 1 to 3 and, if one of them is shown, switches to camera 4.
	 * cameraHandler reads currentModel to double progress in aerial mode.
	 */
	private void switchModel(String model) {
        currentModel = model;
        camera1Button.setVisibility(View.VISIBLE);
        camera2Button.setVisibility(View.VISIBLE);
        camera3Button.setVisibility(View.VISIBLE);
        if (model.equals(CameraModes.autoMode)) {
            sendAirPhotoMode(CameraModes.offOption);
            modelSetButton
                    .setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_model_auto));
        } else if (model.equals(CameraModes.manualMode)) {
            sendAirPhotoMode(CameraModes.offOption);
            modelSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_manual));
        } else if (model.equals(CameraModes.sportsScene)) {
            sendAirPhotoMode(CameraModes.offOption);
            modelSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_movement));
        } else if (model.equals(CameraModes.indoorScene)) {
            sendAirPhotoMode(CameraModes.offOption);
            modelSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_indoor));
        } else if (model.equals(CameraModes.aerialMode)) {
            // 航拍模式只使用 4-6 号相机
            modelSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_auto));
            camera1Button.setVisibility(View.GONE);
            camera2Button.setVisibility(View.GONE);
            camera3Button.setVisibility(View.GONE);
            sendAirPhotoMode(CameraModes.onOption);

            if (currentCameraSlot < 4){
                resetCameraButtons();//清除选中状态
                playVideo(4);
                camera4Button.setTextColor(Color.parseColor("#000000"));
                camera4Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
            }
        }
        Toast.makeText(this, model, Toast.LENGTH_LONG).show();

    }
	private void sendAirPhotoMode(String Air_photo_mode){
		remoteCam.sendCommand(remoteCam.buildSetSettingCmd(sessionToken, "Air_photo_mode", Air_photo_mode));
	}
	// 设置值
	private void setModeValue(String paramString) {
		// Stores the value in the modeValues slot for currentMode. A mode not listed falls back to
		// the ISO slot.
		currentValue = paramString;

		if (currentMode.equals(CameraModes.isoOption))
			modeValues[0] = currentValue;
		else if (currentMode.equals(CameraModes.meteringMode))
			modeValues[1] = currentValue;
		else if (currentMode.equals(CameraModes.evOption))
			modeValues[3] = currentValue;
		else if (currentMode.equals(CameraModes.whiteBalanceMode))
			modeValues[4] = currentValue;
		else
			modeValues[0] = currentValue;
		rebuildModeGrid();
	}

	/**
	 * Fills the sideways option strip for the given setting and positions it on the given value.
	 * Before first init completes, only ISO is accepted. HDR toggles the HDR flag and returns
	 * without touching the strip.
	 */
	private void  refreshSettingList(String context ,String value)
    {
		if (context.equals(CameraModes.isoOption) || ! firstInit){

			if (context.equals(CameraModes.isoOption)){
                optionValues = cameraConfig.isoOptions;
			}
			else if (context.equals(CameraModes.meteringMode)){
                optionValues = cameraConfig.meteringOptions;
				// Metering options are converted to display labels before they are shown.
				String[] say = new String[cameraConfig.meteringOptions.length];
				for (int i = 0; i < cameraConfig.meteringOptions.length; i++){
					say[i] = Config.toDisplayLabel(cameraConfig.meteringOptions[i]);
				}
                optionValues = say;
			} else if (context.equals(CameraModes.hdrOption)){
				pendingScroll = false;
				// Turning HDR on also sets EV to the middle option on the camera and in the menu,
				// for example index 3 of seven. reduceShotCount is the flag the photo path reads
				// as HDR.
				if (modeValues[2].equals("关闭")){
					// 开启HDR时曝光补偿恢复为中间值
					remoteCam.sendCommand(
							remoteCam.buildSetSettingCmd(sessionToken, cameraConfig.toCameraKey(CameraModes.evOption), cameraConfig.exposureOptions[ cameraConfig.exposureOptions.length / 2]));
					modeValues[3] = cameraConfig.exposureOptions[ cameraConfig.exposureOptions.length / 2];

					modeValues[2] = "开启";

                    Config.reduceShotCount = true ;
				}else{

					modeValues[2] = "关闭";
                    Config.reduceShotCount = false ;
				}
                this.footerText.setText(Config.buildStatusText());
				rebuildModeGrid();
				return;
			}else if (context.equals(CameraModes.evOption)){
                optionValues = cameraConfig.exposureOptions;
			}else if (context.equals(CameraModes.whiteBalanceMode)){
				String[] say = new String[cameraConfig.whiteBalanceOptions.length];
				for (int i = 0; i < cameraConfig.whiteBalanceOptions.length; i++){
					say[i] = Config.toDisplayLabel(cameraConfig.whiteBalanceOptions[i]);
				}
                optionValues = say;
			}else{
                optionValues = cameraConfig.isoOptions;
			}

			List<Map<String, Object>> settingItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> settingsItem;
			int selected = 0 ;
			for (int i = 0; i < optionValues.length; i++) {
				settingsItem = new HashMap<String, Object>();
				settingsItem.put("item_value", optionValues[i]);
				settingItems.add(settingsItem);
				// If several options equal the value, the last one wins. If none matches, the
				// selection stays at 0.
				selected = optionValues[i].equals( value )? i : selected; //获取光标位置
			}

			String[] from = { "item_value" };
			int[] to = { R.id.main_btn_set_item_value };
			SimpleAdapter adapter = new SimpleAdapter(this, settingItems,
					R.layout.main_btn_set_item, from, to);
			DisplayMetrics metaData = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metaData);//获取屏幕像素化数据

            // Each option is 63 dp wide, with one column per option so the strip scrolls sideways.
            // At density 2.0 an item is 126 px, and ten options need 1260 px.
            listWidth = (int) (settingItems.size() * 63 * metaData.density);
            itemWidth = (int) (63*metaData.density);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listWidth, LinearLayout.LayoutParams.MATCH_PARENT);

			settingsGrid.setAdapter(adapter);
			settingsGrid.setColumnWidth(itemWidth);
			settingsGrid.setLayoutParams(layoutParams);
			settingsGrid.setHorizontalSpacing(0);
			settingsGrid.setStretchMode(GridView.NO_STRETCH);
			settingsGrid
					.setNumColumns(settingItems.size());
			settingsGrid.setSelected(true);
			settingsGrid.setSelection(selected);
			settingsGrid
					.setOnItemClickListener(new ModelItemClickListener());
			settingsGrid.setOnTouchListener(new GridTouchListener());
			settingsGrid.setHorizontalSpacing(0);

            // Config computes the horizontal scroll that places value relative to the screen
            // width.
            int focusOffsetX = Config.calcOffsetForOption(optionValues, value , screenWidth , itemWidth);

			// A running animation is interrupted so that two threads never feed scrollHandler
			// together.
			if (scrollThread != null) {
				try {
					scrollThread.interrupt();
				} catch (Exception err) {
				}
			}
			// 滚动到选中的值
            if ( pendingScroll ) {
                // A menu tap jumps straight to the value. A drag release sets scrollAnimate
                // instead and animates from scrollPosition.
                settingsGrid.scrollTo(focusOffsetX, viewTop);
                pendingScroll = false;
            }
			if ( scrollAnimate ) {
                scrollAnimate = false;
                scrollThread = new Thread(
						new ScrollRunnable(focusOffsetX, viewTop, scrollPosition));
				scrollThread.start();
			}

            // The first ISO refresh during init starts the mac.txt upload. Its completion (2309)
            // ends init.
            if (context.equals(CameraModes.isoOption) && firstInit) {
                uploadMacAddr();
            }
		}

    }

	/**
	 * Stops the video and uploads the phone's mac.txt to the camera. If the file is missing or
	 * cannot be checked, three long toasts name the folder and nothing is sent.
	 */
	private void uploadMacAddr() {
        wifiNameText.setText("wifi:" + Config.defaultWifiKey);
		// 停止视频
		stopVideo();
		try {
			File daFile = new File(Config.macDir + "mac.txt");
            if (!daFile.exists()) {
                Toast.makeText(getApplicationContext(),
                        "get mac failed.\n" + Config.macDir,
                        Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),
                        "get mac failed.\n" + Config.macDir,
                        Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),
                        "get mac failed.\n" + Config.macDir,
                        Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "get mac failed.\n" + Config.macDir,
                    Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(),
                    "get mac failed.\n" + Config.macDir,
                    Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(),
                    "get mac failed.\n" + Config.macDir,
                    Toast.LENGTH_LONG).show();
            return;
        }
        remoteCam.putFile(Config.macDir
                + "mac.txt",
                "/tmp/fuse_d/mac.txt");

    }

	/**
	 * Posts the named action to actionHandler after the given number of seconds, using a new
	 * thread.
	 */
	private void scheduleMessage(int delayTime, String str) {
		new Thread(new DelayedMessageTask(delayTime, str)).start();
	}

	/**
	 * Same as scheduleMessage, but the delay is in milliseconds.
	 */
	private void scheduleMessageMs(int delayTimeMs, String str) {
		new Thread(new DelayedMessageTask(delayTimeMs, str, "ms")).start();
	}

	@Override
	public void onChannelEvent(final int eventCode, final Object param,
			final String... extras) {
		// Everything runs through runOnUiThread, so the handlers below can touch views and
		// dialogs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Log.i("Main onChannelEvent", String.valueOf(eventCode));
				// Event 4865 is only logged at this point.
				if (eventCode == 4865) {
					Log.i("IChannelListener", param.toString()
							+ "\nIChannelListener TAKE_PHOTO");
				} else {
					switch (eventCode) {
						case 1543:
							Toast.makeText(getApplicationContext(), "正在校正.", Toast.LENGTH_LONG).show();
							break;
						// Gyro readings data0 to data7 are joined with spaces and forwarded. With
						// no settings screen registered, the event returns before the category
						// dispatch.
						case 1544:
							// 陀螺仪数据
							if (appSetActivity != null) {
								try {
									JSONObject gyroJson = new JSONObject(param.toString());
									String gyroString = gyroJson.getString("data0") + " ";
									gyroString += gyroJson.getString("data1") + " ";
									gyroString += gyroJson.getString("data2") + " ";
									gyroString += gyroJson.getString("data3") + " ";
									gyroString += gyroJson.getString("data4") + " ";
									gyroString += gyroJson.getString("data5") + " ";
									gyroString += gyroJson.getString("data6") + " ";
									gyroString += gyroJson.getString("data7");

									appSetActivity.refGxyzData(Config.formatAxisPosition(gyroString));
								} catch (Exception e) {

								}

								// Keeps polling while reloadPending is set, about every 100 ms.
								// The sleep runs on the UI thread.
								if (reloadPending){
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {

									}
									remoteCam.sendCommand(remoteCam.buildGetGyroCmd(sessionToken));
								}
								break;
							}
							return;
						case 123456:
							Log.i("EVENT_STOP_VF_TAKE", "CMD_CHANNEL_EVENT_STOP_VF_TAKE");
							// With no retry outstanding, this steps the slot through 1 to 6 and
							// wraps 6 back to 1. Otherwise it asks for status.
							if(photoRetryCount == 0){
								lastGetCamera++;
								if (lastGetCamera > 6) {
									lastGetCamera = 1;
								}
								currentCameraSlot = lastGetCamera;
								break;
							}
							remoteCam.sendCommand(remoteCam.buildStatusCmd(sessionToken));
							break;
						default:
							break;
					}
					// 按事件类别分发
					switch (eventCode & 0x7fffff00) {
						// The category is the code with its low 8 bits cleared. 2306 & 0x7fffff00
						// = 2304 goes to transfers, 1026 goes to live view and codes under 256 go
						// to handleChannelEvent. 1544 gives 1536 and matches no case.
						case 0:
							handleChannelEvent(eventCode, param, extras);
							break;
						case 1024:
							handleLiveViewEvent(eventCode, param);
							break;
						case 2304:
							handleTransferEvent(eventCode, param);
							break;
						default:
							break;
					}
				}
			}
		});

	}

	// 加载首选
	private void loadPreferences(SharedPreferences paramSharedPreferences) {
        // Values are read from the preferences field. The device address is replaced only if a
        // stored value exists.
        connectivityType = preferences.getInt(
                connectivityKey, 3);
		selectedBtName = preferences.getString(selectedBtNameKey, "");
		selectedBtAddress = preferences.getString(selectedBtAddressKey,
				"00:00:00:00:00:00");
	}

	// 保存首选
	private void savePreferences(SharedPreferences paramSharedPreferences) {
		SharedPreferences.Editor localEditor = paramSharedPreferences.edit();
		localEditor.putInt(connectivityKey, connectivityType);
		localEditor.putInt("selected_module", selectedModule);
		localEditor.putString("selected_bt_device_name", selectedBtName);
		localEditor.putString("selected_bt_device_addr", selectedBtAddress);
		localEditor.commit();
	}

	private String getLocalIpAddress() {
		WifiManager wm = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		int power = wm.getConnectionInfo().getIpAddress();
		String ip = String.format("%d.%d.%d.%d", power & 0xff, power >> 8
                & 0xff, power >> 16 & 0xff, power >> 24);
		return ip;
	}

	/**
	 * Handles session-level codes below 256. Codes of 80 and above are errors. The rest update
	 * photo progress, settings, storage, battery, firmware version, token and thumbnails.
	 */
	private void handleChannelEvent(int paramInt, Object paramObject,
			String... paramVarArgs) {

		// 80 以上为错误事件
		if (paramInt >= 80) {
			handleCameraError(paramInt, paramObject);
			return;
		}

		// A JSON reply whose text contains 258 schedules a session start in 5 s, unless one is
		// already marked started.
		if (paramInt == 3) {
			try {
				new JSONObject(paramObject.toString());
				if (paramObject.toString().contains("258")) {
					if (!sessionStarted) {
						scheduleMessage(5, "startSession");
					}
					return;
				}
			} catch (Exception e) {
			}
		}

		// An Image_sensor confirmation for a set command restarts live view behind the loading
		// overlay.
		if (paramInt == 12) {
			try {
				JSONObject sensorJson = new JSONObject(paramObject.toString());
				if (sensorJson.getString("type").equals("Image_sensor") && sensorJson.getInt("msg_id") == 2) {
					showLoading();
					remoteCam.startLiveView();
					return;
				}
			} catch (JSONException e) {
			}
		}

		switch(paramInt){
		case 1:
			// Event 1 is the slot report. A param of sensor4 sets both the shown slot and
			// lastGetCamera to 4.
			try {
				currentCameraSlot = lastGetCamera = Integer.parseInt(new JSONObject(paramObject.toString())
						.getString("param").replace("sensor", ""));

                // First slot report of an HDR exposure. It stores the start time for the 60 s
                // guard, replaces any tracking thread with one for the current stage, and requests
                // a photo 1 s later.
                if (Config.hdrShooting && Config.reduceShotCount) {
                    takingPhoto = false;
                    Config.hdrShooting = false;

                    Config.setPreference(this, "take_photo",
                            Long.valueOf(System.currentTimeMillis()/1000).toString().toString());
                    try {
                        if (takePhotoThread != null)
                            takePhotoThread.interrupt();
                    } catch (Exception err) {

                    }
                    try {
                        takePhotoThread = new Thread(new TakePhotoThread(hdrStage));
                        takePhotoThread.start();
                    } catch (Exception err) {

                    }
                    scheduleMessage(1, "takePhoto");
                }

				// Same steps for a plain shot. Clearing takingPhoto means later reports only move
				// the highlight.
				if (takingPhoto &&  !Config.reduceShotCount){
                    takingPhoto = false;

                    Config.setPreference(this, "take_photo",
                            Long.valueOf(System.currentTimeMillis() / 1000).toString().toString());
                    try {
                        if (takePhotoThread != null)
                            takePhotoThread.interrupt();
                    } catch (Exception err) {
                    }
                    try {
                        takePhotoThread = new Thread(new TakePhotoThread());
                        takePhotoThread.start();
                    } catch (Exception err) {
                    }
                    scheduleMessage(1, "takePhoto");
                }

                // All six buttons return to the unselected look. Then the reported slot is
                // highlighted; a value outside 1 to 6 leaves none highlighted.
                camera1Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
                camera2Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
                camera3Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
                camera4Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
                camera5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
                camera6Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));

                camera1Button.setTextColor(Color.parseColor("#FFFFFF"));
                camera2Button.setTextColor(Color.parseColor("#FFFFFF"));
                camera3Button.setTextColor(Color.parseColor("#FFFFFF"));
                camera4Button.setTextColor(Color.parseColor("#FFFFFF"));
                camera5Button.setTextColor(Color.parseColor("#FFFFFF"));
                camera6Button.setTextColor(Color.parseColor("#FFFFFF"));

                switch ( currentCameraSlot) {
                    case 1:
                        camera1Button.setTextColor(Color.parseColor("#000000"));
                        camera1Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                        break;

                    case 2:
                        camera2Button.setTextColor(Color.parseColor("#000000"));
                        camera2Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                        break;
                    case 3:
                        camera3Button.setTextColor(Color.parseColor("#000000"));
                        camera3Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                        break;
                    case 4:
                        camera4Button.setTextColor(Color.parseColor("#000000"));
                        camera4Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                        break;

                    case 5:
                        camera5Button.setTextColor(Color.parseColor("#000000"));
                        camera5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                        break;
                    case 6:
                        camera6Button.setTextColor(Color.parseColor("#000000"));
                        camera6Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
                        break;
                    default:
                        break;
                }
			}catch(Exception e)
            {

            }
			break;
		case 4:
			// A failure message naming a 192.168. address restarts the app.
			if (paramObject.toString().contains("192.168.")) {
				disconnectAndRestart( "can not connect");
			}
			break;
		case 5:
            // Listing reply from listFiles. openPhotoList decides whether it opens the album or
            // only feeds the Image.info check.
            dismissDialogs();
            openPhotoList(paramObject.toString());
            break;
		case 9:
			// Live view is ready, so refVideo 1 ms later prepares the player. A pending camera
			// switch also closes its wait dialog.
			videoRefreshReady = true;
			if (videoPending){
                videoPending = false;
				dismissDialogs();
			}
			scheduleMessageMs(1, "refVideo");
			break;
		case 10: {
			Log.i("getAllSettings", "111");
            JSONObject msg = (JSONObject) paramObject;
			try {
                // A negative rval means the camera refused. Otherwise the reply opens the settings
                // screen on the settings-button path, or fills the menu once on the first load.
                // Device info is requested afterwards in every case.
                if (msg.getInt("rval") < 0) {
                    showAlert(getString(R.string.tip_error),
                            getString(R.string.tip_set_option_empty));
                } else {
                    footerText.setText(Config.buildStatusText());
                    if (settingsRequested) {
                        openAppSettings(paramObject.toString());
                    }
                    else if (firstLoad) {
                        firstLoad = false;
                        updateAllSettings(msg);
                    }
                    if (firstInit)
                        wifiNameText.setText("初始化参数...");

                }

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("getAllSettings", e.getMessage());
			}

			remoteCam.getDeviceInfo();
            break;
		}
		case 11:
			updateSettingOptions( (JSONObject) paramObject);
			break;
		case 12:
			try {
				// A Title_info reply only triggers a status request. Other event 12 replies ask
				// for status during a shot; otherwise they start the 2 s hide timer, or restart it
				// if one is running.
				if (((JSONObject) paramObject).getString("type")
						.equals("Title_info")) {
					remoteCam.sendCommand(remoteCam.buildStatusCmd(sessionToken));
					break;
				}
			} catch (JSONException e) {
			}

            if (takingPhoto ){
                remoteCam.sendCommand(remoteCam.buildStatusCmd(sessionToken));
            }else if (!hideSettingsPending) {
                hideSettingsPending = true;
                new Thread(new HideSettingsTask(2000, "hideSet"))
                        .start();
            }else {
				hideDelayMs = 2000;
			}
			break;
		case 13:
		case 35:
			dismissDialogs();
			break;
		case 15:
			// Free storage is updated and the footer redrawn.
			Config.setFreeStorage(paramObject.toString());
			footerText.setText(Config.buildStatusText());
			break;
		case 17:
			try {
				// Device info is text with newlines turned into semicolons. The fw_ver field is
				// split on spaces, and token 2 is parsed as an English month name. Date.getMonth
				// is zero-based, so Mar gives 2. The version is token 6, then the month, then
				// tokens 3 and 4; it is compared with the stored v preference.
				String dev = (String) paramObject;

				Log.i("GET_DEVINFO", dev);
				dev = dev.replaceAll("\n", ";");
				String sub1 = dev.split("fw_ver")[1].split(";")[0]
						.replace(":", "");

				String[] s = sub1.split(" ");
				Date date = new SimpleDateFormat("MMM", Locale.US)
						.parse(s[2]);

				String version = s[6] + (date.getMonth()) + s[3] + s[4];
				Log.i("GET_DEVINFO", version);

                Config.setAppVersion(version);

                checkUpdateAvailable();

                String[] info = dev.split(";");
				// Free and total space lines refresh the storage figures shown in the footer.
				for (String str : info) {
					if (str.startsWith("free space:")) {
						Config.setFreeStorage(str
								.replace("free space: ", ""));

					} else if (str.startsWith("total space:")) {
						Config.setTotalStorage(str
								.replace("total space: ", ""));
					}
				}
				footerText.setText( Config.buildStatusText());
			} catch (Exception ex) {

				System.out.println(ex.getMessage());
			}
			break;
		case 18:
			Toast.makeText(this, getString(R.string.tip_flomat_success), Toast.LENGTH_LONG).show();
			// After a card format the mac.txt upload is repeated. flomatSuccess routes its
			// completion (2309) to the init path instead of the restart notice.
			flomatSuccess = true;
			remoteCam.putFile(Config.macDir + "mac.txt",
					"/tmp/fuse_d/mac.txt");
			break;
		case 20:
			// The battery level updates the footer, then device info is requested again.
			Config.setBatteryLevel((String) paramObject);
            footerText.setText(Config.buildStatusText());
            remoteCam.getDeviceInfo();
			break;
		case 22:
			// The stored switch command is resent 1 ms later through the sendLastCmd action.
			if (lastCmd.length() > 2) {
				scheduleMessageMs(1, "sendLastCmd");
			}
			break;
		case 23:
			// 获取到新的 token
			photoWorkDone = false;
			// The new token is copied into RemoteCam and cameraConfig, so all later commands carry
			// it.
			startSessionPending = false;
			sessionToken = (Integer) paramObject;
			remoteCam.token = sessionToken;
			cameraConfig.setToken(sessionToken);

			// Only the first non-zero token fetches all settings, 2 s later. Any other token
			// restarts the video.
			if (sessionToken != 0 && !settingsFetched) {
                settingsFetched = true;
				scheduleMessage(2, "getAllSettings");
			} else {
				startVideo();
			}

			Toast.makeText(this, "TOKEN_"+sessionToken, Toast.LENGTH_LONG).show();
			break;
		case 32:
			showWaitDialog("Connecting to Remote Camera");
			break;
		case 33:
			showWaitDialog("正在加载列表...");
			break;
		case 34:
			showWaitDialog("Waking up the Remote Camera");
			break;
		case 36:
			showAlert("Info", ( paramObject.equals('0')) ? "Set_Attribute OK" : "Set_Attribute failed");
			break;
		case 37:
			// A reply of -1 is reported as an error for the current thumbIndex. A pending download
			// action gets the file name back, and anything else is a plain getThumb reply.
			if (paramObject.toString().equals("-1")){
                Config.sendBroadcastMessage(this, Config.mainBroadcastAction, Config.photoListBroadcastAction,
                        "getThumb","error", thumbIndex);
                break;
            }
            if (thumbAction != null){
                Config.sendBroadcastMessage(this, Config.mainBroadcastAction, Config.photoListBroadcastAction,
                        thumbAction,paramObject.toString(), thumbFileName);
                thumbAction = null;
                break;
            }
            Config.sendBroadcastMessage(this, Config.mainBroadcastAction, Config.photoListBroadcastAction,
                    "getThumb",paramObject.toString(), thumbIndex);
			break;
		case 4865:
			Log.i("IChannelListener", paramObject.toString()
					+ "\nIChannelListener TAKE_PHOTO");
			Toast.makeText(this, paramObject.toString() + "xx", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Compares the stored v value numerically with the camera version. With a stored 2031 against
	 * 2021, the update dialog is scheduled once, 7 s later. An empty stored value skips the check.
	 */
	private void checkUpdateAvailable() {
		//检查更新
		String cVersion = Config.getPreference(getApplicationContext(), "v");
		if (!cVersion.equals("") && Long.parseLong(cVersion) > Long
				.parseLong(Config.getAppVersion()) && !updateAlertShown) {
			updateAlertShown = true;
			scheduleMessage(7, "cheakUpdateAlert");
		}
	}

	/**
	 * Shown only if the firmware file exists in the local bin folder. Choosing upgrade stops the
	 * video and uploads the file to /tmp/fuse_d/, and the upload's transfer events drive the
	 * progress dialog.
	 */
	private void showFirmwareUpdateDialog()
    {
        try {
            File file = new File(Config.binDir + Config.firmwareFileName);
            if (!file.exists())
            {
                return;
            }
        }catch(Exception e){
            return;
        }

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("是否升级相机固件？");
		builder.setTitle("提示");
		builder.setPositiveButton("升级",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                        int which) {
                    dialog.dismiss();
                    stopVideo();
                    remoteCam.putFile(Config.binDir + Config.firmwareFileName,
                            "/tmp/fuse_d/" + Config.firmwareFileName);
                }
            });
		builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        Dialog updateDialog = builder.create();
		Display display1 = this.getWindowManager().getDefaultDisplay();
		// 设置Dialog的窗体宽度和位置
		WindowManager.LayoutParams params1 = updateDialog.getWindow()
				.getAttributes();
		params1.width = display1.getWidth();
		params1.y = display1.getHeight();
		updateDialog.getWindow().setAttributes(params1);
		updateDialog.show();
	}

	/**
	 * Offered when the Image.info check finds an incomplete shot.
	 */
	private void showPhotoIncompleteDialog()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("检测到拍摄部分场景不完整,是否查看？");
        builder.setTitle("提示");
        builder.setPositiveButton("查看",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // Lists files again. With checkingPhotos already cleared, the Image.info
                        // that follows opens the album.
                        remoteCam.listFiles(Config.mediaPath
                                + " -D -S");
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dlg = builder.create();
        Display display1 = this.getWindowManager().getDefaultDisplay();
        // 设置Dialog的窗体宽度和位置
        WindowManager.LayoutParams params1 = dlg.getWindow()
                .getAttributes();
        params1.width = display1.getWidth();
        params1.y = display1.getHeight();
        dlg.getWindow().setAttributes(params1);
        dlg.show();
    }

	private void hideSettingsBar() {
		settingsImageView.setVisibility(View.INVISIBLE);
		settingsGrid.setVisibility(View.INVISIBLE);
	}

	private void showSettingsBar() {
		settingsImageView.setVisibility(View.VISIBLE);
		settingsGrid.setVisibility(View.VISIBLE);
	}

    /**
     * An empty or unparseable listing only shows the empty-album toast.
     */
    private void openPhotoList(String jsonString) {

        try {

            JSONArray photoArray = new JSONObject(jsonString).getJSONArray("listing");
            Log.i("startPhotoList", "startPhotoList contents.length():" + photoArray.length());
            if (photoArray.length() < 1) {
                Toast.makeText(this, "相册为空.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, "相册为空.", Toast.LENGTH_LONG).show();
            return;
        }

        // 先下载图片信息文件
        photoListJson = jsonString;
        // The listing is kept for the album, and Image.info is downloaded. Its completion (2306)
        // either checks the file or opens the album with both.
        openingPhotoList = true;
        remoteCam.getFile("/tmp/fuse_d/LOG/Image.info");
    }

    /**
     * Passes cameraConfig, the downloaded Image.info path and the kept listing to the timeline
     * album.
     */
    private void openPhotoListActivity(String imageInfo) {
        Intent intent = new Intent(this, PhotoListWithTimeLineActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("config", cameraConfig);
        intent.putExtras(bundle);
        intent.putExtra("image_info", imageInfo);
        intent.putExtra("json_list", photoListJson);
        startActivity(intent);

        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);// 切换效果
    }

	/**
	 * Acts on error codes 130, 132, 133 and 134 only. A broken channel (132) restarts the app
	 * unless a session start is pending.
	 */
	private void handleCameraError(final int errorCode, final Object message) {
		switch (errorCode) {

		case 130:
			showAlert("Error", "Invalid bluetooth device");
			break;
        case 132:
            if (startSessionPending) {
                if (!sessionStarted) {
                    sessionStarted = true;
                    scheduleMessage(1, "startSession");
                }
                Toast.makeText(this, "Lost isSwitchCamera", Toast.LENGTH_LONG).show();
                break;
            }
            disconnectAndRestart( "ERROR_BROKEN_CHANNEL");
			break;
		case 133:
			showAlert("Error", "Cannot wakeup the Remote Camera");
			break;
		case 134:
			showAlert(
					"Error",
					"Cannot connect to the Camera. \nPlease make sure the selected camera is on. \nIf problem persists, please reboot both camera and this device.");
			break;
		default:
			break;
		}
	}
	/**
	 * Relaunches the launcher activity with the error text in the tip extra, clearing activities
	 * above it, then kills this process.
	 */
	private void disconnectAndRestart(String errInfo){

        Toast.makeText(
                this,
                "与相机断开连接……\n\n错误代码:"
                        + errInfo, Toast.LENGTH_LONG).show();

            // The launch intent is built from this package's launcher entry.
            Intent mStartActivity = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            mStartActivity.putExtra("tip","与相机断开连接……\n\n错误代码:" + errInfo);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            android.os.Process.killProcess(android.os.Process.myPid());
	}

    private void handleTransferEvent(int paramInt, Object paramObject) {
		switch (paramInt) {
		case 2305:
			// 传输进度
			if (!thumbRequestPending) {
                // Progress is silent during a thumbnail fetch. An album open shows the percent in
                // the dialog, and other transfers broadcast progress to fromSource.
                if (openingPhotoList) {
                    if (progressDialog != null)
                        progressDialog.setMessage(paramObject.toString() + "%");

                } else
                    Config.sendBroadcastMessage(this, Config.mainBroadcastAction, fromSource,
                            "progress", paramObject.toString());

                System.out.println(paramObject);
            }
			break;
		case 2306: {
			// 传输完成
			String filePath = (String) paramObject;

            // The finished file is Image.info for the album when openingPhotoList is set.
            // Otherwise the result goes back to whichever screen asked, via fromSource.
            if (openingPhotoList) {
                openingPhotoList = false;
                // A check request verifies the last shot or every image, and only offers the
                // incomplete-scene dialog when verification fails.
                if (checkingPhotos) {
                    checkingPhotos = false;
                    if (checkingLastShot) {
                        checkingLastShot = false;
                        if (!Config.verifyLastImageInfo(filePath)) {
                            showPhotoIncompleteDialog();
                        }
                    } else {
                        if (!Config.verifyImageInfoAll(filePath)) {
                            showPhotoIncompleteDialog();
                        }
                    }

                } else {
                    // 直接打开相册
                    openPhotoListActivity(filePath);
                    // The album is opened first, then the stream player is released.
                    stopVideo();
                }
            } else {

                // Other screens receive the ok result with the local path.
                Config.sendBroadcastMessage(this, Config.mainBroadcastAction, fromSource,
                        "ok", filePath);
                // 打开图片
                if (!openImageWhenDone) {

                    pendingFilePath = null;
                } else {
                    dismissDialogs();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri test = Uri.parse("file://" + filePath);
                    intent.setDataAndType(test, "image/*");
                    startActivity(intent);
                    openImageWhenDone = false;
                }
            }
            break;
		}
		case 2308:
			// Sets the progress bar directly from the transfer's integer value.
			progressDialog.setProgress((Integer) paramObject);
			break;
		case 2309:
			// 上传结束
			if (!firstInit && !videoRefreshReady && !flomatSuccess)
            {
                // Once init has finished, with no live-view refresh pending and no format just
                // done, the upload ends with the manual camera-restart notice.
                showAlert("提示", "上传成功，请手动重启相机开始升级");
			}
			else
            {
                // The other path ends first init, clears the format flag and lists files so
                // Image.info is checked for every image.
                firstInit = false;
                flomatSuccess = false;
                checkingPhotos = true;

                remoteCam.listFiles(Config.mediaPath
                        + " -D -S");
            }
			// The stream player is prepared again after every upload end, whichever path ran.
			startVideo();
			firmwarePath = null;
			break;
		case 2310:
			// 校验文件
			if (!firstInit && !videoRefreshReady && !flomatSuccess) {
                // The checking and uploading dialogs use the same three-flag condition as the
                // upload end.
                showWaitDialog("正在校对文件");
			}
			break;
		case 2311:
			break;
		case 2313:
			// 正在上传
			if (!firstInit && !videoRefreshReady && !flomatSuccess) {
                showUpgradeProgress("正在上传固件到相机,请勿关闭相机.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        remoteCam.cancelPutFile(firmwarePath);

                    }
                });
            }
			break;
		default:
			break;
		}
	}

    private void handleLiveViewEvent(int code, Object obj) {
		switch (code) {
		case 1026:
            // Live view could not connect. The live view is reset before the error alert.
            remoteCam.resetLiveView();
            showAlert("Error", "Cannot connect to LiveView!");
			break;
		default:
			break;
		}
	}

	/**
	 * Closes whichever of the two dialogs exist. Every show method calls this first, so at most
	 * one of them is on screen.
	 */
	private void dismissDialogs() {
        Log.i("dismissDialog", "dismissDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    private void showAlert(String title, String message) {
        dismissDialogs();
        alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message).setPositiveButton("好", null).show();
    }

    //等待对话框
    private void showWaitDialog(String tip) {
        // The wait dialog cannot be dismissed by the user; it closes only through dismissDialogs.
        dismissDialogs();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍后");
        progressDialog.setMessage(tip);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @SuppressLint("NewApi")
    private void showUpgradeProgress( String tip, DialogInterface.OnClickListener listener) {
        dismissDialogs();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(tip);
        // Horizontal 0 to 100 bar whose negative button runs the caller's listener.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消升级",
                listener);
        progressDialog.show();
    }

	/**
	 * Horizontal determinate bar for photo and startup-wait progress, which cameraHandler sets.
	 */
	private void showProgressDialog(String tip) {
        dismissDialogs();
        progressDialog = new ProgressDialog(this);
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle(tip);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

	/**
	 * Confirms exit. On OK the camera session is ended and the app restarts through reatart.
	 */
	public void cancel() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定退出？");

		builder.setTitle("提示");
		builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        remoteCam.endSession();
                        dialog.dismiss();
                        reatart();
                    }
                });
		builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

		Dialog dialog = builder.create();
		Display display = this.getWindowManager().getDefaultDisplay();
		// 设置Dialog的窗体宽度和位置
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = display.getWidth();
		params.y = display.getHeight();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	/**
	 * Releases the player, finishes this screen and asks the app object to restart.
	 */
	public void reatart() {
        stopVideo();
        finish();
		APP.getInstance().restartApp();
	}
	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens the exit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
		}

		return false;
	}
   /**
    * Starts a switch to cameraNum. It releases the player and live view, stores the switch command
    * in lastCmd, and marks the video pending. Event 22 later sends the command, and event 9 closes
    * the wait dialog.
    */
   public void playVideo(int cameraNum){
       // 切换视频
       stopVideo();

       sessionStarted = false;
       startSessionPending = false;
       videoPending = true;
       // The switch command is only built here. It goes out when event 22 schedules sendLastCmd.
       lastCmd = remoteCam.buildSwitchCameraCmd(sessionToken,cameraNum);

       remoteCam.stopLiveView();

       currentCameraSlot = cameraNum;

       if (!videoRefreshReady){
           videoRefreshReady = true;
       }

   }
	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	protected void onDestroy() {

		// The broadcast receiver is unregistered before the activity goes away.
		unRegister();
		super.onDestroy();

	}

	/**
	 * Returns false and shows a toast while the loading overlay blocks input.
	 */
	private boolean checkReady()
    {
        boolean result = true;

        if ( !inputEnabled){
            Toast.makeText(getApplicationContext(), "请等待切换完成后继续操作.", Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }
    /**
     * Input stays blocked until hideLoading or loadingHandler message 2.
     */
    public void showLoading(){
        inputEnabled = false;
        loadingView.setVisibility(View.VISIBLE);

    }
    public void hideLoading(){
        inputEnabled = true;
        loadingView.setVisibility(View.GONE);
    }

    private void applyPreviewLayout() {
        // 获取当前屏幕
        int fullHeight = getWindowManager().getDefaultDisplay().getWidth();
        int fullMinusNavigationBarHeight = getWindowManager().getDefaultDisplay().getHeight();

        int navigationBarHeight = 0;
        // 获取缩放率
        double videoProportion = (double) videoHeight / videoWidth;
        double screenProportion = (double) fullHeight
                / (fullMinusNavigationBarHeight - navigationBarHeight);

        switch (previewScaleMode) {
            case 0: {
                if (screenProportion < videoProportion) {
                    int width = (int) (fullHeight / videoProportion);
                } else {
                    int height = (int) ((fullMinusNavigationBarHeight - navigationBarHeight) * videoProportion);
                }
                break;
            }
            case 1: {
                int width = (int) (fullHeight / videoProportion);
                break;
            }
            case 2: {
                int height = (int) ((fullMinusNavigationBarHeight - navigationBarHeight) * videoProportion);
                break;
            }
            case 4: {
                if (screenProportion < 16.0 / 9) {
                    int width = (int) (fullHeight / (16.0 / 9));
                } else {
                    int height = (int) ((fullMinusNavigationBarHeight - navigationBarHeight) * (16.0 / 9));
                }
                break;
            }
            case 5: {
                if (screenProportion < 4.0 / 3) {
                    int width = (int) (fullHeight / (4.0 / 3));
                } else {
                    int height = (int) ((fullMinusNavigationBarHeight - navigationBarHeight) * (4.0 / 3));
                }
                break;
            }
            case 6: {
                // 原始大小
                int width = videoWidth;
                int height = videoHeight;
                break;
            }
            default:
                break;
        }

    }

    // 设置列表的拖动处理
	private class GridTouchListener implements View.OnTouchListener {

		/**
		 * Hand-dragging for the option strip. Release picks a value, sends it to the camera and
		 * animates the strip onto it.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            // While loading, touches are consumed and ignored.
            if (!checkReady()) return true;
			int action = event.getAction();
            // Every touch resets the hide countdown to 2 s.
            hideDelayMs = 2000;
			if (action == MotionEvent.ACTION_DOWN) {
				touchStartX = (int) event.getRawX();
				touchStartY = (int) event.getRawY();
				return true;
			}
			// 当手指离开屏幕
			if (action == MotionEvent.ACTION_UP) {

				settingsExpanded = true;
                // Config.pickOption chooses the value from the negated scroll offset, the screen
                // width and the item width.
                String focusValue = Config.pickOption(optionValues,
						-v.getScrollX(), screenWidth , itemWidth  );

				// The placeholder items " " and "  " stand for the third and fifth metering
				// options.
				if ( focusValue.equals(" ") && currentMode.equals(CameraModes.meteringMode)) {
					focusValue = cameraConfig.meteringOptions[2];
				} else if ( focusValue.equals("  ") && currentMode.equals(CameraModes.meteringMode)) {
					focusValue = cameraConfig.meteringOptions[4];
				}
				// White balance and metering values go to the camera as internal labels, while the
				// menu keeps display labels.
				if (currentMode.equals(CameraModes.whiteBalanceMode) || currentMode.equals(CameraModes.meteringMode)) {
					focusValue = Config.toInternalLabel(focusValue);
					setModeValue(Config.toDisplayLabel(focusValue));
				}
                else
					setModeValue(focusValue);

				// The chosen value is sent to the camera under the key for currentMode.
				remoteCam
						.sendCommand(remoteCam.buildSetSettingCmd(sessionToken,
								cameraConfig.toCameraKey(currentMode), focusValue));
                // On release the strip animates to the chosen value instead of jumping.
                scrollAnimate = true;

                // The strip is rebuilt around the chosen value's display label.
                refreshSettingList(currentMode , Config.toDisplayLabel(focusValue));
				scrollPosition = v.getScrollX();
				scrollDirection = 0;
			}
			if (action == MotionEvent.ACTION_MOVE) {
				int xOffset = (int) event.getRawX() - touchStartX;
				int yOffset = (int) event.getRawY() - touchStartY;
				dragAccumulator += xOffset;
				// 每滑过半个item播放一次声音
				if ((dragAccumulator > (itemWidth / 2) || dragAccumulator < -(itemWidth / 2))) {
					// A tick plays, at double rate, each time the summed drag passes half an item.
					// With 128 px items that is more than 64 px, after which the sum restarts.
					dragAccumulator = 0;
					soundPool.play(shutterSoundId, 1, 1, 0, 0, 2);
				}

				scrollOffset = v.getLeft() + xOffset;
                scrollPosition = v.getLeft() + xOffset;
				scrollPosition = v.getScrollX();
                viewTop = v.getTop() + yOffset;
                viewTop = v.getTop();
                viewRight = v.getRight() + xOffset;
                viewBottom = v.getBottom() + yOffset;
                viewBottom = v.getBottom();

				scrollOffset = -v.getScrollX();

				if ( screenWidth - scrollOffset <= (screenWidth / 2 + itemWidth / 2)) {
					scrollDirection = -1;
				}
				if ( optionValues.length * itemWidth + scrollOffset <= screenWidth / 2) {
					scrollDirection = 1;
				}
				if ( optionValues.length * itemWidth + scrollOffset > screenWidth / 2  && screenWidth - scrollOffset > screenWidth / 2 + itemWidth / 2) {
					scrollDirection = 0;
				}

				v.scrollBy(v.getLeft() - xOffset - xOffset, viewTop);
				// The start point moves to each move event's position, so xOffset is a per-event
				// delta rather than a total.
				touchStartX = (int) event.getRawX();
				touchStartY = (int) event.getRawY();
			}
			return true;
		}
	}

    /* 主屏幕左右滑动切换相机 */
	private class SwipeSwitchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

            if (!inputEnabled) return true;

			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				swipeStarted = true;

				touchDownX = (int) event.getRawX();
				touchDownY = (int) event.getRawY();
			} else if (action == MotionEvent.ACTION_MOVE && swipeStarted) {

                int targetCamera = currentCameraSlot;
                if (((int) event.getRawX()) > touchDownX
                        && ((int) event.getRawX()) - touchDownX >= 200) {

                    swipeStarted = false;
                    targetCamera-- ;
                    targetCamera = currentCameraSlot == 1 ? 6 : targetCamera;

                    loadingView.setVisibility(View.VISIBLE);
                    AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_right_out_all);

                } else if (((int) event.getRawX()) < touchDownX
                        && touchDownX - ((int) event.getRawX()) >= 200) {

                    swipeStarted = false;
                    targetCamera ++ ;
                    targetCamera = currentCameraSlot == 6 ? 1 : targetCamera;

                    loadingView.setVisibility(View.VISIBLE);
                    AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_left_out_all);
                }

                if ( currentCameraSlot != targetCamera ){
                    switch (targetCamera){
                        case 1:
                            camera1Button.performClick();
                            break;
                        case 2:
                            camera2Button.performClick();
                            break;
                        case 3:
                            camera3Button.performClick();
                            break;
                        case 4:
                            camera4Button.performClick();
                            break;
                        case 5:
                            camera5Button.performClick();
                            break;
                        case 6:
                            camera6Button.performClick();
                            break;
                        default:
                            camera1Button.performClick();

                    }

                }

            }

			return true;
		}

	}

	/* 设置列表选项监听器 */
	class ModelItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Tapping an option only updates the menu value; nothing is sent to the camera here. Blank
		 * placeholder items are ignored.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {

			HashMap<String, String> map = (HashMap<String, String>) arg0
					.getItemAtPosition(position);
			String itemValue = (String) map.get("item_value");

			// A single-space item is a placeholder and is skipped.
			if (!itemValue.equals(" ")) {
                setModeValue(itemValue);
			}
	    }
    }

	/* 底部菜单监听器 */
	class ButtonItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Bottom-menu taps. Tapping the open item again collapses the strip; any other item opens
		 * the strip for that setting, scrolled to its current value.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			HashMap<String, String> map = (HashMap<String, String>) arg0
					.getItemAtPosition(arg2);
			// 再次点击当前项时收起设置列表
			if (currentMode.equals(map.get("item_name").toString()
					) && !settingsExpanded) {

                // The strip hides and the menu redraws when the open item is tapped again.
                hideSettingsBar();
				rebuildModeGrid();
				settingsExpanded = true;
			}
			else {
				// HDR neither becomes currentMode nor shows the strip, because refreshSettingList
				// only toggles it.
				if (!map.get("item_name").toString().equals(CameraModes.hdrOption)) {
					currentMode = map.get("item_name").toString();
                    showSettingsBar();
				}
                pendingScroll = true;
				refreshSettingList(map.get("item_name"), map.get("item_value"));
                settingsExpanded = false;
            }
        }
    }

	/**
	 * Animates the strip one pixel about every millisecond from the current position to the
	 * target. Going from 0 to 200 posts 200 messages to scrollHandler.
	 */
	class ScrollRunnable implements Runnable {
		int viewTop = 0;
		int targetPosition = 0;
        int currentPosition = 0;

        public ScrollRunnable(int pos, int top, int position) {
			this.viewTop = top;
			this.targetPosition = pos;
            this.currentPosition = position;
        }

		@Override
		public void run() {

			System.out.println("sleep thread ...");
            // Stops when the target is reached or scrollCancelled is set.
            while (currentPosition != targetPosition
					&& !scrollCancelled) {
                try {
					Thread.sleep(1);

					Message msg = new Message();
					if (targetPosition > currentPosition) {
                        currentPosition++;
					} else {
                        currentPosition--;
					}
					msg.what = currentPosition;
					scrollHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					// An interrupt from a newer refreshSettingList ends this animation.
					return;
				} catch (Exception err) {
					System.out.println("thread error...");
				}
			}

		}

	}

	/**
	 * Sleeps for the delay, then posts the action name to actionHandler as what 1.
	 */
	class DelayedMessageTask implements Runnable {
		int delayMillis = 1;
		String messageAction = "";

		/**
		 * This form takes seconds, so 3 becomes 3000 ms.
		 */
		public DelayedMessageTask(int seconds, String action) {
			this.delayMillis = seconds * 1000;
			messageAction = action;
		}

		/**
		 * The third argument only selects this millisecond form; its text is not used.
		 */
		public DelayedMessageTask(int delayTime, String action, String text) {
			this.delayMillis = delayTime;
			messageAction = action;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(delayMillis);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = messageAction;
				actionHandler.sendMessage(msg);
				System.out.println("ThreadRunSleep send...");
			} catch (Exception err) {
				System.out.println("thread error...");
			}
		}
	}

	/**
	 * Tracks one exposure by polling every 800 ms. While the reported slot matches the start and
	 * has not moved, or while it differs, it sends progress from Config.lookupMatrixValue. Once
	 * the slot has left and come back, the shot is done: starting at 2, reports 3, 4, 5, 6, 1,
	 * then 2 finish it.
	 */
	class TakePhotoThread extends Thread {

        /**
         * Copy of the stage at creation. It only decides which message ends this thread;
         * cameraHandler sets the activity's stage.
         */
        int hdrStage = 0;

		TakePhotoThread(){

		}
		TakePhotoThread(int _hdrStage){
            this.hdrStage = _hdrStage;
		}
		@Override
		public void run() {
			int loopCount = 0;
			Log.i("ThreadTakePhoto", "ThreadTakePhoto RUN");
			// A new run marks the shot as not yet moved and clears the stop flag.
			photoStarted = true;
			photoWorkDone = false;

			// The slot at start is the reference that completion is measured against.
			startTakePhotoCamera = lastGetCamera;

			int theCount = 1 ;

			while (true) {
				if (photoWorkDone) {
					Log.i("ThreadTakePhoto", "ThreadTakePhoto RUN END ");
					return;
				}
				Log.i("ThreadTakePhoto", "ThreadTakePhoto RUN * " + theCount);
				Log.i("ThreadTakePhoto", "ThreadTakePhoto startTakePhotoCamera * " + startTakePhotoCamera);
				Log.i("ThreadTakePhoto", "ThreadTakePhoto lastGetCamera * " + lastGetCamera);
				loopCount++;
				try {
					// 等待进度指示
					Thread.sleep(800);
					// While the reported slot differs from the start, progress is sent and the
					// shot is marked as having moved.
					if (startTakePhotoCamera != lastGetCamera) {
						photoStarted = false;
						theCount++;
						Message msg = new Message();
						Log.i("ThreadTakePhoto", "ThreadTakePhoto getTakePhotoNum * " + Config.lookupMatrixValue(startTakePhotoCamera, lastGetCamera));
						msg.what = Config.lookupMatrixValue(startTakePhotoCamera, lastGetCamera);
						cameraHandler.sendMessage(msg);
						continue;
					}

					// Before any movement, photoStarted is still true, so progress keeps being
					// sent.
					if ((lastGetCamera - startTakePhotoCamera) != 0
							|| photoStarted) {
						Message msg3 = new Message();
						Log.i("ThreadTakePhoto", "ThreadTakePhoto getTakePhotoNum * " + Config.lookupMatrixValue(startTakePhotoCamera, lastGetCamera));
						msg3.what = Config.lookupMatrixValue(startTakePhotoCamera, lastGetCamera);
						cameraHandler.sendMessage(msg3);
						continue;
					}

					Message msg2 = new Message();

                    // A plain shot ends with code 10 and the loop stops on its next pass.
                    if (!Config.reduceShotCount) {
                        msg2.what = 10;
                        cameraHandler.sendMessage(msg2);
                        photoWorkDone = true;
                        continue;
                    }

                    // HDR stages 0 and 1 ask for the next exposure and end this thread, because
                    // the next slot report starts a new one. Stage 2 ends the set with code 10.
                    if (hdrStage ==  0 ) {
                        hdrStage = 1;
                        System.out.println("Thread_HDR_NOW:"+ hdrStage);
                        msg2.what  = -200;
                        cameraHandler.sendMessage(msg2);
                    }else if(hdrStage == 1) {
                        hdrStage = 2;
                        System.out.println("Thread_HDR_NOW:"+ hdrStage);
                        msg2.what  = -300;
                        cameraHandler.sendMessage(msg2);
                    }else{
                        msg2.what = 10;
                        cameraHandler.sendMessage(msg2);
                        photoWorkDone = true;
                        continue;
                    }
                    // HDR 的下一张由新的线程跟踪
                    return;
				} catch (InterruptedException e) {
					return;
				} catch ( Exception err)
                {
                    // Any other error ends the loop on its next pass.
                    photoWorkDone = true;
                }
			}
		}
	}

    /**
     * Counts hideDelayMs down in 100 ms steps, then posts the hide action. The counter is the
     * activity field, so a reset to 2000 elsewhere extends the wait: a reset 1500 ms in makes the
     * hide happen about 3500 ms after the start.
     */
    class HideSettingsTask implements Runnable {
		String hideAction = "";

		public HideSettingsTask(int delayTime, String action) {
			hideDelayMs = delayTime;
			hideAction = action;
		}

		@Override
		public void run() {
			try {
				// The counter is read fresh every step, so writes from the UI thread take effect
				// at the next step.
				while (hideDelayMs > 0) {
					Thread.sleep(100);
					hideDelayMs -= 100;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = hideAction;
				actionHandler.sendMessage(msg);
				System.out.println("timeThreadRunSleepHide send...");
			} catch (Exception err) {
				System.out.println("timeThreadRunSleepHide error...");
			}
		}
	}

    /**
     * Drops any earlier receiver, then listens for Config.mainBroadcastAction. Registration errors
     * are ignored.
     */
    public void registeBroad() {
		unRegister();
        broadcastReceiver = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Config.mainBroadcastAction);

		try {
            // On Android 13 and later the receiver is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(broadcastReceiver, intentFilter);
            }
        } catch ( Exception err){

        }
	}
	// 取消接收广播数据
	public void unRegister() {
        // Unregisters only when a receiver was created.
        if ( broadcastReceiver !=null ) {
            unregisterReceiver(broadcastReceiver);
        }
    }

	public class ReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Requests from other screens: act names the action, from names the sender for replies,
		 * and message carries the argument.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// fromSource is overwritten on every broadcast, whichever action it carries.
			String action = intent.getStringExtra("act");
			fromSource = intent.getStringExtra("from");
			String message = intent.getStringExtra("message");

			// Gyro reads, gyro calibration and card formatting go straight to the camera.
			if ( action.equals("getGyro") ){
				remoteCam.sendCommand(remoteCam.buildGetGyroCmd(sessionToken));
			}
			else if ( action.equals("setGyro") ){
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
				remoteCam.sendCommand( remoteCam.buildSetGyroCmd(sessionToken) );
			}
			else if ( action.equals("cleanAll") ){
				// The card is formatted as D:. Its success event 18 repeats the mac.txt upload.
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
				remoteCam.formatCard( "D:");
			}

			else if (action.contains("wnload") || action.contains("com.solrimex.www")) {//下载缩略图动作
				// A download-style thumbnail request. The action and file name are kept so event
				// 37 can answer with them.
				Log.i("ModuleList", "ReceiveBroadCast getThumb:" + message);
                int cameraNum = Integer.parseInt(intent.getStringExtra("i"));

                thumbIndex = cameraNum;

                thumbAction = action;
				// A file name shorter than two characters is answered with an error at once,
				// without contacting the camera.
				if (message.length() < 2) {
                    Config.sendBroadcastMessage(MainActivity.this, Config.mainBroadcastAction, Config.photoListBroadcastAction,
                            "getThumb","error", cameraNum);
                } else {
                    thumbRequestPending = true;
                    thumbFileName = message;
                    remoteCam.getThumb(Config.getMediaDirectory(message)
                            + message);
                }

			}
			else if (action.equals("getFile")) {
                // A full file download lets progress reports through again.
                thumbRequestPending = false;
                Log.i(moduleListTag, "getFile:" + message);

                remoteCam.getFile(message);
            }
			else if (action.equals("getFileCancel")) {
                thumbRequestPending = false;

				remoteCam.cancelGetFile(message);
			} else if (action.equals("refVideo")) {
                // Returning from settings stops the gyro loop, marks video ready, requests the
                // battery level and re-uploads mac.txt. The upload's completion (2309) restarts
                // the video.
                reloadPending = false;
				videoRefreshReady = true;

				remoteCam.getBatteryLevel();

				remoteCam.putFile(Config.macDir + "mac.txt",
						"/tmp/fuse_d/mac.txt");
			} else if (action.equals("refVideoWithOutCheak")) {
                // Same, but without the upload: the refVideo action runs 100 ms later.
                reloadPending = false;
                videoRefreshReady = true;

                remoteCam.getBatteryLevel();
                scheduleMessageMs(100, "refVideo");
            }  else if (action.equals("getThumb")) {
				// The i extra is the thumbnail index that event 37 reports back with.
				int cameraNum = Integer.parseInt(intent.getStringExtra("i"));

				thumbIndex = cameraNum;

				if (message.length() < 2) {
                    Config.sendBroadcastMessage(MainActivity.this, Config.mainBroadcastAction, Config.photoListBroadcastAction,
                            "getThumb","error", cameraNum);
                } else {
                    thumbRequestPending = true;
					remoteCam.getThumb(Config.getMediaDirectory(message)
							+ message);
				}

			} else if (action.equals("Password") || action.equals("SSID")) {

				// The new SSID or password is set on the camera and kept in Config.
				String attrNameString = remoteCam.buildSetSettingCmd(sessionToken,
                        action, message);

				remoteCam.sendCommand(attrNameString);

				if (action.equals("Password")) {

					Config.defaultPasscode = message;
				} else {

					Config.defaultSsid = message;
				}

				// Stored as a preference named WIFI: followed by the current SSID, with the
				// password as its value.
				Config.setPreference(getApplicationContext(), "WIFI:"
                        + Config.defaultSsid, Config.defaultPasscode);
			}

		}

	}

    private class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo netWorkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					Log.e("ModuleList", "wifi intent " + netWorkInfo.toString());
					String curWifi = "Invalid";
					if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
						curWifi = netWorkInfo.getExtraInfo().replaceAll("\"",
								"");
					}

					if (!curWifi.equals(currentWifiName)) {
						currentWifiName = curWifi;
						remoteCam.setWifiInfo(currentWifiName, Config.cameraIp);
					}

				}
			}
		}
	}

}
