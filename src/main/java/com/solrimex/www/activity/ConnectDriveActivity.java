/*
 * Connects the phone to a camera's Wi‑Fi hotspot and then opens MainActivity. Pressing the connect
 * button skips ahead when the current BSSID already has a camera prefix; otherwise it starts
 * HeartbeatTask, whose message every 2 s drives the handler's scan, pick and connect steps.
 * NetworkConnectChangedReceiver records when the chosen SSID is joined and, after repeated
 * supplicant events, switches to a manual password prompt. Once on the camera network, startApp
 * probes the camera over TCP through PingTask, and openMainActivity either opens MainActivity or,
 * for one BSSID prefix, port-scans the subnet with PortScanThread. State passes between these
 * paths through the activity's flags and counters and through static Config fields such as
 * defaultSsid, defaultPasscode and cameraIp.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.data.WifiConnect;
import com.solrimex.www.data.WifiConnect.WifiCipherType;
import com.solrimex.www.dialog.CustomDialog;
import com.solrimex.www.download.DownloadActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.ralvino.panoview.dbmz.PanoViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * Besides the connection flow, the handler's -2 message shows app and camera firmware update
 * dialogs, and the back key asks before killing the process.
 */
public class ConnectDriveActivity extends Activity{

	// 其他PARAMS
	Boolean isRunning = true;// 软件运行状态
	/**
	 * Set by the supplicant branch of the receiver: true while the connected SSID equals
	 * Config.defaultSsid.
	 */
	Boolean isTrueSSID = false;// 当前是否连接到目标SSID
	Boolean isManualConnectWifi = false;// 手动模式？
	/**
	 * Counts supplicant state broadcasts seen on the target SSID in automatic mode, not seconds;
	 * when it reaches 8 the receiver falls back to asking for a password.
	 */
	int getIpTime = 0;// 获取IP次数
	/**
	 * SSID chosen for the camera, from a single scan match, the picker dialog or a list tap; while
	 * null, each heartbeat tick rescans.
	 */
	String trueSSID = null;// 真正的SSID
	/**
	 * Quote-stripped SSID written by the receiver only when it equals Config.defaultSsid; the
	 * handler compares it again before calling startApp.
	 */
	String connectedSSID = null;// 连接上的SSID
	/**
	 * Guards the handler so it issues the automatic connect call only once per chosen SSID.
	 */
	Boolean isConnectTrueSSID = false;// 是否已发起连接
	Boolean isRetry = true;// 是否重连
	int reTryConnectCount = 0;// 连接次数
	/**
	 * Heartbeat ticks handled so far; it picks the dot suffix of the status text and triggers an
	 * app restart once it passes 30 with no dialog open.
	 */
	int sumAttempts = 0;// 总连接次数
	String WifiName = "";// WIFI名称
	/**
	 * Blocks a second press of the connect button while a connection attempt is running; cleared
	 * when the user must act again.
	 */
	boolean isConnecting = false;// 是否正在连接？
	/**
	 * Set once the current BSSID is known to be a camera, so the handler stops issuing automatic
	 * connect calls.
	 */
	boolean isCanStartConnected = false;// 是否已连接到设备wifi
	boolean isReady = false;
	String SDCardPath = "";
	String ifno = "";
	String[] infoArray;
	TranslateAnimation mShowAction, mHiddenAction;
	AlphaAnimation showR, fadeOut;
	Thread thread;
	Button btnConnect, btnStartApp;
	TextView txtInfo, txtVersion;
	ListView listViewWIFI;
	WifiConnect wifiAdmin;
	/**
	 * Non-null while the SSID picker is open; the handler returns early and the receiver ignores
	 * supplicant events during that time.
	 */
	Dialog mDialog;
	// 附近WIFI列表数据
	List<Map<String, Object>> wifiList;
	// 扫描到的设备SSID
	List<String> cameraSsidList;

	/**
	 * 连接Wifi广播接收器
	 */
	private NetworkConnectChangedReceiver mReceiver;

	CoordinatorLayout root;
	TextView txtBuy;
	/**
	 * Filled from the six semicolon-separated fields of a -2 message: app version, URL and
	 * description, then firmware version, URL and description.
	 */
	String appV, appUrl, appDescription, cppV, cppUrl, cppDescription;
	ImageView imageviewLogo;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is started first so failures later in onCreate are captured.
		CrashReport.initCrashReport(getApplicationContext(), getString(R.string.BuglyerID), false);
		Config.ensureStorageDirs();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_connect_device);

		wifiAdmin = new WifiConnect(this);
		
		// Reads the current SSID through WifiConnect at startup.
		WifiName = wifiAdmin.getSsid();
		// 后台扫描
		new Thread() {
			public void run() {
				// Enabling Wi‑Fi and scanning run off the UI thread so onCreate is not held up.
				wifiAdmin.enableAndScan();
				System.out.println("Thread is running.");
			};
		}.start();
		// 附近SSID LISTVIEW
		listViewWIFI = (ListView) findViewById(R.id.app_connect_listview);
		txtVersion = (TextView) findViewById(R.id.v);
		// Shows the version name reported by Config for this package.
		txtVersion.setText(Config.getVersionName(getApplicationContext()));

		txtBuy = (TextView) findViewById(R.id.txtBuy);
		
		txtBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConnectDriveActivity.this, WebViewActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		registeBroad();

		// Slides a view from one of its own heights above into place over 1.5 s; mHiddenAction
		// below does the reverse in 1 s.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(1500);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mHiddenAction.setDuration(1000);

		// showR fades a view in over 1 s after a 1 s delay; fadeOut fades out over 1 s after 50
		// ms. Both are reused on the buttons and the status text.
		showR = new AlphaAnimation(0.0f, 1.0f);
		showR.setDuration(1000);
		showR.setStartOffset(1000);
		// 变透明 从1 - 0
		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(1000);
		fadeOut.setStartOffset(50);

		btnConnect = (Button) findViewById(R.id.app_connect_btn_connect);
		btnStartApp = (Button) findViewById(R.id.app_connect_btn_startVR);

		// 渐现
		btnConnect.setAnimation(showR);
		btnStartApp.setAnimation(showR);
		btnStartApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(ConnectDriveActivity.this, PanoViewActivity.class);
				 startActivity(intent);
				 overridePendingTransition(
				 R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides both buttons and shows the status text, then either opens MainActivity at
				// once or starts the heartbeat loop.
				if (!isConnecting) {
					
					isConnecting = true;
					txtInfo.setVisibility(View.VISIBLE);

					txtInfo.clearAnimation();

					// 清除动画
					btnConnect.clearAnimation();
					// 动画：管用
					btnConnect.setAnimation(fadeOut);
					// 开始动画
					btnConnect.startAnimation(fadeOut);
					// 隐藏控件
					btnConnect.setVisibility(View.INVISIBLE);

					// 清除动画
					btnStartApp.clearAnimation();
					// 动画：管用
					btnStartApp.setAnimation(fadeOut);
					// 开始动画
					btnStartApp.startAnimation(fadeOut);
					// 隐藏控件
					btnStartApp.setVisibility(View.INVISIBLE);

					txtInfo.setAnimation(showR);
					txtInfo.startAnimation(showR);

					try {
						// If the phone is already on a camera access point, no scan is needed; any
						// exception here is logged and the heartbeat path is taken instead.
						if (wifiAdmin.getBssid() != null && isCameraMac(wifiAdmin.getBssid())) {
							
							isCanStartConnected = true;
							System.out.println("IS_WIFI_HOST_DRIVE");
							openMainActivity();
							return;
						}
					} catch (Exception ex) {

						System.out.println("isTrueMac:" + ex.getMessage().toString());
					}

					// Each HeartbeatTask tick reaches the handler below, which performs one round
					// of the connection steps.
					thread = new Thread(new HeartbeatTask());
					thread.start();

				}

			}
		});
		txtInfo = (TextView) findViewById(R.id.app_connect_txt_tip);
		txtInfo.setVisibility(View.INVISIBLE); // 默认隐藏
		// Receives what = 0, 1 or 2 and shows one, two or three dots after the "connecting" text;
		// startApp and PingTask both post here.
		handlerProgress = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strPrefix = ".";
				switch (msg.what) {
				case 1:
					strPrefix = "..";
					break;
				case 2:
					strPrefix = "...";
					break;
				default:
					strPrefix = ".";
					break;
				}
				txtInfo.setText("正在连接设备" + strPrefix);
			}
		};

		// Runs on the UI thread. Negative codes are special (-8 starts the probe, -2 carries
		// update info, -1 forces a connect); positive codes are heartbeat ticks.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -8) {
					startApp();
					return;
				}

				if (msg.what == -3) {

				}

				// Any message with fewer than six fields ends in the catch below and returns
				// before any update check.
				if (msg.what == -2) {
					
					ifno = msg.obj.toString();
					infoArray = ifno.split(";");							
					Snackbar.make(txtVersion, ifno, Snackbar.LENGTH_INDEFINITE).show();

					// Version url description
					try {
						appV = infoArray[0];
						appUrl = infoArray[1];
						appDescription = infoArray[2];
						System.out.println(appV + "appV" + infoArray[2]);
						cppV = infoArray[3];
						cppUrl = infoArray[4];
						cppDescription = infoArray[5];

					} catch (Exception ex) {
						System.out.println("catch:" + ex.toString());
						return;

					}

					// Strips "v" and dots and compares as an integer, e.g. "v1.2.3" becomes 123
					// against Config.getVersionNumber; a newer app wins and the firmware check is
					// skipped. Parse failures fall through to the firmware check.
					try {
						Integer appV2 = 0;
						String valName = appV.replace("v", "");
						valName = valName.replace(".", "");

						appV2 = Integer.valueOf(valName);
						if (appV2 > Config.getVersionNumber(getApplicationContext())) {
							showUpdateDialog("APP更新提示", appDescription, appV, appUrl);
							return;
						}
					} catch (Exception ex) {

					}

					// 检查是否更新

					if (cppV.length() < 1) {
						// An empty firmware version means no firmware update is offered.
						return;
					}

					// The firmware prompt appears whenever the stored "v" preference is empty or
					// differs from the advertised version.
					String cppV2 = Config.getPreference(getApplicationContext(), "v");
					System.out.println(cppV2 + " " + cppV);
					if (cppV2.equals("") || cppV2.equals(cppV)  == false) {
						showUpdateDialog("相机固件更新提示", cppV + "：\r" + cppDescription, cppV, cppUrl);
					}

					return;
				}

				// Once startApp or the restart below clears isRunning, later ticks do nothing.
				if (isRunning == false) {
					return;
				}

				sumAttempts++;
				if (msg.what == -1) {
					System.out.println("Thread is finish.");
					wifiAdmin.connect(trueSSID, Config.defaultPasscode,
							WifiCipherType.WIFICIPHER_WPA);
				}

				// 当前wifi已经可以设备wifi

				if (wifiAdmin.getBssid() != null && isCameraMac(wifiAdmin.getBssid())) {
					// Being on a camera BSSID at any tick is enough to start the TCP probe.
					isCanStartConnected = true;
					startApp();
					return;
				}
				System.out.println(sumAttempts);
				wifiAdmin.enableAndScan();
				String strPrefix = "";
				// Cycles the suffix with the attempt count: 1 gives ".", 2 gives "..", 3 gives
				// "...", 4 gives "." again.
				if (sumAttempts % 3 == 1) {
					strPrefix = ".";
				} else if (sumAttempts % 3 == 2) {
					strPrefix = "..";
				} else if (sumAttempts % 3 == 0) {
					strPrefix = "...";
				}
				System.out.println(strPrefix);
				List<ScanResult> scanRets = null;
				// SCAN_WIFIS
				if (trueSSID == null) { // 真正连接的WIFI==null
					// Only while no SSID is chosen: scan, refresh the list and look for camera
					// BSSIDs.
					wifiAdmin.scan();
					scanRets = wifiAdmin.getScanResults();

					updateWifiList(scanRets);
					// 是否存在扫描
					if (scanRets != null && isConnectTrueSSID == false) {
						txtInfo.setText("正在查找设备" + strPrefix);
						if (mDialog != null) {
							return;
						}

						// Keeps the SSIDs whose BSSID passes isCameraMac; one match is taken
						// directly, several open the picker, none ends this tick.
						List<String> SSIDArr = hasWifiSSIDByMac(scanRets, Config.cameraMacPrefix1);
						if (SSIDArr.size() == 1) {
							trueSSID = SSIDArr.get(0);
						} else if (SSIDArr.size() == 0) {
							// A tick with no camera in range adds two to sumAttempts and returns
							// before the restart check.
							sumAttempts++;
							System.out.println("not found");
							return;
						} else {
							// With several candidates trueSSID stays null here; the picker's
							// choice sets it and issues its own connect.
							showSsidPicker(SSIDArr);
						}

						Config.defaultSsid = trueSSID;
						// 读取上次密码
						String wifiPwd = Config.getPreference(
								getApplicationContext(), "WIFI:"
										+ trueSSID);
						// A stored password under "WIFI:" plus the SSID replaces the default only
						// if it has at least 8 characters, the WPA minimum.
						if (wifiPwd.length() >= 8) {
							Config.defaultPasscode = wifiPwd;
						}
						System.out.println("true:" + trueSSID);

					}
				}

				// 当前存在真正的SSID
				if (trueSSID != null && isConnectTrueSSID == false && isCanStartConnected == false) {
					// Marked before connecting so later ticks don't repeat the request; after a
					// picker choice this is the second connect call for that SSID.
					isConnectTrueSSID = true;
					Config.defaultSsid = trueSSID;
					// 开始连接
					wifiAdmin.connect(trueSSID, Config.defaultPasscode,
							WifiCipherType.WIFICIPHER_WPA);
				}

				// The receiver fills connectedSSID; both it and a camera BSSID must match before
				// the probe starts.
				if (trueSSID != null) {
					// 设置当前连接SSID
					txtInfo.setText("正在连接设备" + strPrefix + "\n" + trueSSID);
					txtInfo.setText("正在连接设备" + strPrefix);
					if (mDialog != null) {
						return;
					}
					// 是否连上了SW_开头WIFI
					if (connectedSSID != null) {
						if (connectedSSID.equals(Config.defaultSsid) && isCameraMac(wifiAdmin.getBssid())) {

							startApp();
							return;
						}
					}
				}

				// 几秒不成功，重新连接...
				if (isRetry) {
					if (reTryConnectCount > 3) {
						// 重新开始连接WIFI
					}
				}

				// In manual mode the attempt counter is reset each tick, so the restart below
				// never fires while the user is entering a password.
				if (isManualConnectWifi) {
					sumAttempts = 0;
				}

				// 多次失败后重启应用

				if (mDialog == null) {

					// After more than 30 counted ticks, about a minute at one per 2 s, the app
					// relaunches itself with a "tip" extra and kills its own process.
					if (sumAttempts > 30 && isRunning) {
						isRetry = false;
						reTryConnectCount = 0;
						isRunning = false;

						// restart app

						Intent mStartActivity = getPackageManager()
								.getLaunchIntentForPackage(getPackageName());
						mStartActivity.putExtra("tip", "连接失败,请重试");// 此处可以根据Intent中的数据来显示不同的提示信息
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mStartActivity);
						android.os.Process.killProcess(android.os.Process.myPid());

					}
				}

			}
		};
	}

	// 刷新附近WIFI列表，第一项为手动连接
	private void updateWifiList(List<ScanResult> scanRets) {
		// Item 0 is always the manual-connect entry; with a null scan the list holds only that
		// entry and the adapter is not replaced.
		if (scanRets == null) {
			wifiList = new ArrayList<Map<String, Object>>();
			new HashMap<String, Object>();
			Map<String, Object> manualItem = new HashMap<String, Object>();
			manualItem.put("title", "手动连接");
			wifiList.add(manualItem);
		} else if (wifiList == null || wifiList.size() - 1 != scanRets.size()) {
			// Rebuilds only when the count changes: a list of the manual entry plus 5 SSIDs is
			// kept for a new scan of 5 results even if their names differ.
			wifiList = new ArrayList<Map<String, Object>>();
			new HashMap<String, Object>();
			Map<String, Object> manualItem = new HashMap<String, Object>();
			manualItem.put("title", "手动连接");
			wifiList.add(manualItem);
			for (int i = 0; i < scanRets.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("title", scanRets.get(i).SSID);
				wifiList.add(item);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, wifiList,
					R.layout.listview_card_item_name, new String[] { "title" },
					new int[] { R.id.listview_card_item_txt_left });
			listViewWIFI.setAdapter(adapter);
			listViewWIFI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					new HashMap<String, Object>();
					Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
					// The manual entry opens system settings; SDK levels above 10 get the general
					// settings screen, older ones the wireless screen.
					if (item.get("title").toString().equals("手动连接")) {
						// 打开系统设置
						if (Build.VERSION.SDK_INT > 10) {
							startActivity(new Intent("android.settings.SETTINGS"));
						} else {
							startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
						}
					} else {
						try {
							TextView txtItem = (TextView) view.findViewById(R.id.listview_card_item_txt_left);
							txtItem.setText(txtItem.getText() + " (正在连接)");
						} catch (Exception ex) {
						}
						// Picking an SSID by hand sets trueSSID, shows the connect button again
						// and switches to manual mode before asking for the password.
						isConnecting = false;
						trueSSID = item.get("title").toString();
						txtInfo.setVisibility(View.INVISIBLE);
						// 清除动画
						txtInfo.clearAnimation();
						// 清除动画
						btnConnect.clearAnimation();
						btnConnect.setAnimation(fadeOut);
						btnConnect.startAnimation(fadeOut);
						// 显示控件
						btnConnect.setVisibility(View.VISIBLE);

						txtInfo.setAnimation(showR);
						txtInfo.startAnimation(showR);

						isManualConnectWifi = true;
						// 手动打开密码输入框
						inputPassWord();
					}
				}
			});
		}
	}

	/**
	 * Treats the stored "take_photo" value as epoch seconds; it returns false when less than 60 s
	 * have passed, e.g. stored 1000 and now 1030 gives 30, so false. An empty or unparsable value
	 * returns true.
	 */
	private boolean isCaptureScheduleOver() {

		String ITime = Config.getPreference(this, "take_photo");

		boolean lastTimeClosed = true;
		if (ITime.length() != 0) {
			Long timeDifference;
			try {
				timeDifference = Long.parseLong(ITime);

				long currentTime = System.currentTimeMillis() / 1000;
				timeDifference = currentTime - timeDifference;
				if (timeDifference < 60) {
					lastTimeClosed = false;
				}
			} catch (Exception ex) {
			}
		}

		return lastTimeClosed;

	}

	// The host has no ping program: the camera answers when its command port takes a connection.
	public String Ping(String str) {
		// Returns "success" when a TCP connection to the camera's address and port from
		// RemoteCam.cameraAddress completes within 3 s, otherwise "faild"; callers compare against
		// these exact strings.
		String resault = "faild";
		String[] camera = RemoteCam.cameraAddress(str);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(camera[0], Integer.parseInt(camera[1])), 3000);
			resault = "success";
		} catch (IOException e) {
			resault = "faild";
			Log.e("Ping_IOE", e.getMessage());
		}
		return resault;
	}

	public void startApp() {

		txtInfo.setText("连接中...");
		// Clearing isRunning ends HeartbeatTask's loop and makes the handler ignore any tick still
		// queued.
		isRetry = false;
		reTryConnectCount = 0;
		isRunning = false;

		// 如果ping 相机IP 时间超时则调到错误页
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Up to 10 probes on a background thread; each failed probe takes at most about 4
				// s (3 s connect timeout plus 1 s pause in PingTask).
				int count = 0;
				Boolean isSuccess = false;
				while (!isSuccess) {

					count++;
					if (count > 10)
						break;
					try {
						String result = "faild";
						// 状态提示+1
						int showCount = count % 3;
						Message message = new Message();
						message.what = showCount;
						handlerProgress.sendMessage(message);
						// 执行 并返回结果
						result = (String) new PingTask().execute(new String[] { "" + showCount }).get();
						if (result.equals("faild")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									txtInfo.setText("连接中..");
								}
							});
							isSuccess = false;
						} else {
							isSuccess = true;
							break;
						}

					} catch (InterruptedException e) {

					} catch (ExecutionException e) {

					}
				}

				// The result is handed to the UI thread, which opens MainActivity on success or
				// ConnectDriveError and finishes on failure.
				final Boolean connected = isSuccess;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (connected) {

							openMainActivity();

						} else {
							Intent ErrorActivity = new Intent(ConnectDriveActivity.this, ConnectDriveError.class);
							startActivity(ErrorActivity);
							ConnectDriveActivity.this.finish();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * 打开主界面
	 */
	private void openMainActivity() {
		// When getMacAddress returns false it has started a subnet scan, and PortScanThread does
		// the navigation instead.
		if (getMacAddress()) {
			Intent mainACT = new Intent(this, MainActivity.class);
			mainACT.putExtra("FromConnectDriveActivity", "ConnectDriveActivity");
			startActivity(mainACT);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			System.out.println("startAppWithoutPing....");
			this.finish();
		}

		try {
			// Only drops the reference; the heartbeat loop stops through isRunning, not here.
			thread = null;
		} catch (Exception ex) {

		}

	}

	// 取当前wifi的BSSID
	public boolean getMacAddress() {
		// Besides the return value, fills Config.defaultWifiKey, Config.cameraAddress and mac.txt
		// as side effects.
		boolean IS_WIFI_HOST_DRIVE = true;

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// Quotes and spaces are removed from the SSID before it is stored.
		Config.defaultWifiKey = wifiInfo.getSSID();
		Config.defaultWifiKey = Config.defaultWifiKey.replace("\"", "");
		Config.defaultWifiKey = Config.defaultWifiKey.replace(" ", "");

		// Keeps the last six hex digits of the BSSID, e.g. "aa:bb:cc:dd:ee:ff" becomes
		// "aabbccddeeff" and then "ddeeff".
		Config.cameraAddress = wifiInfo.getBSSID().replace(":", "").replace("\"", "");
		Config.cameraAddress = Config.cameraAddress.substring(6);
		String macAddress = Config.cameraAddress;

		// 写入mac
		try {
			// Any earlier mac.txt is deleted first; write errors are ignored.
			File fSDCard = new File(Config.macDir
					+ "mac.txt");
			if (fSDCard.isFile() && fSDCard.exists()) {
				fSDCard.delete();
			}
		} catch (Exception ex) {
		}

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(Config.macDir
					+ "mac.txt");
			outputStream.write(macAddress.getBytes());
		} catch (Exception e) {
			// 获取错误，有可能SD卡已满
		} finally {
			if (outputStream != null) {
				try { outputStream.close(); } catch (IOException e) {}
			}
		}

		Toast toast = Toast.makeText(getApplicationContext(), wifiInfo.getBSSID()
				+ ":\n" + Config.defaultWifiKey, Toast.LENGTH_SHORT);
		toast.show();

		// 当前MAC地址是否以相机前缀开头?
		if (wifiInfo.getBSSID().startsWith(Config.cameraMacPrefix3)) {
			// This prefix is compared against the raw BSSID, colons included, unlike isCameraMac.
			IS_WIFI_HOST_DRIVE = false;

			int ipAddress = wifiInfo.getIpAddress();
			// getIpAddress packs the IPv4 address with the first octet in the low byte, so
			// 0x1701A8C0 yields "192.168.1", the /24 prefix to scan.
			scanCameras(String.format("%d.%d.%d",
					(ipAddress & 0xff),
					(ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff)

			));
		}

		return IS_WIFI_HOST_DRIVE;
	}

	/**
	 * The scan runs on its own thread because it can block for many seconds.
	 */
	private void scanCameras(String netDomain) {
		txtInfo.setText("正在搜索设备");
		Thread t = new Thread(new PortScanThread(netDomain));
		t.start();

	}

	/**
	 * Returns the first SSID containing "SW_", or null when none does.
	 */
	public String selectWifiSSID(List<ScanResult> scanRets) {
		String SSID = null;
		for (int i = 0; i < scanRets.size(); i++) {
			ScanResult result = scanRets.get(i);
			if (result.SSID.contains("SW_")) {
				SSID = result.SSID; // 第一个存在的SSID
				break;
			}
		}
		return SSID;
	}

	// 扫描出的设备是否跟摄像机都头一样
	public List<String> hasWifiSSIDByMac(List<ScanResult> scanRets,
			String macStr) {
		// cameraSsidList is reset each call and set only to a non-empty result; the receiver's
		// supplicant branch stays idle while it is null.
		cameraSsidList = null;
		List<String> trueSSIARR = new ArrayList<String>();
		// One SSID broadcast from several camera BSSIDs appears several times and will open the
		// picker.
		for (int i = 0; i < scanRets.size(); i++) {
			ScanResult result = scanRets.get(i);
			// 如果是相机MAC 那么SSID保存
			if (isCameraMac(result.BSSID)) {
				trueSSIARR.add(result.SSID);
			}
		}
		if (trueSSIARR.size() > 0) {
			cameraSsidList = trueSSIARR;
		}
		return trueSSIARR;
	}

	// 是否存在扫描出的SSID
	public boolean hasWifiSSID(List<ScanResult> scanRets, String SSID) {
		// Substring match, so "SW_" matches any SSID that contains it.
		boolean bRet = false;
		for (int i = 0; i < scanRets.size(); i++) {
			ScanResult result = scanRets.get(i);
			if (result.SSID.contains(SSID)) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	public void showPic(int picId) {
	}

	private void showSsidPicker(final List<String> SSIDArray) {
		final String[] items = new String[SSIDArray.size()];

		for (int i = 0; i < SSIDArray.size(); i++) {
			items[i] = SSIDArray.get(i);
		}
		// Single-choice list with the first item preselected; tapping any item chooses it.
		mDialog = new AlertDialog.Builder(this)
				.setTitle("选择需要连接的设备")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Same password rule as the handler: a stored value replaces the default
						// only if it has at least 8 characters.
						trueSSID = items[which];

						Config.defaultSsid = trueSSID;
						String pass = Config.getPreference(getApplicationContext(),
								"WIFI:" + trueSSID);
						if (pass.length() >= 8) {
							Config.defaultPasscode = pass;
						}

						Toast toast = Toast.makeText(getApplicationContext(),
								Config.defaultSsid, Toast.LENGTH_SHORT);
						toast.show();

						// Clearing mDialog before connecting lets the handler and receiver resume
						// on their next event.
						mDialog = null;
						// 用户选择ssid 连接wifi
						wifiAdmin.connect(trueSSID, Config.defaultPasscode,
								WifiCipherType.WIFICIPHER_WPA);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling clears mDialog with trueSSID still null, so the next tick scans
					// again.
					public void onCancel(DialogInterface dialog) {
						mDialog = null;
					}
				}).show();
	}

	private void showUpdateDialog(String update,String updateDesc,final String appV,final String appUrl){
		
		// The "later" choice stores the day of the month per version; e.g. postponed on the 5th,
		// the dialog returns on the 6th, though it is also skipped on the 5th of a later month.
		Integer day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		String preVersionDesc = Config.getPreference(getApplicationContext(),"update:"+appV);
		
		if(preVersionDesc.equals(day+"")){
			return;
		}
		
		final CustomDialog.Builder builder = new CustomDialog.Builder(
				this);
		builder.setMessage(updateDesc);
		builder.setTitle(update);
		builder.setPositiveButton("更新",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 设置你的操作事项
						dialog.dismiss();
					
						// Links ending in .bin or .apk go to DownloadActivity with the version and
						// URL; any other link opens through ACTION_VIEW.
						if(appUrl.endsWith(".bin") || appUrl.endsWith(".apk") ){
							Intent intentDownload = new Intent(
									getApplicationContext(),
									DownloadActivity.class);
							intentDownload.putExtra("v", appV);
							intentDownload.putExtra("url", appUrl);
							startActivity(intentDownload);
						} else {
							
							Uri uri = Uri.parse(appUrl);        
    						Intent it = new Intent(Intent.ACTION_VIEW, uri);        
    						startActivity(it); 
							
						}

					}

				});
		
		builder.setNegativeButton("下次更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Config.setPreference(getApplicationContext(),"update:"+appV,day+"");
						dialog.dismiss();
					}
				});

		Dialog dlgOBJ = builder.create();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Stretches the dialog to the full display width and offsets it by the display height.
		WindowManager.LayoutParams p = dlgOBJ.getWindow().getAttributes();
		// 设置宽度
		p.width = (int) (d.getWidth());

		// 设置高度
		p.y = (int) (d.getHeight());

		dlgOBJ.getWindow().setAttributes(p);

		dlgOBJ.show();
		
	}
	// get cmd and data
	public String executeHttpGet(String URLCommand) {
		// Joins the response lines without line breaks; any failure while connecting or reading
		// returns "".
		String result = "";
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			URL url = new URL(URLCommand);
			conn = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			while ((inputLine = buffer.readLine()) != null) {
				result += inputLine;
			}
		} catch (Exception e) {
			// 超时联网失败
			result = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					result = "";
				}
			}
		}
		return result;
	}

	/**
	 * Colons are removed before matching, so "AA:BB:CC..." and "AABBCC..." both match; null
	 * returns false.
	 */
	private boolean isCameraMac(String bSSID) {
		boolean bRet = false;
		if (bSSID != null) {
			bSSID = bSSID.replaceAll(":", "");
			if (bSSID.startsWith(Config.cameraMacPrefix1Plain)
					|| bSSID.startsWith(Config.cameraMacPrefix2Plain) || 
					bSSID.startsWith(Config.cameraMacPrefix3Plain)|| 
					bSSID.startsWith(Config.cameraMacPrefix4Plain)
					) {
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Registered in onCreate through registeBroad and removed in onDestroy; it runs on the UI
	 * thread and shares the activity's fields with the handler.
	 */
	public class NetworkConnectChangedReceiver extends BroadcastReceiver {
		// 如果相应的广播到来，会执行此回调方法
		public void onReceive(final Context context, final Intent intent) {

			String action = intent.getAction();
			if (intent.getAction().equals(
					WifiManager.RSSI_CHANGED_ACTION)) { // 信号强度变化
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				System.out.println("网络状态改变");
				NetworkInfo wifiInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				// Only on CONNECTED, and only when the SSID matches Config.defaultSsid, is
				// connectedSSID set for the handler.
				if (wifiInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					System.out.println("wifi网络连接断开");

				} else if (wifiInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					// 获取当前wifi名称
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();

					System.out.println(Config.defaultSsid
							+ "连接到网络 " + connectedWifiInfo.getSSID());
					if (connectedWifiInfo.getSSID().toString() != null) {
						String taga = connectedWifiInfo.getSSID().replaceAll(
								"\"", "");

						if (taga.equals(Config.defaultSsid)) {
							System.out.println(Config.defaultSsid+"连接到网络2"
									+ connectedWifiInfo.getSSID());
							connectedSSID = connectedWifiInfo.getSSID();
							if (connectedSSID!=null){
								connectedSSID = connectedSSID.replaceAll("\"","");
							}
						}
					}

				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				System.out.println("wifi状态，是否连上，密码");
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					System.out.println("系统关闭wifi");
				} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
					System.out.println("系统开启wifi");
				}
			} else if (action.equals("android.net.wifi.STATE_CHANGE")) {
				// 如何监听具体网络的变化

			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				System.out.println("wifi状态，是否连上，密码");
			} else if (action
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				System.out.println("//连上与否");
				// 网络变化的监听
				if (intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
					Log.i("CONNECTIVITY_ACTION",
							"netWork has lost");
				}

				NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(
						ConnectivityManager.EXTRA_NETWORK_INFO);
				Log.i("CONNECTIVITY_ACTION", networkInfo
						.toString() + " {isConnected = " + networkInfo.isConnected() + "}");

			} else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
				// Reached through SUPPLICANT_STATE_CHANGED_ACTION; ignored while the picker is
				// open or before any camera SSID was found.
				if (mDialog != null || cameraSsidList == null) {
					Log.i("SUPPLICANT_STATE", "正在获取ip地址 RETURN");
					return;
				}

				Log.i("SUPPLICANT_STATE", "正在获取ip地址");
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo newwifiInfo = wifiManager.getConnectionInfo();
				String currntWiFiName = newwifiInfo.getSSID().replace("\"", "");
				System.out.println(currntWiFiName);

				// In automatic mode each event on the target SSID adds one; in manual mode the
				// count is held at 0.
				if (currntWiFiName.equals(Config.defaultSsid)) {
					if (isManualConnectWifi == false) {
						getIpTime++;
						System.out.println("getIpTime:" + getIpTime);
					} else {
						getIpTime = 0;
					}
					isTrueSSID = true;

				} else {
					isTrueSSID = false;
				}

				// At exactly 8 events, automatic mode gives up: the connect button is shown again
				// and the password prompt opens.
				if (getIpTime == 8) {
					getIpTime = 0;
					sumAttempts = 0;
					if (isManualConnectWifi == false) {

						isConnecting = false;
						txtInfo.setVisibility(View.INVISIBLE);

						// 清除动画
						txtInfo.clearAnimation();

						// 清除动画
						btnConnect.clearAnimation();
						// 动画：管用
						btnConnect.setAnimation(fadeOut);
						// 开始动画
						btnConnect.startAnimation(fadeOut);
						// 显示控件
						btnConnect.setVisibility(View.VISIBLE);

						txtInfo.setAnimation(showR);
						txtInfo.startAnimation(showR);

						isManualConnectWifi = true;
						// 手动打开密码输入框
						inputPassWord();
					}
				}

			}

		}
	}

	/*
	 * Socket Thread
	 */
	class HeartbeatTask implements Runnable {
		/**
		 * Tick counter sent as msg.what; it starts at 1 and only grows, so ticks never use the
		 * handler's negative codes.
		 */
		int timeout = 0;

		public void run() {
			while (isRunning) {
				try {

					timeout = timeout + 1;
					// The 2 s sleep sets the pace of every round of the handler's connection
					// steps.
					Thread.sleep(2000); // 睡眠2000ms

					Message msg = new Message();
					msg.what = timeout;
					handler.sendMessage(msg);

				} catch (Exception e) {
					System.out.println("thread error...");
				}
			}
		}
	}

	/**
	 * Raw AsyncTask; execute passes its String[] argument as the params array, which
	 * doInBackground casts back.
	 */
	private class PingTask extends AsyncTask {

		/**
		 * urls[0] holds the dot count for the progress text; a non-number just skips that message.
		 */
		protected String pingOnce(String... urls) {
			Log.i("ping_Count", "ping_Count" + urls[0]);
			try {
				Message message = new Message();
				message.what = Integer.parseInt(urls[0]);
				handlerProgress.sendMessage(message);
			} catch (Exception ex) {
			}
			// A failed probe also pauses 1 s so retries from startApp are spaced out.
			String status = Ping(Config.cameraIp);
			if (status.equals("faild")) {
				try {
					Thread.currentThread().sleep(1000);// 阻断1秒
				} catch (InterruptedException e) {
				}
			}
			Log.i("ping", status);
			return status;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return pingOnce((String[]) params);

		}

	}

	Handler handlerProgress;

	/**
	 * Probes hosts .100 to .110 of the given prefix on port 554 and records the first one that
	 * accepts a connection as Config.cameraIp.
	 */
	class PortScanThread extends Thread {
		private String host;

		public PortScanThread(String host) {
			this.host = host;
		}

		@Override
		public void run() {
			try {
				// Short pause before scanning; an interrupt skips it.
				sleep(500);
			} catch (InterruptedException e1) {

			}
			int v = 0;
			int port = 554;
			for (int i = 100; i <= 110; i++) {
				int max = 4;

				// Up to 4 tries per host at 2 s each, so a full miss can take about 88 s.
				for (int j = 0; j < max; j++) {

					Socket socket = new Socket();
					try {

						socket.connect(
								new InetSocketAddress(host + "." + i, port),
								2000);

						Config.cameraIp = host+"."+i;
						socket.close();
						// Setting i to 500 ends the outer loop after this pass, and v marks
						// success.
						i = 500;
						v = 500;
						break;

					} catch (Exception ex) {
						Log.e("ScanPorts", ex.getMessage());
					}

				}
				// Shows a searching toast on even hosts; 500 is even, so the success pass also
				// shows one.
				if (i % 2 == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(
									getApplicationContext(), "正在搜索设备.",
									Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}
			}

			// Success opens MainActivity on the UI thread through handler.
			if (v == 500) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						txtInfo.setText("正在连接.");
						Toast toast = Toast.makeText(getApplicationContext(),
								"正在连接 " + Config.cameraIp, Toast.LENGTH_LONG);
						toast.show();
						Intent mainACT = new Intent(ConnectDriveActivity.this,
								MainActivity.class);
						mainACT.putExtra("FromConnectDriveActivity",
								"ConnectDriveActivity");
						startActivity(mainACT);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
						System.out.println("startAppWithoutPing....");
						ConnectDriveActivity.this.finish();
					}
				});

			} else {
				// On failure this thread starts ConnectDriveError and finishes the activity
				// directly.
				Intent ErrorActivity = new Intent(ConnectDriveActivity.this,
						ConnectDriveError.class);
				ErrorActivity.putExtra("FromConnectDriveActivity",
						"ConnectDriveActivity");
				startActivity(ErrorActivity);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				System.out.println("startAppWithoutPing....");
				ConnectDriveActivity.this.finish();
			}
			super.run();
		}
	}

	Handler handler;

	/**
	 * Full-width confirmation dialog; confirming kills the process, cancelling only dismisses.
	 */
	public void cancel() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定退出？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 设置你的操作事项
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);

					}

				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}

				});

		Dialog dlgOBJ = builder.create();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dlgOBJ.getWindow().getAttributes();
		// 设置宽度
		p.width = (int) (d.getWidth());
		// 设置高度
		p.y = (int) (d.getHeight());

		dlgOBJ.getWindow().setAttributes(p);

		dlgOBJ.show();
	}

	@Override
	protected void onDestroy() {
		unRegister();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit dialog; super.onKeyDown is never called and false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConnectDriveActivity.this.cancel();

		}
		return false;
	}

	/**
	 * 注册连接Wifi广播接收器
	 */
	public void registeBroad() {
		// The receiver watches signal, network, Wi‑Fi, supplicant, network-id and connectivity
		// changes; only some of these are acted on.
		mReceiver = new NetworkConnectChangedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Null check and reset make repeated calls harmless.
	 */
	public void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Prompts for the password of trueSSID; the entry is saved per SSID so the handler and picker
	 * can reuse it later.
	 */
	private void inputPassWord() {
		System.out.println(" inputPassWord ");
		final EditText myPwdEditText = new EditText(this);// 密码输入框

		myPwdEditText.setMaxLines(1);

		final AlertDialog.Builder addDialog = new AlertDialog.Builder(this)
				.setTitle("请输入WIFI密码")
				.setIcon(android.R.drawable.ic_dialog_info).setView(myPwdEditText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// Empty input after Config.stripPunctuation only shows a toast; otherwise the
					// raw text is used as the passcode.
					public void onClick(DialogInterface dialog, int which) {
						// 先判断用户密码是否为空

						if (Config.stripPunctuation(myPwdEditText.getText().toString()).length()<1) {
							Toast.makeText(ConnectDriveActivity.this,
									"请输入WIFI密码", Toast.LENGTH_SHORT).show();

						} else {
							InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);

							// connect
							Config.defaultPasscode =  myPwdEditText.getText().toString();

							// Saved under the same "WIFI:" plus SSID key that the handler and
							// picker read back.
							Config.setPreference(getApplicationContext(),"WIFI:"+trueSSID, Config.defaultPasscode);
							
							wifiAdmin.connect(trueSSID,
									Config.defaultPasscode, WifiCipherType.WIFICIPHER_WPA);

							// 动画
							txtInfo.setVisibility(View.VISIBLE);
							// 清除动画
							txtInfo.clearAnimation();

							// 清除动画
							btnConnect.clearAnimation();
							// 动画：管用
							btnConnect.setAnimation(fadeOut);
							// 开始动画
							btnConnect.startAnimation(fadeOut);
							// 隐藏控件
							btnConnect.setVisibility(View.INVISIBLE);

							txtInfo.setAnimation(showR);
							txtInfo.startAnimation(showR);

							// Returns to automatic mode with fresh counters so the receiver and
							// the handler's restart check start over.
							isRunning = true;
							isConnecting = true;
							isManualConnectWifi = false;
							getIpTime = 0;
							sumAttempts = 0;

						}

					}

				});

		addDialog.show();

		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInputFromInputMethod(myPwdEditText.getWindowToken(), 0);

			Timer timer = new Timer();

			// The keyboard request is repeated 250 ms later on a Timer thread, after the dialog
			// has been shown.
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) myPwdEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(myPwdEditText, 0);
				}

			}, 250);
		} catch (Exception ex) {

		}

	}
}
