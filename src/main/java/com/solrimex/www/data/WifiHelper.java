/*
 * Wraps WifiManager and caches its answers. connectionInfo is read once in the constructor, so the
 * MAC, BSSID, IP, network id and info-string getters report the connection as it stood then. scan
 * fills scanResults and configuredNetworks, which getScanResults, getScanResultsText,
 * getConfiguredNetworks and connectToNetwork read, so scan has to run before them. createLock must
 * run before acquireLock or reacquireLock, which use the lock it stores.
 */
package com.solrimex.www.data;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiHelper {

	private WifiManager wifiManager;
	// 缓存已配置的网络列表
	private List<WifiConfiguration> configuredNetworks;
	// 缓存扫描结果列表
	private List<ScanResult> scanResults;
	WifiManager.WifiLock wifiLock;
	// 获取当前wifi连接信息
	private WifiInfo connectionInfo;
	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		connectionInfo = wifiManager.getConnectionInfo();
	}

	// 开启wifi服务，返回是否已开启
	public boolean enableWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		// Returns the state read after the request, which may still be false while the radio is
		// turning on.
		return wifiManager.isWifiEnabled();
	}

	// 关闭wifi服务
	public void disableWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	// 获取当前连接状态
	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	// 获取wifi锁
	public void acquireLock() {
		wifiLock.acquire();
	}

	// 已持有wifi锁时再次获取
	public void reacquireLock() {
		// acquire is called again only when the lock is already held; a lock that is not held is
		// left alone.
		if (wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}

	// 创建wifi锁
	public void createLock() {
		wifiLock = wifiManager.createWifiLock("Test");
	}

	
	// 获取已配置的网络列表
	public List<WifiConfiguration> getConfiguredNetworks() {
		return configuredNetworks;
	}

	// 根据list列表的索引连接网络
	public void connectToNetwork(int networkIndex) {
		// Only the upper bound is checked; the index refers to the list stored by the last scan.
		if (networkIndex < configuredNetworks.size()) {
			wifiManager.enableNetwork(
					configuredNetworks.get(networkIndex).networkId, true);
		}
	}

	// 获取当前搜索wifi设备
	public void scan() {
		wifiManager.startScan();
		scanResults = wifiManager.getScanResults();
		configuredNetworks = wifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getScanResults() {
		return scanResults;
	}

	public StringBuilder getScanResultsText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < scanResults.size(); i++) {
			// Labels start at 1, so the first result is written as Index_1:.
			sb.append(("Index_" + new Integer(i + 1).toString() + ":"));
			// 将ScanResult信息转换成一个字符串包
			// 其中把包括：BSSID、SSID、capabilities、frequency、level
			sb.append((scanResults.get(i)).toString());
			sb.append("\n");
		}
		return sb;
	}
	// 获取当前MAC地址
	public String getMacAddress() {
		return (connectionInfo == null) ? "NULL" : connectionInfo
				.getMacAddress();
	}
	// 获取当前网络的BSSID
	public String getBssid() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.getBSSID();
	}
	// 获取当前网络的ip地址
	public int getIpAddress() {
		// 0 is returned when there was no connection info at construction.
		return (connectionInfo == null) ? 0 : connectionInfo.getIpAddress();
	}
	// 获取当前网络id
	public int getNetworkId() {
		return (connectionInfo == null) ? 0 : connectionInfo.getNetworkId();
	}
	// 获取当前wifi连接信息
	public String getInfoString() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.toString();
	}

	//增加一个网络配置
	public void addAndEnable(WifiConfiguration config){
		// addNetwork's id and enableNetwork's result are only printed to standard output, not
		// returned.
		int netID = wifiManager.addNetwork(config);
	    boolean b = wifiManager.enableNetwork(netID, true);
	    System.out.println("a--" + netID);
	    System.out.println("b--" + b);
	}
	//关闭某个网络配置
	public void disconnectNetwork(int netID){
		 wifiManager.disableNetwork(netID);
		 wifiManager.disconnect();
	}
}
