/*
 * Connects to a remote camera over Wi-Fi, shows its live stream in a VideoView, and offers a row
 * of exposure settings with a horizontal grid of choices for the selected one. onCreate builds the
 * AppConfig, reads the saved connectivity preferences, then initView wires the views and calls
 * RemoteCamera.connect(). Camera callbacks reach onChannelEvent and are moved to the UI thread,
 * where handleCmdChannelEvent dispatches on a numeric command: a session token (23) passes
 * "getAllSettings" to sleep_run, and the settings reply (10) then passes "playVideo". Dialogs are
 * shared state: showAlertDialog and showWaitDialog each dismiss the tracked dialogs first.
 */
package com.solrimex.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;

import unnamed.VlcHandler;
import unnamed.CameraButtonListener2;
import unnamed.ModelSetClickListener2;
import unnamed.ChannelEventRunnable2;
import unnamed.ExitConfirmListener2;
import unnamed.ExitCancelListener2;
import unnamed.MainHandler2;
import unnamed.SetHandler;
import unnamed.SleepHandler2;
import unnamed.BackClickListener2;
import unnamed.SetClickListener2;
import unnamed.TakePhotoClickListener2;
import unnamed.AllPhotoClickListener;
import unnamed.MediaInfoListener2;
import unnamed.ButtonItemClickListener;
import unnamed.SetItemClickListener;
import unnamed.SetGridTouchListener;
import unnamed.SetValueRunnable;
import unnamed.SleepRunnable;
import unnamed.WifiReceiver;
import unnamed.AppConfig;
import unnamed.ConfirmDialogBuilder;
import unnamed.ChannelEventListener;
import unnamed.RemoteCamera;
import unnamed.EventManager;
import unnamed.ChannelEventObserver;

/**
 * The activity is itself the VideoView prepared listener, the SurfaceHolder callback and the
 * channel event listener, so each of those callbacks lands on this one object and its fields.
 */
public class MainActivityVideoView extends Activity implements
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
		ChannelEventListener,ChannelEventObserver {

	private static final String TAG = "ModuleList";
	private static final String TAG_V = "[VlcVideoActivity]";
	private static final int REQUEST_CODE_UPLOAD = 0x18F0;
	private static final int REQUEST_CODE_WIFI_SETTINGS = 0x18F1;
	/**
	 * Overlay made visible by showLoading at the start of playVideo; hideLoading turns it off
	 * again.
	 */
	private View mLoadingView;

	VideoView videoView1;
	View.OnClickListener btn_camera_listener;
	GridView gridview_btn;
	public GridView gridview_btn_set;
 	SimpleAdapter gridview_btn_adapter;
	/**
	 * Rebuilt from scratch on every setGridviewBtn call; it is never edited in place.
	 */
	private List data_list;

	// 模式设置相关
	public Button btn_camera_1, btn_camera_2, btn_camera_3, btn_camera_4, btn_camera_5, btn_camera_6;
	Button btnModelSet;

	// 主界面按钮
	Button main_btn_back, main_btn_set, main_btn_take_photo, main_btn_allphoto;

	// 底部文字内容栏
	public TextView main_txt_wifiname;
	TextView main_text_footer_info;
	
	public String mWifiSsidName;
	String Broadfrom;
	
	/**
	 * itemKey and itemValue are parallel: itemValue[i] is the current value shown under
	 * itemKey[i]. refNowValue writes into them by key, and setGrideViewSet flips slot 2 between
	 * its two texts.
	 */
	String[] itemKey={"ISO","快门","HDR","EV","白平衡"};
	String[] itemValue={"Auto","1/125","关闭","+2","Automatic"};
	/**
	 * The option list currently shown in gridview_btn_set, swapped by setGrideViewSet for one of
	 * the AppConfig arrays according to the selected key.
	 */
	public String[] config_item;
	
	/**
	 * Selects both the option list in setGrideViewSet and the itemValue slot that refNowValue
	 * updates.
	 */
	public String nowitemKey="ISO";
	String nowitemValue="auto";

	/**
	 * Set in initView to the display height minus 50 pixels.
	 */
	int screenHeight;
	public int screenWidth;
	/**
	 * touchLastLeft and top are handed to each new SetValueRunnable in setGrideViewSet.
	 */
	public int lastX=0,lastY=0,touchLastLeft=0,left=0,top=0,bottom=0,right=0;
	/**
	 * Both are set in setGrideViewSet from 63 dp per option: itemWidth is one column, allWidth the
	 * whole row.
	 */
	public int itemWidth;
	int allWidth;
	int tmp=0;
	/**
	 * Holds the latest SetValueRunnable thread; setGrideViewSet interrupts it before starting a
	 * replacement.
	 */
	Thread setThread=null;
	/**
	 * Last camera index sent by playVideo in its switch_camera command.
	 */
	public int now_camera = 1;
	/**
	 * When true as a successful settings reply arrives, gotoAppSet opens the settings screen and
	 * clears the flag.
	 */
	public boolean is_open_set = false;

	public AppConfig config;
	private ReceiveBroadCast receiveBroadCast;
	public Handler set_handler,sleep_handler;
	
	//连接蓝牙相关
	static final String KEY_CONNECTIVITY_TYPE = "connectivity_type";
	static final String KEY_SELECTED_MODULE = "selected_module";
	static final String KEY_SELECTED_BT_DEVICE_NAME = "selected_bt_device_name";
	static final String KEY_SELECTED_BT_DEVICE_ADDR = "selected_bt_device_addr";
	
	private SharedPreferences mPref;
	private int mConnectivityType, mFragContainerId;
	private String mBTDeviceName, mBTDeviceAddr;
	private static int mSelectedModule = 0;
	private AlertDialog mAlertDialog;
	private DrawerLayout mDrawerLayout;
	private ListView mListViewDrawer;
	private ProgressDialog mProgressDialog;
	
	
	/**
	 * Every use is behind a null check, so the VLC attach, detach, stop and observer-removal steps
	 * run only while this reference is set.
	 */
	private LibVLC mMediaPlayer; //vlc播放器
	private SurfaceView mSurfaceView; //vlcSurfaceview
	private SurfaceHolder mSurfaceHolder; //vlcSurfaceHolder
	public RemoteCamera mRemoteCam;
	/**
	 * Zero means no session yet; event 23 sets it and playVideo embeds it as "token" in each
	 * command.
	 */
	public int mSessionId = 0; //TOKEN
	private WifiReceiver mWifiReceiver = new WifiReceiver(this, (byte) 0);
	/**
	 * isGetSet lets the settings fetch be requested at most once per activity instance, on the
	 * first nonzero token.
	 */
	private boolean mIsPreview, isGetSet = false;
	private String mPutFileName, mGetFileName;
	public int set_is_back = 0;
	
	//播放器相关
	  /* size 值 */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    /**
     * changeSurfaceSize switches on this value to choose one of the seven sizing modes above.
     */
    private int mCurrentSize = SURFACE_BEST_FIT;
    /* 视频尺寸 */
    private int mVideoHeight, mVideoWidth, mVideoVisibleHeight, mVideoVisibleWidth, mSarNum, mSarDen;
    /**
     * HANDLER_SURFACE_SIZE is the message setSurfaceSize posts to mHandler.
     */
    private static final int HANDLER_BUFFER_START = 1, HANDLER_BUFFER_END = 2, HANDLER_SURFACE_SIZE = 3;

	/**
	 * Called from the camera side, possibly off the UI thread; the arguments are wrapped in a
	 * ChannelEventRunnable2 and run through runOnUiThread so that any view access happens on the
	 * UI thread.
	 */
	@Override
	public void onChannelEvent(final int cmd, final Object arg, final String... values) {
		runOnUiThread(new ChannelEventRunnable2(this, cmd, arg, values));
	}

	/**
	 * Codes 80 and above are errors and go to handleCmdChannelError, whose table only reacts to
	 * 128 through 134 (131 excepted); other codes are ignored here. For example 132 shows an
	 * alert, opens ConnectDriveError and finishes this activity.
	 */
	public final void handleCmdChannelEvent(int cmd, Object arg, String... values) {
		if (cmd >= 80) {
			handleCmdChannelError(cmd, arg);
			return;
		}
		
		switch (cmd) {
		case 5:
			dismissDialog();
			main_text_footer_info.setText(arg.toString());
			// The list reply travels as a string extra "json_list" together with the serialized
			// config, so PhotoListActivity receives the session data as well.
			Intent intent1 = new Intent(this, PhotoListActivity.class);
			Bundle bundle1 = new Bundle();
	        bundle1.putSerializable("config", config);  
			intent1.putExtras(bundle1);
			intent1.putExtra("json_list", arg.toString());
			startActivity(intent1);
	        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case 36:
			showAlertDialog("Info", arg.equals('0') ? "Set_Attribute OK" : "Set_Attribute failed");
			break;
		case 11:
			updateSettingOptions((JSONObject)arg);
			break;
		case 18:
			Toast toast1 = Toast.makeText(this, "格式化完成",20);	
		    toast1.show();
		    break;
		
		case 23:
			// arg must be an Integer here or the cast throws. The token is copied into config too,
			// so screens started later with the serialized config carry it.
			mSessionId = (Integer) arg;
			config.setSessionId(mSessionId);
			// A zero token never triggers the fetch, and after the first nonzero token isGetSet
			// blocks a second one.
			if (mSessionId != 0 && !this.isGetSet) {
				this.isGetSet = true;
				sleep_run(2,"getAllSettings");
			}
			Toast toast = Toast.makeText(this, "TOKEN_"+mSessionId,200);	
		    toast.show();
			break;
		case 10:
			JSONObject obj = (JSONObject) arg;
			// A reply without "rval" throws JSONException, which is caught with nothing done, so
			// no dialog appears and playback is not scheduled.
			try {
				if (obj.getInt("rval") < 0) {
					showAlertDialog("错误", "获取设置参数失败 !");
				} else {
					updateAllSettings(obj);
					if (is_open_set) {
						gotoAppSet(arg.toString());
					}
					main_txt_wifiname.setText("连接成功");
					// Playback is queued only after a successful settings reply, so the live
					// stream starts once a session and its settings exist.
					sleep_run(2,"playVideo");
				}
			} catch (JSONException e) {
			}
			break;
		case 4:
			showAlertDialog("Warning", (String)arg);
			break;
		case 8:
		case 17:
		case 20:
			showAlertDialog("Info", (String)arg);
			break;
		case 34:
			showWaitDialog("Waking up the Remote Camera");
			break;
		case 32:
			showWaitDialog("Connecting to Remote Camera");
			break;
		case 33:
			showWaitDialog("正在加载列表...");
			break;
		// Both codes just close the current wait or alert dialog.
		case 13:
		case 35:
			dismissDialog();
			break;
		default:
			break;
		}
	}

	private void handleCmdChannelError(int cmd, Object arg) {
		switch (cmd) {
		case 128:
			showAlertDialog("Error", "Timeout! No response from Remote Camera!");
			break;
		case 129:
			showAlertDialog("Error", "Invalid Session! Please start session first!");
			break;
		case 130:
			showAlertDialog("Error", "Invalid bluetooth device");
			break;
		case 134:
			showAlertDialog("Error", "Cannot connect to the Camera. \nPlease make sure the selected camera is on. \nIf problem persists, please reboot both camera and this device.");
			break;
		case 132:
			showAlertDialog("Error", "Lost connection with Remote Camera!");
			startActivity(new Intent(this, ConnectDriveError.class));
			finish();
			break;
		case 133:
			showAlertDialog("Error", "Cannot wakeup the Remote Camera");
			break;
		default:
			break;
		}
	}

	/**
	 * Stream events: 1024 opens a "Buffering..." wait dialog, 1025 closes it, and 1026 closes the
	 * stream cache before showing the error.
	 */
	public final void handleStreamChannelEvent(int cmd, Object arg) {
		switch (cmd) {
		case 1024:
			showWaitDialog("Buffering...");
			break;
		case 1025:
			dismissDialog();
			break;
		case 1026:
			RemoteCamera.closeStreamCache();
			showAlertDialog("Error", "Cannot connect to LiveView!");
			break;
		default:
			break;
		}
	}

	/**
	 * File transfer events. Results are broadcast back to the sender last named by
	 * ReceiveBroadCast in Broadfrom, so a download started by a broadcast reports progress (513)
	 * and completion (514) to that same sender.
	 */
	public final void handleDataChannelEvent(int cmd, Object arg) {
		switch (cmd) {
		case 512:
			boolean isPreview = mIsPreview;
			break;
		case 514:
			String sPath = (String) arg;
			AppConfig.broadcastResult(this,AppConfig.ACTION_RESULT, Broadfrom, "ok",sPath);
			// With mIsPreview set, the downloaded path is opened in an image viewer and the flag
			// is cleared, so only one download is previewed per request.
			if (mIsPreview) {
				dismissDialog();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + sPath), "image/*");
				startActivity(intent);
				mIsPreview = false;
			} else {
				mGetFileName = null;
			}
			break;
		case 513:
			AppConfig.broadcastResult(this,AppConfig.ACTION_RESULT, Broadfrom, "progress",arg.toString());
			System.out.println(arg);
			break;
		case 516:
			// Relies on mProgressDialog having been created by an earlier showWaitDialog; arg must
			// be an Integer.
			mProgressDialog.setProgress((Integer) arg);
			break;
		case 517:
			showAlertDialog("Info", "Uploaded to " + mPutFileName);
			mPutFileName = null;
			break;
		case 518:
			showWaitDialog("Calculating MD5");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Receives the HANDLER_SURFACE_SIZE messages posted by setSurfaceSize.
	 */
	public Handler mHandler = new MainHandler2(this);
	
	/**
	 * Order matters: config must exist before initView because setGrideViewSet reads its option
	 * arrays, the preferences must be loaded before RemoteCamera is built from them, and
	 * setBtnClick must follow initView, which looks up the buttons it wires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		//实例化配置类
		config=new AppConfig();
		config_item=config.defaultItems;
 
		//读取蓝牙参数
		mPref = getPreferences(Context.MODE_PRIVATE);
		getPrefs(mPref);
		
		
		//初始化界面
		initView();
		setBtnClick();

	}
	
	/**
	 * Each call starts a new thread with a SleepRunnable for the given count and function name;
	 * repeated calls are not merged.
	 */
	final void sleep_run(int times,final String func_name) {
		new Thread(new SleepRunnable(this, times, func_name)).start();
    }
	
	/**
	 * Writes the value into the itemValue slot for nowitemKey; "HDR" and any unknown key land in
	 * slot 0. For example key "EV" with value "+1" sets itemValue[3] to "+1", then the button row
	 * is rebuilt.
	 */
	public final void refNowValue(String value){
		nowitemValue=value;
		if(nowitemKey.equals("ISO")){
			itemValue[0]=nowitemValue;
		}else if(nowitemKey.equals("快门")){
			itemValue[1]=nowitemValue;
		}else if(nowitemKey.equals("EV")){
			itemValue[3]=nowitemValue;
		}else if(nowitemKey.equals("白平衡")){
			itemValue[4]=nowitemValue;
		}else{
			itemValue[0]=nowitemValue;
		}
		setGridviewBtn();
	}
	
	/**
	 * One CameraButtonListener2 instance is shared by all six camera buttons.
	 */
	private void setBtnClick(){
		btn_camera_listener = new CameraButtonListener2(this);
		btn_camera_1.setOnClickListener(btn_camera_listener);
		btn_camera_2.setOnClickListener(btn_camera_listener);
		btn_camera_3.setOnClickListener(btn_camera_listener);
		btn_camera_4.setOnClickListener(btn_camera_listener);
		btn_camera_5.setOnClickListener(btn_camera_listener);
		btn_camera_6.setOnClickListener(btn_camera_listener);
		btnModelSet.setOnClickListener(new ModelSetClickListener2(this));
	}
	
	/**
	 * Runs the full setup in one pass: broadcast receiver, the two handlers, view lookups and
	 * listeners, both grids with the initial "ISO" selection, and finally the camera connection.
	 */
	private void initView() {
		//注册接收器
		registeBroad();
		
		//设置处理
		set_handler = new SetHandler(this);
		
		//延时处理
		sleep_handler=new SleepHandler2(this);
		
		//加载层
		mLoadingView = findViewById(R.id.video_loading);
		// 获取屏幕尺寸
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// The usable height is taken as the display height minus 50 pixels.
		screenHeight = dm.heightPixels-50;
		
		//模式设置相关
		btn_camera_1 = (Button) findViewById(R.id.btn_camera_1);
		btn_camera_2 = (Button) findViewById(R.id.btn_camera_2);
		btn_camera_3 = (Button) findViewById(R.id.btn_camera_3);
		btn_camera_4 = (Button) findViewById(R.id.btn_camera_4);
		btn_camera_5 = (Button) findViewById(R.id.btn_camera_5);
		btn_camera_6 = (Button) findViewById(R.id.btn_camera_6);
		main_btn_take_photo = (Button) findViewById(R.id.main_btn_take_photo);
		main_btn_allphoto = (Button) findViewById(R.id.main_btn_allphoto);
		btnModelSet = (Button) findViewById(R.id.btn_main_model_set);
		main_btn_back = (Button) findViewById(R.id.main_btn_back);
		
		//获取屏幕信息
		DisplayMetrics dm2 = new DisplayMetrics();

		//播放器VIEW
		videoView1 = (VideoView) findViewById(R.id.videoView1);

		// 初始化BTN
		main_btn_back.setOnClickListener(new BackClickListener2(this));
		main_btn_set = (Button) findViewById(R.id.main_btn_set);
		main_btn_set.setOnClickListener(new SetClickListener2(this));
		
		// 拍照按钮
		main_btn_take_photo.setOnClickListener(new TakePhotoClickListener2(this));
		
		//全部照片按钮
		main_btn_allphoto.setOnClickListener(new AllPhotoClickListener(this));
		
		//wifi显示
        main_txt_wifiname = (TextView) findViewById(R.id.main_txt_wifiname);
        main_text_footer_info = (TextView) findViewById(R.id.main_text_footer_info);
        //动作BTN
        gridview_btn=(GridView)findViewById(R.id.gridview_btn);
        gridview_btn_set=(GridView)findViewById(R.id.main_gridview_btn_set);
        setGridviewBtn();
        setGrideViewSet(nowitemKey,nowitemValue);
        
        //连接设备
        main_txt_wifiname.setText("正在连接设备");
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// WifiInfo.getSSID returns the name wrapped in double quotes when it is valid UTF-8, so
		// the quotes are stripped before the name is handed to the camera and stored in config.
		mRemoteCam = new RemoteCamera(this);
		mRemoteCam.setActivity(this)
		.setBtAddress(mBTDeviceAddr)
		.setConnectivityType(mConnectivityType)
		.setNetwork(wifiInfo.getSSID().replace("\"", ""), getWifiIpAddr());
		config.setBtDeviceAddr(mBTDeviceAddr);
		config.setConnectivityType(mConnectivityType);
		config.setWifiSsid(wifiInfo.getSSID().replace("\"", ""));
		config.setWifiIp(getWifiIpAddr());
		// connect is called last, after the camera object and config have every connection detail.
		mRemoteCam.connect();
	}
	
	/**
	 * Removed from the EventManager observers in onDestroy when a VLC player is set.
	 */
	private Handler mVlcHandler = new VlcHandler(this);

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setOnInfoListener(new MediaInfoListener2(this));
	}
	
	/**
	 * Shows the loading overlay, tells the camera which view to stream and starts the RTSP stream.
	 * With mSessionId 5 and cmd 2 the command text is {"token":5,"switch_camera":2}.
	 */
	public void playVideo(int cmd){
		showLoading();
		now_camera = cmd;
		mRemoteCam.sendCommand("{\"token\":"+mSessionId+",\"switch_camera\":"+cmd+"}");
		videoView1.setVideoURI(Uri.parse("rtsp://192.168.42.1/live"));
	    videoView1.requestFocus();
	    videoView1.setKeepScreenOn(true);
		videoView1.setOnPreparedListener(this);
		videoView1.start();
	}
	
	/**
	 * From API 33 on, the receiver is registered as not exported, so broadcasts from other apps do
	 * not reach it.
	 */
	public void registeBroad(){
		receiveBroadCast=new ReceiveBroadCast(this);
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(AppConfig.ACTION_RESULT);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        registerReceiver(receiveBroadCast, filter);
	    }
	}
	
	/**
	 * Skips unregistering when no receiver was created; called from onDestroy.
	 */
	public void unRegister(){
		if(receiveBroadCast!=null){
			unregisterReceiver(receiveBroadCast);
		}
	}
	
	@Override
	protected void onDestroy() {
	    if(mMediaPlayer != null) {
	        mMediaPlayer.eventVideoPlayerActivityCreated(false);
	        EventManager em = EventManager.getInstance();
	        em.removeObserver(mVlcHandler);
	    }
	    unRegister();
		super.onDestroy();
	}

	/**
	 * Removing any pending HANDLER_SURFACE_SIZE before sending collapses a burst of size updates
	 * into one queued message.
	 */
	public void setSurfaceSize(int width,int height,int visible_width,int visible_height,int sar_num,int sar_den) {
	    mVideoHeight = height;
	    mVideoWidth = width;
	    mVideoVisibleHeight = visible_height;
	    mVideoVisibleWidth = visible_width;
	    mSarNum = sar_num;
	    mSarDen = sar_den;
	    mHandler.removeMessages(HANDLER_SURFACE_SIZE);
	    mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
	}
	
	
	/**
	 * Re-posts the stored video size so the surface is laid out again for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    if(mMediaPlayer != null) {
	        mSurfaceHolder = holder;
	        mMediaPlayer.attachSurface(holder.getSurface(), this);
	    }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    mSurfaceHolder = holder;
	    if (mMediaPlayer != null) {
	        mMediaPlayer.attachSurface(holder.getSurface(), this);
	    }
	    // A zero or negative width is ignored, keeping the earlier size.
	    if (width > 0) {
	        mVideoHeight = height;
	        mVideoWidth = width;
	    }
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    if (mMediaPlayer != null) {
	        mMediaPlayer.detachSurface();
	    }
	}

	/**
	 * Scales the surface to the display according to mCurrentSize. Example with best fit: display
	 * 1920x1080 (dar 1.78) and video 640x480 (ar 1.33); dar is not below ar, so dw = (int)(1080 *
	 * 1.33) = 1440 and dh stays 1080. A zero video height gives an infinite or NaN ratio rather
	 * than an exception, since the division is in double.
	 */
	public final void changeSurfaceSize() {
	    // get screen size
	    int dw = getWindowManager().getDefaultDisplay().getWidth();
	    int dh = getWindowManager().getDefaultDisplay().getHeight();

	    // calculate aspect ratio
	    double ar = (double) mVideoWidth / (double) mVideoHeight;
	    // calculate display aspect ratio
	    double dar = (double) dw / (double) dh;
	    switch (mCurrentSize) {
	        case SURFACE_BEST_FIT:
	            if (dar < ar)
	                dh = (int) (dw / ar);
	            else
	                dw = (int) (dh * ar);
	            break;
	        case SURFACE_FIT_HORIZONTAL:
	            dh = (int) (dw / ar);
	            break;
	        case SURFACE_FIT_VERTICAL:
	            dw = (int) (dh * ar);
	            break;
	        case SURFACE_FILL:
	            break;
	        case SURFACE_16_9:
	            ar = 16.0 / 9.0;
	            if (dar < ar)
	                dh = (int) (dw / ar);
	            else
	                dw = (int) (dh * ar);
	            break;
	        case SURFACE_4_3:
	            ar = 4.0 / 3.0;
	            if (dar < ar)
	                dh = (int) (dw / ar);
	            else
	                dw = (int) (dh * ar);
	            break;
	        case SURFACE_ORIGINAL:
	            dh = mVideoHeight;
	            dw = mVideoWidth;
	            break;
	    }
	    // The buffer keeps the video's own size while the layout params receive the scaled display
	    // size.
	    mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	    ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
	    lp.width = dw;
	    lp.height = dh;
	    mSurfaceView.setLayoutParams(lp);
	    mSurfaceView.invalidate();
	}
	
	
	/**
	 * Shows the raw settings JSON in the footer text.
	 */
	public void updateSettingOptions(JSONObject settings) {
		main_text_footer_info.setText(settings.toString());
	}
	
	
	/**
	 * Only the VLC player is stopped here, and only when it is set.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mSurfaceView.setKeepScreenOn(false);
		}
		
	}
	
	/**
	 * Back opens the exit confirmation; the method returns false for every key.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cancel();
	    }
			return false;
	}
	
	/**
	 * The confirmation dialog is stretched to the screen width and given a y offset equal to the
	 * screen height before it is shown.
	 */
	public void cancel() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(
				this);
		builder.message = "确定退出？";
		builder.title = "提示";
		builder.setPositiveButton("确定",
				new ExitConfirmListener2(MainActivityVideoView.this));
		builder.setNegativeButton("取消",
				new ExitCancelListener2(this));
		Dialog dialog = builder.create();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
		p.width = d.getWidth();   // 宽度设置为屏幕宽度
		p.y = d.getHeight();   // 纵向位置设置为屏幕高度
		dialog.getWindow().setAttributes(p);     //设置生效

		dialog.show();
	}

	/**
	 * The parameters shadow the fields of the same names. "HDR" has no option list: it flips
	 * itemValue[2], redraws the button row and returns before the grid work. Otherwise each option
	 * gets 63 dp, so at density 2.0 five options make a 630 px grid with 126 px columns. posX ends
	 * at the last option equal to nowitemValue, or 0 if none matches.
	 */
	public final void setGrideViewSet(String nowitemKey,String nowitemValue) {
		if(nowitemKey.equals("ISO")){
			config_item=config.defaultItems;
		}else if(nowitemKey.equals("快门")){
			config_item=config.shutterItems;
		}else if(nowitemKey.equals("HDR")){
			if(itemValue[2].equals("关闭")){
				itemValue[2]="开启";
			}else{
				itemValue[2]="关闭";
			}
			setGridviewBtn();
			return;
		}else if(nowitemKey.equals("EV")){
			config_item=config.evItems;
		}else if(nowitemKey.equals("白平衡")){
			config_item=config.wbItems;
		}else{
			config_item=config.defaultItems;
		}
		List dataList = new ArrayList();
		int posX=0;
        HashMap map = new HashMap();
        for(int i=0;i<config_item.length;i++){
            map = new HashMap();
            map.put("item_value", config_item[i]);
            dataList.add(map);
            if(config_item[i].equals(nowitemValue)){
            	posX=i;
            }
        }

        String[] from = { "item_value" };
        int[] to = { R.id.main_btn_set_item_value };

        SimpleAdapter dataAdapter = new SimpleAdapter(this, dataList,
        		R.layout.main_btn_set_item, from, to);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int setWidth=(int)(63 * dataList.size() * metrics.density);
        allWidth=setWidth;
        int column=(int)(63 * metrics.density);
        itemWidth=column;
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(setWidth, LinearLayout.LayoutParams.FILL_PARENT);
        gridview_btn_set.setAdapter(dataAdapter);
        gridview_btn_set.setColumnWidth(column);

        gridview_btn_set.setLayoutParams(params);
        gridview_btn_set.setHorizontalSpacing(10);
        gridview_btn_set.setStretchMode(GridView.NO_STRETCH);
        gridview_btn_set.setNumColumns(dataList.size());
        gridview_btn_set.setSelected(true);
        gridview_btn_set.setSelection(posX);
        gridview_btn_set.setOnItemClickListener(new SetItemClickListener(this));
        gridview_btn_set.setOnTouchListener(new SetGridTouchListener(this, (byte) 0));
        
        // The index from AppConfig.findItemIndex is handed to a new SetValueRunnable; the previous
        // one is interrupted first so that at most one is started per call.
        int toUpdate = AppConfig.findItemIndex(config_item, nowitemValue, screenWidth, itemWidth);
        
        if(setThread!=null){
        	try {
				setThread.interrupt();
			} catch (Exception e) {
			}
        }
		setThread=new Thread(new SetValueRunnable(this,toUpdate,top,touchLastLeft));
		setThread.start();
	}

	/**
	 * Rebuilds the top button row from itemKey and itemValue; itemValue needs at least as many
	 * entries as itemKey.
	 */
	private void setGridviewBtn(){
		data_list = new ArrayList();
        HashMap map = new HashMap();

        for(int i=0;i<itemKey.length;i++){
            map = new HashMap();
            map.put("item_name", itemKey[i]);
            map.put("item_value", itemValue[i]);
            data_list.add(map);
        }

        String[] from = { "item_name", "item_value" };
        int[] to = { R.id.main_btn_item_name, R.id.main_btn_item_value };

        gridview_btn_adapter = new SimpleAdapter(this, data_list,
                R.layout.main_btn_item, from, to);

        gridview_btn.setAdapter(gridview_btn_adapter);
        gridview_btn.setOnItemClickListener(new ButtonItemClickListener(this));
	}

	public void getAllset() {
		mRemoteCam.getAllSettings();
	}
	
	/**
	 * Each entry of "param" is read for its first "key" and "value". The "SSID" value is shown in
	 * the Wi-Fi label, and every key, SSID included, is requested again through requestSetting. A
	 * JSONException stops the remaining entries and is only logged.
	 */
	public void updateAllSettings(JSONObject all) {
		try {
			JSONArray params = all.getJSONArray("param");
			for (int i = 0; i < params.length(); i++) {
			  String val = params.getJSONObject(i).toString();
			  String key = AppConfig.getStringArray(new JSONObject(val), "key")[0];
			  String string_value = AppConfig.getStringArray(new JSONObject(val), "value")[0];
			  
			  if (key.equals("SSID")) {
				  main_txt_wifiname.setText(string_value);
			  }
			        
			 mRemoteCam.requestSetting(key);
			}
			} catch (JSONException e) {
				Log.e("UpdateAllSettings", e.getMessage());
			}
	}
	
	public final String getWifiIpAddr() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return String.format("%d.%d.%d.%d",ip & 0xff,(ip >> 8) & 0xff,(ip >> 16) & 0xff,(ip >> 24) & 0xff);
	}
	
	/**
	 * commit writes the values synchronously on the calling thread.
	 */
	private void putPrefs(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_CONNECTIVITY_TYPE, mConnectivityType);
		editor.putInt(KEY_SELECTED_MODULE, mSelectedModule);
		editor.putString(KEY_SELECTED_BT_DEVICE_NAME, mBTDeviceName);
		editor.putString(KEY_SELECTED_BT_DEVICE_ADDR, mBTDeviceAddr);		
		editor.commit();
	}

	/**
	 * Reads from mPref rather than the parameter; onCreate passes that same object. Defaults apply
	 * when nothing has been saved yet.
	 */
	private void getPrefs(SharedPreferences prefs) {
		mConnectivityType = mPref.getInt(KEY_CONNECTIVITY_TYPE,
				3);
		mBTDeviceName = mPref.getString(KEY_SELECTED_BT_DEVICE_NAME, "");
		mBTDeviceAddr = mPref.getString(KEY_SELECTED_BT_DEVICE_ADDR,
				"00:00:00:00:00:00");
	}

	/**
	 * Dismisses any current dialog first so only the newest one is tracked; the OK button has no
	 * listener and just closes it.
	 */
	private void showAlertDialog(String title, String msg) {
		dismissDialog();
		mAlertDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg).setPositiveButton("好", null).show();
	}

	/**
	 * Not cancellable: it stays up until dismissDialog or the next dialog replaces it.
	 */
	public final void showWaitDialog(String msg) {
		dismissDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("请稍后");
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public final void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	public final void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}
	
	/**
	 * References are kept after dismissing; calling dismiss again on a dialog that is no longer
	 * showing does nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}
	
/**
 * Clears is_open_set first so a later settings reply does not open the screen again.
 */
private void gotoAppSet(String arg){
	is_open_set = false;
	dismissDialog();
	Intent intent = new Intent(this, AppSetActivity.class);
	Bundle bundle = new Bundle();
    bundle.putSerializable("config", config);  
    intent.putExtras(bundle);
	intent.putExtra("json", arg);
	startActivity(intent);
    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
}

/**
 * Static nested receiver that reaches the activity through the reference passed in, not through an
 * implicit outer instance.
 */
public static class ReceiveBroadCast extends BroadcastReceiver
{
	private MainActivityVideoView activity;
	
	public ReceiveBroadCast(MainActivityVideoView act) {
		activity=act;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Every broadcast must carry "act", since equals is called on it directly.
        String act = intent.getStringExtra("act");
        // The sender is recorded on every broadcast and later addresses the results sent from
        // handleDataChannelEvent.
        activity.Broadfrom = intent.getStringExtra("from");
        String sz = intent.getStringExtra("message");
        
        if(act.equals("cleanAll")){
        	Toast toast = Toast.makeText(activity,sz,20);	
		    toast.show();
		    activity.mRemoteCam.deleteFiles("D:");
        } else if(act.equals("getFile")) {
    		Toast toast = Toast.makeText(activity,"正在加载...",20);	
		    toast.show();
        	activity.mRemoteCam.downloadFile(sz);
        } else if(act.equals("refVideo")) {
        	// Video refresh goes through sleep_run with a count of 1 instead of running directly.
        	activity.sleep_run(1,"refVideo");
        }
    }

}
}
