/*
 * Drives a rig of four cameras through connecting, reading versions and uploading firmware. create
 * builds a singleton with two transports. start loads preferences and checks the network, then
 * probeAndConnect tries the sync port on a background thread to choose which transport to use. The
 * ChannelHandler callbacks onVersion, onSpaceInfo and onBatteryLevel fill the shared versions,
 * sdStatus and battery fields, and each calls startUpload when isUploadBin is set. startUpload
 * therefore proceeds only once all these values are present; it then pushes the firmware to each
 * camera in turn over telnet and counts acknowledgements in onListing. release clears this state
 * and the singleton.
 */
package com.solrimex.www.v2Activity.connect;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.solrimex.config.Config;
import com.solrimex.www.binding.CameraController;
import com.solrimex.www.binding.TextCallback;
import com.solrimex.www.connect.RemoteCam;
import com.solrimex.www.download.DownloadManager;
import com.solrimex.www.util.FileUtil;
import com.solrimex.www.util.FirmwareUpdater;
import com.solrimex.www.util.TelnetClient;
import com.solrimex.www.v2Activity.wifi.RigAddress;
import com.solrimex.www.v2Activity.wifi.WifiUtil;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the four V2 cameras and uploads firmware to them over telnet.
 */
public class CameraConnector extends CameraParamBase implements ChannelHandler.Callback{
	private static final String TAG = "ConnectV2Lite";
	/**
	 * Set by create and cleared by release, so getInstance returns null before create and after
	 * release.
	 */
	private static CameraConnector instance;
	interface ResultCallback{
		public void onResult(int i, Object param);
	};
	
	public FirmwareUpdater statusView;
	private MultiCamConnection localTransport;
	private ConnectSyncController remoteTransport;
	private CameraController transport;
	/**
	 * One slot per camera. A non-null entry means that camera has reported its version, and
	 * allConnected needs all four.
	 */
	public String[] versions = new String[]{null,null,null,null};
	/**
	 * Per-camera upload percentage. The value -18 marks a failed camera, which progressText shows
	 * as failure text instead of a number.
	 */
	public int[] uploadProgress = new int[]{0,0,0,0};
	/**
	 * -1 means not yet reported and -26 means no card, which is also recorded when the reply does
	 * not parse. startUpload waits while any entry is -1 and stops on -26.
	 */
	public int[] sdStatus = new int[]{-1,-1,-1,-1};
	public boolean isUploadBin = false;
	private  Context context;
	/**
	 * Prevents startUpload from starting a second run. It is cleared on upload failure, on
	 * cancelUpload and when the fourth acknowledgement arrives.
	 */
	boolean uploading = false;
	/**
	 * Stays -1 until onBatteryLevel reports and is set back to -1 by each startSession.
	 * startUpload refuses any value of 2 or less.
	 */
	int battery = -1;
	/**
	 * Counts successful camera uploads; the upload thread resets it and onListing finishes the run
	 * when it reaches 4.
	 */
	int ackCount = 0;
	String[] statusText = {"等待", "等待", "等待", "等待"};
	/**
	 * Rises on each nonzero session code and falls on code 0; versions are requested only when it
	 * equals exactly 4.
	 */
	private int connectedCount = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, and
	 * the delayed posts below run there.
	 */
	private Handler handler = new Handler();
	private RemoteCam[] cameras = new RemoteCam[4];
	
	public static CameraConnector getInstance(){
		return instance;
	}
	
	/**
	 * Replaces any earlier singleton. localTransport is the active transport until probeAndConnect
	 * decides otherwise.
	 */
	public static CameraConnector create(Context context){
		instance =  new CameraConnector();
		instance.localTransport = new MultiCamConnection();
		instance.remoteTransport = new ConnectSyncController();
		instance.transport = instance.localTransport;
		instance.context = context;
		Log.i(TAG, "is connectV2Lite null" + (getInstance() != null));
		return instance;
	}
	
	public ChannelHandler.Callback getCallback(){
		return CameraConnector.this;
	}
	
	/**
	 * Returns true at once when all four versions are known. Otherwise true means only that the
	 * network check passed and the asynchronous probe was launched, and any exception gives false.
	 */
	public  boolean start(Activity activity, boolean connectSync){
		boolean success = false;
		ChannelHandler.setCallBack(this);
		if(allConnected()){
			success = true;
		}else{
			try{
			loadPreferences(activity.getPreferences(Context.MODE_PRIVATE));
			    success = WifiUtil.isCameraV2(context);
				if(success){
					ChannelHandler.createInstances(activity, this);
					probeAndConnect(connectSync);
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}
		}
		return success;
	}
	
	public void probeAndConnect(final boolean connectSync){
		// Use the sync controller when the sync port answers, otherwise connect to every camera
		Runnable ping = new Runnable(){

			@Override
			public void run() {
				try{
					// The socket is opened only to test reachability, with a 5000 ms timeout, and
					// this blocking call is why it runs on its own thread. Any failure, timeout
					// included, falls back to localTransport and clears flagR.
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(RigAddress.host("192.168.16.1"), RigAddress.port(CameraConfig.CAMERA_PORT)), 5000);
					socket.close();
					transport = remoteTransport;
					Log.i(TAG, "portScan:connectSync"); 
					CameraConfig.flagR = true;
				}catch(Exception ex){
					transport = localTransport;
					CameraConfig.flagR = false;
					Log.i(TAG, "portScan:connectAll:" + ex);
				}
				// Without connectSync the probe only chooses the transport and opens no camera
				// sessions.
				if(connectSync){
					connectCameras();
				}
			}};
		Thread thread = new Thread(ping);
		thread.start();
	}
	
	/**
	 * Creates a camera for each index with no positive token and starts its session. On meeting a
	 * camera that already holds a positive token, it requests versions and returns, leaving later
	 * indices untouched.
	 */
	public void connectCameras(){
		if(allConnected() == false){
			statusView.setButtonText(0, "正在连接相机.");
			// Reset so that onSessionStart counts only the sessions of this round toward the total
			// of 4.
			connectedCount = 0;
			for(int i=0;i<4;i++){
				if(cameras[i] == null || cameras[i].token <= 0)
				cameras[i] = createCamera(i);
				else{
					Log.i(TAG, "camera:" + i + " token:" + cameras[i].token);
					requestVersion();
					return;
				}
				// createCamera returns null while ChannelHandler has no instances, and the loop
				// then stops with an initialisation error.
				if(cameras[i] == null){
					statusView.setButtonText(0, "初始化失败,请重新打开APP升级.");
					return;
				}
				Log.i(TAG, "try again connect :"+cameras[i].host);
				startSession(i, cameras[i]);
			}

		}
	}
	
	public void startSession(int i, RemoteCam camera){
		battery = -1;
		try{
			// Connection errors are only logged; a camera that never connects simply never reports
			// through onSessionStart.
			transport.connectWithListener(connectionState, btDeviceAddr, i, camera, ChannelHandler.getExtraInstance());
		}catch (Exception ex) {
			Log.e(TAG, "startSession:error:"+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Clearing versions makes allConnected false, so the next start connects again.
	 */
	public void release(){
		for(int i=0;i<versions.length;i++){
			versions[i] = null;
		}
		// Order matters: versions are cleared first, then the transports are told checkUpdate, the
		// cameras are disconnected and the channel handlers are reset. create must be called again
		// before further use.
		if(localTransport != null){
			localTransport.checkUpdate();
		}
		if(remoteTransport != null){
			remoteTransport.checkUpdate();
		}
		if(cameras != null){
			for(int i=0;i<4;i++){
				if(cameras[i] != null){
					cameras[i].disconnect();
					cameras[i] = null;
				}
			}
		}
		localTransport = null;
		remoteTransport = null;
		ChannelHandler.reset();
		 instance = null;
	}
	

	public void reset(){
		
	}
	
	/**
	 * The requests go out through the transport's flipImage call, and the versions themselves are
	 * recorded only in onVersion.
	 */
	public void requestVersion(){
		statusView.setButtonText(0, "正在获取相机版本.");
		transport.flipImage();
	}
	
	public void refreshCamera(){
		transport.takePhoto();
	}

	/**
	 * Based on reported versions only, not on session state, so a live session that has not yet
	 * reported still counts as not connected.
	 */
	public boolean allConnected(){
		return versions[0] != null && versions[1] != null && versions[2] != null && versions[3] != null;
	}
	

	public void startUpload(){
		if(allConnected() == false || uploading == true) return;
		// A -1 anywhere returns silently before a later -26 is reached. For example, {0,-1,-26,0}
		// waits instead of reporting the third camera.
		for(int i=0;i<sdStatus.length;i++){
			if(sdStatus[i] == -1){
				return;
			}
			if(sdStatus[i] == -26){
				if(statusView != null){
					statusView.setButtonText(0, (i+1) + "号相机内存卡未插入");
					statusView.updating = false;
				}
				return;
			}
		}
		if(battery == -1){
			if(statusView != null)
			statusView.setButtonText(0, "等待获取电池电量");
			return;
		}else if(battery <= 2){
			if(statusView != null){
				statusView.setButtonText(0, "请确保相机有50%以上电量.");
				statusView.updating = false;
			}
			return;
		}
		// This only sets status text; the upload below continues either way.
		if(statusView.hasNewerLocalVersion() == false){
			statusView.setButtonText(0, "当前固件已经最新.");
		}
		// A fresh array for each run clears the -18 markers left by an earlier failure.
		uploadProgress = new int[]{0,0,0,0};
		Log.i(TAG, "uploadBin:start");
		uploading = true;
		transport.startVideo();
		if(statusView != null){		
			statusView.setButtonText(0, "就绪,准备上传.");
		}
		for(int i=0;i<statusText.length;i++){
			statusText[i] = "等待";
		}
		// Computes the MD5 of the local firmware, then uploads to cameras 0 to 3 in order. The
		// first failure marks that camera and stops the run, so later cameras are not attempted;
		// each success is counted through onListing.
		new Thread(new Runnable(){

			@Override
			public void run() {
				String md5 = FileUtil.fileMd5(Config.binDir + Config.firmwareFileName);
				Log.i(TAG, "md5:"+md5);
				ackCount = 0;
				for(int i=0;i<4;i++){
					boolean success = uploadToCamera(md5, i);
					if(success){
						onListing(i, true);
					}else{
						if(statusView != null){
							uploadProgress[i] = -18;
							statusView.updating = false;
						}
						uploading = false;
						return;
					}
				}
			}}).start();
	}
	/**
	 * Stores the text for one camera and redraws all four status lines together.
	 */
	private void setStatus(int camera, String text){
		statusText[camera] = text;
		if(statusView != null){
			statusView.refreshVersionDisplay(statusText);
		}
	}
	/**
	 * Returns false on a telnet failure, a missing server URL, "can't" in the wget output, an
	 * empty local MD5, an MD5 mismatch or an error while parsing. The early returns in
	 * verification set button text but no per-camera status.
	 */
	public boolean uploadToCamera(String md5, int i){
		boolean success = true;
		if(connectTelnet(i) == false){
			setStatus(i, "连接失败.");
			success = false;
		}else{
			statusView.setButtonText(0, "正在启动上传服务.");
			String remoteUrl = statusView.findServerUrl();
			if(remoteUrl == null){
				setStatus(i, "启动上传服务失败.");
				success = false;
			}else{
				
				// Removing the old file first ensures that wget -O writes a new copy and that
				// md5sum checks this copy rather than a stale one.
				statusView.decodeGbk(telnet.sendCommand("cd /tmp/SD0/"));
				statusView.decodeGbk(telnet.sendCommand("rm -rf firmware.bin"));
				statusView.setButtonText(0, "正在上传.");
				// The URL is joined directly to the file name, so findServerUrl's result must end
				// with a path separator.
				String remoteCommand = "wget " + remoteUrl + Config.firmwareFileName + " -O " + Config.firmwareFileName;
				
				String rectFilter = telnet.sendCommand(remoteCommand, new TelnetClient.OutputCallback() {
					@Override
					public void onOutput(String text) {
						try {
							// Keeps the four characters ending at the last '%'. For example, "abc
							// 42%" has '%' at index 6 and yields " 42%". Text without '%', or with
							// fewer than three characters before it, throws, and the exception is
							// swallowed.
							int index = text.lastIndexOf("%");
							text = text.substring(index - 3, index + 1);
							setStatus(i, text);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				setStatus(i, "正在校验.");
				String download = statusView.decodeGbk(rectFilter);
				Log.i(TAG, "TelnetOperator.MsgHandler:" + statusView.decodeGbk(download));
				if(download.contains("can't")){
					setStatus(i, "写入失败.");
					statusView.setButtonText(0, "重试");
					success = false;
				}else{
					download=statusView.decodeGbk(telnet.sendCommand("md5sum " + Config.firmwareFileName));
					try{
						// Each output line is split on spaces and its first token compared with
						// the local MD5. Any matching line passes, and an empty local MD5 aborts
						// on the first line.
						String[] lines = download.split("\n");
						boolean isMatch = false;
						Log.i(TAG, "download:md5:"+md5);
						for(String line:lines){
							String[] md5s = line.split(" ");
							if(md5 == null || md5.length() <= 0){
								statusView.setButtonText(0, "未知md5sum,请重新下载固件升级.");
								return false;
							}
							Log.i(TAG, "Bin md5:" + md5s[0]);
							if(md5.equals(md5s[0])) isMatch = true;
						}
						if(isMatch == false){
							statusView.setButtonText(0, "刷机包校验失败,请重新升级.");
							return false;
						}
					}catch(Exception ex){
						statusView.setButtonText(0, "上传校验失败,请重试.");
						return false;
					}
					setStatus(i, "100%");
				}
			}		
		}
		return success;
	}
	TelnetClient telnet;
	/**
	 * A single shared telnet field is replaced on each call, so uploads must run one camera at a
	 * time. The host is chosen from the camera index; the session uses terminal type VT220, prompt
	 * "#" and login "root".
	 */
	public boolean connectTelnet(int i){
		boolean success = true;
		try{
				if (telnet != null) telnet.disconnect();
				telnet = (new TelnetClient("VT220", "#"));
				telnet.connect(RigAddress.host("192.168.16." + (i + 2)), RigAddress.port(23), "root");
		}catch(Exception ex){
			Log.e(TAG, "connecteTelnet:"+ex);
			success = false;
		}
		return success;
	}


	/**
	 * Does nothing unless all versions are known, in which case the uploading flag is left as it
	 * was.
	 */
	public void cancelUpload(){
		if(allConnected()){
			uploading = false;
			transport.powerOff();
			statusView.updating = false;
		}
	}
	
	public boolean isUploading() {
		return uploading;
	}


	@Override
	public void onSessionStart(int i, int code) {
		// The session code is stored as the camera's token, which connectCameras checks. Code 0
		// means disconnected and clears that camera's version.
		cameras[i].token = code;
		CameraConfig.counters[i] = 0;
		if(code == 0){//未连接
			connectedCount--;
			versions[i] = null;
			statusView.refreshVersionDisplay(versions);
			statusView.setButtonText(0, "连接断开.");
			return;
		}else{
			connectedCount++;
			Log.i(TAG, "onConnected:count"+connectedCount+" isUploadBin:"+isUploadBin);
			if(connectedCount == 4){
				if(statusView != null){
					if(isUploadBin)
					statusView.setButtonText(0, "连接相机成功,等待信息.");
				}
				requestVersion();
			}
		
		}

	
	}

	@Override
	public void onVersion(int i, String ver) {
		// The prefix is dropped here, and isUpdateAvailable also drops the first remaining
		// character. For example, "Solrimex-V1.25" becomes "V1.25" and then 1.25.
		versions[i] = ver.replace("Solrimex-", "");
		DownloadManager.getInstance().setCameraVersion(ver);
		Log.i(TAG, "onVersionUpdate:"+i + " version:"+ver+"isUploadBin:"+isUploadBin);
		if(statusView != null){		
			statusView.refreshVersionDisplay(versions);
			// Reset on every version report, so startUpload waits for fresh card status after the
			// last version arrives.
			sdStatus = new int[]{-1,-1,-1,-1};
			if(isUploadBin){
				transport.setMute(true);
				if(statusView != null && isUploadBin){
					statusView.setButtonText(0, "正在获取内存卡状态.");
				}
				// Called after each version report; startUpload returns until all four versions
				// are present.
				startUpload();
			}else{
				try {
					if(isUpdateAvailable()){
						statusView.setButtonText(0, "马上升级.");
					}else{
						statusView.setButtonText(0, "已最新");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Compares the lowest camera version with the cloud version. For example, 1.25, 1.30, 1.25 and
	 * 1.40 give a minimum of 1.25, so a cloud version of 1.30 returns true. Throws while any
	 * version is missing or not numeric.
	 */
	public boolean isUpdateAvailable() throws Exception{
		double[] doubleVersions = new double[versions.length];
		boolean result = false;
		double min = -1, cloud = DownloadManager.getInstance().getCloudVersion();
		for(int i=0;i<versions.length;i++){
			if(versions[i] != null){
				doubleVersions[i] = Double.parseDouble(versions[i].substring(1));
				if(min < 0 || doubleVersions[i] < min){
					min = doubleVersions[i];
				}
			}else{
				throw new Exception("等待获取版本.");
			}
		}
		Log.i(TAG, "min<cloud:"+min+" < "+cloud);
		return min < cloud;
	}

	
	@Override
	public void onProgress(int i, int progress) {
		uploadProgress[i] = progress;
		// Integer average of the four values. For example, 50, 50, 0 and 0 give 25; a -18 lowers
		// the sum, as in -18, 0, 0, 0, which gives -4 and is not shown.
		int totalProgress = (uploadProgress[0] + uploadProgress[1] + uploadProgress[2] + uploadProgress[3])/4;
		if(statusView != null && totalProgress > 0){
			statusView.refreshVersionDisplay(new String[]{progressText(0),progressText(1),progressText(2),progressText(3)});
			statusView.setButtonText(0, "上传进度:"+totalProgress+"%");
		}
	}

	private String progressText(int i){
		return uploadProgress[i] == -18?"上传失败.":uploadProgress[i]+"%";
	}
	
	@Override
	public void onPutFinished(final int i) {
		// The name is set 3 seconds after the put finishes, on the handler's thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				transport.setName(i, "root");
			}
		}, 3*1000);
	}

	@Override
	public void onListing(int i, boolean success) {
		Log.i(TAG, "ls_key:" + i + " flag:" + success);
		if(success){
			ackCount++;
			// Compared with exactly 4, so acknowledgements beyond the fourth trigger nothing. On
			// the fourth, takePhoto is sent at once and again after 2 and 3 seconds.
			if(ackCount == 4){
				uploading = false;
				if(statusView != null){
					statusView.setButtonText(0, "上传完毕正在升级.");
					statusView.showRestartDialog("上传完成,相机正在重启更新固件,更新过程中请确保电量充足,等待相机自动关机15秒后(确保所有指示灯已经熄灭),开启相机,开启后一分钟内相机会重启一次.\n\r\n【如果2分钟内相机没有自动重启进入更新固件,请手动重启重新进行升级】");
				}
				transport.takePhoto();
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						transport.takePhoto();
					}}, 2*1000);
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						transport.takePhoto();
					}}, 3*1000);
			}
		}else{
			uploadProgress[i] = -18;
			statusView.refreshVersionDisplay(new String[]{progressText(0),progressText(1),progressText(2),progressText(3)});
		}
	}

	@Override
	public void onSpaceInfo(int i, String result) {
		try {
			// A reply that is not an integer is recorded as -26, which startUpload treats as a
			// missing card.
			sdStatus[i] = Integer.parseInt(result);
		} catch (Exception e) {
			e.printStackTrace();
			sdStatus[i] = -26;
		}
		Log.i(TAG, "get SD:" + i + " param:" + result + (statusView != null));
		if (statusView != null) {
			statusView.refreshVersionDisplay(new String[] { sdStatusText(sdStatus[0]), sdStatusText(sdStatus[1]),
					sdStatusText(sdStatus[2]), sdStatusText(sdStatus[3]) });
		}
		if (isUploadBin) {
			startUpload();
		}
	}

	public String sdStatusText(int status){
		// Maps -1 to waiting, -26 to not inserted, any other negative value to error and
		// everything else to normal.
		return status == -1?"等待":status == -26?"未插入":status<0?"异常":"正常";
	}
	
 	@Override
	public void onBatteryLevel(int battery) {
		this.battery = battery;
		Log.i(TAG, "setBattery:"+this.battery);
		if(isUploadBin){
			startUpload();
		}
	}

	/**
	 * Returns the text callback of the given camera, or null when it is not created.
	 */
	public TextCallback getHandlerInterface(int extcamCount) {
		TextCallback handler = null;
		// The index must be 0 to 3, or the array access throws.
		if( cameras != null && cameras[extcamCount]!= null){
			Log.e(TAG, "isSendToOtherHandler:getHandlerInterface");
			handler = cameras[extcamCount].getTextCallback();
		}
		return handler;
	}

	/**
	 * Returns null while the channel handlers do not exist. For cameras 0 to 3 it uses the handler
	 * with the same index and port 7878.
	 */
	private RemoteCam createCamera(int i){
		RemoteCam camera;
		ChannelHandler handler;
		String ip = RigAddress.host(i == 4 ? 1 : i + 2, CameraConfig.emptyStrings[i]);
		int port;
		if (i == 4) {
			handler = ChannelHandler.getExtraInstance();
			port = CameraConfig.CAMERA_PORT;
		} else {
			if (ChannelHandler.getInstances() == null) {
				return null;
			} else {
				handler = ChannelHandler.getInstances()[i];
				port = 7878;
			}
		}
		Log.i(TAG, "get RemoreCam Handler:" + handler.index + " ip:" + CameraConfig.emptyStrings[i] + ":" + port);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		camera = new RemoteCam(context, ip, RigAddress.port(port));
		RemoteCam configured = camera.setHandler(handler).setBtDeviceAddr(btDeviceAddr).setConnectionState(connectionState);
		// The quotes are stripped because Android's getSSID wraps the network name in double
		// quotes.
		configured.setNetwork(wifiManager.getConnectionInfo().getSSID().replace("\"", ""), WifiUtil.getInstance().getIP(context) );
		return camera;
	}
	
}
