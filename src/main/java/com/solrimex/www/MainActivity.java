/*
 * Drives a remote-camera viewfinder screen. It connects to the camera over Wi-Fi through
 * RemoteCamera, plays the live stream in an AmbaStreamView, and shows a five-item settings grid, a
 * scrollable option strip and six camera-select buttons. Every camera callback enters through
 * onChannelEvent, which posts a ChannelEventRunnable to the UI thread; handleCmdChannelEvent,
 * handleDataChannelEvent and handleStreamChannelEvent switch on the numeric event code. Delayed
 * follow-up actions are named by strings and run on fresh threads through sleep_run and
 * sleep_run_ms. The session token mSessionId and flags such as isTakePhoto, isSwitchCamera,
 * isSendStartSession and isStartRefVideo coordinate session restarts, photo capture and stream
 * refresh across these events.
 */
package com.solrimex.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.brisavio.streamview.AmbaStreamSource;
import com.brisavio.streamview.AmbaStreamView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AllPhotoClickListener2;
import unnamed.AppConfig;
import unnamed.BackClickListener;
import unnamed.CameraButtonListener;
import unnamed.ChannelEventListener;
import unnamed.ChannelEventObserver;
import unnamed.ChannelEventRunnable;
import unnamed.ConfirmDialogBuilder;
import unnamed.DelayedRunnable;
import unnamed.ExitCancelListener;
import unnamed.ExitConfirmListener;
import unnamed.GridItemClickListener;
import unnamed.HideSetRunnable;
import unnamed.MainHandler;
import unnamed.MediaInfoListener;
import unnamed.ModelSetClickListener;
import unnamed.PhotoWaitThread;
import unnamed.RemoteCamera;
import unnamed.SetAnimRunnable;
import unnamed.SetClickListener;
import unnamed.SetHandler;
import unnamed.SetItemClickListener2;
import unnamed.SetTouchListener;
import unnamed.SleepHandler;
import unnamed.TakePhotoClickListener;
import unnamed.TakePhotoHandler;
import unnamed.TakePhotoSensorRunnable;
import unnamed.UpgradeConfirmListener;
import unnamed.UpgradeDeclineListener;
import unnamed.UploadProgressCancelListener;
import unnamed.VlcEventHandler;
import unnamed.WifiReceiver2;

public class MainActivity extends Activity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, ChannelEventListener, ChannelEventObserver
{
    private static final String TAG_V = "[VlcVideoActivity]";
    private static final int HANDLER_BUFFER_START = 1;
    private static final int HANDLER_BUFFER_END = 2;
    /**
     * Message code that setSurfaceSize posts to mHandler; any older pending copy is removed first,
     * so only one resize message is queued at a time.
     */
    private static final int HANDLER_SURFACE_SIZE = 3;
    /**
     * Video geometry last passed to setSurfaceSize; onConfigurationChanged re-posts these stored
     * values and changeSurfaceSize reads the width and height.
     */
    private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	/**
	 * Sender tag taken from the latest broadcast by ReceiveBroadCast; download progress and
	 * completion broadcasts in handleDataChannelEvent are addressed back to it.
	 */
	String Broadfrom;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * When true, a finished download is opened in an image viewer; when false, the stored download
	 * name is just cleared.
	 */
	private boolean mIsPreview;
	private String mGetFileName;
	public String mPutFileName;
	
	private View mLoadingView;
	public int screenWidth;
	int screenHeight;
	
	Button main_btn_take_photo;
	Button main_btn_allphoto;
	Button main_btn_set;
	Button main_btn_back;
	
	TextView main_txt_wifiname;
	TextView main_text_footer_info;
	
	/**
	 * Parallel arrays: itemValue[i] is the value shown under itemKey[i]. Other code indexes them
	 * by position (0 ISO, 1 metering, 2 HDR, 3 EV, 4 white balance), so their order must not
	 * change.
	 */
	String itemKey[] = new String[]{"ISO", "测光", "HDR", "EV", "白平衡"};
	String itemValue[] = new String[]{"Auto", "中央", "关闭", "+2", "Auto"};
	/**
	 * Selects which itemValue slot refNowValue overwrites.
	 */
	public String nowitemKey = "ISO";
	String nowitemValue = "100";
	
	private ImageView main_img_set;
	public GridView gridview_btn_set;
	public String[] config_item;
	public Button btn_camera_1;
	public Button btn_camera_2;
	public Button btn_camera_3;
	public Button btn_camera_4;
	public Button btn_camera_5;
	public Button btn_camera_6;
	MediaPlayer mp;
	public SoundPool pool;
	public int sourceid;
	public int lastX = 0;
	public int lastY = 0;
	public int touchLastLeft = 0;
	public int left =0;
	public int right = 0;
	public int top = 0;
	public int bottom = 0;
	View.OnClickListener btn_camera_listener;
    int allWidth;
	public int itemWidth;
	private List data_list;
	SimpleAdapter gridview_btn_adapter;
	GridView gridview_btn;
	/**
	 * The option-strip scroll animation thread; setGrideViewSet interrupts it before starting a
	 * new one.
	 */
	Thread setThread = null;//动态移动
	/**
	 * Capture thread started on a camera-status event; any earlier one is interrupted before it is
	 * replaced.
	 */
	Thread getTakePhotoImageSensor = null;//获取拍照传感器数据
	public int now_camera = 1;
	public boolean is_open_set = false;
	public boolean stopThread = false;
	public AppConfig config;
	/**
	 * Passed to TakePhotoSensorRunnable only on the HDR capture path.
	 */
	public int HDR_NOW = 0;
	/**
	 * Session token received with event 23; it is embedded in every command built here, and 0
	 * means no session has been opened yet.
	 */
	public int mSessionId = 0;
	private WifiReceiver2 mWifiReceiver = new WifiReceiver2(this, (byte) 0);
	/**
	 * Latch so that the full settings request is scheduled only once per activity instance, after
	 * the first non-zero token.
	 */
	private boolean isGetSet = false;
	public RemoteCamera mRemoteCam;
	public int lastCamera = 1;
	boolean isFirstRun = true;
	public boolean isGotoSetSelect = false;
	public boolean isHided = true;
	public String nowMode = "手动模式";
	public Handler set_handler;
	/**
	 * Switch-camera command saved by playVideo; event 22 resends it, but only when it is longer
	 * than two characters.
	 */
	public int set_is_back = 0;
	public String LastCommand = "";
	public Handler take_photo_handler;
	public int coutMove = 0;
	boolean isAppStart = true;
	public boolean isShowAnm = false;
	/**
	 * Delay that a running hide timer uses. Event 12 starts one HideSetRunnable, and later events
	 * only reset this value to 2000 instead of starting another thread.
	 */
	public int timeThreadRunSleepHide = 0;
	public boolean isStartThreadSleepHide = false;
	public int lastGetCamera = 1;
	public int startTakePhotoCamera = 1;
	public boolean isFirstCamera = true;
	public Handler sleep_handler;
	/**
	 * Set when a photo is requested; the next camera-status event (code 1) consumes it and starts
	 * the capture thread.
	 */
	public boolean isTakePhoto = false;
	public boolean isTakeedPhoto = true;
	public boolean threadERROR = false;
	private boolean isSendUpdate = false;
	Button btnModelSet;
	String lastThumbName;
	String lastThumbPath;
	boolean isGetImageInfo = false;
	/**
	 * Raw photo-listing JSON kept until the image-info file arrives and is handed to the photo
	 * list screen.
	 */
	String lastPhotoListStr = null;
	/**
	 * Latch that keeps a broken channel during a camera switch from scheduling more than one
	 * startSession.
	 */
	boolean isSendStartSession = false;
	public boolean isSwitchCamera = false;
	boolean isSwitchCameraDismess = false;
	/**
	 * True while a stream refresh is pending; startVideo clears it on success and sets it again on
	 * failure.
	 */
	public boolean isStartRefVideo = false;
	public int nowCamera = 1;
	/**
	 * Picks the branch taken in changeSurfaceSize; one of the SURFACE_* constants below.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;
	int tmp = 0;
	private Handler mVlcHandler = new VlcEventHandler(this);
	/**
	 * Index of the thumbnail being fetched, echoed back in the thumb broadcasts of event 37.
	 */
	int getThumbI = 0;
	boolean isGetThumb = false;
	
	private DrawerLayout mDrawerLayout;
	private int mFragContainerId;
	private ListView mListViewDrawer;
	private AmbaStreamView mVideoView;
	VideoView videoView1;
	
	/* Connectivity type */
	static final String KEY_CONNECTIVITY_TYPE = "connectivity_type";
	/**
	 * Read from preferences with a default of 3 and handed to RemoteCamera in startConnect.
	 */
	private int mConnectivityType;

	static final String KEY_SELECTED_MODULE = "selected_module";
	/**
	 * Static, so it is shared across instances; putPrefs writes it out.
	 */
	private static int mSelectedModule = 0;

	private static final String TAG = "ModuleList";

	/**
	 * Sizing modes for changeSurfaceSize: fit inside, fit one axis, fill, forced 16:9 or 4:3, or
	 * native size.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	
	/**
	 * Compares the display aspect dar with the video aspect var and bounds one axis. Example: on a
	 * 1920x1080 display, dar is about 1.78; with 640x480 video, var is about 1.33. In best-fit
	 * mode dar is not below var, so the width becomes 1080 × 1.33 = 1440 and the height stays
	 * bound to the screen.
	 */
	public final void changeSurfaceSize() {
		double dw = getWindowManager().getDefaultDisplay().getWidth();
		double dh = getWindowManager().getDefaultDisplay().getHeight();
		double isw;
		double ish;
		int w;
		int h;

		double dar = dw / dh;
		// Both operands are doubles, so a zero mVideoHeight yields Infinity (or NaN when the width
		// is also zero) rather than an exception.
		double var = (double) mVideoWidth / (double) mVideoHeight;
		switch (mCurrentSize) {
		// Forced-aspect modes replace the video aspect with a fixed ratio before the same fit test
		// as best-fit.
		case SURFACE_16_9:
			var = 16.0f / 9.0f;
			if (dar < var)
				ish = dw / var;
			else
				isw = dh * var;
			break;
		case SURFACE_4_3:
			var = 4.0f / 3.0f;
			if (dar < var)
				ish = dw / var;
			else
				isw = dh * var;
			break;
		case SURFACE_ORIGINAL:
			isw = mVideoWidth;
			ish = mVideoHeight;
			break;
		case SURFACE_BEST_FIT:
			if (dar < var)
			{

				ish = dw / var;
			}
			else
			{
				isw = dh * var;
			}
			break;
		case SURFACE_FIT_HORIZONTAL:
			isw = dw;
			break;
		case SURFACE_FIT_VERTICAL:
			ish = dh;
			break;
		case SURFACE_FILL:
			isw = dw;
			break;
		}
	}
	
	/**
	 * Compares the firmware version stored under pref "v" with the one reported by the camera,
	 * both parsed as longs. A non-numeric value throws NumberFormatException; the caller in case
	 * 17 catches it. If the stored version is newer, the upgrade prompt is scheduled once, seven
	 * units later.
	 */
	private void cheakUpdate() {
		String fw_ver = AppConfig.readPref(getApplicationContext(), "v");
		
		// An empty pref means no candidate firmware is recorded, so nothing is compared.
		if (!fw_ver.equals("")) {
			if (Long.parseLong(fw_ver)  > Long
					.parseLong(AppConfig.getFirmwareVersion())) {
				// isSendUpdate is never reset here, so repeated device-info replies prompt at most
				// once per activity.
				if (!isSendUpdate) {
					isSendUpdate = true;
					sleep_run(7, "cheakUpdateAlert");
				}
			}
		}
	}
	
    /**
     * Shows the upgrade prompt only if the update file exists at AppConfig.updateFileDir +
     * updateFileName. Both a missing file and any exception while checking return silently.
     */
    public final void cheakUpdateAlert() {

		try {
			File f = new File(AppConfig.updateFileDir + AppConfig.updateFileName);

			if (!f.exists()) {
				return;
			}
		} catch (Exception e) {
			return;
		} 	
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
	    builder.message = "是否升级相机固件？";
	    builder.title = "提示";
	    builder.setPositiveButton("升级", new UpgradeConfirmListener(this));
	    builder.setNegativeButton("取消", new UpgradeDeclineListener(this));
	    Dialog dialog = builder.create();
	    Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
	    // The dialog is stretched to the display width and offset by the display height before it
	    // is shown.
	    android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
	    p.width =  (int) (d.getWidth()); // 宽度设置为屏幕宽度
	    p.y =  (int) (d.getHeight()); // y 设置为屏幕高度
	    dialog.getWindow().setAttributes(p);
	    dialog.show();
	}
	
	/**
	 * Each show* helper calls this first, so a new dialog never replaces an open one without
	 * closing it. The fields are not cleared afterwards.
	 */
	public final void dismissDialog () {
		Log.i("dismissDialog", "dismissDialog");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}
	
	/* Bluetooth device */
	static final String KEY_SELECTED_BT_DEVICE_NAME = "selected_bt_device_name";
	static final String KEY_SELECTED_BT_DEVICE_ADDR = "selected_bt_device_addr";
	private String mBTDeviceName;
	private String mBTDeviceAddr;
	private SharedPreferences mPref;
	
	private AlertDialog mAlertDialog;
	public ProgressDialog mProgressDialog;
	
	/**
	 * Reads from the mPref field, not from the parameter; onCreate passes the same object. The
	 * defaults are type 3, an empty name and an all-zero address.
	 */
	private void getPrefs(SharedPreferences pref) {
		mConnectivityType = mPref.getInt(KEY_CONNECTIVITY_TYPE, 3);
		mBTDeviceName = mPref.getString(KEY_SELECTED_BT_DEVICE_NAME,"");
		mBTDeviceAddr = mPref.getString(KEY_SELECTED_BT_DEVICE_ADDR,"00:00:00:00:00:00");
	}	
	
	/**
	 * The Wi-Fi IP integer is formatted lowest byte first. For example, 0x04030201 prints the
	 * dotted bytes 1, 2, 3, 4 in that order.
	 */
	private String getWifiIpAddr() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo   = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		return String.format("%d.%d.%d.%d",
							(ip & 0xff),
							(ip >> 8 & 0xff),
							(ip >> 16 & 0xff),
							(ip >> 24 & 0xff));
	}
	private static final int REQUEST_CODE_UPLOAD = 6384;
	private static final int REQUEST_CODE_WIFI_SETTINGS = 6385;
	
	/**
	 * Receives the surface-size messages posted by setSurfaceSize.
	 */
	public Handler mHandler = new MainHandler(this);
	public String mWifiSsidName;
	
	/**
	 * Stops the stream and clears is_open_set before leaving, so a later settings reply does not
	 * reopen this screen. The serialized config and the raw settings JSON travel in the intent.
	 */
	private void gotoAppSet(String data_str) {
		stopVideo();
		is_open_set = false;
		dismissDialog();
		Intent intent=new Intent(this,AppSetActivity.class);
		Bundle bundle =new Bundle();
		bundle.putSerializable("config", config);
		intent.putExtras(bundle);
		intent.putExtra("json", data_str);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	
	/**
	 * Error codes 128 to 134. Timeouts, invalid tokens and broken channels end in stopAll, which
	 * restarts the app. The exception is a broken channel during a camera switch, which schedules
	 * one new session instead. The other codes only show an alert.
	 */
	private void handleCmdChannelError(final int param, final Object obj) {
		switch (param) {
		case 132:
			if (isSwitchCamera) {
				if (!isSendStartSession) {
					isSendStartSession = true;			
					sleep_run(1, "startSession");
				}
				
				Toast.makeText(MainActivity.this, "Lost isSwitchCamera", 100).show();
		
			} else {
				stopAll("ERROR_BROKEN_CHANNEL");
			}
  
			break;
		case 129:
			stopAll("ERROR_INVALID_TOKEN");
			
			break;
		case 128:
			
			stopAll("TIMEOUT");
			break;
		case 133:
			showAlertDialog("Error", "Cannot wakeup the Remote Camera");
			break;
		case 130:
			showAlertDialog("Error", "Invalid bluetooth device");
			break;
		case 134:
			showAlertDialog("Error", "Cannot connect to the Camera. \n" +
					"Please make sure the selected camera is on. \n" + 
					"If problem persists, please reboot both camera and this device.");
			break;
		}
	}
  
	/**
	 * 显示退出确认对话框
	 */
	public void cancel() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
	    builder.message = "确定退出？";
	    builder.title = "提示";
	    builder.setPositiveButton("确定", new ExitConfirmListener(this));
	    builder.setNegativeButton("取消", new ExitCancelListener(this));
	    Dialog dialog = builder.create();
	    Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
	    android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
	    p.width =  (int) (d.getWidth()); // 宽度设置为屏幕宽度
	    p.y =  (int) (d.getHeight()); // y 设置为屏幕高度
	    dialog.getWindow().setAttributes(p);
	    dialog.show();
	}
	
	public void getAllset() {
		mRemoteCam.getAllSettings();
	}
	
	/**
	 * Codes of 80 and above go to the error handler. Below that, two early checks may start a
	 * session and return before the main switch; any exception they raise is swallowed, and
	 * processing falls through to the switch.
	 */
	public final void handleCmdChannelEvent(final int param, final Object obj, final String... extra) {
		if (param >= 80) {
			handleCmdChannelError(param, obj);
		} else {
			
			try {
				// A code-3 event whose payload contains "258" schedules startSession five units
				// later. This path does not set isSendStartSession, so repeated events can
				// schedule it again.
				if (param == 3 && obj.toString().contains("258")) {//对应指令中的3
					if (!isSendStartSession) {
						sleep_run(5, "startSession");
					}
					return;
				}
			} catch (Exception e) {
			}
			
			try {
				// An Image_sensor notification with msg_id 2 shows the loading view and opens a
				// session at once. Any other code-12 payload, or a JSONException, falls through to
				// case 12 below.
				if (param == 12) {
					JSONObject json = new JSONObject(obj.toString());
					
					if (json.getString("type").equals("Image_sensor")) {
						if (json.getInt("msg_id") == 2) {
							showLoading();
							mRemoteCam.startSession();
							return;
						}
					}
				}
				
			} catch (JSONException e) {

			}
			switch (param) 
			{
				// Camera-status reply: "param" holds "sensorN", and N becomes the current camera,
				// for example "sensor3" gives 3. A pending capture is started here, then the
				// matching button is highlighted.
				case 1:
					try {
						JSONObject json_obj = new JSONObject(obj.toString());    
						String sensor = json_obj.getString("param");
						nowCamera  = Integer.parseInt(sensor.replace("sensor", ""));
						lastGetCamera = nowCamera;
						
						// HDR path. The pending flag is consumed, and the capture time in epoch
						// seconds is saved under "take_photo"; isCanStartConnect uses it to hold
						// off reconnecting for up to 60 seconds.
						if (AppConfig.hdrPhotoPending && AppConfig.hdrEnabled) {//判断是否为HDR相机是的话,获取照片
							isTakePhoto = false;
							AppConfig.hdrPhotoPending = false;
							
							AppConfig.savePref(MainActivity.this, "take_photo",Long.valueOf(System.currentTimeMillis()/1000).toString().toString());
							
							try {
								if (getTakePhotoImageSensor != null) {//如果当前线程没有中断,先中断
									getTakePhotoImageSensor.interrupt();
								}
							} catch (Exception e) {
							}
							
							//开启新线程进行拍照
							try {
								
								getTakePhotoImageSensor = new Thread(new TakePhotoSensorRunnable(MainActivity.this, HDR_NOW));
								getTakePhotoImageSensor.start();
							} catch (Exception e) {
							} 						
							sleep_run(1, "takePhoto");
						}
						
						// Plain capture path. It requires hdrEnabled to be false while the HDR
						// path requires it true, so at most one of the two runs per event.
						if (isTakePhoto && !AppConfig.hdrEnabled) {//判断是否为普通相机
							isTakePhoto = false;
							AppConfig.savePref(MainActivity.this, "take_photo",Long.valueOf(System.currentTimeMillis()/1000).toString().toString());
							try {
								if (getTakePhotoImageSensor != null) {//如果当前线程没有中断,先中断
									getTakePhotoImageSensor.interrupt();
								}
							} catch (Exception e) {
							}
							
							try {
								
								getTakePhotoImageSensor = new Thread(new TakePhotoSensorRunnable(MainActivity.this));
								getTakePhotoImageSensor.start();
							} catch (Exception e) {
							}
							sleep_run(1, "takePhoto");
						}
						
						// All six buttons are reset first, then only the one for nowCamera is
						// highlighted; a value outside 1 to 6 leaves none highlighted.
						btn_camera_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
						btn_camera_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
						btn_camera_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
						btn_camera_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
						btn_camera_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
						btn_camera_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));

						btn_camera_1.setTextColor(Color.parseColor("#FFFFFF"));
						btn_camera_2.setTextColor(Color.parseColor("#FFFFFF"));
						btn_camera_3.setTextColor(Color.parseColor("#FFFFFF"));
						btn_camera_4.setTextColor(Color.parseColor("#FFFFFF"));
						btn_camera_5.setTextColor(Color.parseColor("#FFFFFF"));
						btn_camera_6.setTextColor(Color.parseColor("#FFFFFF"));
						switch (nowCamera) {
						case 1:
							btn_camera_1.setTextColor(Color.parseColor("#000000"));
							btn_camera_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
							break;
						case 2:
							btn_camera_2.setTextColor(Color.parseColor("#000000"));
							btn_camera_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
							break;
						case 3:
							btn_camera_3.setTextColor(Color.parseColor("#000000"));
							btn_camera_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
							break;
						case 4:
							btn_camera_4.setTextColor(Color.parseColor("#000000"));
							btn_camera_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
							break;
						case 5:
							btn_camera_5.setTextColor(Color.parseColor("#000000"));
							btn_camera_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
							break;
						case 6:
							btn_camera_6.setTextColor(Color.parseColor("#000000"));
							btn_camera_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
							break;
						}
					}catch (Exception e) {
					}
				
				break;
			case 4:
				// A payload containing this prefix text is treated as a lost connection and
				// restarts the app.
				if (obj.toString().contains("192.168.")) {
					stopAll("can not connect");
				}
				break;
			// Photo-listing reply, handed to startPhotoList, which decides whether to open the
			// album.
			case 5:
				dismissDialog();
				startPhotoList(obj.toString());
				break;
			// Stream may be restarted. The wait dialog from a camera switch is closed once,
			// guarded by isSwitchCameraDismess, then a refresh is scheduled.
			case 9:
				isStartRefVideo = true;
				if (isSwitchCameraDismess) {
					isSwitchCameraDismess = false;
					dismissDialog();
				}
				sleep_run_ms(1, "refVideo");
				break;
			// Full-settings reply. The payload must already be a JSONObject, or the cast throws.
			// On success it either opens the settings screen (when requested) or fills the grid on
			// the first run only. A device-info request follows in every case, including errors.
			case 10:
				JSONObject gitSet = (JSONObject) obj;
				
				try {
					if (gitSet.getInt("rval") < 0) {
						showAlertDialog("错误", "获取设置参数失败 !");
					} else {
						main_text_footer_info.setText(AppConfig.getFooterInfo());		
						if (is_open_set) {
							gotoAppSet(obj.toString());
						} else {
							if (isFirstRun) {
								isFirstRun = false;
								updateAllSettings(gitSet);
							}
						}
						if (isAppStart) {
							main_txt_wifiname.setText("初始化参数...");
						}
					}
				} catch (JSONException e) {
				}
				mRemoteCam.getDeviceInfo();
				break;
			// Option-list reply for one setting key; the requests are made from updateAllSettings.
			case 11:
				JSONObject j = (JSONObject) obj;
				
				updateSettingOptions(j);
				break;
			// Title_info notices and notices during a capture are answered with a status request.
			// Other notices push back the auto-hide of the option strip.
			case 12:
				try {
					if (((JSONObject) obj).getString("type").equals("Title_info")) {
						mRemoteCam.sendCommand(RemoteCamera.buildStatusCommand(mSessionId));
						break;
					}
				} catch (JSONException e) {
				}
				if (isTakePhoto) {
					mRemoteCam.sendCommand(RemoteCamera.buildStatusCommand(mSessionId));
					break;
				}
				if (!isStartThreadSleepHide) {
					isStartThreadSleepHide = true;
					new Thread(new HideSetRunnable(this, 2000, "hideSet")).start();
					break;
				}
				timeThreadRunSleepHide = 2000;
				break;
			case 18:
				Toast.makeText(MainActivity.this, "格式化完成", 20).show();
				break;
			case 13:
			case 35:
				dismissDialog();
				
				break;
			// Thumbnail or download reply. A "-" in the payload reports an error. When a download
			// request left lastThumbPath set, a download broadcast is sent and the path is
			// cleared; otherwise a thumb broadcast carries getThumbI.
			case 37:
				if (obj.toString().contains("-")) {
					AppConfig.sendThumbBroadcast(this, AppConfig.broadcastAction, AppConfig.thumbTarget, "getThumb", "error", getThumbI);
				} else {
					if (lastThumbPath != null) {
						AppConfig.sendDownloadBroadcast(this, AppConfig.broadcastAction, AppConfig.thumbTarget, lastThumbPath, obj.toString(), lastThumbName);
						lastThumbPath = null;
					} else {
						AppConfig.sendThumbBroadcast(this, AppConfig.broadcastAction, AppConfig.thumbTarget, "getThumb", obj.toString(), getThumbI);
					}
				}
				
				break;
			// Device-info text. Newlines become ';' so each line can be split out. The fw_ver
			// line, stripped of ':' and split on spaces, gives tokens 6, the month, 3 and 4, which
			// are concatenated into the firmware version. The month comes from Date.getMonth,
			// which is 0-based and not padded: "Mar" adds 2 and "Dec" adds 11.
			case 17: {
				try {
					String data = (String) obj;
					data = data.replaceAll("\n",";");
				
					String[] dv_ver = data.split("fw_ver")[1].split(";")[0].replace(":", "").split(" ");
					
					SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.US);
					java.util.Date date=format.parse(dv_ver[2]);
					AppConfig.setFirmwareVersion(dv_ver[6] + date.getMonth() + dv_ver[3] + dv_ver[4]);
					cheakUpdate();
					
					// Lines beginning "free space:" and "total space:" update the footer figures;
					// other lines are ignored.
					String[] free = data.split(";");

					for (String s : free) {
						if (s.startsWith("free space:")) {
							s = s.replace("free space: ", "");
							AppConfig.setFreeSpace(s);			
						} else if (s.startsWith("total space:")) {
							s = s.replace("total space: ", "");
							AppConfig.setTotalSpace(s);	
						}
					}
					
					main_text_footer_info.setText(AppConfig.getFooterInfo());
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				
				
				break;
			}
			// Storage reply. The payload must be a String; after the footer refreshes, device info
			// is requested again.
			case 20: {
				AppConfig.setStorageInfo((String) obj);	
				main_text_footer_info.setText(AppConfig.getFooterInfo());
				mRemoteCam.getDeviceInfo();
				break;
			}
			// Resends the switch command saved by playVideo, one unit later.
			case 22:
				if (LastCommand.length() > 2) {
					sleep_run_ms(1, "sendLastCmd");
				}
				break;
			// New session token. It clears the error and switch flags. The first non-zero token
			// fetches the full settings two units later; otherwise the stream starts directly. The
			// payload must be an Integer.
			case 23: {
				
				threadERROR = false;
				isSwitchCamera = false;
				mSessionId = (Integer) obj;
				config.setSessionId(mSessionId);
				if(mSessionId != 0 && !isGetSet)
				{
					isGetSet = true;
					sleep_run(2, "getAllSettings");
				} else {
					startVideo();
				}
				Toast.makeText(MainActivity.this, "TOKEN_" + mSessionId, 200).show();
				break;
			}
			case 32:
				showWaitDialog("Connecting to Remote Camera");
				break;
			case 33:
				showWaitDialog("正在加载列表...");
				break;
			case 34:
				showWaitDialog("Waking up the Remote Camera");
				break;
			// Reports success only when the payload equals the Character '0'; any other object,
			// including a String, shows the failure text.
			case 36:
				showAlertDialog("Info", !obj.equals(Character.valueOf('0')) ? "Set_Attribute failed" : "Set_Attribute OK");
				break;
			case 769:
			{
				Log.i("IChannelListener TAKE_PHOTO", obj.toString() + "\nIChannelListener TAKE_PHOTO");
				Toast.makeText(MainActivity.this, obj.toString() + "xx", 200).show();
				break;
			}
			}
		}
	}
	
	/**
	 * File-transfer events: 515 opens the upload dialog, 516 moves its bar, 517 ends the upload,
	 * 513 and 514 report download progress and completion, and 518 shows a verification wait.
	 */
	public final void handleDataChannelEvent(int param, Object obj) {
		switch (param) {
		case 515: {
			showProgressDialog("正在上传...", new UploadProgressCancelListener(this));
			
			break;
		}
		case 516: {
			int progress = ((Integer) obj).intValue();
			// Assumes the progress dialog created by code 515 exists; the value is an Integer on
			// the dialog's 0 to 100 scale.
			mProgressDialog.setProgress(progress);
			
			break;
		}
		case 517:
			showAlertDialog("提示", "上传成功，重启相机开始升级");
			startVideo();
			mPutFileName = null;
			break;
			
		// Download progress is ignored while a thumbnail is fetched. It goes into the dialog while
		// image info loads; otherwise it is broadcast to the sender in Broadfrom.
		case 513:
		{
				if (isGetThumb) {
				
				} else {
					if (isGetImageInfo) {
						if (mProgressDialog != null) {
							mProgressDialog.setMessage(obj.toString() + "%");
						}
					} else {
						AppConfig.sendStatusBroadcast(this, AppConfig.broadcastAction, Broadfrom, "progress", obj.toString());			
					}
					
					System.out.println(obj);
				}
							
			break;
		}
		// When the image-info file finishes, the photo list opens with its local path and the
		// normal broadcast is skipped. Other downloads are broadcast as "ok" and then either
		// forgotten or opened in a viewer.
		case 514: {
			String path = (String) obj;
			if (isGetImageInfo) {
				isGetImageInfo = false;
				startPhotoListActivity(path);
				break;
			}
			AppConfig.sendStatusBroadcast(this, AppConfig.broadcastAction, Broadfrom, "ok", path);			
			if (!mIsPreview) {
				mGetFileName = null;
			} else {
				dismissDialog();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + path), "image/*");
				startActivity(intent);
				
				mIsPreview = false;
			}

			
			break;
		}

		case 518:
			showWaitDialog("正在校对文件");
			break;
		}
	}
	
	/**
	 * 1026 means the live view could not connect, so the stream is stopped and an alert is shown;
	 * 1025 only closes the current dialog.
	 */
	public final void handleStreamChannelEvent(int param, Object obj) {
		switch (param) {
		case 1026: {
			
			RemoteCamera.stopStream();
			showAlertDialog("Error", "Cannot connect to LiveView!");			
			break;
		}
		case 1025: {
			
			dismissDialog();
			
			break;
		}
		}
	}
	
	public final void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}
	public final void hideSet() {
		main_img_set.setVisibility(View.INVISIBLE);
		gridview_btn_set.setVisibility(View.INVISIBLE);
	}
	/**
	 * Prepares the click sound, receiver, handlers and screen size, and binds the views. It then
	 * connects at once, or, if a photo was taken in the last minute, shows a wait dialog and lets
	 * PhotoWaitThread run first.
	 */
	private void initView() {
		mp = MediaPlayer.create(this, R.raw.breaker_switch_on2);
		pool = new SoundPool(10,  AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        sourceid = pool.load(this, R.raw.breaker_switch_on2, 0);
		registeBroad();
		
		set_handler = new SetHandler(this);
		take_photo_handler = new TakePhotoHandler(this);
		
		sleep_handler = new SleepHandler(this);
		
		mLoadingView = findViewById(R.id.video_loading);
		
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		
		screenWidth = dm2.widthPixels;
		// 50 px is taken off the usable height.
		screenHeight = dm2.heightPixels - 50;
		
		btn_camera_1 = (Button)findViewById(R.id.btn_camera_1);
		btn_camera_2 = (Button)findViewById(R.id.btn_camera_2);
		btn_camera_3 = (Button)findViewById(R.id.btn_camera_3);
		btn_camera_4 = (Button)findViewById(R.id.btn_camera_4);
		btn_camera_5 = (Button)findViewById(R.id.btn_camera_5);
		btn_camera_6 = (Button)findViewById(R.id.btn_camera_6);
		
		main_btn_take_photo= (Button) findViewById(R.id.main_btn_take_photo);
		main_btn_allphoto= (Button) findViewById(R.id.main_btn_allphoto);
		btnModelSet= (Button) findViewById(R.id.btn_main_model_set);
		
		main_btn_back = (Button) findViewById(R.id.main_btn_back);
		main_btn_back.setOnClickListener(new BackClickListener(this));
		main_btn_set = (Button) findViewById(R.id.main_btn_set);
		main_btn_set.setOnClickListener(new SetClickListener(this));
		main_btn_take_photo.setOnClickListener(new TakePhotoClickListener(this));
		main_btn_allphoto.setOnClickListener(new AllPhotoClickListener2(this));
		main_txt_wifiname = (TextView) findViewById(R.id.main_txt_wifiname);
		main_text_footer_info = (TextView) findViewById(R.id.main_text_footer_info);
		
		gridview_btn = (GridView) findViewById(R.id.gridview_btn);
		
		gridview_btn_set = (GridView) findViewById(R.id.main_gridview_btn_set);	
		setGridviewBtn();
		
		// A zero result means no capture in the last 60 seconds, or no record of one.
		if (isCanStartConnect() == 0) {
			startConnect();
		} else {
			showTakePhotoWaitDialog("正在拍摄,请稍候.");
			PhotoWaitThread t = new PhotoWaitThread(this);
			t.start();
		}
	}
	
	/**
	 * 是否可以开始连接
	 * @return 距上次拍照的秒数，超过 60 秒或无记录时为 0
	 */
	public final int isCanStartConnect() {
		String s = AppConfig.readPref(this, "take_photo");
		int time = 0;
		if (s.length() != 0) {
			try {
				Long old_time = Long.parseLong(s);
				Long now_time = System.currentTimeMillis()/1000;
				if (now_time - old_time < 60) {
					time = (int)(now_time-old_time);
				}
			} catch (Exception e) {
			}
		}	
		return time;
	}
	
	/**
	 * Writes all four preference keys with commit, which is synchronous.
	 */
	private void putPrefs(SharedPreferences pref) {
		SharedPreferences.Editor e = pref.edit();
		e.putInt(KEY_CONNECTIVITY_TYPE, mConnectivityType);
		e.putInt(KEY_SELECTED_MODULE, mSelectedModule);
		e.putString(KEY_SELECTED_BT_DEVICE_NAME, mBTDeviceName);
		e.putString(KEY_SELECTED_BT_DEVICE_ADDR, mBTDeviceAddr);
		e.commit();
	}
	
	/**
	 * 刷新当前设置的值
	 * @param value
	 */
	public final void refNowValue(String value) {		
		nowitemValue = value;
		if (nowitemKey.equals("ISO")) {
			itemValue[0] = nowitemValue;
		} else if (nowitemKey.equals("测光")) {
			itemValue[1] = nowitemValue;		
		} else if (nowitemKey.equals("EV")) {
			itemValue[3] = nowitemValue;
		} else if (nowitemKey.equals("白平衡")) {
			itemValue[4] = nowitemValue;		
		} else {
			itemValue[0] = nowitemValue;
		}
		setGridviewBtn();
	}
	
	/**
	 * Same reset as the one in the camera-status handler, without highlighting any button.
	 */
	public final void resetSwitchCameraBtn() {
		btn_camera_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		btn_camera_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		btn_camera_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		btn_camera_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		btn_camera_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));
		btn_camera_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_pre));

		btn_camera_1.setTextColor(Color.parseColor("#FFFFFF"));
		btn_camera_2.setTextColor(Color.parseColor("#FFFFFF"));
		btn_camera_3.setTextColor(Color.parseColor("#FFFFFF"));
		btn_camera_4.setTextColor(Color.parseColor("#FFFFFF"));
		btn_camera_5.setTextColor(Color.parseColor("#FFFFFF"));
		btn_camera_6.setTextColor(Color.parseColor("#FFFFFF"));
	}
	
	/**
	 * Sends Air_photo_mode with "on" or "off" under the current session token.
	 */
	private void setAirMode(String status) {
		mRemoteCam.sendCommand(RemoteCamera.buildSetCommand(mSessionId, "Air_photo_mode", status));
	}
	
	/**
	 * One listener instance serves all six camera buttons.
	 */
	private void setBtnClick() {
		btn_camera_listener = new CameraButtonListener(this);
		btn_camera_1.setOnClickListener(btn_camera_listener);
		btn_camera_2.setOnClickListener(btn_camera_listener);
		btn_camera_3.setOnClickListener(btn_camera_listener);
		btn_camera_4.setOnClickListener(btn_camera_listener);
		btn_camera_5.setOnClickListener(btn_camera_listener);
		btn_camera_6.setOnClickListener(btn_camera_listener);
		
		btnModelSet.setOnClickListener(new ModelSetClickListener(this));
	}
	
	/**
	 * Fills the horizontal option strip for one setting. While the app is starting, only ISO
	 * passes, and its call ends the startup phase. HDR does not list options; it toggles, and
	 * turning it on also sends the middle EV option. For other items the current value is
	 * preselected, or index 0 if it is absent, and the strip scrolls or animates to it.
	 */
	public final void setGrideViewSet(String item, String select_value) {
		if (!item.equals("ISO")) {
			if (isAppStart) {
				return;
			}
		}
		
		if (item.equals("ISO")) {
			config_item = config.isoOptions;
		} else if (item.equals("测光")) {		
			String name[] = new String[config.meterOptions.length];
			for (int i=0;i < config.meterOptions.length;i++) {
				name[i] = AppConfig.translate(config.meterOptions[i]);
			}
			config_item = name;
		} else if (item.equals("HDR")) {
			isGotoSetSelect = false;
			if (itemValue[2].equals("关闭")) {
				// Middle option: for 5 EV options index 2 is sent, for 4 options also index 2. An
				// empty array throws ArrayIndexOutOfBoundsException.
				mRemoteCam.sendCommand(RemoteCamera.buildSetCommand(mSessionId, AppConfig.getSettingKey("EV"), config.evOptions[config.evOptions.length/2]));
				itemValue[3] = config.evOptions[config.evOptions.length/2];
				itemValue[2] = "开启";
				AppConfig.hdrEnabled = true;
			} else {
				itemValue[2] = "关闭";
				AppConfig.hdrEnabled = false;
			}
			main_text_footer_info.setText(AppConfig.getFooterInfo());
			setGridviewBtn();
			return;
		} else if (item.equals("EV")) {
			config_item = config.evOptions;
		} else if (item.equals("白平衡")) {
			String name[] = new String[config.wbOptions.length];
			for (int i=0;i < config.wbOptions.length;i++) {
				name[i] = AppConfig.translate(config.wbOptions[i]);
			}
			config_item = name;
		} else {
			config_item = config.isoOptions;
		}
		
		List data_list = new ArrayList();
		Map map = null;
		int set_item_no = 0;
		for (int i = 0; i < config_item.length; i++) {
			map = new HashMap();
			map.put("item_value", config_item[i]);
			data_list.add(map);
			
			if (config_item[i].equals(select_value)) {
				set_item_no = i;
			}
		}
		
		String from[] = {"item_value"};
		int to[] = {R.id.main_btn_set_item_value};
		
		SimpleAdapter gridview_btn_set_adapter = new SimpleAdapter(this, data_list, R.layout.main_btn_set_item, from, to);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each option cell is 63 dp. Example: 7 options at density 2 give itemWidth 126 px and
		// allWidth 882 px, with one column per option.
		allWidth = (int) ((data_list.size() * 63) * dm.density);
		itemWidth = (int) ((63) * dm.density);

		/* 设置GridView参数，这部分设置可查看sdk文档 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);

		gridview_btn_set.setAdapter(gridview_btn_set_adapter);

		gridview_btn_set.setColumnWidth(itemWidth);
		gridview_btn_set.setLayoutParams(params);
		gridview_btn_set.setHorizontalSpacing(0);
		gridview_btn_set.setStretchMode(GridView.NO_STRETCH);
		gridview_btn_set.setNumColumns(data_list.size());
		gridview_btn_set.setSelected(true);
		gridview_btn_set.setSelection(set_item_no);
		gridview_btn_set.setOnItemClickListener(new SetItemClickListener2(this));
		gridview_btn_set.setOnTouchListener(new SetTouchListener(this, (byte) 0));
		gridview_btn_set.setHorizontalSpacing(0);
		
		// l is the horizontal scroll position for the selected value; t keeps the strip's current
		// top.
		int l = AppConfig.getScrollOffset(config_item, select_value, screenWidth, itemWidth);
		int t = top;

		// A still-running animation thread is interrupted so two animations never move the strip
		// at once.
		if (setThread != null) {
			try {
				setThread.interrupt();
			} catch (Exception e) {
			}
		}
		
		// A direct jump and an animated move are each one-shot: their flags are cleared when used.
		if (isGotoSetSelect) {
			gridview_btn_set.scrollTo(l, t);
			isGotoSetSelect = false;
		}
		if (isShowAnm) {
			isShowAnm = false;
			setThread = new Thread(new SetAnimRunnable(this, l, t, touchLastLeft));
			setThread.start();
		}
		
		// The first ISO call ends startup mode, after which the other items may open the strip.
		if (item.equals("ISO") && isAppStart) {
			showWifiName();
			isAppStart = false;
		}
	}
	
	/**
	 * Rebuilds the five-item grid from itemKey and itemValue. Edits to itemValue only appear after
	 * this call, because the adapter is built from fresh maps each time.
	 */
	public final void setGridviewBtn() {
		data_list = new ArrayList();
		Map map = null;
		for (int i = 0; i < itemKey.length; i++) {
			map = new HashMap();
			map.put("item_name", itemKey[i]);
			map.put("item_value", itemValue[i]);
			data_list.add(map);
		}

		String from[] = { "item_name", "item_value" };


		gridview_btn_adapter = new SimpleAdapter(MainActivity.this, data_list, R.layout.main_btn_item, from, new int[] {R.id.main_btn_item_name, R.id.main_btn_item_value });

		gridview_btn.setAdapter(gridview_btn_adapter);
		gridview_btn.setHorizontalSpacing(0);
		gridview_btn.setOnItemClickListener(new GridItemClickListener(this));
	}
	
	/**
	 * Show Alert dialog
	 * @param title
	 * @param log
	 */
	private void showAlertDialog(String title, String log)
	{
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		mAlertDialog = builder.setTitle(title)
							.setMessage(log)
							.setPositiveButton("好", null)
							.show();
	}
	
	public final void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}
	/**
	 * Show progress dialog
	 * @param title
	 */
	@SuppressLint("NewApi") 
	private void showProgressDialog(String title, DialogInterface.OnClickListener listener)
	{
		dismissDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								"取消升级",
								listener);
		mProgressDialog.show();
	}
	
	public final void showSet() {
		main_img_set.setVisibility(View.VISIBLE);
		gridview_btn_set.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Horizontal bar with no maximum or progress set, used while a recent capture holds off
	 * reconnecting.
	 */
	public final void showTakePhotoWaitDialog(String title) {
		dismissDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setTitle(title);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * Show wait dialog
	 * @param title
	 */
	public final void showWaitDialog(String title)
	{
		dismissDialog();
		mProgressDialog = new ProgressDialog(MainActivity.this);
		mProgressDialog.setTitle("请稍后");
		mProgressDialog.setMessage(title);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * 显示wifi名称
	 */
	private void showWifiName() {
		dismissDialog();
		main_txt_wifiname.setText("wifi:" + AppConfig.wifiSsid);
	}
  
	/**
	 * Each call starts its own thread, and DelayedRunnable receives the action string to run after
	 * the delay; the extra byte argument in sleep_run_ms selects its other constructor.
	 */
	private void sleep_run(int time, String action) {
		new Thread(new DelayedRunnable(this, time, action)).start();
	}
	
	final void sleep_run_ms(int time, String action) {
		new Thread(new DelayedRunnable(this, time, action, (byte) 0)).start();
	}
	
	/**
	 * 开始连接设备
	 */
	public final void startConnect() {
		main_txt_wifiname.setText("正在连接设备");
		showWaitDialog("正在连接设备");
		
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);		
		mRemoteCam = new RemoteCamera(MainActivity.this);
		mRemoteCam.setListener(this).setBtDeviceAddr(mBTDeviceAddr).setConnectivityType(mConnectivityType).setWifi(wifiManager.getConnectionInfo().getSSID().replace("\"", ""), AppConfig.defaultWifiPassword);
		
		config.setBtDeviceAddr(mBTDeviceAddr);
		config.setConnectivityType(mConnectivityType);
		config.setSsid(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
		config.setPassword(AppConfig.defaultWifiPassword);
		mRemoteCam.connect();
		mRemoteCam.startSession();

		// showWaitDialog dismisses the first copy, so one wait dialog stays on screen.
		showWaitDialog("正在连接设备");
	}
	
	/**
	 * Requires a non-empty "listing" array; otherwise, or on bad JSON, it shows a toast and keeps
	 * streaming. It then stops the stream, stores the listing and downloads the image-info file.
	 * Completion arrives as data event 514, which opens the list screen.
	 */
	private void startPhotoList(String data) {//对应指令中的5
		try {
			JSONObject all_obj = new JSONObject(data);	
			JSONArray contents = all_obj.getJSONArray("listing");
			Log.i("startPhotoList", "startPhotoList contents.length():" + contents.length());
			if (contents.length() > 0) {

			} else {
				Toast.makeText(MainActivity.this, "相册为空.", 2000).show();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "相册为空.", 2000).show();
			return;
		}
		
		stopVideo();
		lastPhotoListStr = data;	
		isGetImageInfo = true;
		mRemoteCam.getFile("/tmp/fuse_d/LOG/Image.info");
	}
	
	/**
	 * Passes the serialized config, the downloaded image-info path and the stored listing JSON to
	 * the photo list screen.
	 */
	private void startPhotoListActivity(String image_info) {
		Intent intent = new Intent(MainActivity.this, PhotoListWithTimeLineActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("config", config);
		intent.putExtras(bundle);
		
		intent.putExtra("image_info", image_info);
		intent.putExtra("json_list", lastPhotoListStr);
		
		
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/* 开始视频 */
	public final void startVideo() {	
		try {
			AmbaStreamSource.startWifi("rtsp://192.168.42.1/live");
			mVideoView.start();
			isStartRefVideo = false;
			hideLoading();
		} catch (Exception e) {
			isStartRefVideo = true;
			sleep_run(2, "refVideo");
		}

	}
	
	/**
	 * Shows the reason, relaunches the app's launch activity with the same text as "tip" and
	 * CLEAR_TOP, then kills its own process, so nothing after this call runs.
	 */
	private void stopAll(final String reason) {
		
		Toast.makeText(MainActivity.this, 
				"与相机断开连接……\n\n错误代码:" + reason, 200)
			.show();
		
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.putExtra("tip",
				"与相机断开连接……\n\n错误代码:" + reason);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Exceptions from stopping are swallowed, so it can be called when no stream is running.
	 */
	public final void stopVideo() {
		try {
			isStartRefVideo = false;
			AmbaStreamSource.stopWifi();		
			mVideoView.stop();
		} catch (Exception e) {
		}
	}
	
	/**
	 * The first three camera buttons are shown again on every switch. Every mode except aerial
	 * sends air mode "off". Aerial mode hides the first three buttons, sends "on", and moves to
	 * camera 4 when the current camera is 1 to 3.
	 */
	public final void switchMode(String data) {
		nowMode = data;
		btn_camera_1.setVisibility(View.VISIBLE);
		btn_camera_2.setVisibility(View.VISIBLE);
		btn_camera_3.setVisibility(View.VISIBLE);
		if (data.equals("自动模式")) {
			setAirMode("off");
			btnModelSet.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_auto));
		} else if (data.equals("手动模式")) {
			setAirMode("off");
			btnModelSet.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_manual));
		} else if (data.equals("运动场景")) {
			setAirMode("off");
			btnModelSet.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_movement));
		} else if (data.equals("室内场景")) {
			setAirMode("off");
			btnModelSet.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_indoor));
		} else if(data.equals("航拍模式")) {
			btnModelSet.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_model_auto));
			btn_camera_1.setVisibility(View.GONE);
			btn_camera_2.setVisibility(View.GONE);
			btn_camera_3.setVisibility(View.GONE);
			setAirMode("on");
			if (nowCamera < 4) {
				resetSwitchCameraBtn();
				playVideo(4);
				btn_camera_4.setTextColor(Color.parseColor("#000000"));
				btn_camera_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_camera_un));
			}
		}
				
		Toast.makeText(this, data, 200).show();
		
	}
	
	/**
	 * Stops the stream and session and saves the switch command in LastCommand; event 22 resends
	 * that command later. isSwitchCameraDismess makes the next code-9 event close the wait dialog.
	 */
	public void playVideo(int i) {
		stopVideo();
		isSendStartSession = false;
		isSwitchCamera = false;
		isSwitchCameraDismess = true;
		LastCommand = RemoteCamera.buildSwitchCameraCommand(mSessionId, i);
		mRemoteCam.stopSession();
		nowCamera = i;
		if (!isStartRefVideo) {
			isStartRefVideo = true;
		}
	}
	
	@Override
	public void onChannelEvent(final int what,final Object obj, final String... extra) {
		runOnUiThread(new ChannelEventRunnable(this, what, obj, extra));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// The order matters: the view and config must exist before initView, which may connect at
		// once and write into config.
		super.onCreate(savedInstanceState);
		// Crash reporting starts before the layout is inflated.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);	
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main_stream_view);
		
		DisplayMetrics dm = new DisplayMetrics();
		
		mVideoView = (AmbaStreamView) findViewById(R.id.videoViewFinder);
		// The GLES version must be set before the view's renderer starts.
		mVideoView.setEGLContextClientVersion(2); // 设置GLESView的版本
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mVideoView.setRendererDensity(dm.density);
		mVideoView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); // 设置屏幕的刷新模式
		
		main_img_set = (ImageView) findViewById(R.id.main_img_set);
		
		config = new AppConfig();
		config_item = config.isoOptions;

		// Preferences are loaded before initView so startConnect sees the stored address and
		// connectivity type.
		mPref = getPreferences(MODE_PRIVATE);
		getPrefs(mPref);
		initView();
		setBtnClick();	
		// The option strip starts hidden until a setting is picked.
		hideSet();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the receiver and both sound players.
		unRegister();
		if (mp != null) mp.release();
		if (pool != null) pool.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back opens the exit confirmation; every key returns false, so none is reported as
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onPrepared(MediaPlayer arg0) {
		arg0.setOnInfoListener(new MediaInfoListener(this));
	}
	
	/**
	 * Unregisters any earlier receiver first so it is never registered twice. From API 33 it is
	 * registered not-exported, so only this app's broadcasts reach it. Registration errors are
	 * swallowed.
	 */
	public void registeBroad() {
		unRegister();
		receiveBroadCast = new ReceiveBroadCast(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.broadcastAction);// 只有持有相同的action的接受者才能接收此广播

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiveBroadCast, filter);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Removing the pending message before sending collapses rapid calls into one resize.
	 */
	public void setSurfaceSize(int width, int height, int visible_width,int visible_height, int sar_num, int sar_den) 
	{		
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
	
		mHandler.removeMessages(HANDLER_SURFACE_SIZE);
		mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) 
	{

	}
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	
	}
	
	public void unRegister() {
		if (receiveBroadCast != null) {
			unregisterReceiver(receiveBroadCast);
		}
	}
	
	/**
	 * First sends a msg_id 1283 command for the media directory. It then walks the "param" array
	 * of key/value objects, filling the Wi-Fi globals and the grid slots. For each key that has
	 * options it requests them, and the replies return as event 11. An "on" air mode schedules a
	 * switch to aerial mode three units later.
	 */
	public void updateAllSettings(JSONObject jsonObj_value_param) {
				try {
					mRemoteCam.sendCommand("{\"msg_id\" : 1283,\"param\" : \"/tmp/fuse_d/DCIM/100MEDIA/\",\"token\" : " + mSessionId + "}");	

					JSONArray array = jsonObj_value_param.getJSONArray("param");	

					for(int i = 0; i < array.length(); ++i)
					{
						
						String st = array.getJSONObject(i).toString();
						String key = AppConfig.getJsonValues(new JSONObject(st), "key")[0];
						String value = AppConfig.getJsonValues(new JSONObject(st), "value")[0];
													
						if (key.equals("SSID")) {
							AppConfig.wifiSsid=value;
						} else if (key.equals("Password")) {
							AppConfig.wifiPassword=value;
						} else if (key.equals("ISO")) {
							itemValue[0] = value;
						} else if (key.equals("wb")) {
							itemValue[4] = AppConfig.translate(value);
						} else if (key.equals("EV_Bias")) {
							itemValue[3] = value;
						} else if (key.equals("AE_meter")) {
							itemValue[1] = AppConfig.translate(value);
						} else if (key.equals("Air_photo_mode")) {	
							if (value.equals("on")) {
								sleep_run(3, "switchMode航拍模式");
							}
						}
				
						if (AppConfig.hasOptions(key)) {
							mRemoteCam.getSettingOptions(key);
						}
					}
				} catch (JSONException e) {
					Log.e("UpdateAllSettings", e.getMessage());
				}
	}
	
	/**
	 * Stores the option list for the key in config. ISO and EV also refresh the strip; EV
	 * additionally requests status and schedules "getISO". camera_clock sends the phone's current
	 * time, SSID resets the viewfinder, and Air_photo_mode does nothing.
	 */
	public void updateSettingOptions(JSONObject jsonObj_value_param) {
		try {
			String key = jsonObj_value_param.getString("param");
			if (key.equals("ISO")) {				
				JSONArray array = jsonObj_value_param.getJSONArray("options");	
				String var[] = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					var[i] = array.getString(i);
				}

				config.isoOptions = var;
				setGridviewBtn();
				setGrideViewSet("ISO", itemValue[0]);
			} else if (key.equals("wb")) {
				JSONArray array = jsonObj_value_param.getJSONArray("options");
				String var[] = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					var[i] = array.getString(i);
				}
				
				config.wbOptions = var;
				setGridviewBtn();
			} else if (key.equals("AE_meter")){
				JSONArray array = jsonObj_value_param.getJSONArray("options");			
				String var[] = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					var[i] = array.getString(i);
				}
			
				config.meterOptions = var;
				setGridviewBtn();
			} else if (key.equals("EV_Bias")) {
				JSONArray array = jsonObj_value_param.getJSONArray("options");
				String var[] = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					var[i] = array.getString(i);
				}
				config.evOptions = var;
				setGridviewBtn();
				setGrideViewSet("EV", itemValue[3]);
				
				mRemoteCam.sendCommand(RemoteCamera.buildStatusCommand(mSessionId));
				
				sleep_run(2, "getISO");
			} else if (key.equals("camera_clock")) {
				// Uses the default locale and time zone.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time_str = format.format(new Date(System.currentTimeMillis()));
				this.mRemoteCam.sendCommand("{\"msg_id\" : 2,\"type\" : \"camera_clock\",\"token\":" + mSessionId + ",\"param\":\"" + time_str + "\"}");
			} else if (key.equals("SSID")) {
				this.mRemoteCam.resetViewfinder();
			} else if (key.equals("Air_photo_mode")) {
				
			}
		} catch (JSONException e) {}
	}

}
