/*
 * Wraps the LibVLC instance to play one stream URL on a SurfaceView, and adds recording and
 * snapshots. setSurface must come before init: otherwise mSurfaceHolder is still null when init
 * sets its format, and the resulting exception is logged and skips registering the handler for
 * player events. Once setUrl has also been called, startPlay appends the URL as media and plays
 * it. The surface callback attaches VLC output each time the surface changes and detaches it when
 * the surface is destroyed. setSurfaceSize stores reported video sizes and posts message 1 to the
 * handler passed to init. Recordings and snapshots with no given path go to a per-day folder under
 * external storage.
 */
package com.ralbeno.ipcam.player;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralbeno.ipcam.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.Media;

/**
 * 根据IPC提供的URL实现视频流的播放、录制等操作
 *
 */
public class VideoPlayer implements IVideoPlayer{

	public static final String TAG = "MediaPlayer";
	// media player
	private LibVLC mVLC;
    public SurfaceView mSurface;
    public SurfaceHolder mSurfaceHolder;
    private Handler mHandler;
    private Context mContext;
    /**
     * Index of the media that startPlay appended most recently; stays -1 until the first call.
     */
    private int savedIndexPosition = -1;
    
    private String mURL;
    private String mSnapshotPath;
    private String mRecordPath;
    /** Video size */
    public int mVideoHeight;
    public int mVideoWidth;
    /**
     * The visible sizes come from the sw and sh arguments.
     */
    public int mVideoVisibleHeight;
    public int mVideoVisibleWidth;
    /**
     * Numerator and denominator of the ratio passed in as sarNum and sarDen.
     */
    public int mSarNum;
    public int mSarDen;
	
    /**
     * 初始化播放器
     * @param context 构造该播放器的Activity的上下文
     * @param handler 消息通知句柄，用于通知视频尺寸等数据
     */
	public void init(Context context, Handler handler)
	{
		try{
			// obtain the LibVLC instance
			this.mContext = context;
			this.mHandler = handler;
			this.mVLC = LibVLC.getInstance();
			this.mVLC.init(this.mContext);

			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			// register for player events
	    	EventHandler.getInstance().addHandler(this.mHandler);
		}catch(Exception e){ 
			Log.d(TAG, e.toString());
		} 
	}
	
	/**
	 * 反初始化播放器
	 */
	public void deinit() 
	{
    	EventHandler.getInstance().removeHandler(this.mHandler);
	}
	
	/**
	 * 设置视频播放的地址
	 * @param url 视频播放的地址
	 */
	public void setUrl(String url)
	{
		this.mURL = url;
	}
	
	/**
	 * 获取视频播放的地址
	 * @return 视频播放的地址
	 */
	public String getUrl()
	{
		return this.mURL;
	}
	
	/**
	 * 设置截图保存的路径
	 * @param snapshotPath 截图保存的路径
	 */
	public void setSnapshotPath(String snapshotPath)
	{
		this.mSnapshotPath = snapshotPath;
	}
	
	/**
	 * 获取截图保存的路径
	 * @return 截图保存的路径
	 */
	public String getSnapshotPath()
	{
		return this.mSnapshotPath;
	}
	
	/**
	 * 设置录像文件保存的路径
	 * @param recordPath 录像文件保存的路径
	 */
	public void setRecordPath(String recordPath)
	{
		this.mRecordPath = recordPath;
	}
	
	/**
	 * 获取录像文件保存的路径
	 * @return 录像文件保存的路径
	 */
	public String getRecordPath()
	{
		return this.mRecordPath;
	}
	
	/**
	 * 保存视频尺寸并通知消息句柄
	 */
	@Override
	public void setSurfaceSize(int width, int height, int sw, int sh, int sarNum, int sarDen) {
		// A zero width or height means no usable size, so nothing is stored or sent; for example
		// 640 by 0 gives a product of 0 and returns early.
		if (width * height == 0)
			return;

		// store video size
		this.mVideoHeight = height;
		this.mVideoWidth = width;
		this.mVideoVisibleHeight = sh;
		this.mVideoVisibleWidth  = sw;
		this.mSarNum = sarNum;
		this.mSarDen = sarDen;
		// The message has what set to 1 and carries no data, so the receiver must read the sizes
		// from the public fields.
		Message msg = this.mHandler.obtainMessage(1);
		this.mHandler.sendMessage(msg);
	}
	
	/**
	 * 设置视频播放的Surface句柄
	 * @param surface 视频播放的Surface句柄
	 */
	public void setSurface(SurfaceView surface)
	{
		this.mSurface = surface;
		mSurfaceHolder = this.mSurface.getHolder();
		// Registering here is what lets surfaceChanged attach VLC output once the surface gets a
		// size.
		mSurfaceHolder.addCallback(mSurfaceCallback);
	}
	
	/**
	 * 获取视频是否正在播放
	 * @return 是否正在播放
	 */
	public boolean isPlaying()
	{
		return this.mVLC.isPlaying(); 
	}
	
	/**
	 * 获取当前视频的静音状态
	 * @return 当前视频的静音状态
	 */
	public boolean isMuted()
	{
		return false;
	}
	
	/**
	 * 设置当前视频的静音状态
	 * @param muted 视频的静音状态
	 */
	public void mute(boolean muted)
	{
		
	}
	
	/**
	 * 获取当前视频的音量大小
	 * @return 当前视频的音量大小
	 */
	public int getVolume()
	{
		return 0;
	}

	/**
	 * 设置当前视频的音量大小
	 * @param volume 当前视频的音量大小
	 */
	public void setVolume(int volume)
	{
		
	}
	
	/**
	 * 开始播放视频，建议在所有准备工作(SetSurface、SetUrl等)完成后调用
	 */
	public void startPlay()	
	{
	    // Each call appends a new Media rather than reusing one and plays the last index; after
	    // two calls the list holds 2 items and index 1 is played.
	    this.mVLC.getMediaList().add(new Media(this.mURL, false));
	    this.savedIndexPosition  = this.mVLC.getMediaList().size()-1;
	    this.mVLC.playIndex(this.savedIndexPosition);
	}
	
	/**
	 * 暂停播放视频，建议在播放开始后调用
	 */
	public void pause()	
	{
		this.mVLC.pause();
		// Keeping the screen on is turned off while paused and back on in play.
		this.mSurface.setKeepScreenOn(false);
	}
	
	/**
	 * 继续播放视频，建议在播放暂停后调用
	 */
	public void play() {
		this.mVLC.play();
		this.mSurface.setKeepScreenOn(true);
	}
	
	/**
	 * 停止播放视频，建议在播放开始后调用
	 */
	public void stop() {
		this.mVLC.pause();	// 暂停
		this.mVLC.stop();	// 停止
		this.mSurface.setKeepScreenOn(false);
	}

	/**
	 * 查询视频是否支持录制
	 * @return true:视频支持录制  false:视频不支持录制
	 */
	public boolean isRecordable() {
		return this.mVLC.isRecordable();
	}
	
	/**
	 * 开始自动录制，建议在开始播放后调用
	 */
	public void startRecord() {
		// The folder is Util.saveDir followed by today's date as yyyy-MM-dd, under the external
		// storage root; mkdirs also creates any missing parent folders.
		File fileDIR = new File(Environment.getExternalStorageDirectory(), Util.saveDir + (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));

		if (fileDIR.exists() == false) {
			fileDIR.mkdirs();
		}
		
		// The name is V- plus a timestamp to the second; no extension is added here, unlike
		// snapshots.
		String path = fileDIR.getAbsolutePath() + "/V-" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
		this.mVLC.startRecord(path);
	}
	
	/**
	 * 开始自动录制，建议在开始播放后调用
	 * @param recordPath 录制文件保存的路径
	 */
	public void startRecord(String recordPath) {
		this.mVLC.startRecord(recordPath);
	}
	
	/**
	 * 停止录制，建议在开始播放后调用
	 */
	public void stopRecord() {
		this.mVLC.stopRecord();
	}
	
	/**
	 * 查询当前视频是否在录制
	 * @return true:是  false:否
	 */
	public boolean isRecording() {
		return this.mVLC.isRecording();
	}
	
	/**
	 * 截取视频的当前帧作为图片存储
	 */
	public void takeSnapshot() {
		File picDIR = new File(Environment.getExternalStorageDirectory(), Util.saveDir + (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));

		if (picDIR.exists() == false) {
			picDIR.mkdirs();
		}
		
		// Two snapshots taken within the same second get the same path.
		String path = picDIR.getAbsolutePath() + "/P-" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + ".png";
		this.mVLC.takeSnapShot(0, path, 0, 0);
	}
	
	/**
	 * 截取视频的当前帧作为图片存储
	 * @param snapshotPath 图片保存的路径
	 */
	public void takeSnapshot(String snapshotPath) {
		this.mVLC.takeSnapShot(0, snapshotPath, 0, 0);
	}

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// The format is only logged; attaching happens whatever the format is.
			if (format == PixelFormat.RGBX_8888)
			    Log.d(TAG, "Pixel format is RGBX_8888");
			else if (format == PixelFormat.RGB_565)
				Log.d(TAG, "Pixel format is RGB_565");
			else if (format == ImageFormat.YV12)
				Log.d(TAG, "Pixel format is YV12");
			else
				Log.d(TAG, "Pixel format is other/unknown");
			// The current width and height are passed on each change, together with this object as
			// the IVideoPlayer.
			mVLC.attachSurface(mSurfaceHolder.getSurface(), VideoPlayer.this, width, height);
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Detaching here stops VLC from using a surface that no longer exists.
			mVLC.detachSurface();
		}
	};

	public static VideoPlayer create() {
		return null;
	}

}
