/*
 * Connects to a remote camera and turns its channel events into dialogs, toasts and navigation.
 * onCreate reads the connectivity type and device address from preferences, starts connectThread
 * and builds cameraSession from the current Wi-Fi SSID and local IP. onChannelEvent can be called
 * from any thread and reposts each event to the UI thread. The static handle methods take the
 * activity as an argument and switch on numeric codes. Each dialog they open first dismisses any
 * earlier one, and event 23 with a positive code opens MainActivityVideoView and finishes this
 * activity.
 */
package com.solrimex.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ButtonClickListener;
import unnamed.CancelClickListener;
import unnamed.ChannelEventFilter;
import unnamed.ChannelEventListener;
import unnamed.ChannelEventRunnable;
import unnamed.ConfirmDialogBuilder;
import unnamed.ConnectRunnable;
import unnamed.DeviceManager;
import unnamed.EventHandler;
import unnamed.OkClickListener;
import unnamed.RemoteCamera;

public class ConnectDriveActivityB extends Activity implements
		ChannelEventListener {

	// never assigned; the click listener is set on it as is
	private Button btndisconnect;
	// never assigned; the find image is drawn on it as is
	private ImageView findImage;
	private SharedPreferences preferences;
	public RemoteCamera cameraSession;
	private String currentFile;
	private String uploadedFile;

	public DeviceManager deviceManager;
	private int connectivityType;
	private String selectedBtAddress;

	// dialog
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;

	public Handler messageHandler;
	public Thread connectThread;

	public Boolean active = true;
	public Boolean started = false;

	private int resultCode;

	public ConnectDriveActivityB() {
		new ChannelEventFilter(this, (byte) 0);
	}

	/**
	 * Static accessors let outside classes read and write the private currentFile.
	 */
	public static String getCurrentFile(ConnectDriveActivityB value) {
		return value.currentFile;
	}

	public static void setCurrentFile(ConnectDriveActivityB value, String file) {
		value.currentFile = file;
	}

	/**
	 * Codes 513 and 516 cast data to Integer and call progressDialog, so showProgress must already
	 * have created that dialog. Code 514 expects a String path.
	 */
	public static void handleProgressMessage(ConnectDriveActivityB value,
			final int progress, final Object data) {
		switch (progress) {
		case 513:
			value.progressDialog.setProgress((Integer) data);
			break;

		case 514:
			value.showAlert("Info", "Downloaded to " + (String) data);
			break;

		case 516:
			value.progressDialog.setProgress((Integer) data);
			break;

		case 517:
			// The upload path is read before it is cleared, so only the first 517 after it is set
			// reports it.
			String od = value.uploadedFile;		
			value.showAlert("Info", "Uploaded to " + od);
			value.uploadedFile = null;
			break;

		case 518:
			value.showProgress("Calculating MD5");
			break;

		default:
			break;
		}
	}

	/**
	 * Each case casts data to the type it expects, so a mismatched payload throws
	 * ClassCastException.
	 */
	public static void handleEvent(ConnectDriveActivityB value, final int eventType,
			final Object data, final String[] params) {

		switch (eventType) {
		case 32:
			value.showProgress("Connecting to Remote Camera");
			break;

		case 33:
			value.showProgress("Fetching Directory Info");
			break;

		case 34:
			value.showProgress("Waking up the Remote Camera");
			break;

		case 133:
			value.showAlert("Error", "Cannot wakeup the Remote Camera");
			break;

		case 4:
			value.showAlert("Warning", (String) data);
			break;

		case 13:
		case 35:
			value.dismissDialogs();

			break;

		case 8:
		case 17:
		case 20:
			value.showAlert("Info", (String) data);
			break;

		case 10: {
			JSONObject result = (JSONObject) data;
			try {
				// A missing "rval" key throws JSONException, which is printed, and no alert is
				// shown.
				if (result.getInt("rval") < 0) {
					value.showAlert("Warning", "Setting is not support by remote camera !");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		case 36:
			// Only a Character '0' counts as success: the String "0" or an Integer 0 is reported
			// as a failure.
			if (!(data.equals(Character.valueOf('0')))) {
				value.showAlert("Info", "Set_Attribute failed");
			} else {
				value.showAlert("Info", "Set_Attribute OK");
			}
			break;

		case 128:
			value.showAlert("Error", "Timeout! No response from Remote Camera!");
			break;

		case 132:
			value.showAlert("Error", "Lost connection with Remote Camera!");
			break;

		case 130:
			value.showAlert("Error", "Invalid bluetooth device");
			break;

		case 129:
			value.showAlert("Error", "Invalid Session! Please start session first!");
			break;

		case 23:
			// Data must be an Integer. For example, 1 opens the video view and finishes this
			// activity, while 0 or -2 only shows the toast, which is shown in both cases.
			value.resultCode=(Integer) data;
			if (value.resultCode > 0) {
					// success
					value.active = false;
					value.startActivity(new Intent(value,
							MainActivityVideoView.class));
					// Interrupting is wrapped so that any exception, including a null thread,
					// still lets finish run.
					try {
						value.connectThread.interrupt();
						
					} catch (Exception e) {
						// don't care
					}
					System.out.println("receive....");
					value.finish();
				} 
			Toast.makeText(value, String.valueOf(value.resultCode), 200).show();
			break;

		case 5:
			value.dismissDialogs();
			break;

		case 134:
			value.showAlert(
					"Error",
					"Cannot connect to the Camera. \nPlease make sure the selected camera is on. \nIf problem persists, please reboot both camera and this device.");
			break;

		default:
			break;
		}
	}

	public static void handleLiveViewEvent(ConnectDriveActivityB value,
			final int eventType, final Object data) {
		switch (eventType) {
		case 1024:
			value.showProgress("Buffering...");
			break;

		case 1025:
			value.dismissDialogs();
			break;

		case 1026:
			// Live view is stopped before the alert, so the failed stream is not left running.
			RemoteCamera.stopLiveView();
			value.showAlert("Error", "Cannot connect to LiveView!");
			break;

		default:
			break;
		}
	}

	/**
	 * Not cancelable, so only a later event that calls dismissDialogs or opens another dialog can
	 * close it.
	 */
	private void showProgress(String title) {
		dismissDialogs();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("PLEASE WAIT ...");
		progressDialog.setMessage(title);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void showAlert(String title, String message) {
		dismissDialogs();
		alertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).setPositiveButton("OK", null).show();
	}

	private void dismissDialogs() {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (alertDialog != null)
			alertDialog.dismiss();
	}

	/**
	 * getIpAddress packs the first octet into the lowest byte.
	 */
	private String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();

		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
		return ip;
	}

	/** wifi **/
	public static WifiConfiguration createWifiConfig(String SSID,
			String password) {
		// The bitsets are cleared before the WPA-PSK and TKIP bits are set, so no default bit
		// stays set.
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		// WifiConfiguration takes the SSID and key as quoted strings.
		config.SSID = "\"" + SSID + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.hiddenSSID = true;
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		config.status = WifiConfiguration.Status.ENABLED;
		return config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_device);

		// Mode 0 opens this activity's private preferences. Missing keys default to connectivity
		// type 3 and an all-zero Bluetooth address.
		preferences = getPreferences(0);
		this.connectivityType = this.preferences.getInt("connectivity_type", 3);
		this.preferences.getString("selected_bt_device_name", "");
		this.selectedBtAddress = this.preferences.getString(
				"selected_bt_device_addr", "00:00:00:00:00:00");

		btndisconnect.setOnClickListener(new ButtonClickListener(this));

		deviceManager = new DeviceManager(getApplicationContext());
		// messageHandler is assigned before connectThread starts, so code on that thread finds
		// this public field already set.
		messageHandler = new EventHandler(this);
		connectThread = new Thread(new ConnectRunnable(this));
		connectThread.start();

		/**
		 * ssid IP
		 */
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		this.cameraSession = new RemoteCamera(this);
		// getSSID returns the name in quotes, and they are stripped before it is passed to the
		// session.
		this.cameraSession.setChannelListener(this)
				.setBtDeviceAddress(this.selectedBtAddress)
				.setConnectivityType(this.connectivityType)
				.setWifiInfo(wifiInfo.getSSID().replace("\"", ""), getLocalIpAddress());
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// super.onKeyDown is never called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			showExitConfirm();

		}

		return false;
	}

	/**
	 * 退出对话框
	 * */
	public final void showExitConfirm() {
		ConfirmDialogBuilder cdb = new ConfirmDialogBuilder(this);
		cdb.message = "确定退出？";
		cdb.title = "提示";
		cdb.setPositiveButton("确定", new OkClickListener(this));
		cdb.setNegativeButton("取消", new CancelClickListener(this));
		Dialog dialog = cdb.create();
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog spans the full display width, and its vertical offset is set to the display
		// height.
		params.width = display.getWidth();
		params.y = display.getHeight();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * Cycles the find image through four frames.
	 * */
	public final void showFindImage(int paramInt) {
		// Java's % keeps the sign, so a negative value such as -1 gives -1 and falls to the
		// default find_0. A value of 5 gives 1 and shows find_1.
		switch (paramInt % 4) {
		default:
			findImage
					.setImageDrawable(this.getResources().getDrawable(
							R.drawable.find_0));
			break;
		case 1:
			findImage
					.setImageDrawable(this.getResources().getDrawable(
							R.drawable.find_1));
			break;
		case 2:
			findImage
					.setImageDrawable(this.getResources().getDrawable(
							R.drawable.find_2));
			break;
		case 3:
			findImage
					.setImageDrawable(this.getResources().getDrawable(
							R.drawable.find_3));
			break;
		}

	}

	/**
	 * Gives outside classes static access to the private getLocalIpAddress.
	 */
	public static String getIpOf(ConnectDriveActivityB paramActivty) {
		return paramActivty.getLocalIpAddress();
	}

	/**
	 * Events may arrive off the UI thread, and the dialogs must be touched on it.
	 */
	@Override
	public void onChannelEvent(int eventType, Object data, String... msg) {
		// 事件监听
		runOnUiThread(new ChannelEventRunnable(this, eventType, data, msg));
	}
}
