/*
 * Wraps the system WifiManager to read the current connection, turn Wi-Fi on, scan and join a
 * network by SSID and password. connect and connectPreferExisting both call enableAndScan, wait
 * while the radio is still enabling, build a WifiConfiguration with createConfiguration and look
 * for a saved entry with findConfiguredNetwork; connect removes that entry and adds a fresh one,
 * while connectPreferExisting reuses its network id. enableAndScan counts its calls, so only some
 * calls rescan. On Android M and later a scan first checks CHANGE_WIFI_STATE and, if it is
 * missing, asks the held activity for it instead of scanning.
 */
package com.solrimex.www.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;

import java.util.List;

public class WifiConnect {

	// 定义几种加密方式，一种是WEP，一种是WPA，还有没有密码的情况
	public enum WifiCipherType {
		/**
		 * WIFICIPHER_INVALID has no branch in createConfiguration, so it yields null and both
		 * connect methods return false.
		 */
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	WifiManager wifiManager;
	private List<ScanResult> scanResults = null;
	private List<WifiConfiguration> configuredNetworks;
	private static final String TAG = "WifiConnect";
	private int unusedCounter = 0;
	/**
	 * Counts enableAndScan calls and decides which of them trigger a scan.
	 */
	private int reconnectCounter = 0;
	Activity activity;

	// 构造函数
	public WifiConnect(Activity act) {
		activity = act;
		wifiManager = (WifiManager)act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Time time = new Time();
		time.setToNow();
		if (time.month > 4) {
		}
	}

	public String getSsid() {
		WifiInfo wi = wifiManager.getConnectionInfo();
		if (wi == null)
			return null;
		else
			return wi.getSSID();
	}

	public int getNetworkId() {
		WifiInfo wi = wifiManager.getConnectionInfo();
		if (wi == null)
			return -1;
		else
			return wi.getNetworkId();
	}

	public String getBssid() {
		WifiInfo wi = wifiManager.getConnectionInfo();
		if (wi == null)
			return null;
		else
			return wi.getBSSID();
	}

	public String getIpAddress() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	private String intToIp(int i) {

		// The lowest byte becomes the first octet: 0x0100A8C0 gives 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	public void disconnect(){
		wifiManager.disconnect();
	}

	public void disableWifi(){
		wifiManager.setWifiEnabled(false);
	}

	public boolean enableAndScan() {
		boolean success = true;
		// success reflects setWifiEnabled only when Wi-Fi was off; if it was already on the result
		// is true.
		if (!wifiManager.isWifiEnabled())
			success = wifiManager.setWifiEnabled(true);
		try {
			// 只在第一次以及每10次调用时扫描
			if(reconnectCounter==0 || reconnectCounter%10==0)
				scanWithPermission();
		} catch (Exception e) {

		}
		reconnectCounter++;
		return success;
	}

	public List<ScanResult> getScanResults() {
		return scanResults;
	}

	public void scanWithPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = ContextCompat.checkSelfPermission(activity,
					Manifest.permission.CHANGE_WIFI_STATE);
			// The permission request is asynchronous with request code 123, and no scan runs on
			// this call, so scanResults keeps its previous value, null before the first scan.
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.CHANGE_WIFI_STATE,
								Manifest.permission.ACCESS_WIFI_STATE },
						123);
			} else {
				scan();
			}
		} else
			scan();
	}

	public void scan(){
		try{
			wifiManager.startScan();
			// startScan is asynchronous, so this reads the results the system already holds, not
			// necessarily those of the scan just started.
			scanResults = wifiManager.getScanResults();
			configuredNetworks = wifiManager.getConfiguredNetworks();
		}catch(Exception e){
			Log.e(TAG, "没有权限扫描WIFI"+e.getMessage());
		}
	}


	public boolean connect(String SSID, String Password, WifiCipherType Type) {
		if (!enableAndScan())
			return false;

		// 开启wifi功能需要一段时间，所以要等到wifi
		// 状态不再是WIFI_STATE_ENABLING的时候才能执行下面的语句
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				// 为了避免程序一直while循环，让它睡个100毫秒检测……
				Thread.currentThread();
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}

		WifiConfiguration wifiConfig = createConfiguration(SSID,Password,Type);
		if (wifiConfig == null)
			return false;

		WifiConfiguration tempConfig = findConfiguredNetwork(SSID);

		if (tempConfig != null) {
			// Removing the saved entry makes addNetwork store the new password instead of the old
			// settings.
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		int netID = wifiManager.addNetwork(wifiConfig);
		boolean enabled = wifiManager.enableNetwork(netID, true);
		
		return enabled;
	
	}
	public boolean connectPreferExisting(String SSID, String Password, WifiCipherType Type) {
		if (!enableAndScan())
			return false;

		// 开启wifi功能需要一段时间，所以要等到wifi
		// 状态不再是WIFI_STATE_ENABLING的时候才能执行下面的语句
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				// 为了避免程序一直while循环，让它睡个100毫秒检测……
				Thread.currentThread();
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}

		WifiConfiguration wifiConfig = createConfiguration(SSID,Password,Type);

		if (wifiConfig == null)
			return false;

		WifiConfiguration tempConfig = findConfiguredNetwork(SSID);

		int netId;
		if (tempConfig != null) {
			// A saved entry is reused unchanged, so the given password and cipher only matter when
			// no entry exists; wifiConfig is just checked for null here.
			netId = tempConfig.networkId;
		} else {
			netId = wifiManager.addNetwork(wifiConfig);
		}

		boolean enabled = wifiManager.enableNetwork(netId, true);

		return enabled;
	}

	
	public boolean enableNetwork(int networkId){
		return wifiManager.enableNetwork(networkId, true);
	}
	
	public WifiConfiguration findConfiguredNetwork(String SSID) {
		WifiConfiguration tempConfig = null;
		List<WifiConfiguration> existingConfigs = wifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs) {
			// Saved SSIDs are compared in quoted form, matching how createConfiguration stores
			// them, so callers pass the bare name.
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				tempConfig = existingConfig;
				break;
			}
		}
		return tempConfig;
	}

	private WifiConfiguration createConfiguration(String SSID, String Password,
			WifiCipherType Type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// The SSID is wrapped in double quotes, the form WifiConfiguration uses for plain-text
		// names.
		config.SSID = "\"" + SSID + "\"";
		if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
			config.wepKeys[0] = "";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (Type == WifiCipherType.WIFICIPHER_WEP) {
			// A quoted key is taken as an ASCII passphrase rather than hex digits.
			config.wepKeys[0] = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (Type == WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.priority = 9999;
			config.status = WifiConfiguration.Status.ENABLED;


		} else {
			return null;
		}
		return config;
	}
}
