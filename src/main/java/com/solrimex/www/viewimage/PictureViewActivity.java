/*
 * Full-screen activity hosting the picture gallery: it copies the starting path and the key, times
 * and changjing arrays from the launching intent into static fields, inflates the layout and wires
 * the back and open-image buttons. The progress bar, title, progress text and open button are kept
 * in static fields so they can be reached without an instance, and every static helper checks for
 * null because those views are set in initViews and dropped in onDestroy. Leaving through the back
 * button or key cancels any pending GalleryAdapter download by broadcast before finishing.
 */
package com.solrimex.www.viewimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.config.Config;
import com.solrimex.www.R;

public class PictureViewActivity extends FragmentActivity{
	
	/**
	 * File path the open button hands to an external viewer; while it is null, a click hides the
	 * button instead.
	 */
	public static String nowPath;

	public static int screenWidth;
	public static int screenHeight;

	public static ProgressBar progressBar;
	static Button picViewButton;
	public static TextView textViewTitle;
	Button backButton;
	public static String path = "";

	public static String[] key;
	public static String[] times;
	public static String[] changjing;
	
	public static TextView progressText;

	

	/**
	 * 设置进度文字（始终显示为空白）
	 */
	public static void setProgressText(String text) {
		if (progressText != null)
			progressText.setText("  ");
	}

	/**
	 * hideProgress and showProgress keep the progress bar and the open button mutually exclusive:
	 * one visible, the other invisible.
	 */
	public static void hideProgress() {
		if (progressBar != null)
			progressBar.setVisibility(ProgressBar.INVISIBLE);
		if (picViewButton != null)
			picViewButton.setVisibility(View.VISIBLE);
	};

	public static void showProgress() {
		if (progressBar != null)
			progressBar.setVisibility(ProgressBar.VISIBLE);
		if (picViewButton != null)
			picViewButton.setVisibility(View.INVISIBLE);
	};
	public static void setTitle(String out){
		Log.i("PictureViewActivity", "setTitle:"+out);
		if (textViewTitle != null)
			textViewTitle.setText(out);
	}

	public PictureViewActivity() {
	}
	@Override
	@SuppressLint("InlinedApi") public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 半透明状态栏和导航栏
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// These values go into static fields, so a later instance overwrites them for every
		// reader.
		path = this.getIntent().getExtras().getString("path");
		key = this.getIntent().getStringArrayExtra("key");
		times = this.getIntent().getStringArrayExtra("times");
		changjing = this.getIntent().getStringArrayExtra("changjing");
		this.setContentView(R.layout.picture_view_activity);
		
		initViews();
	}
	private void initViews() {
		textViewTitle = (TextView)findViewById(R.id.activity_picture_view_txt_wifiname);
		try {
			progressBar=(ProgressBar)findViewById(R.id.activity_picture_view_progressbar);
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(), "progressBar not found;", Toast.LENGTH_SHORT)
			.show();
		}
		// Starts with progress hidden and the open button showing.
		hideProgress();
		progressText= (TextView)findViewById(R.id.activity_picture_view_progress_text);
		setProgressText("");
		// Screen size is captured into static fields on each creation.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		backButton = (Button)findViewById(R.id.picture_view_btn_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		picViewButton = (Button)findViewById(R.id.picture_view_btn_picview);
		picViewButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					if(nowPath!=null){
						Intent intent = new Intent();  
						intent.setAction(android.content.Intent.ACTION_VIEW);    
						Uri uri = Uri.parse("file://"+nowPath); 
						intent.setDataAndType(uri, "image/*");  
						startActivity(intent);
					}else{
						picViewButton.setVisibility(Button.INVISIBLE);
					}
				}catch(Exception e){
					picViewButton.setVisibility(Button.INVISIBLE);
				}
			}
		});
		picViewButton.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// The toast is only a hint; returning true consumes the long press so a normal
				// click does not follow.
				Toast.makeText(getApplicationContext(), "查看原图", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// On destroy, sends ok_background to the gallery and photo-list actions and unregisters
		// the adapter.
		Config.sendBroadcastMessage(getApplicationContext(),
				Config.galleryBroadcastAction,Config.photoListBroadcastAction,"ok_background","");
		GalleryAdapter.unregister();
		// Drop the static view references only if they still belong to this instance.
		if (textViewTitle != null && textViewTitle.getContext() == this) {
			textViewTitle = null;
			progressBar = null;
			picViewButton = null;
			progressText = null;
		}
		super.onDestroy();
	}

	private void goBack() {
		// 取消下载
		try {
			// getFileCancel with the pending path is sent only while GalleryAdapter reports a
			// download; any exception is swallowed so finish still runs.
			if (GalleryAdapter.downloading) {
				Config.sendBroadcastMessage(getApplicationContext(),
						Config.photoListBroadcastAction, Config.mainBroadcastAction,
						"getFileCancel", GalleryAdapter.pendingPath);
			}
		} catch (Exception e) {

		}
		finish();
		// Slide animation applied as this activity closes.
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {  
			goBack();
        }  
		// Returns false for every key, so even the back key is left unconsumed after goBack has
		// already called finish.
		return false;
	}
}
