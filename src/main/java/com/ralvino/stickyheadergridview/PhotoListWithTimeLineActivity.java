/*
 * Shows a sticky-header grid of photos parsed from a text file whose path arrives in the launching
 * intent, and fetches thumbnails and full images by exchanging broadcasts with another component.
 * onCreate parses the file into PhotoItem2 objects, sorts them, assigns section ids by label and
 * queues every item whose thumbnail file is absent. Thumbnails are requested one at a time:
 * requestNextThumb asks for the head of the pending lists, and the receiver removes that head when
 * the reply arrives and asks for the next. A tap on an uncached item requests the full file, or
 * defers that request through downloadPending while a thumbnail is in flight; the reply renames
 * the file and opens PictureViewActivity.
 */
package com.ralvino.stickyheadergridview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.viewimage.ImageCacheManager;
import com.solrimex.www.viewimage.PictureViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

public class PhotoListWithTimeLineActivity extends Activity {
	private ReceiveBroadCast receiver;
	Handler handler;
	 
	/**
	 * Static, so it keeps counting across instances of this activity in the same process. Section
	 * ids start wherever the previous instance stopped.
	 */
	private static int sectionCounter = 1;
	private GridView gridView;
	private List<PhotoItem2> photoItems = new ArrayList<PhotoItem2>();
	/**
	 * Maps each item label to the section id first assigned to it.
	 */
	private Map<String, Integer> sectionIndexes = new HashMap<String, Integer>();
	
	String jsonList;
	String[] ids;
	String[] reversedKeys;
	Config config;

	 Button backButton,actionButton;
	 TextView titleView;
	
	String selectedId = "";//用于从图库中点击大图浏览后存放改id
	String selectedKey ;
	String selectedTime = "";
	String downloadPath="";
	private ProgressDialog progressDialog;
	
	JSONArray jsonArray;
	
	List<String> fileIds;

	String[] lines;
	
	String imageInfo;
	String imageInfoPath;
	
	List<String> itemKeys,fileNames;
	List<String> sectionKeys;
	
	/**
	 * pendingNames and pendingThumbPaths are parallel queues. Index 0 is the item currently
	 * requested, and the receiver always removes from both lists together.
	 */
	List<String> pendingNames;
	List<String> pendingThumbPaths; 
	
	int thumbCount = 0;
	int spareCounter = 0;
	int attemptCount = 0;
	boolean thumbLoading = false;//同时加载多个图片、回调函数无法确认回调为哪个文件、当thumbLoading==false时开始加载下一个缩略图
	boolean downloadPending = false;//所有图片加载完成后才能执行下载命令
	ImageCacheManager imageCache;

	/**
	 * Formats a Unix time in seconds (multiplied by 1000 for Date) as a year-month-day string. It
	 * first sets the process-wide default time zone to Asia/Shanghai, which also affects every
	 * later default-zone date formatting in the process.
	 */
	public static String paserTimeToYM(long time) {
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(1000L * time));
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before any request is broadcast, so no reply is missed;
		// onDestroy unregisters it.
		registeBroad();
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_photo_list_with_time_line_main);
		imageCache = ImageCacheManager.getInstance(this); 
		gridView = (GridView) findViewById(R.id.asset_grid);

		backButton = (Button) findViewById(R.id.activity_photo_list_with_time_line_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() { 

			@Override 
			public void onClick(View arg0) { 
				goBack();
				
			}}); 
		// initView must run before buildItems, because buildItems splits the lines that
		// loadImageInfo reads.
		initView();
		
		buildItems();  
		// Section ids are assigned after sorting, in the order labels first appear in the sorted
		// list. For example, labels A, A, B get ids n, n, n+1, where n is the current
		// sectionCounter.
		Collections.sort(photoItems, new HeaderComparator());
		
		ListIterator<PhotoItem2> iterator = photoItems.listIterator();
		while (iterator.hasNext())
		{
			PhotoItem2 photoItem = iterator.next();
			String label = photoItem.getLabel();

			if (!sectionIndexes.containsKey(label))
			{
				photoItem.setSectionId(sectionCounter);
				sectionIndexes.put(label, sectionCounter);
				sectionCounter++; 
			}
			else
			{
				photoItem.setSectionId(sectionIndexes.get(label));
			}
		}
		 
		gridView.setAdapter(new StickyHeaderGridAdapter(this, photoItems, gridView));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position is used directly as an index into the sorted photoItems
				// list.
				String dirName =  photoItems.get(position).getFileName();
				String timeStr = photoItems.get(position).getDisplayTime();
				String changjingStr = photoItems.get(position).getScene();
				String tpath = photoItems.get(position).getThumbPath();
				
				selectedId = dirName;
				selectedTime = timeStr;
				// selectedKey is the display time, an underscore and the file name; for example,
				// time T and name N give T_N. Because getDisplayTime turns underscores into
				// spaces, T itself contains no underscore.
				selectedKey = timeStr + "_" + dirName;
				
				
				 
				// A cached full image opens at once. Otherwise a progress dialog opens and the
				// file is requested now, or, while a thumbnail is outstanding, it is only stored
				// in downloadPath and sent later by requestNextThumb.
				if (fileIsExists(Config.cacheDir + selectedKey)) {
					seePic(timeStr + "_" + dirName);
				} else {
					 showProgress("正在加载图片");
					 if(thumbLoading){
						 downloadPending = true;
						 downloadPath = Config.getMediaDirectory(dirName) + dirName;
					 }else{
						 downloadPath = Config.getMediaDirectory(dirName)+dirName;
						 Config.sendBroadcastMessage(PhotoListWithTimeLineActivity.this,
									Config.photoListBroadcastAction, Config.mainBroadcastAction,
									"getFile",Config.getMediaDirectory(dirName) + dirName);
					 }
				} 
			}
		});
		
		
		//收集本地不存在的缩略图并开始加载
		String thumbPath;
		// Only the first queued thumbnail is requested here; the receiver chains the rest.
		for(int i=0;i< photoItems.size();i++){
			thumbPath = photoItems.get(i).getThumbPath();
			if(!fileIsExists(thumbPath)){
				pendingNames.add(photoItems.get(i).getFileName());
				pendingThumbPaths.add(photoItems.get(i).getThumbPath());
			}
		}
		if(pendingNames.size()>0){
			requestNextThumb();
		}
	}


	 
	/**
	 * Reads the json_list and image_info extras and the serialized config. image_info is a path
	 * whose text loadImageInfo reads, and getExtras must not return null.
	 */
	public void initView(){
					Bundle bundle =this.getIntent().getExtras();
					jsonList = bundle.getString("json_list");
					loadImageInfo(bundle.getString("image_info"));
		Log.i("image_info_text", "image_info_text" + "\n\n" + imageInfo);
		
        config = (Config)getIntent().getSerializableExtra("config"); 
				
	 
	}

	/**
	 * Rewrites a file in place by reading all its bytes, decoding them as GBK and writing them
	 * back encoded as UTF-8. It does nothing if the path is not a regular file.
	 */
	public void ansiToUTF8(File readFile) throws IOException {
		if (readFile.isFile()) {
			byte[] content = new byte[(int) readFile.length()];
			FileInputStream finput = new FileInputStream(readFile);
			try {
				int offset = 0;
				int numRead = 0;
				// read may return fewer bytes than requested, so the loop continues until the
				// buffer is full or the stream ends.
				while (offset < content.length
						&& (numRead = finput.read(content, offset, content.length
								- offset)) > 0) {
					offset += numRead;
				}
			} finally {
				finput.close();
			}
			byte[] utf8Content = new String(content, "GBK").getBytes("UTF-8");
			String s = new String(utf8Content, "UTF-8");
			System.out.println(s);
			FileOutputStream out = new FileOutputStream(readFile);
			try {
				out.write(utf8Content);
			} finally {
				out.close();
			}
		}
	}	
	
	
	private void loadImageInfo(String f) {
		imageInfoPath = f;
		Log.i("image_info_path", "image_info_path" + "\n\n" + imageInfoPath);
		imageInfo = Config.readFileText(imageInfoPath);
		// Lines are split on \n only, so a trailing \r stays part of each line.
		lines = imageInfo.split("\n");
	}
	
	 
	/**
	 * Parses lines into photoItems and parallel key lists. A line starting with SW is a photo
	 * record split on spaces: field 0 is the file name, and fields 1 and 2 are the date and the
	 * time. The literal 1111111111 line resets timeIndex and advances loopDbIndex. Any other
	 * nonempty line sets the current scene name.
	 */
	private void buildItems(){
		
		fileIds = new ArrayList<String>();
		pendingThumbPaths = new ArrayList<String>();
		
		itemKeys = new ArrayList<String>();
		fileNames = new ArrayList<String>();
		
		pendingNames = new ArrayList<String>();
		sectionKeys = new ArrayList<String>();
		
		String changjingName = "1";
         
		int l= lines.length;
		Log.i("l", l+"listFromFile ");
		
		
		
		Boolean changjingHDR=false;
		Boolean changjingHDRFirst=false;
		int changjingHDRCount=0;
		int timeIndex = 0;//合并HDR图像时不加序号
		String timeStr = "";
		
		int loopDbIndex = 1;
		int itemIndex = 0;
		
		for (int i = 0; i < l; i++) {
			Log.i("i", i+"listFromFile " + lines[i]);
			if (lines[i].length() >= 1) {

				if (lines[i].startsWith("SW")
						|| lines[i].equals("1111111111")) {
					if (lines[i].equals("1111111111")) {
						timeIndex = 0;
						loopDbIndex++;
					} else {
						String[] nn = lines[i].split(" ");
						// Outside HDR scenes, a new time is taken only when timeIndex is 0. Inside
						// an HDR scene, the time is taken only right after a scene ending in
						// 0_HDR. For example, scenes X0_HDR, X1_HDR and X2_HDR with one photo each
						// all become scene XHDR, with the first photo's time and timeIndex 0, 1,
						// 2.
						if (timeIndex == 0  && !changjingHDR) {
							
							timeStr = nn[1] + "_" + nn[2];
						} else {
							if(changjingHDRFirst){
								changjingHDRFirst=false;
								timeStr = nn[1] + "_" + nn[2];
							}
						}
						// Colons become hyphens; the resulting time is part of the thumbnail file
						// name built below.
						timeStr = timeStr.replaceAll(":", "-");
						fileNames.add(nn[0]);
						// itemKeys, fileNames and fileIds grow in step with photoItems in file
						// order, which is the order before onCreate sorts the list.
						itemKeys.add(changjingName + timeStr + "_" + timeIndex);
						fileIds.add(nn[0]);
						// The path is cacheDir + scene + time + _ + timeIndex + _ + file name +
						// .thumb, the same shape that thumbPathAt rebuilds from itemKeys and
						// fileNames.
						String thumbPath =Config.cacheDir+changjingName+timeStr+"_"+timeIndex+"_"+nn[0]+".thumb";
						PhotoItem2 photoItem = new PhotoItem2(thumbPath, timeStr, nn[0],changjingName);
						// This provisional id is replaced in onCreate by the label-based id.
						photoItem.setSectionId(itemIndex);
						photoItems.add(photoItem);
						timeIndex++;
						itemIndex++;
					}

				} else {
					changjingName = lines[i];
					if(changjingName.endsWith("0_HDR") || changjingName.endsWith("1_HDR")||changjingName.endsWith("2_HDR")){
						changjingHDR=true;
						changjingHDRCount++;
						if(changjingName.endsWith("0_HDR")){
							changjingHDRFirst=true;
						}
						// All three HDR suffixes collapse to HDR, so the bracketed shots share one
						// scene name.
						changjingName = changjingName.replace("0_HDR", "HDR").replace("1_HDR", "HDR").replace("2_HDR", "HDR");
					}else{
						changjingHDRCount=0;
						changjingHDR=false;//重置
					}
					
					Log.i("i", i+"changjingName2 " + changjingName);
				}
			}
 
		}
		
		ids = new String[itemKeys.size()];
		reversedKeys = new String[fileNames.size()];

		// ids and reversedKeys hold the keys and names in reverse file order; for example, a, b, c
		// become c, b, a.
		for (int m = itemKeys.size() - 1, n = 0; m >= 0; m--, n++) {
			ids[n] = itemKeys.get(m);
			reversedKeys[n] = fileNames.get(m);
		}
	
	}
	
	private void showProgress(String title) {
		if (title.length() < 1 || title == null) {
			title = "x";
		}
		// Any existing dialog is dismissed first, so this class shows at most one progress dialog
		// at a time.
		dismissProgress();
		progressDialog = new ProgressDialog(this); 
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(false);
        // Cancel clears downloadPending and broadcasts getFileCancel for the current downloadPath.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	//取消下载
            	downloadPending = false;
				Config.sendBroadcastMessage(PhotoListWithTimeLineActivity.this,
						Config.photoListBroadcastAction, Config.mainBroadcastAction,
						"getFileCancel",downloadPath);
            }
        });
		progressDialog.show();
	}

	/**
	 * function: 销毁进度条 parameter:none return:none
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}	
	 
	public void registeBroad() {
		try {
			receiver = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Config.photoListBroadcastAction);
			// From Android 13 (TIRAMISU), a dynamically registered receiver must declare whether
			// it is exported. This one is registered as not exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
		}
	}

	public void unRegister() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			// Cleared so that a second call does nothing.
			receiver = null;
		}
	}

	/**
	 * Rebuilds a thumbnail path by file-order index, not sorted index, and returns an empty string
	 * when the index is out of range.
	 */
	private String thumbPathAt(int position) {
		String thumbPath = "";
		try {
			thumbPath = Config.cacheDir + itemKeys.get(position) + "_" + fileNames.get(position) + ".thumb";
		} catch (Exception e) {
		}
		return thumbPath;
	}
	/**
	 * A deferred full-image request takes priority over the next thumbnail. Otherwise the head of
	 * the queue is requested and thumbLoading stays true until a reply clears it. The head is not
	 * removed here; the receiver removes it.
	 */
	private void requestNextThumb() {
		if(downloadPending){
			Config.sendBroadcastMessage(this,
					Config.photoListBroadcastAction,
					Config.mainBroadcastAction, "getFile", downloadPath);
		}else{
			if (pendingThumbPaths.size() >= 1) {
				Log.i("getThumb", "listUnThumbPath.get(0):" + pendingThumbPaths.get(0));
				Log.i("getThumb", "listUnThumb.get(0):" + pendingNames.get(0));
				thumbLoading=true;
				Config.sendBroadcastMessage(PhotoListWithTimeLineActivity.this,
						Config.photoListBroadcastAction, Config.mainBroadcastAction,
						pendingThumbPaths.get(0), pendingNames.get(0), 0);
			}
		}
		
	}
	/**
	 * A null path makes new File throw, and the catch turns that into false.
	 */
	public boolean fileIsExists(String strFile) {
		boolean isExists=false;
		 try {
		  File f = new File(strFile);
		  if (f.exists()) {
			  isExists = true;
		  }
		  
		 } catch (Exception e) {
			 isExists=false;
		 }
		 return isExists;
	}
	/**
	 * Sends PictureViewActivity the file names, display times and scenes of items whose
	 * reversedKeys entry at the same index is longer than two characters, together with the
	 * selected path.
	 */
	public void seePic(String dirName) {
		Intent intent = new Intent(this, PictureViewActivity.class);

		Bundle bundle = new Bundle();
		List<String> keyLst = new ArrayList<String>();
		List<String> dataLst = new ArrayList<String>();
		List<String> changjings = new ArrayList<String>();

		for (int i = 0; i < photoItems.size(); i++) {
			if (reversedKeys[i].length() > 2) {
				keyLst.add(photoItems.get(i).getFileName());
				dataLst.add(photoItems.get(i).getDisplayTime());
				changjings.add(photoItems.get(i).getScene());
			}
		}
		String keyL[] = new String[keyLst.size()];
		String dataA[] = new String[keyLst.size()];
		String changjingA[] = new String[keyLst.size()];

		// Copies the collected lists into arrays back to front, so the viewer receives them in
		// reverse order.
		for (int i = keyLst.size() - 1, k2 = 0; i >= 0; i--, k2++) {
			keyL[k2] = keyLst.get(i);
			dataA[k2] = dataLst.get(i);
			changjingA[k2] = changjings.get(i);

		}
		bundle.putSerializable("key", keyL);
		bundle.putSerializable("times", dataA);
		bundle.putSerializable("changjing", changjingA);

		intent.putExtras(bundle);
		intent.putExtra("path", dirName);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);

	}
	/**
	 * Asks the other component to refresh, then finishes the activity. The transition override
	 * comes after finish so that it applies to this exit.
	 */
	private void goBack() {
		Config.sendBroadcastMessage(this,
				Config.photoListBroadcastAction,
				Config.mainBroadcastAction, "refVideoWithOutCheak", "");
		finish();

		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		System.gc(); 
	}

	@Override
	protected void onDestroy() {
		unRegister();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so the key still goes on to default handling after goBack.
		if(keyCode == event.KEYCODE_BACK){
			goBack();
		}
		return false;
	}

	/**
	 * Dispatches on the act extra, with message carrying a value. progress sets the dialog bar; ok
	 * for a non-thumbnail path means the full image has arrived; ok_background releases the queue.
	 * In the thumbnail branch, act names the destination thumbnail path, and finish closes the
	 * activity.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String path = intent.getStringExtra("message");
			String act = intent.getStringExtra("act");
			if (act.equals("progress")) {
				if (progressDialog != null) {
					try {
						// Non-numeric progress text is ignored.
						progressDialog.setProgress(Integer.parseInt(path));
					} catch (Exception e) {
					}
				}
			} else if (act.equals("ok") && !path.contains("thumb")) {
				try {
					File file2=new File(path);
					String oldPath = path;
					
					// Renames the download by inserting the selected display time and an
					// underscore before every occurrence of the file name, giving the same
					// time_name form as selectedKey.
					String newPath = oldPath.replace(selectedId, selectedTime+"_"+selectedId);
					File file3=new File(newPath);
					 file2.renameTo(file3);
				} catch (Exception e) {
					
				}

				dismissProgress();
				// Both flags are cleared so that requestNextThumb resumes thumbnails instead of
				// resending the finished download.
				thumbLoading = false;
				downloadPending = false;
				seePic(selectedKey);
				if (pendingNames.size() > 0) {
					requestNextThumb();
				}
			} else if(act.equals("ok_background")){
				thumbLoading = false;
				downloadPending = false;
				if (pendingNames.size() > 0) {
					requestNextThumb();
				}
			}else if (act.equals("getThumb") ||  act.contains("load") || act.contains("com.solrimex.www")  ) {
				File file2=new File(path);
				
				String name;
				try {
					// If reading name fails, the queue head is dropped so the chain of requests
					// keeps going.
					name = intent.getStringExtra("name");	
				} catch (Exception e2) {
					Log.e("getThumb", "getThumbException :"+e2.getMessage().toString());
					spareCounter++;
					attemptCount++;
					if (pendingNames.size() > 0) {
						pendingNames.remove(0);
						pendingThumbPaths.remove(0);
						if (pendingNames.size() > 0) {
							requestNextThumb();
						}
					}
				
					return ;
				} 
				// Copies the received file at path to the location named by act before the grid
				// cell is updated.
				boolean flag = Config.copyFile(path, act);	
				
				spareCounter++;
				attemptCount++;
				thumbLoading = false;
				try {
					Log.i("i", "" +name);
				} catch (Exception e) {
					if (pendingNames.size() > 0) {
						pendingNames.remove(0);
						pendingThumbPaths.remove(0);
						if (pendingNames.size() > 0) {
							requestNextThumb();
						}
					}
					return;
				}
				 
				Log.i("pathBorad", act);

				if(fileIsExists(act)){
										
					// Looks up the grid cell whose tag equals act. If none is found, the resulting
					// exception is absorbed by the catch below.
					ImageView imageView = (ImageView)gridView.findViewWithTag(act);
					try {
						if(imageCache.getBitmap(act)!=null){
							imageView.setImageBitmap(imageCache.getBitmap(act));
						}
					} catch (IOException e) {
						
					} catch (Exception e) {
					}
								
				}else{
					Log.e("path fileIsExists", act);
				} 
				
				
				// The queue head is dropped whether or not the copy succeeded. The next request
				// goes out if items remain or a full download is waiting.
				if (pendingNames.size() > 0) {
					pendingNames.remove(0);
					pendingThumbPaths.remove(0);
					if (pendingNames.size() > 0 || downloadPending) {
						requestNextThumb();
					}
				} 
			}else if(act.equals("finish")){
				finish();
			}
		}

	}
	//异步线程执行方法
		class DelayedMessageTask implements Runnable { 
			int delayMillis = 1;
			String message = "";
			/**
			 * Takes seconds and stores milliseconds; for example, 3 becomes 3000.
			 */
			public DelayedMessageTask(int second,String mes){
				delayMillis = second*1000;
				message = mes;
			}
			@Override
			public void run() {
	        try {        	
	        //将需要进行的后台处理放在try中
	            Thread.sleep(delayMillis);
	            // After the sleep, posts what=1 with the text to handler.
	            Message msg=new Message();
	            msg.what=1;
	            msg.obj=message;
	            handler.sendMessage(msg);
	           
	            System.out.println("ThreadRunSleep send...");
	        } catch (Exception e) {
	            System.out.println("thread error...");
	        }
	    }	
			
		}

		/**
		 * Starts a new thread on each call, which delivers the message to handler after the given
		 * number of seconds.
		 */
		private void postDelayedMessage(int second,String mes) {    
	    // 创建一个Thread对象  
	    new Thread(new DelayedMessageTask(second,mes)).start();
	    // 启动线程  
	}
}
