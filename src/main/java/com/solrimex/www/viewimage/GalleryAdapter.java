/*
 * Shows a list of image paths as gallery pages and, when a page's file is absent, queues it for
 * download and shows progress until it arrives. Downloads go out one at a time as "getFile"
 * broadcasts. The inner receiver advances the queue on each "ok" reply: it renames the saved file
 * by putting the entry's time before its key, and shows the file on the page last built when it
 * belongs there. The pending lists, the static downloading flag and the views in attachedViews are
 * shared by getView, the receiver and the handler. setPaths must run before getView, since it
 * registers the receiver and creates the cache.
 */
package com.solrimex.www.viewimage;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.solrimex.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryAdapter extends BaseAdapter{
	private List<String> paths;
	private static Context appContext;
	private ImageCacheManager imageCacheManager;
	private ProgressDialog progressDialog;
	private static ReceiveBroadCast receiver;
	/**
	 * Static, so it is shared across adapters. It is true while one getFile request is outstanding
	 * and is cleared only by an "ok" broadcast.
	 */
	static boolean downloading=false;
	static String pendingPath="";
	/**
	 * The four pending lists are parallel: entry i of each describes the same download, and entry
	 * 0 is the one in flight, so they are always added to and removed from together.
	 */
	List<String> pendingPaths=new ArrayList<String>();
	List<String> pendingTimes=new ArrayList<String>();
	List<String> pendingKeys=new ArrayList<String>();
	List<String> pendingIndices=new ArrayList<String>();
	MyImageView currentView;
	private ArrayList<MyImageView> attachedViews=new ArrayList<MyImageView>();
	private HashMap<Integer,Bitmap> bitmapCache;
	/**
	 * keyIndex, position and currentView describe the page last built by getView; the receiver
	 * uses them to decide where a finished download is shown.
	 */
	private int keyIndex;
	private int position;
	private int loadIndex=0;
	//把消息中的图片设置到tag与"url"相同的视图上
	private Handler imageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			Bitmap bit=(Bitmap)msg.obj;
			String url=msg.getData().getString("url");
			for(int i=0;i<attachedViews.size();i++){
				if(attachedViews.get(i).getTag().equals(url))
					attachedViews.get(i).setImageBitmap(bit);
			}
		}
	};
	
	public GalleryAdapter(Context context){  
        appContext = context;   
        imageCacheManager = ImageCacheManager.getInstance(context);
	}
	/**
	 * Removes only the receiver stored last, because each setPaths call registers a new one and
	 * overwrites the static field.
	 */
	public static void unregister(){
		if(receiver!=null)
			appContext.unregisterReceiver(receiver);
	}
	public void setPaths(List<String> paths){
		this.paths=paths;
		registerReceiver();
		bitmapCache=new HashMap<Integer,Bitmap>();
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return paths!=null?paths.size():0;
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	private void requestNextFile(){
		// Sends only when nothing is outstanding; the head entry stays queued until its "ok"
		// arrives.
		if(pendingPaths.size()>0&&!downloading){
			downloading=true;
			pendingPath=pendingPaths.get(0);//在本类广播接收中文件保存成功后再删除
			Config.sendBroadcastMessage(appContext, Config.galleryBroadcastAction, Config.mainBroadcastAction,"getFile", pendingPath);
		}
	}
	private void queuePage(int index){
		String path=Config.mediaPath+PictureViewActivity.key[index];
		// Nothing is added when the media file exists or the path is already queued, so repeated
		// getView calls queue a page once.
		if(!fileExists(path)){
			for(int i=0;i<pendingPaths.size();i++)
				if(pendingPaths.get(i).equals(path))
					return;
			pendingIndices.add(""+index);
			pendingPaths.add(path);
			pendingTimes.add(PictureViewActivity.times[index]);
			pendingKeys.add(PictureViewActivity.key[index]);
		}
	}
	private void removeFirstPending(){
		pendingIndices.remove(0);
		pendingPaths.remove(0);
		pendingTimes.remove(0);
		pendingKeys.remove(0);
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		currentView=new MyImageView(appContext);
		currentView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        String path = (String)(paths.get(position));
        this.position=position;
        // Positions run opposite to the key arrays: with 5 keys, position 0 gives keyIndex 4.
        keyIndex=PictureViewActivity.key.length-1-position;
        PictureViewActivity.nowPath=Config.cacheDir+PictureViewActivity.times[keyIndex]+"_"+PictureViewActivity.key[keyIndex];
        if(!fileExists(path)){
        	loadIndex=PictureViewActivity.key.length-1-position;
	        queuePage(loadIndex);
	        requestNextFile();
	        PictureViewActivity.showProgress();
        }
        // Preloads keyIndex-1 only when keyIndex lies strictly between 1 and length-1; with 5 keys
        // that is 2 or 3.
        if(keyIndex<PictureViewActivity.key.length-1&&keyIndex>1){//预加载下一张
        	String prePath=Config.cacheDir+PictureViewActivity.times[keyIndex-1]+"_"+PictureViewActivity.key[keyIndex-1];
            if(!fileExists(prePath)){
            	queuePage(keyIndex-1);
    	        requestNextFile();
            }
        }
        
        // Any exception while setting the title is swallowed so the page still renders.
        try{
        	PictureViewActivity.setTitle(PictureViewActivity.changjing[keyIndex]);
        }catch(Exception e){}
        if(path!=null){
			try {
				Log.i("getView",path);
				Log.i("getView_imageCache",path);
				Bitmap bit=imageCacheManager.getBitmap(path);
		        currentView.setTag(path);
				if(bit!=null)
					currentView.setImageBitmap(bit);
				System.gc();
				// Walking backward keeps removal of detached views (no parent) from skipping
				// entries.
				for(int i=attachedViews.size()-1;i>=0;i--)
					if(attachedViews.get(i).getParent()==null)
						attachedViews.remove(i);
				if(!attachedViews.contains(currentView))
					attachedViews.add(currentView);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return currentView;
    }
	private void showProgress(String message){
		dismissProgress();
		progressDialog = new ProgressDialog(appContext);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();  
	}
	private void dismissProgress(){
		PictureViewActivity.hideProgress();
		PictureViewActivity.setProgressText("");
		if(progressDialog!=null)
			progressDialog.dismiss();
	}
	public void registerReceiver(){
		receiver = new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
        filter.addAction(Config.galleryBroadcastAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
	}
	public void addView(MyImageView imageView){
		if(!attachedViews.contains(imageView))
			attachedViews.add(imageView);
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String message = intent.getStringExtra("message");
	    	String act=intent.getStringExtra("act");
	    	// "progress" carries a percentage, "ok" carries the saved file's path, and "finish" is
	    	// ignored.
	    	if(act.equals("progress")){
	    		if(progressDialog!=null)
	    			progressDialog.setTitle(message+"%");
	    		PictureViewActivity.setProgressText(message+"%");
	    	}else if(act.equals("ok")){
	    		File file=new File(message);
	    		Log.i("messageOld",message);
	    		String fileNameNew;
	    		try{
					// Example: key "k1" and time "100" turn ".../k1" into ".../100_k1";
					// String.replace changes every occurrence. An empty queue throws here and the
					// broadcast is dropped.
					fileNameNew=message.replace(pendingKeys.get(0), pendingTimes.get(0)+"_"+pendingKeys.get(0));
				}catch(Exception e){//待处理列表为空时直接返回
					return;
				}
	    		File fileNew=new File(fileNameNew);
	    		// Both paths must resolve inside cacheDir or mediaPath; otherwise it returns
	    		// before renaming and leaves the queue unchanged.
	    		if(!isInMediaFolder(file)||!isInMediaFolder(fileNew))
	    			return;
	    		file.renameTo(fileNew);
	    		
	    		Log.i("key",PictureViewActivity.key[loadIndex]);
	    		Log.i("messageNew",fileNameNew);
	    		// The file is shown only if it is the page last built; for other pages only the
	    		// queue advances.
	    		if(keyIndex==Integer.parseInt(pendingIndices.get(0))){
	    			String path=Config.cacheDir+pendingTimes.get(0)+"_"+pendingKeys.get(0);
	    			Bitmap bit=null;
					try {
						bit=imageCacheManager.getBitmap(path);
					} catch (IOException e) {
						Log.e("GalleryAdapter","decode failed: "+path,e);
					}
	    			if(bit!=null)
	    				bitmapCache.put(position, bit);
	    			currentView.setTag(path);
	    			if(bit!=null)
	    				currentView.setImageBitmap(bit);
	    			addView(currentView);
	    		}
	    		// The flag is cleared and the head removed before requestNextFile, so the next
	    		// entry is the one sent.
	    		dismissProgress();
	    		downloading=false;
				removeFirstPending();//删除已经保存并且发送广播的文件
	    		requestNextFile();
	    	}else if(act.equals("finish")){
	    		
	    	}
	    }
	}
	 
	private static boolean isInMediaFolder(File file){
		return isInside(Config.cacheDir,file)||isInside(Config.mediaPath,file);
	}
	private static boolean isInside(String base,File file){
		try{
			// Canonical paths resolve ".." and links, and the trailing separator stops "/a/media"
			// from matching "/a/media2/x". An IOException counts as outside.
			String basePath=new File(base).getCanonicalPath();
			if(!basePath.endsWith(File.separator))
				basePath=basePath+File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}catch(IOException e){
			return false;
		}
	}
	public boolean fileExists(String path){
		// Any exception, such as one from a null path, yields false.
		boolean isExisted=false;
	    try{
	    	File file=new File(path);
	    	if(file.exists())
	    		isExisted=true;
	    }catch(Exception e){}
		return isExisted;
	}

}
