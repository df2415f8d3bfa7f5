/*
 * Shows a grid of photo cells built from a text index file and fetches missing thumbnails one at a
 * time through broadcasts. onCreate reads the index file. A background thread then waits one
 * second and asks refreshHandler to run setupGrid, which parses the lines into cells, binds the
 * AlbumAdapter and starts onUpdateItems for the visible range. onUpdateItems and the getThumb
 * branch of ReceiveBroadCast share pendingIds as a queue of grid positions: a request goes out
 * only when the queue was empty, and a getThumb reply removes the head and asks for the next.
 * Tapping a cell opens the full image in PictureViewActivity, or first requests it with a getFile
 * broadcast and opens it when the ok reply arrives.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.viewimage.ImageCacheManager;
import com.solrimex.www.viewimage.PictureViewActivity;
import com.why.photoaibum.adapter.AlbumAdapter;
import com.why.photoaibum.entities.PhotoAibum;
import com.why.photoaibum.entities.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListActivity extends Activity {
	private static final String[] PROJECTION = {
			MediaStore.Images.ImageColumns.DISPLAY_NAME, 
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.LONGITUDE,
			MediaStore.Images.ImageColumns._ID ,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
	Button backButton;
	TextView titleView;
	private List<PhotoAibum> albums;
	private ReceiveBroadCast receiver ; 
	private ProgressDialog progressDialog;
	private AdapterView adapterView;
	AlbumAdapter adapter ;
	/**
	 * Tag and time prefix of the last tapped cell; the ok reply uses them to rename the downloaded
	 * file into the name onItemClick checks on a later tap.
	 */
	String selectedCode = "";
	String selectedTime = "";
	int loadedCount = 0;
	int skippedCount = 0;     
	int doneCount = 0;
	int cacheLimit =0; 
	int finishedCount = 0 ;
	int pageIndex = 0;
	int rowIndex =0;    
	ImageCacheManager imageCacheManager;
	private GridView gridView  ;
	/**
	 * Reversed copies of fileNames and tags, so index size-1-position holds the same cell as grid
	 * position position.
	 */
	String[] times;
	String[] codes;
	String[] values;
	Config config;
	private View selectedView;
	JSONArray listing;
	String jsonText ; 
	Handler refreshHandler;
	String[] lines ; 
	/**
	 * Parallel to the cell list, one entry per grid cell, including blank padding cells whose tag
	 * is empty.
	 */
	List<String> fileNames;
	List<String> ids;
	/**
	 * Queue of grid positions, as strings, whose thumbnails are missing; while it is non-empty its
	 * head is the position whose getThumb request is outstanding.
	 */
	List<String> pendingIds;
	List<String> pendingTimes;
	List<String> tags;
	private int currentPosition = 0;
	boolean[] flags;
	String imageInfoPath ; 
	String imageInfoText ;
	
	/**
	 * In each message, what carries the first visible position and arg1 the last; obj must be
	 * non-null because toString is called on it.
	 */
	private Handler updateHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	onUpdateItems(msg.what,msg.arg1,msg.obj.toString());
	    }
	};
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ; 
		//设置显示Activity界面
		setContentView(R.layout.activity_photo_list);
		imageCacheManager = ImageCacheManager.getInstance(this) ; 
		backButton = (Button) findViewById(R.id.photo_list_btn_back) ; 
		titleView = (TextView) findViewById(R.id.photo_list_txt_title) ;
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finishWithRefresh();
				
			}
		});
		Intent intent = getIntent() ; 
		Bundle bundle = intent.getExtras() ; 
		// The launching intent must carry extras; jsonText is read only by buildListFromJson.
		jsonText = bundle.getString("json_list");
		Log.i("image_info_text", "image_info_text\n\n"+ imageInfoText);
		config =  (Config) getIntent().getSerializableExtra("config") ; 
		registeBroad() ;       
		gridView = (GridView)findViewById(R.id.album_gridview);  		
		// Created on the main thread, so messages sent from DelayedMessageTask's background thread
		// are handled on the UI thread; obj selects the action.
		refreshHandler = new Handler() { 		    
		    @Override
		    public void handleMessage(Message msg) { 
		        switch (msg.what) { 
		            case 1:     
		            	if(msg.obj.toString().equals("refBitmap")){
		            		refreshThumbnails();
		            	}else if (msg.obj.toString().equals("showGradeView")){
		            		setupGrid();		            		 
		            	}
		            	break; 
		            
		        } 
		    } 		}; 
		imageInfoPath = bundle.getString("image_info");		
		// The index file must be loaded before setupGrid runs, and the dialog shown here stays
		// until setupGrid dismisses it about one second later.
		loadImageInfo(imageInfoPath);
		showProgress("加载中...");
		sendDelayedMessage(1,"showGradeView"); 

	}
	private void loadImageInfo(String path){
		imageInfoPath = path ; 
		Log.i("image_info_path", "image_info_path\n\n" + imageInfoPath );
		imageInfoText = Config.readFileText(imageInfoPath);
		// Keeps the whole index file as lines; buildAlbumList walks them from the end.
		lines = imageInfoText.split("\n") ;		
	}
	
	/**
	 * Turns the index lines into grid cells and fills ids, tags and fileNames in the same order,
	 * then builds the reversed times and codes arrays.
	 */
	private List<PhotoAibum> buildAlbumList(){
        
        ids = new ArrayList<String>();
		fileNames = new ArrayList<String>();
		tags = new ArrayList<String>();
		List<PhotoAibum> list = new ArrayList<PhotoAibum>();
		pendingIds = new ArrayList<String>();
		pendingTimes = new ArrayList<String>();
		// p is the cell's column within the current row, r the row number used in padding names,
		// and count the index given to the next cell.
		int l = lines.length, p = 0 , r  = 1, count = 0 ; 
		String time = "1";
		Bitmap bmpVideo =BitmapFactory.decodeResource(getResources(),R.drawable.photo_icon_camera);
		Bitmap bmpSw =BitmapFactory.decodeResource(getResources(),R.drawable.with_out_pic);

		Log.i("l", l+ "listFromFile ");  
		for(int i = l -1; i > 0; i--){  
			if(lines[i].length()<1 )
				continue ; 			
			// A separator ends a row: a row holding p cells gets 6 - p blank cells named r_j with
			// an empty tag, so every row fills six columns; count does not advance for them.
			if(lines[i].startsWith("1111111")){
				// 一行不足6个时用空白格补齐
				if(p<6){
					for(int j = p ; j <6; j++){
						fileNames.add(r+"_"+j);
						tags.add("");
						PhotoAibum item = new PhotoAibum();
						item.setIndex(count);  
						item.setName("");
						item.setTime("");
						item.setBitmap(bmpSw);
						list.add(item);
					}					
				}
				
				p = 0; 
				r++;
				continue;
			}
			
			if(lines[i].startsWith("SW") || lines[i].startsWith("1111111")){
				String[] ss = lines[i].split(" ");							
				// On a row's first cell, ss[1] and ss[2] are appended to the running time: time
				// "T" with line "SW7 a b" gives "Ta_b", and cells 0 and 1 get "Ta_b_0" and
				// "Ta_b_1". A separator does not reset time, so a later row with no plain line
				// before it appends again.
				if (p == 0){
					time = time+ss[1] + "_"+ss[2];
				}
				
				tags.add(ss[0]);
				fileNames.add(time + "_" + p);
				
				PhotoAibum item = new PhotoAibum();
				ids.add(ss[0]);
				item.setIndex(count); 				
				item.setName(ss[0]);
				item.setTime(time + "_" + p);			
				String filePath = Config.cacheDir + time + "_" + p + "_" + ss[0] + ".thumb" ;
				
				item.setBitmap(bmpVideo);
        		list.add(item);				
				p++ ;
				count++ ;
		   }else{
			   // Any other non-empty line replaces the running time prefix.
			   time = lines[i];
		   }
		} 
		times = new String[fileNames.size()];
		codes = new String[tags.size()];
		int index = 0 ;
		//反转代码和时间
		for(int i = fileNames.size() -1 ; i >= 0; i--){			
			times[index] = fileNames.get(i);
			codes[index] = tags.get(i) ;
			index++;
		}
		return list ;
	}
	private void setupGrid() {
		
		albums = buildAlbumList() ; 
		
			Bitmap bmpdefault=BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
	
			adapter = new AlbumAdapter(albums, this,bmpdefault);
			adapter.setGridView(gridView);
			gridView.setAdapter(adapter);
			
			gridView.setOnItemClickListener(onItemClickListener);
			
			dismissProgress();
						
			
			// Seeds the update cycle with the current visible range so onUpdateItems loads or
			// queues the first thumbnails.
			Message message = Message.obtain() ;
			message.arg1 = gridView.getLastVisiblePosition();
			message.what = gridView.getFirstVisiblePosition();
			message.obj = "";		
			this.updateHandler.sendMessage(message);
	}
	@SuppressLint("NewApi")
	private void requestThumb(int photoIndex){ 
		// The receiver reads the cell index back from the reply's i extra to find the cell.
		Config.sendBroadcastMessage(this, Config.photoListBroadcastAction, Config.mainBroadcastAction, "getThumb",
				tags.get(photoIndex),photoIndex);	
	}
	/**
	 * Builds cells from the listing array in jsonText instead of the index file; cells without a
	 * cached thumbnail get the default bitmap and have their code and time queued in pendingIds
	 * and pendingTimes.
	 */
	private List<PhotoAibum> buildListFromJson() {
		int count = 0;
		List<PhotoAibum> list = new ArrayList();
		pendingIds = new ArrayList<String>();
		pendingTimes = new ArrayList<String>();
		try {
			Bitmap defaultImg = BitmapFactory.decodeResource(getResources(), R.drawable.photo_icon_camera);
			
			JSONObject fun = new JSONObject(jsonText);
			listing = fun.getJSONArray("listing");
			codes = new String[listing.length()];
			values = new String[listing.length()];
			times = new String[listing.length()];			
			for (int i = listing.length()-1; i >= 0; i--)
			{
				String r = listing.getJSONObject(i).toString();
				codes[i] = Config.jsonToStringArray(new JSONObject(r), "key")[0];
				values[i] = Config.jsonToStringArray(new JSONObject(r), "value")[0];
				PhotoAibum item = new PhotoAibum();
				item.setIndex(count);
				item.setName(codes[i]);
				String[] vs = values[i].split("-");
				String scc = vs[1] + "-" + vs[2] + ":";
				vs = values[i].split(" ");
				item.setTime(scc + vs[2]);
				times[i] = scc + vs[2];
				String cachePath = Config.cacheDir + times[i] + "_" + codes[i] + ".thumb";
				
				if (!fileIsExists(cachePath) || cacheLimit >= 18)
				{
					item.setBitmap(defaultImg);
					pendingIds.add(codes[i]);				
					pendingTimes.add(times[i]);
				}
				else 
				{
					try {
						item.setBitmap(imageCacheManager.loadBitmap(cachePath));
					} catch (IOException e) {
					}
				}
				item.getItems().add(new PhotoItem(i,codes[i]));
				list.add(item);
				count++;
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Depends on listing, times and codes as buildListFromJson sets them; runs when refreshHandler
	 * receives refBitmap.
	 */
	private void refreshThumbnails()
	{
		for (int i = listing.length()-1; i >= 0; i--)
		{
			
			String cachePath = config.cacheDir + times[i] + "_" + codes[i];
			if (fileIsExists(cachePath))
			{
				Toast.makeText(PhotoListActivity.this, i+ "\n\n"+ cachePath, 0).show();
				int firstIndex = gridView.getFirstVisiblePosition();
				ImageView imageView = (ImageView) gridView.getChildAt(0).findViewById(R.id.photoalbum_item_image) ;
				try {
					imageView.setImageBitmap(imageCacheManager.loadBitmap(cachePath));
				} catch (IOException e) {
				}
			}
			
		}
	}
	
	
	/**
	 * For each visible cell with a real tag, shows its cached thumbnail or queues its position. It
	 * re-posts itself while the visible range differs from the range it was called with, and stops
	 * once two passes see the same range.
	 */
	private void onUpdateItems(int fromIndex,int lastIndex,String flag) {
		if(gridView !=null){
			int j =gridView.getFirstVisiblePosition();   
			int k =gridView.getLastVisiblePosition();
			// Records whether a request was outstanding before this pass; a new request is sent
			// only when none was, keeping a single getThumb in flight.
			boolean idle = pendingIds.isEmpty();
			for(int i=j ;i <=k ; i++){
				Log.i("updateItem", "updateItem:"+gridView.getFirstVisiblePosition() +" " +  i) ;
				View view = null;	
				try {
					// Child views are indexed from the first visible position, not from the
					// adapter position.
					view = gridView.getChildAt(i - gridView.getFirstVisiblePosition());	
				} catch (Exception e) {
					continue;
				}				
				ImageView imageView = (ImageView) view.findViewById(R.id.photoalbum_item_image) ;
				
				
				if ((tags.get(i)).length()>=2)
				{
					String cachePath = thumbPath(i);
					Log.i("path updateItem",  cachePath);
					if (fileIsExists(cachePath))
					{
						try {																			
							imageView.setImageBitmap(imageCacheManager.loadBitmap(cachePath));
						} catch (IOException e) {
							if(!pendingIds.contains("" + i))
								pendingIds.add("" + i);
						}
					}
					else
					{
						if(!pendingIds.contains("" + i))
							pendingIds.add("" + i);
					}
				}
			}
			if(pendingIds.size()>0 ){				
				if(idle)
					requestThumb(Integer.parseInt(pendingIds.get(0)));
			}
			Message message = Message.obtain() ;
			message.arg1 = gridView.getLastVisiblePosition();
			message.what = gridView.getFirstVisiblePosition();
			message.obj = "";		
			System.gc();
			//首尾没有变化则不再更新
			if(fromIndex !=message.what ||lastIndex != message.arg1){
				this.updateHandler.sendMessage(message);
			}
			
			
		}
		
		
	}

	/**
	 * Name a thumbnail has after the getThumb rename; an out-of-range v yields an empty string,
	 * which fileIsExists reports as missing.
	 */
	private String thumbPath(int v)
	{
		String path = "";
		try
		{
			path = Config.cacheDir + fileNames.get(v) + "_"+ tags.get(v) +  ".thumb";
		}
		catch(Exception ee){
		}
		return path;
	}
	/**
	 * Decodes bounds first, then samples by the smaller of the two ratios: a 4000 wide, 3000 high
	 * file at 100x100 gives 3000/100 = 30 and 4000/100 = 40, so inSampleSize 30; ratios of 0
	 * become 1. extractThumbnail then crops to exactly width by height and recycles the sampled
	 * bitmap.
	 */
	private Bitmap decodeThumbnail(String path, int width, int height){
		Bitmap bitmap;
		BitmapFactory.Options height1 = new BitmapFactory.Options();
		height1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, height1);		
		height1.inJustDecodeBounds = false;
		int k = height1.outHeight;
		int t = height1.outWidth;
		int height2 = k/height;
		int width2 =  t/width;
		int scale = width2>=height2? height2:width2;
		height1.inSampleSize = scale > 0 ? scale : 1 ;
		bitmap = BitmapFactory.decodeFile(path, height1);
		return ThumbnailUtils.extractThumbnail(bitmap, width,height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	
	/**
	 * Closes any earlier dialog first so only one is shown; an empty or null message becomes "x",
	 * and the dialog cannot be cancelled by the user.
	 */
	private void showProgress(String message){
		if(message == null||message.length()<1){
			message = "x";
		}
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	private void dismissProgress(){
		if(progressDialog !=null)
			progressDialog.dismiss();
	}
	/**
	 * 点击每一个格子，显示页面的响应事件
	 */
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view,
				int position, long arg3) {
			// Maps the grid position into the reversed codes and times arrays, which gives the
			// cell's own tag and time.
			int newPosition = fileNames.size()-1-position;//时间最靠前的放在第一位
			selectedView = view;
			currentPosition = newPosition;
			selectedCode = codes[newPosition];
			// Padding cells have an empty tag, so a tap on one only shows a toast.
			if (selectedCode.length() < 2)
			{
				Toast.makeText(PhotoListActivity.this, "该场景尚未拍摄", 0).show();
			} 
			else 
			{
				selectedTime = times[newPosition];
				// Same name the ok reply renames the downloaded file to, so a second tap opens it
				// directly.
				String imagePath = Config.cacheDir + selectedTime + "_" + selectedCode ;
				if (fileIsExists(imagePath))
				{
					seePic(imagePath);
				}
				else 
				{
					showProgress("正在加载图片");
					// The progress dialog stays open until the ok reply dismisses it; progress
					// replies update its title.
					Config.sendBroadcastMessage(PhotoListActivity.this, Config.photoListBroadcastAction, Config.mainBroadcastAction, "getFile",
					Config.getMediaDirectory(selectedCode) + selectedCode);
				}
			}       
		}        
	};
	
	public class ReceiveBroadCast extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override  
	    public void onReceive(Context context, Intent intent) {  

	    	String name = intent.getStringExtra("message");
	    	String mA = intent.getStringExtra("act");//progress
	    	// The act extra selects the branch, and message carries the percentage or a file path.
	    	if (mA.equals("progress"))
	    	{
	    		if (progressDialog != null)
	    		progressDialog.setTitle(name + "%");
	    	}
	    	else if (mA.equals("ok") && !name.contains("thumb"))
	    	{
	    		try
    			{
	    			File nd = new File(name);
					// Inserts the selected time before the code so the file matches the path
					// onItemClick checks.
					name = name.replace(selectedCode, selectedTime + "_" + selectedCode);
    				nd.renameTo(new File(name));
    			}
    			catch(Exception ee){}
	    		dismissProgress();
	    		seePic(name);
	    	}else if(mA.equals("ok_background")){
	    		
	    	}
	    	else if(mA.equals("getThumb")){
	    		
	    		File nd = new File(name);	    		
	    		int i = Integer.parseInt(intent.getStringExtra("i"));
	    		try
    			{
					// Rewrites the tag in the returned path to fileNames(i)_tag, the form
					// thumbPath builds.
					name = name.replace(tags.get(i), fileNames.get(i) + "_"+ tags.get(i));	    			    			
    			}
    			catch(Exception ee){
    				Log.e("getThumb", "getThumbException :"+ee.getMessage().toString() );
					doneCount++;
					finishedCount++;
									
					// On failure the head is still dropped and the next position requested, so one
					// bad entry does not stall the queue.
					if(pendingIds.size()>0){
						pendingIds.remove(0);
						if(pendingIds.size()>0){
							requestThumb(Integer.parseInt(pendingIds.get(0)));
						}
					}
					
    				return;
    			}
    			nd.renameTo(new File(name));
				doneCount++;
				finishedCount++;
				View view = null;
				ImageView imageView ;
				try {
					Log.i("i", i+"");
					// Throws when the cell has scrolled out of view; that path also advances the
					// queue without showing the image.
					view = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
					imageView = (ImageView) view.findViewById(R.id.photoalbum_item_image) ;
				} catch (Exception e) {
					if(pendingIds.size()>0){
						pendingIds.remove(0);
						if(pendingIds.size()>0){
							requestThumb(Integer.parseInt(pendingIds.get(0)));
						}
					}
					
					return ;
				}					
				imageView = (ImageView) view.findViewById(R.id.photoalbum_item_image) ;
				
				
				if ((tags.get(i)).length()>=2)
				{
					String cachePath = thumbPath(i);
					Log.i("pathBorad", cachePath);
					if (fileIsExists(cachePath))
					{
						try {																			
							Log.e("path cacheManager", cachePath + "cacheManager");
							imageView.setImageBitmap(imageCacheManager.loadBitmap(cachePath));   
							Log.e("path setImageBitmap", cachePath + "setImageBitmap");
						} catch (IOException e) {
							Log.e("path IOException", e.getMessage().toString() + "x");
						}
					}
					else
					{
						Log.e("path fileIsExists", cachePath );
					}
					// Advancing the queue here keeps requests strictly sequential: the next
					// position is requested only after this reply.
					if(pendingIds.size()>0){
						pendingIds.remove(0);
						if(pendingIds.size()>0){
							requestThumb(Integer.parseInt(pendingIds.get(0)));
						}
						if(name.equals("error")){

						}
					}
				}
				
				
	    		
	    	}else if (mA.equals("finish")){
	    		finish();
	    	}
	   }}
	@Override
	protected void onDestroy() {
		dismissProgress();
		unRegister();
		super.onDestroy();
	}
	/**
	 * Returns false when the path is missing or the check throws.
	 */
	public boolean fileIsExists(String path){
		try{
			File f=new File(path);
			if(!f.exists()){
				return false;
			}
		}catch (Exception e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Passes only cells whose code is longer than two characters, as parallel key and times arrays
	 * in the reversed codes order, plus the path to show first.
	 */
	public void seePic(String path){
		Intent intent = new Intent(this, PictureViewActivity.class);
		Bundle bundle = new Bundle();
		
		
		List<String> keyListTemp = new ArrayList<String>();
		List<String> timeListTemp = new ArrayList<String>();
		for (int i = 0; i < codes.length; i++)
		{
			if (codes[i].length() > 2)
			{
				keyListTemp.add(codes[i]);
				timeListTemp.add(times[i]);
			}
		}
		String[] keyList = new String[keyListTemp.size()];
		String[] timeList = new String[keyListTemp.size()];
		for (int i = 0; i < keyListTemp.size(); i++)
		{
			keyList[i] = keyListTemp.get(i);
			timeList[i] = timeListTemp.get(i);
		}
		bundle.putSerializable("key", keyList);
		bundle.putSerializable("times", timeList);
		
		intent.putExtras(bundle);
		intent.putExtra("path", path);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event)
     {
		 // Back, like the back button, broadcasts refVideo before finishing; false is returned for
		 // every key, so none counts as consumed here.
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			 finishWithRefresh();
		 }
		 return false ; 
		
     }

	private void finishWithRefresh() {	
		Config.sendBroadcastMessage(this, Config.photoListBroadcastAction, Config.mainBroadcastAction, "refVideo","");
		
		finish();  
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		System.gc();
	}
	 public void registeBroad() {  
		  
	        // 实例化过滤器并设置要过滤的广播  
	        receiver = new ReceiveBroadCast();
	        IntentFilter intentFilter = new IntentFilter();  
	        intentFilter.addAction(Config.photoListBroadcastAction);  
	  
	        // 注册广播  
	        if (Build.VERSION.SDK_INT >= 33) {
	            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	        } else {
	            registerReceiver(receiver, intentFilter);
	        }
	  
	    }  
	 

	    public void unRegister() {  
	        // 注销广播  
	        if (receiver!=null)  
	            unregisterReceiver(receiver);  
	    }
		/**
		 * Each call starts a new thread that sleeps, then sends a what = 1 message to
		 * refreshHandler.
		 */
		private void sendDelayedMessage(int delaySeconds, String message) {
			new Thread(new DelayedMessageTask(delaySeconds, message)).start();

		} 
		class DelayedMessageTask implements Runnable {
			int delaySeconds = 1 ; 
			String message = "";
			public DelayedMessageTask(int seconds, String message) {
				// Converts seconds to the milliseconds Thread.sleep expects: 1 becomes 1000.
				delaySeconds = seconds * 1000; 
				this.message = message;

			}

			@Override
			public void run() {

				try { 
					Thread.sleep(delaySeconds);//暂停delaySeconds毫秒   

					Message msg = new Message();   
					msg.what = 1;   
					msg.obj = message;
					refreshHandler.sendMessage(msg);//发送message信息   
					System.out.println("ThreadRunSleep send...");   
				} catch (Exception e) {   
					System.out.println("thread error...");   
				}   
			}

		}
	
	    
	
}
