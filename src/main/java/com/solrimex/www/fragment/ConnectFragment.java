/*
 * Runs the screen that joins the phone to a device's Wi-Fi access point and then opens the main
 * app. The connect button starts a HeartbeatThread whose messages reach resultHandler on the main
 * thread. Each message scans, keeps access points whose BSSID passes isHostMac, picks or asks for
 * an SSID and asks WifiConnect to join it. Once joined, connectDevice polls CommandTask up to ten
 * times before opening MainActivity or ConnectDriveError. A broadcast receiver records the joined
 * SSID and asks for a password after repeated supplicant events. The steps share state through
 * instance fields and static Config fields.
 */
package com.solrimex.www.fragment;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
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
import com.solrimex.www.activity.ConnectDriveError;
import com.solrimex.www.activity.MainActivity;
import com.solrimex.www.activity.WebViewActivity;
import com.solrimex.www.data.WifiConnect;
import com.solrimex.www.dialog.CustomDialog;
import com.solrimex.www.download.DownloadActivity;
import com.solrimex.www.heartbeat.HeartbeatThread;
import com.solrimex.www.util.CommandTask;
import com.ralvino.animation.ViewAnimations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Holds the connection state machine; the fields below are read and written by the receiver, the
 * click handlers and resultHandler, all of which run on the main thread.
 */
public class ConnectFragment extends Fragment implements View.OnClickListener {

    View rootView;
    FragmentActivity activity;
    Button connectButton;
    TextView buyText;
    TextView tipText;
    ListView listView;
    WifiConnect wifiConnect;
	private NetworkConnectChangedReceiver networkReceiver;
	HeartbeatThread connectWorker;
	
	String appVersion;
	String appUrl;
	String appUpdateNotes;
	String firmwareVersion;
	String firmwareUrl;
	String firmwareNotes;	
	/**
	 * Filled once in initWifi from WifiConnect.getSsid().
	 */
	String wifiMac="";
	//监听线程
	Thread connectThread;
	/**
	 * Backs the list view: entry 0 is the manual-connect row, followed by one row per scan result,
	 * each a map with the single key "title".
	 */
	List<Map<String,Object>> wifiItems;// wifiList
	/**
	 * Set only by the receiver, with quotes stripped, and only when the joined SSID equals
	 * Config.defaultSsid; resultHandler compares it with Config.defaultSsid to decide that the
	 * join succeeded.
	 */
	String connectedSsid=null;
	
	/**
	 * Target SSID; stays null until a single scan match, the choice dialog or a list click sets
	 * it, and resultHandler scans for a target only while it is null.
	 */
	String selectedSsid=null;
	/**
	 * Counts supplicant events seen on Config.defaultSsid outside manual mode; when it reaches 8
	 * the receiver switches to manual password entry.
	 */
	int ipRetryCount=0;
	AlphaAnimation fadeInAnimation;
	AlphaAnimation fadeOutAnimation;
	TranslateAnimation slideInAnimation;
	TranslateAnimation slideOutAnimation;
	/**
	 * Guards the connect button so a second tap does not start another heartbeat thread while one
	 * is running.
	 */
	boolean connecting=false;
	Boolean ssidMatched=false;
	/**
	 * True while the user is expected to enter a password; while set, ipRetryCount and
	 * attemptCount are held at zero so neither the receiver nor the give-up check fires.
	 */
	Boolean manualMode=false;
	/**
	 * Non-null only while the SSID choice dialog is open; the receiver and resultHandler return
	 * early in that state so they do not act on a half-made choice.
	 */
	Dialog wifiChoiceDialog;
	/**
	 * Non-null only after findMatchingSsids found at least one match; the receiver ignores
	 * supplicant events until then.
	 */
	List<String> foundSsids;
	
	/**
	 * Cleared by connectDevice and by the give-up branch; once false, resultHandler drops
	 * heartbeat messages, though the -8 and -2 messages are still handled.
	 */
	boolean retryEnabled=true;
	TextView textView;
	ImageView imageView;
	int tickCount=0;
	/**
	 * Incremented once per heartbeat message, twice when a scan finds no match; exceeding 30
	 * triggers the restart in resultHandler.
	 */
	int attemptCount=0;
	/**
	 * Makes the automatic WifiConnect.connect call in resultHandler happen at most once.
	 */
	Boolean connectStarted=false;
	Boolean scanEnabled=true;
	/**
	 * Set once the current BSSID passes isHostMac; it stops resultHandler from issuing another
	 * join request.
	 */
	boolean wifiHostDrive =false;

	String pendingText="";
	String serverInfo ="";
	/**
	 * Result of splitting serverInfo on ";", expected to hold six fields in the order written
	 * beside the -2 branch.
	 */
	String[] serverParts;
		/**
		 * Receiver for listening to connection changes for network.
		 */
		public class NetworkConnectChangedReceiver extends BroadcastReceiver {
			/**
			 * Dispatches on the broadcast action; only the network-state branch and the supplicant
			 * branch change fields, while the others just log.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				} else if (intent.getAction().equals(
						WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//wifi连接断开和成功连接 就是网络状态的改变

					System.out.println("网络状态改变");
					// The network info comes from the broadcast extra, not from a query, so it
					// reflects the state at the moment the event was sent.
					NetworkInfo networkInfo = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);//网络的信息

					//下面是判断或者说明wifi的最新连接状态
					if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
						System.out.println("wifi网络连接断开");
					} else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
						WifiManager wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);//得到WiFi的基本信息
						WifiInfo connectionInfo = wifiManager
								.getConnectionInfo();//连接WiFi的信息

						System.out.println(Config.defaultSsid+"连接到网络 "
								+ connectionInfo.getSSID());
						//连接到的SSID 名字和原来的SSID相同
						if (connectionInfo.getSSID().toString() != null && connectionInfo.getSSID().replaceAll("\"","")
								.equals(Config.defaultSsid)) {
							System.out.println(Config.defaultSsid+"连接到网络2"
									+ connectionInfo.getSSID());
							connectedSsid=connectionInfo.getSSID();
							//这里是把SSID 的名字去掉" 的符号，后面进行比较的时候通过connectedSsid和原来输入的传进来的SSID进行相等判断是否连接上
							if(connectedSsid!=null){connectedSsid=connectedSsid.replaceAll("\"","");}
						}
					}
				} else if (intent.getAction().equals(
						WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					//wifi开关变化
					int wifiState = intent
							.getIntExtra(
									WifiManager.EXTRA_WIFI_STATE,
									WifiManager.WIFI_STATE_DISABLED);
					System.out.println("wifi状态，是否连上，密码");
					switch (wifiState) {
					case WifiManager.WIFI_STATE_DISABLED:
						System.out.println("系统关闭wifi");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						System.out.println("系统开启wifi");
						break;
					default:
						break;
					}
				} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					//连接状态改变
					System.out.println("wifi状态，是否连上，密码");
				} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					System.out.println("wifi状态，是否连上，密码");
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					System.out.println("//连上与否");
					if (intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
						//判断当前是有没有网络连接的标志
						Log.i("CONNECTIVITY_ACTION",
								"netWork has lost");
					}
					//通过extras方法获取当前连接当中的网络
					NetworkInfo networkInfo = (NetworkInfo) intent.getExtras()
							.get(ConnectivityManager.EXTRA_NETWORK_INFO);
					Log.i("CONNECTIVITY_ACTION",
							networkInfo.toString() + " {isConnected = "
							+ networkInfo.isConnected() + "}");
				} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					//Supplicant状态改变
					if(wifiChoiceDialog!=null){
						Log.i("SUPPLICANT_STATE", "正在获取ip地址 RETURN");
						return;
					}
					if(foundSsids==null){
						Log.i("SUPPLICANT_STATE", "正在获取ip地址 RETURN");
						return;
					}
					Log.i("SUPPLICANT_STATE",
							"正在获取ip地址");
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo connectionInfo = wifiManager
							.getConnectionInfo();//获取自己现在连接的WiFi信息
					// Reads the live connection rather than the intent, so the SSID is the one
					// currently associated.
					String ssidString=connectionInfo.getSSID().replace("\"","");
					System.out.println(ssidString);
					if(ssidString.equals(Config.defaultSsid)){

						if(!manualMode){
							ipRetryCount++;
							System.out.println("getIpTime:"+ipRetryCount);
						}
						else{ipRetryCount=0;}
							ssidMatched=true;
						}
						else
						{ssidMatched=false;}

						// With manualMode false, the eighth supplicant event on the target SSID
						// resets both counters, shows the connect button again and opens the
						// password dialog; setting manualMode first means later events reset
						// ipRetryCount to 0 instead of counting again.
						if (ipRetryCount == 8) {
							ipRetryCount = 0;
							attemptCount=0;
								if(!manualMode){
								connecting=false;
								tipText.setVisibility(View.INVISIBLE);
								tipText.clearAnimation();
								connectButton.clearAnimation();
								connectButton.setAnimation(fadeOutAnimation);
								connectButton.startAnimation(fadeOutAnimation);
								connectButton.setVisibility(View.VISIBLE);
								tipText.setAnimation(fadeInAnimation);
								tipText.startAnimation(fadeInAnimation);
								manualMode=true;
								showPasswordDialog();
								}
				}
				} else {
				}
			}
		}
		/**
		 * Must be called before any path that uses getContextActivity, since that method returns
		 * only this field.
		 */
		public void setActivity(FragmentActivity activity)
		{
		this.activity = activity;
		}
		private Context getContextActivity()
		{
		return activity;
		}

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver is registered last so that tipText and connectButton already exist when its
		// first callback touches them.
		rootView = inflater.inflate(R.layout.fragment_connect_device, container,
				false);

		initWifi();
		initAnimations();
		initViews();
		registerNetworkReceiver();
		return rootView;
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.app_connect_listview);
		connectButton = (Button) rootView.findViewById(R.id.app_connect_btn_connect);
		buyText = (TextView) rootView.findViewById(R.id.txtBuy);
		tipText = (TextView) rootView.findViewById(R.id.app_connect_txt_tip);


		tipText.setVisibility(View.INVISIBLE);
		connectButton.setOnClickListener(this);
		buyText.setOnClickListener(this);
	}

	private void initWifi() {
		wifiConnect = new WifiConnect(getActivity());
		wifiMac = wifiConnect.getSsid();// wifi标识
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_connect_btn_connect:
				// Swaps the button for the animated tip text before anything else, so the user
				// sees progress even when the work below is skipped.
				if (!connecting) {
					connecting = true;
					//正在链接
					tipText.setVisibility(View.VISIBLE);
					tipText.clearAnimation();
					connectButton.clearAnimation();
					connectButton.setAnimation(fadeOutAnimation);
					connectButton.startAnimation(fadeOutAnimation);
					connectButton.setVisibility(View.INVISIBLE);
					tipText.setAnimation(fadeInAnimation);
					tipText.startAnimation(fadeInAnimation);

					try {
						// If the phone is already on an access point whose BSSID passes isHostMac,
						// scanning is skipped and the main app path starts directly.
						if (wifiConnect.getBssid() != null&& isHostMac(wifiConnect.getBssid())) {
							wifiHostDrive =true;//判断是不是正确的Mac地址
							System.out.println("IS_WIFI_HOST_DRIVE");
							startMainApp();
							return;
						}
					}
					catch (Exception e){
						System.out.println("isTrueMacErr:");
					}

					// Passes resultHandler to the worker; handleMessage there interprets the what
					// codes -8, -2 and -1 and treats any other code as a plain tick.
					connectWorker = new HeartbeatThread(true,
							resultHandler);
					connectThread = new Thread(connectWorker);//新的线程
					connectThread.start();
				}
				break;
			case R.id.txtBuy:
				startActivity(new Intent(getActivity(), WebViewActivity.class));
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			default:
				break;
		}
	}

	public void initAnimations() {
		//各种动画API的调用
		slideInAnimation = ViewAnimations.createSlideInTop();
		slideOutAnimation = ViewAnimations.createSlideOutTop();
		fadeInAnimation = ViewAnimations.createFadeIn();
		fadeOutAnimation = ViewAnimations.createFadeOut();
	}


	//注册wifi状态监听，广播接收
	public void registerNetworkReceiver() {
		networkReceiver = new NetworkConnectChangedReceiver();
		IntentFilter counterActionFilter = new IntentFilter();
		counterActionFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		counterActionFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		counterActionFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		counterActionFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		counterActionFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		counterActionFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(networkReceiver, counterActionFilter);
	}

	/**
	 * Nulling the field makes a second call a no-op, which is why both onDestroyView and onDestroy
	 * can call it.
	 */
	public void unregisterNetworkReceiver() {
		if (networkReceiver != null) {
			getActivity().unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	//连接中的提示文字
	Handler dotsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {


			String str = ".";
			if (msg.what == 1) {
				str = "..";
			} else if (msg.what == 2) {
				str = "...";
			}

			tipText.setText("正在连接设备"+str);
		}

	};


	//最终连接成功的方法
	public void connectDevice(){
			// Turns off scanning and retries and stops the heartbeat first, so resultHandler stops
			// driving the join while the device handshake runs.
			tipText.setText("连接中...");

			scanEnabled=false;
			tickCount=0;
			retryEnabled=false;
			try{
				// Any exception here, including a null worker, is swallowed so the handshake still
				// starts.
				connectWorker.stop();connectThread=null;
			}
			catch (Exception e){}
			new Thread(new Runnable() {
				public void run() {
					Boolean success=false;

					int count=0;
					// Retries until a result other than "faild" comes back or ten attempts have
					// run; count 11 breaks the loop.
					while(success==false){
						count++;
						if(count>10){break;}
						try {




							// count modulo 3 cycles the dot animation: attempts 1, 2 and 3 send
							// what 1, 2 and 0.
							int index = count % 3;
							Message msg=new Message();
							msg.what = index;
							dotsHandler.sendMessage(msg);

							CommandTask sf=new CommandTask(dotsHandler);
							// get() blocks this background thread until the task finishes, so
							// attempts run one after another, never in parallel.
							String res= (String) sf.execute(index + "").get();

							if(res.equals("faild")){
								resultHandler.post(new Runnable() {
									public void run() {
										tipText.setText("连接中..");
									}
								});
								success=false;
							}
							else {success=true;}

						}
						catch (InterruptedException| ExecutionException e){}
					}

					// Copied into a final local so the posted Runnable can read the loop's
					// outcome.
					final Boolean found=success;
					resultHandler.post(new Runnable() {
						public void run() {
							// The screen may have been left while the loop waited.
							if(!isAdded()) return;
							if(found==true){
								startMainApp();
							}else{
								startActivity(new Intent(getContextActivity(), ConnectDriveError.class));
							}
						}
					});
				}
			}).start();

		}

	/**
	 * isNotHostWifi has side effects: it records the SSID and MAC, and for BSSIDs starting with
	 * cameraMacPrefix3 it starts a subnet scan and returns false, in which case PortScanner opens
	 * the next screen instead of this method.
	 */
	private void startMainApp() {
		if(isNotHostWifi()){
			Intent intent=new Intent(getActivity(), MainActivity.class);
			intent.putExtra("FromConnectDriveActivity", "ConnectDriveActivity");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			System.out.println("startAppWithoutPing....");
		}
		try{
			// Stops the heartbeat in both cases so resultHandler gets no more ticks; a null worker
			// is ignored.
			connectWorker.stop();connectThread=null;
		}
		catch (Exception e){}
	}

		//更新wifi list
		private void updateWifiList(List<ScanResult> results)
		{
			if(results==null){
				wifiItems=new ArrayList<Map<String,Object>>();
				Map<String, Object> item;
				item = new HashMap<String, Object>(); 
				item.put("title","手动连接");
				wifiItems.add(item);
			}
			else if(wifiItems==null || wifiItems.size()-1!=results.size())
			{
			wifiItems=new ArrayList<Map<String,Object>>();
			Map<String, Object> item;
			item = new HashMap<String, Object>(); 
			item.put("title","手动连接");
			wifiItems.add(item);	
			for (int i=0;i<results.size();i++)
			{
			item = new HashMap<String, Object>(); 
			item.put("title",results.get(i).SSID);
			wifiItems.add(item);
			}
				SimpleAdapter adapter = new SimpleAdapter(getActivity(),//数据源  
													wifiItems,//需要绑定的数据  
													R.layout.listview_card_item_name,//每一行的布局  
													//动态数组中的数据源的键对应到定义布局的View中  
													new String[]{"title"},      
													new int[]{R.id.listview_card_item_txt_left}  

										);  
				listView.setAdapter(adapter); //listview 关联适配器

				AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener()
		   	   	{
					public void onItemClick(AdapterView<?> arg0, View v,int position, long id) 
							{
						   Map<String, Object> item= new HashMap<String, Object>(); 
						// Reads the clicked row's map from the adapter rather than the view, so
						// the title is the raw SSID even after the view text has been changed.
						Map<String, Object> objTitle = (Map<String, Object>) arg0.getItemAtPosition(position);//objTitle结构{title=xxxx}
						String title = objTitle.get("title").toString();

						if(title.equals("手动连接"))
			   				  	{
			   				 	    // API levels above 10 open the general settings screen; older
			   				 	    // ones open the wireless settings screen.
			   				 	    if(Build.VERSION.SDK_INT>10){
			   				 		    startActivity(new Intent("android.settings.SETTINGS"));
			   				 	    }
			   				 	    else{
			   				 		    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));}
			   				 	    
			   		         }	  
		   		         else{
							 // Marks the row as connecting in the view only; failures such as a
							 // missing text view are ignored.
							 try{
								 TextView txtTitle= (TextView) v
										 .findViewById(R.id.listview_card_item_txt_left);
								 txtTitle.setText(txtTitle.getText() + " (正在连接)");
							 }catch (Exception e){}
					
			    		  // Choosing a network by hand leaves automatic mode: the button comes
			    		  // back and the password dialog takes over the join.
			    		  connecting=false;
							 selectedSsid=title;
							 tipText.setVisibility(View.INVISIBLE);
							 tipText.clearAnimation();
						connectButton.clearAnimation();
				             connectButton.setAnimation(fadeOutAnimation);
					    	 connectButton.startAnimation(fadeOutAnimation);
				             connectButton.setVisibility(View.VISIBLE);
				        	 tipText.setAnimation(fadeInAnimation);
						tipText.startAnimation(fadeInAnimation);
								manualMode=true;
			              showPasswordDialog();
		   		         }
						}
					};
				listView.setOnItemClickListener(listener);   //关联点击事件
			}		
		}

	/**
	 * Snoozes the prompt per version by day of month: choosing "later" on the 5th stores "5" under
	 * "update:"+version, and the dialog is then skipped on any day whose day of month is 5.
	 */
	private void showUpdateDialog(String title, String message, final String version, final String url)
	{
		final   int  dayOfMonth= Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String lastTime=Config.getPreference(getContextActivity(), "update:"+version);
		if(lastTime.equals(""+dayOfMonth)){return;}


		CustomDialog.Builder builder=new CustomDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setTitle(title);

		builder.setPositiveButton("更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						// Firmware or package files go to DownloadActivity with the version and
						// URL; any other URL opens in a browser.
						if(url.endsWith(".bin")||url.endsWith(".apk")){

							Intent i2=new Intent(getContextActivity(), DownloadActivity.class);
							i2.putExtra("v", version);
							i2.putExtra("url",url);
							startActivity(i2);
							return;
						}
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});

		builder.setNegativeButton("下次更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						//保存更新时间
						Config.setPreference(getContextActivity(), "update:"+version, ""+dayOfMonth);
						dialog.dismiss();
					}
				});
		Dialog dialog=builder.create();
		// Widens the dialog to the display width and sets its y offset to the display height.
		Display display =  getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes=dialog.getWindow().getAttributes();
		attributes.width=display.getWidth();
		attributes.y=display.getHeight();
		dialog.getWindow().setAttributes(attributes);
		dialog.show();
	}


	/**
	 * Besides its return value, stores the SSID without quotes or spaces in Config.defaultWifiKey
	 * and the shortened MAC in Config.cameraAddress, and writes that MAC to mac.txt.
	 */
	public boolean isNotHostWifi() {
		boolean ipFresh=true;
		WifiManager wifiManager=(WifiManager) getContextActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWiFiNetworkInfo=wifiManager.getConnectionInfo();
		Config.defaultWifiKey = mWiFiNetworkInfo.getSSID();
		Config.defaultWifiKey = Config.defaultWifiKey.replace("\"","");
		Config.defaultWifiKey = Config.defaultWifiKey.replace(" ","");

		String mac= mWiFiNetworkInfo.getBSSID();

		// Drops the colons, then the first six hex digits: "aa:bb:cc:dd:ee:ff" becomes
		// "aabbccddeeff" and then "ddeeff".
		mac = mac.replace(":", "");
		mac = mac.replace("\"", "");
		mac = mac.substring(6);

		Config.cameraAddress =mac;
		try{
			File dir=new File(Config.macDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
		} catch (Exception e){}
		try{
			File dirFile=new File(Config.macDir+"mac.txt");
			// The old file is deleted before writing, so mac.txt holds only the latest MAC.
			if (dirFile.isFile()&&dirFile.exists()){
				dirFile.delete();
			}
		} catch (Exception e){}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(Config.macDir+"mac.txt");
			fout.write(mac.getBytes());
		}
		catch (Exception ex) {
			Toast.makeText(getContextActivity(), "save mac failed", Toast.LENGTH_SHORT).show();
		}
		finally {
			if (fout != null) {
				try { fout.close(); } catch (IOException e) {}
			}
		}

		// Compares the raw BSSID, colons included, with cameraMacPrefix3; a non-matching BSSID
		// returns true so the caller opens MainActivity itself.
		if (!mWiFiNetworkInfo.getBSSID().startsWith(Config.cameraMacPrefix3))
		{
			ipFresh = true;
		}
		else {
			int ipAddress = mWiFiNetworkInfo.getIpAddress();
			scanHost(String.format("%d.%d.%d", (ipAddress & 0xff),
					(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff)));
			ipFresh = false;
		}

		return ipFresh;
	}

	private void scanHost(String curIP){
		tipText.setText("正在搜索设备");
		new Thread(new PortScanner(curIP)).start();	//curIP为当前IP的前三段
	}

	/**
	 * Probes hosts .100 through .110 on the given prefix, trying port 554 and then 7878 up to four
	 * times each with a 2-second connect timeout; the first host that accepts becomes
	 * Config.cameraIp.
	 */
	class PortScanner extends Thread{
		
		private String ipPrefix;
		
		public PortScanner(String prefix){
			this.ipPrefix = prefix;
		}
		
		public void run(){
			try {
				sleep(500);
			} catch (InterruptedException e) {
			}
			
			// state 500 marks success, and setting i to 500 ends the outer loop after the current
			// pass.
			int i = 100;
			int state = 0;
			while (i <= 110) {
				
				for (int j = 0; j < 4; j++) {
					try {
						Socket s = new Socket();
						s.connect(new InetSocketAddress(this.ipPrefix+ "."+ i, 554), 2000);
						Config.cameraIp = this.ipPrefix+ "."+ i;
						s.close();
						state = 500;
						i = 500;
						break;
					} catch (Exception e) {
						Log.e("ScanPorts 554", e.getMessage());
					}
					try {
						Socket s = new Socket();
						s.connect(new InetSocketAddress(this.ipPrefix+ "."+ i, 7878), 2000);
						Config.cameraIp = this.ipPrefix+ "."+ i;
						s.close();
						state = 500;
						i = 500;
						break;
					}
					catch (Exception e) {
						Log.e("ScanPorts 7878", e.getMessage());
					}
				}
				// Shows a progress toast on even host numbers; after a hit, i is 500, so the toast
				// appears once more.
				if(i % 2 == 0){
					resultHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(getContextActivity(), "正在搜索设备.", Toast.LENGTH_LONG).show();
							}
						});
				}

				i++;
			}

			// Success opens MainActivity with the same extra as startMainApp, finishes the
			// activity and exits the process.
			if (state == 500) {
				resultHandler.post(new Runnable() {
						public void run() {
							tipText.setText("正在连接.");
							Toast.makeText(getContextActivity(), "正在连接 " + Config.cameraIp, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(getContextActivity(), MainActivity.class);
							intent.putExtra("FromConnectDriveActivity", "ConnectDriveActivity");
							startActivity(intent);
							activity.finish();
							System.exit(0);
							System.out.println("startAppWithoutPing....");
						}
					});
			} else {
				// When no host answered, the error screen is opened instead.
				Intent intent = new Intent(getContextActivity(), ConnectDriveError.class);
				intent.putExtra("FromConnectDriveActivity", "ConnectDriveActivity");
				startActivity(intent);
				System.out.println("startAppWithoutPing....");
			}
			super.run();
		}
	}
	

	
	//连不上wifi，弹出对话框输入wifi密码
	private void showPasswordDialog() {
		System.out.println(" inputPassWord ");
	
			final EditText editText = new EditText(getContextActivity());// 输入密码控件
			editText.setMaxLines(1);
			new AlertDialog.Builder(getContextActivity())// 新建对话框
			.setTitle("请输入WIFI密码")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(editText)// 设置输入框
			.setPositiveButton("确定",  new DialogInterface.OnClickListener() {// 设置确定按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Input that is empty after Config.stripPunctuation shows a toast and skips
					// the join.
					if(Config.stripPunctuation(editText.getText().toString()).length()<1){Toast.makeText(getContextActivity(), "请输入WIFI密码", Toast.LENGTH_SHORT).show();return;}

					InputMethodManager imm = (InputMethodManager) getContextActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				    
				    // Stores the password under "WIFI:" plus the SSID so later selections of the
				    // same network can reuse it.
				    Config.defaultPasscode = editText.getText().toString();// 输入的密码
				    Config.setPreference(getContextActivity(), "WIFI:"+selectedSsid, Config.defaultPasscode);

				    wifiConnect.connect(selectedSsid, Config.defaultPasscode, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
				       tipText.setVisibility(View.VISIBLE);
						tipText.clearAnimation();
				    connectButton.clearAnimation();
			    	connectButton.setAnimation(fadeOutAnimation);
				     connectButton.startAnimation(fadeOutAnimation);
			         connectButton.setVisibility(View.INVISIBLE);
			         tipText.setAnimation(fadeInAnimation);
				     tipText.startAnimation(fadeInAnimation);


				       // Restores automatic mode and zeroes both counters so the heartbeat path
				       // and the give-up check start over with the new password.
				       retryEnabled=true;
				       connecting=true;
				       manualMode=false;
				       ipRetryCount = 0;
				       attemptCount=0;
				 }
			})
		
		.show();
		// The delayed showSoftInput gives the dialog time to attach the text field before the
		// keyboard is requested; errors are ignored.
		try{
		InputMethodManager inputManager = (InputMethodManager) getContextActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
		
		 Timer timer = new Timer();
		  timer.schedule(new TimerTask() {
		   public void run() {
		    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
		      Context.INPUT_METHOD_SERVICE);
		    inputManager.showSoftInput(editText, 0);
		   } 
		  }, 250);
		}
		catch(Exception e){}
		
	}
	
	//选择并连接wifi
	private void showWifiChoice(List<String> ssids) {
		  final String[] items =new String[ssids.size()];
		  
		  for(int i=0; i<ssids.size(); i++)
		  {
			  items[i]=ssids.get(i);
		  }
		  
		   
		  wifiChoiceDialog=new AlertDialog.Builder(getActivity())
		  .setTitle("选择需要连接的设备")
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setSingleChoiceItems(items,0,new DialogInterface.OnClickListener()  {
		     public void onClick(DialogInterface dialog, int item) {
		        dialog.dismiss();
		     selectedSsid=items[item];
		     	Config.defaultSsid = selectedSsid;
				String savedPassword = Config.getPreference(getContextActivity(), "WIFI:"+Config.defaultSsid);
				// A saved password shorter than 8 characters is ignored, since WPA needs at least
				// 8, and the current Config.defaultPasscode is kept.
				if(savedPassword.length()>=8){
					Config.defaultPasscode = savedPassword;
				}
		        Toast.makeText(getContextActivity(), Config.defaultSsid, Toast.LENGTH_SHORT).show();
		      	// Cleared before connecting so the receiver and resultHandler resume their normal
		      	// flow.
		      	wifiChoiceDialog=null;
     			wifiConnect.connect(selectedSsid, Config.defaultPasscode, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
		     }
		  })
		    .setOnCancelListener(new DialogInterface.OnCancelListener() {
		     public void onCancel(DialogInterface dialog) {
		      	wifiChoiceDialog=null;
		     }
		  }).show();  
		    
		 }
		 
		    
	//寻找匹配的ssid
		public List<String> findMatchingSsids(List<ScanResult> scanResults, String macStart){
			 foundSsids=null;
			 List<String> ssids =new ArrayList<String>();
			 
			 for(int i=0; i<scanResults.size(); i++){
				 ScanResult res = scanResults.get(i);
				 if(isHostMac(res.BSSID))	  		   		  
					 ssids.add(res.SSID);
				 		  
			 }

			 if(ssids.size()>0){foundSsids=ssids;}
			return ssids;
		 }

	/**
	 * Returns the whole response body with line breaks removed; any failure opening or reading it,
	 * or closing the stream, yields an empty string.
	 */
	public String fetchUrl(String uri) {
		String html = "";
		HttpURLConnection urlConnection = null;
		InputStreamReader inputStream = null;
		BufferedReader bufferReader = null;
		StringBuffer strBuffer = null;
		try {
			URL url = new URL(uri);
			urlConnection = (HttpURLConnection) url.openConnection();
			inputStream = new InputStreamReader(urlConnection.getInputStream());
			bufferReader = new BufferedReader(inputStream);
			strBuffer = new StringBuffer();
			String str = null;
			while ((str = bufferReader.readLine()) != null) {
				strBuffer.append(str);
			}
			html = strBuffer.toString();
		} catch (Exception e) {
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					html = "";
				}
		}
		return html;
	}

	/**
	 * Null returns false; otherwise the colons are removed and the result must start with one of
	 * the four plain prefixes from Config.
	 */
	private boolean isHostMac(String Mac) {
		if (Mac != null&& (Mac.replaceAll(":", "").startsWith(Config.cameraMacPrefix1Plain)
				||Mac.replaceAll(":", "").startsWith(Config.cameraMacPrefix2Plain)
				||Mac.replaceAll(":", "").startsWith(Config.cameraMacPrefix3Plain)
				||Mac.replaceAll(":", "").startsWith(Config.cameraMacPrefix4Plain))){
			Log.i("isTrueMac", Mac.replaceAll(":", ""));
			return true;}

		return false;
	}


	//主线程中处理连接线程回传的结果
	Handler resultHandler=new Handler()
	{
		
		@Override
		public void handleMessage(Message msg) {


			// -8 moves straight to the device handshake, bypassing the retry gate.
			if(msg.what==-8){
				connectDevice();
				return;
			}
			if(msg.what==-3){
				
			}
	
			// Fewer than six fields throws on indexing, and the message is then dropped without
			// showing any dialog.
			if(msg.what==-2)//版本信息：app版本;app地址;app说明;固件版本;固件地址;固件说明
			{
				serverInfo =msg.obj.toString();
				serverParts = serverInfo.split(";");
				try{
                    appVersion = serverParts[0];
                    appUrl = serverParts[1];
                    appUpdateNotes = serverParts[2];
                    System.out.println(serverParts[2]);
                    firmwareVersion = serverParts[3];
                    firmwareUrl = serverParts[4];
                    firmwareNotes = serverParts[5];

                }catch (Exception err){

                    System.out.println("catch:"+err.toString());
                    return;
                }
				try{
					// "v1.2.3" becomes 123 and is compared with the installed version code; a
					// newer app update is shown instead of any firmware prompt.
					if(Integer.valueOf(appVersion.replace("v", "").replace(".", ""))>Config.getVersionCode(getContextActivity())){
						   showUpdateDialog("APP更新提示", appUpdateNotes, appVersion, appUrl);
							return;
	   		   		   }
				}
				catch (Exception err){}

				if(firmwareVersion.length()>=1){
					try{
					String version=Config.getPreference(getContextActivity(), "v");
					System.out.println(version+" "+firmwareVersion);
					// The firmware prompt appears when the stored "v" preference is empty or
					// differs from the server's firmware version.
					if(version.equals("") ||!version.equals(firmwareVersion)){
						showUpdateDialog("相机固件更新提示",firmwareVersion+"："+"\r"+firmwareNotes, firmwareVersion, firmwareUrl);
					}
					} catch (Exception e){System.out.println("error get v");}
				}
				
				return;
					
				}
			
			// Every message past this gate counts as an attempt.
			if(!retryEnabled){return;}
	   		attemptCount++;
	   		// -1 means the worker ended, so the last target is joined again with the stored
	   		// password.
	   		if(msg.what==-1)//线程结束，重新连接wifi
	   			{
	   			System.out.println("Thread is finish.");
	   				wifiConnect.connect(selectedSsid, Config.defaultPasscode, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
					}


			// Reaching an access point that passes isHostMac ends the search and starts the
			// handshake.
			if( wifiConnect.getBssid()!=null &&isHostMac(wifiConnect.getBssid())){
				wifiHostDrive=true;
				connectDevice();
				return;
			}
	   		
	   		System.out.println(attemptCount);

			wifiConnect.enableAndScan();
				String tick="";
	   		// attemptCount modulo 3 picks one, two or three dots for the tip text.
	   		if(attemptCount%3==1){tick=".";}
	   		else if(attemptCount%3==2){tick="..";}
	   		else if(attemptCount%3==0){tick="...";}
			System.out.println(tick);
	   		if(selectedSsid==null)
			{
				List<ScanResult> results = wifiConnect.getScanResults();
				updateWifiList(results);
				if(results!=null && !connectStarted)
				{

					tipText.setText("正在查找设备"+tick);
					if(wifiChoiceDialog!=null)
					{return;}

					List<String> ssids=findMatchingSsids(results, Config.cameraMacPrefix1);
					// A single match is chosen automatically; no match costs an extra attempt and
					// waits for the next tick; several matches open the choice dialog.
					if(ssids.size()==1){selectedSsid=ssids.get(0);}
					else if(ssids.size()==0)
					{attemptCount++;
					System.out.println("not found");
						return;
					}
					else{
					showWifiChoice(ssids);
					}

					Config.defaultSsid = selectedSsid;
					String savedPassword = Config.getPreference(getContextActivity(), "WIFI:"+Config.defaultSsid);
					if(savedPassword.length()>=8){
						Config.defaultPasscode = savedPassword;
					}
					
					System.out.println("true:"+selectedSsid);
			       }
			}
			
			// Issues the automatic join once; later ticks only watch for connectedSsid to match.
			if(selectedSsid!=null && !connectStarted && !wifiHostDrive){
				connectStarted=true;
				Config.defaultSsid = selectedSsid;
				wifiConnect.connect(selectedSsid, Config.defaultPasscode, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
			}
			
			if(selectedSsid!=null)
			{
				
				tipText.setText("正在连接设备"+tick+"\n"+selectedSsid);
				tipText.setText("正在连接设备"+tick);
				if(wifiChoiceDialog!=null)//对话框是不是都显示了
				{return;}
			
				
				// The join counts as complete only when the receiver saw the target SSID and the
				// current BSSID also passes isHostMac.
				if(connectedSsid!=null && connectedSsid.equals(Config.defaultSsid)
						&& isHostMac(wifiConnect.getBssid()))
				{
					connectDevice();
					return;
				}
			}
			
	   			if(manualMode){attemptCount=0;}
	   			// After more than 30 attempts with no dialog open, scanning stops, the launch
	   			// activity is restarted with a failure tip and the process is killed.
	   			if(wifiChoiceDialog==null && attemptCount>30 && retryEnabled)
	   		   	{
	   		     scanEnabled=false;
	   		     tickCount=0;
	   		     retryEnabled=false;
	   		     
	   		     try{
	   		    	 connectWorker.stop();
	   		     }catch (Exception e){}
	   		     
	   		  Intent i = getContextActivity().getPackageManager().getLaunchIntentForPackage(getContextActivity().getPackageName());
	   		     i.putExtra("tip", "连接失败,请重试");
	   		     i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
	   		     startActivity(i);    
	   		     android.os.Process.killProcess(android.os.Process.myPid());//完全退出应用 
	   		   }
		}  
	};




	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Unregisters here so broadcasts stop once the views that the receiver updates are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterNetworkReceiver();
	}

	/**
	 * Covers the case where onDestroyView did not unregister; the null check makes the repeat
	 * harmless.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterNetworkReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
