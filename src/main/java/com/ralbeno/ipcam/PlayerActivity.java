/*
 * Plays the video stream at the URL passed in the launching intent and sizes the player's surface
 * to the window. A single Handler runs all work on the main thread: player events, surface-size
 * requests, the delayed end of the loading spinner, and a once-a-second tick posted from a Timer
 * thread. onResume builds a new Timer and starts playback. onPause stops any recording, cancels
 * the Timer and stops the player. lastTime is shared by the handlers and the touch code as the
 * time of the last visible activity, and the tick uses it to decide when to hide the title and
 * control bar.
 */
package com.ralbeno.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.FileBrowser.Main;
import com.ralbeno.ipcam.player.VideoPlayer;

import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity {
	/**
	 * Scaling modes handled in changeSurfaceSize; mCurrentSize selects which case runs and starts
	 * at best fit.
	 */
	private final static int SURFACE_BEST_FIT = 0;
	private final static int SURFACE_FIT_HORIZONTAL = 1;
	private final static int SURFACE_FIT_VERTICAL = 2;
	private final static int SURFACE_FILL = 3;
	private final static int SURFACE_16_9 = 4;
	private final static int SURFACE_4_3 = 5;
	private final static int SURFACE_ORIGINAL = 6;
	
	private int mCurrentSize = SURFACE_BEST_FIT;
	
	private LinearLayout ctrlBar;
	private FrameLayout surfaceFrame;
	private SurfaceView surface;
	private ProgressBar circleProgressBar;
	private TextView title;
	
	private ImageButton btnPause;
	private ImageButton btnSnapshot;
	private ImageButton btnRecord;
	private ImageButton btnFolder;
	private ImageButton btnSettings;
	
	/**
	 * soundMap keys 1, 2 and 3 hold the pool IDs of the snapshot, record-start and record-end
	 * sounds loaded in onCreate; the pool is released in onDestroy.
	 */
	private SoundPool mSoundPool = null;
	@SuppressLint("UseSparseArrays")
	private Map<Integer,Integer> soundMap = new HashMap<Integer, Integer>();
	
	private TextView recordTime;
	private RelativeLayout recordLayout;
	/**
	 * Seconds of the current recording, incremented once per timer tick and reset to zero whenever
	 * recording starts or stops.
	 */
	private int recordCounter;
	
	private int mIndex;
	private String mName;
	private String mUrl;
	
	private VideoPlayer mPlayer;
	
	/**
	 * Timer and task post MSG_PLAYER_UPDATE every second; stopPlay cancels both and nulls them so
	 * startPlay builds fresh ones, since a cancelled Timer cannot schedule again.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
    
    public final static String TAG = "PlayerActivity";
    
    /**
     * Works out the frame size (w x h) from the window, the video's visible size and its sample
     * aspect ratio, then scales the surface view so that only the visible region fills the frame.
     */
    private void changeSurfaceSize() {
    	int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();
        int h;
        int w;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    	// The decor view may still report the old orientation, so the sides are swapped to match
    	// it, e.g. portrait with a 1920x1080 decor gives w=1080, h=1920.
    	if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
            w = sh;
            h = sw;
        } else {
        	w = sw;
        	h = sh;
        }
    	
    	// A zero-area window or video would divide by zero below, so nothing is resized.
    	if (w*h == 0 || (mPlayer.mVideoWidth * mPlayer.mVideoHeight == 0)) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
    	
    	// A zero denominator is treated as square pixels; e.g. visible 720x576 with sar 16/15
    	// gives visibleWidth 768 and dar 768/576 = 1.333.
    	double sar = mPlayer.mSarDen == 0 ? 1.0 : (double) mPlayer.mSarNum / mPlayer.mSarDen;
    	double visibleWidth;
    	double dar;
        if (sar == 1.0d) {
        	visibleWidth = mPlayer.mVideoVisibleWidth;
            dar = (double) mPlayer.mVideoVisibleWidth / (double) mPlayer.mVideoVisibleHeight;
        } else { 
        	visibleWidth = mPlayer.mVideoVisibleWidth * sar;
        	dar = visibleWidth / mPlayer.mVideoVisibleHeight;
        }
        
        double dh = (double) w / h;
        switch(mCurrentSize) {
        // e.g. frame 1920x1080 (dh 1.778) with dar 1.333: dh is not below dar, so w becomes
        // 1080*1.333 = 1440 and h stays 1080, leaving bars at the sides.
        case SURFACE_BEST_FIT:
        	if (dh < dar) h = (int) (w / dar);
        	else w = (int) (h * dar);
        	break;
        case SURFACE_FIT_HORIZONTAL:
        	h = (int) (w / dar);
            break;
        case SURFACE_FIT_VERTICAL:
        	w = (int) (h * dar);
        	break;
        case SURFACE_4_3:
        	if (dh < 4. / 3.) h = (int) (w / (4. / 3.));
        	else w = (int) (h * (4. / 3.));
            break;
        case SURFACE_16_9:
        	if (dh < 16. / 9.) h = (int) (w / (16. / 9.));
        	else w = (int) (h * (16. / 9.));
            break;
        case SURFACE_ORIGINAL:
            h = mPlayer.mVideoVisibleHeight;
            w = (int) visibleWidth;
            break;
        default:
        	break;
        }
        
        // The buffer keeps the full coded size while the view is enlarged so that its visible part
        // equals w x h, e.g. coded height 1088, visible 1080, h 1080 gives lp.height 1088; the
        // frame is then set to w x h.
        mPlayer.mSurfaceHolder.setFixedSize(mPlayer.mVideoWidth, mPlayer.mVideoHeight);
        ViewGroup.LayoutParams lp = mPlayer.mSurface.getLayoutParams();
        lp.width  = mPlayer.mVideoWidth * w / mPlayer.mVideoVisibleWidth;
        lp.height = mPlayer.mVideoHeight * h / mPlayer.mVideoVisibleHeight;
        mPlayer.mSurface.setLayoutParams(lp);
        lp = surfaceFrame.getLayoutParams();
        lp.width  = w;
        lp.height = h;
        surfaceFrame.setLayoutParams(lp);
        mPlayer.mSurface.invalidate();
    }
    
    /**
     * Each buffering event resets lastTime and pushes the spinner's end back to 3 s from now,
     * dropping any earlier pending one.
     */
    private void handleBuffering(Message msg) {
    	lastTime = System.currentTimeMillis();
    	mHandler.removeMessages(Util.MSG_STOP_ANIMATION);
        mHandler.sendEmptyMessageDelayed(Util.MSG_STOP_ANIMATION, 3000);
    }

    /**
     * Player events arrive as an int under "event" in the message data; other codes are ignored.
     */
    private void handleMsgFromPlayer(Message msg) {
    	Bundle data = msg.getData();
        int event = data.getInt("event");
        switch (event) {
        	case EventHandler.MediaPlayerBuffering: // buffering
        		handleBuffering(msg);
        		break;
        	case EventHandler.MediaPlayerPlaying: // playing
        		handlePlayerPlaying(msg);
        		break;
        	case EventHandler.MediaPlayerPaused: // paused
        		handlePlayerPaused(msg);
        		break;
        	// Both of these codes close the activity.
        	case 265:
        	case 266:
        		handleQuit(msg);
        		break;
        	default:
        		break;
        		
        }
    }
    
    private void handlePlayerPaused(Message msg) {
    	btnPause.setImageResource(R.drawable.play);
    	btnPause.invalidate();
    }
    
    private long lastTime = 0;
    
    /**
     * Shows the pause icon and schedules the spinner's end PLAYER_HIDDEN_THRESHOLD ms from now,
     * replacing any pending one.
     */
    private void handlePlayerPlaying(Message msg) {
    	lastTime = System.currentTimeMillis();
    	
    	btnPause.setImageResource(R.drawable.pause);
    	btnPause.invalidate();
    	
    	mHandler.removeMessages(Util.MSG_STOP_ANIMATION);
        mHandler.sendEmptyMessageDelayed(Util.MSG_STOP_ANIMATION, Util.PLAYER_HIDDEN_THRESHOLD);
    }
    
    /**
     * Runs once a second from the timer tick. Once more than PLAYER_HIDDEN_THRESHOLD ms have
     * passed since lastTime, the title and bar are hidden and the countdown restarts.
     */
    private void handlePlayerUpdate(Message msg) {
    	long now = System.currentTimeMillis();
    	if (now - lastTime > Util.PLAYER_HIDDEN_THRESHOLD) {
            title.setVisibility(View.INVISIBLE);
        	ctrlBar.setVisibility(View.INVISIBLE);
        	lastTime = now;
        }
    	
    	if (mPlayer.isRecording()) {
    		++recordCounter;
    		// e.g. recordCounter 3725 displays as 01:02:05.
    		recordTime.setText(String.format("%02d:%02d:%02d", recordCounter / 3600 % 60, recordCounter / 60 % 60, recordCounter % 60));
    	}
    }
    
    private void handleQuit(Message msg) {
        finish();
    }
    
    /**
     * Ends the loading state: removes the spinner, shows the title and bar, and restarts the hide
     * countdown.
     */
    private void handleStopAnimation(Message msg) {
    	title.setVisibility(View.VISIBLE);
    	ctrlBar.setVisibility(View.VISIBLE);
    	lastTime = System.currentTimeMillis();
    	circleProgressBar.setVisibility(View.GONE);
    }
    
    /**
     * Created on the main thread with the activity, so messages posted from the Timer thread are
     * handled there and may touch views.
     */
    private Handler mHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Util.MSG_SURFACE_SIZE:
					changeSurfaceSize();
					break;
				case Util.MSG_FROM_PLAYER:
					handleMsgFromPlayer(msg);
					break;
				case Util.MSG_STOP_ANIMATION:
					handleStopAnimation(msg);
					break;
				case Util.MSG_PLAYER_UPDATE:
					handlePlayerUpdate(msg);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};
	
	/**
	 * Resets the hide countdown, then ticks first after 1 s and every 1 s after that; the player
	 * starts after the timer is scheduled.
	 */
	private void startPlay() {
		lastTime = System.currentTimeMillis();
		
		if (null == mTimer)
			mTimer = new Timer();
		if (null == mTimerTask) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = Util.MSG_PLAYER_UPDATE;
					mHandler.sendMessage(msg);
				}
			};
		}
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 1000, 1000);
		mPlayer.startPlay();	
	}
	
	/**
	 * Recording is stopped before the player, and the record hint and counter are reset so the
	 * next start shows 00:00:00.
	 */
	private void stopPlay() {	
		if (mPlayer.isRecording()) {
			mPlayer.stopRecord();
		}
		
		recordLayout.setVisibility(View.INVISIBLE);
		recordCounter = 0;
		recordTime.setText(String.format("%02d:%02d:%02d", recordCounter / 3600 % 60, recordCounter / 60 % 60, recordCounter % 60));
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask =  null;
		}
		mPlayer.stop();
	}
	
	/**
	 * Re-applies the current video geometry so the surface is laid out again for the new
	 * orientation, then shows the controls and restarts the hide countdown.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        mPlayer.setSurfaceSize(mPlayer.mVideoWidth, mPlayer.mVideoHeight, mPlayer.mVideoVisibleWidth, mPlayer.mVideoVisibleHeight, 
        		mPlayer.mSarNum, mPlayer.mSarDen);
        super.onConfigurationChanged(newConfig);
        title.setVisibility(View.VISIBLE);
    	ctrlBar.setVisibility(View.VISIBLE);
    	lastTime = System.currentTimeMillis();
    }
	
	/**
	 * Requires intent extras; PLAY_INDEX must be a string holding an integer or parseInt throws.
	 * The player is set up here, but playback starts only in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_player);
		ctrlBar = (LinearLayout) findViewById(R.id.controlBar);
		// The control bar stays hidden until the spinner's end shows it.
		ctrlBar.setVisibility(LinearLayout.INVISIBLE);
		
		btnPause = (ImageButton) findViewById(R.id.pause);
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.play();
			}
		});
		
		btnSnapshot = (ImageButton) findViewById(R.id.snapshot);
		btnSnapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSoundPool.play(soundMap.get(1), 1, 1, 0, 0, 1.0f);
				mPlayer.takeSnapshot();
			}
		});
		
		btnRecord = (ImageButton) findViewById(R.id.film);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the player reports it can record; otherwise they toggle
				// recording, play the matching sound and reset the timer display.
				if (mPlayer.isRecordable()) {
					if (mPlayer.isRecording()) {
						mPlayer.stopRecord();
						mSoundPool.play(soundMap.get(3), 1, 1, 0, 0, 1.0f);
						recordLayout.setVisibility(View.INVISIBLE);
						recordCounter = 0;
						recordTime.setText(String.format("%02d:%02d:%02d", recordCounter / 3600 % 60, recordCounter / 60 % 60, recordCounter % 60));
					}
					else {
						mPlayer.startRecord();
						mSoundPool.play(soundMap.get(2), 1, 1, 0, 0, 1.0f);
						recordCounter = 0;
						recordTime.setText(String.format("%02d:%02d:%02d", recordCounter / 3600 % 60, recordCounter / 60 % 60, recordCounter % 60));
						recordLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		btnFolder = (ImageButton) findViewById(R.id.folder);
		btnFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayerActivity.this, Main.class);
		    	Bundle data = new Bundle();
		    	// The browser opens the same save directory that onStart creates.
		    	data.putString(Util.BROWSE_PATH, Environment.getExternalStorageDirectory() + Util.saveDir);
		    	intent.putExtras(data);
		    	startActivity(intent);
			}
		});
		
		btnSettings = (ImageButton) findViewById(R.id.settings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayerActivity.this, com.ralbeno.ipcam.VersionActivity.class);
		    	startActivity(intent);
			}
		});
		
		circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		circleProgressBar.setIndeterminate(false);
		
		recordCounter = 0;
		recordLayout = (RelativeLayout) findViewById(R.id.recordHint);
		recordTime = (TextView) findViewById(R.id.recordTime);
		recordTime.setText(String.format("%02d:%02d:%02d", recordCounter / 3600 % 60, recordCounter / 60 % 60, recordCounter % 60));
		
		// Up to 10 sounds can play at once on the system audio stream.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundMap.put(1, mSoundPool.load(this, R.raw.camera, 1));
		soundMap.put(2, mSoundPool.load(this, R.raw.record, 1));
		soundMap.put(3, mSoundPool.load(this, R.raw.record_end, 1));
		
		Bundle data = getIntent().getExtras();
    	mIndex = Integer.parseInt(data.getString(Util.PLAY_INDEX));
    	mName = data.getString(Util.PLAY_NAME);
    	mUrl = data.getString(Util.PLAY_URL);

    	title = (TextView) findViewById(R.id.titleText);
    	title.setText(mName);
    	
		surfaceFrame = (FrameLayout) findViewById(R.id.surfaceFrame);
		surface = (SurfaceView) findViewById(R.id.videoView);
		
		mPlayer = new VideoPlayer();
		mPlayer.setSurface(surface);
		mPlayer.init(this, mHandler);
		mPlayer.setUrl(mUrl);
	}

	@Override
	protected void onDestroy() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPlay();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Makes sure the save directory exists at each start; the result of mkdirs is ignored, so
		// an existing directory is fine.
		new File(Environment.getExternalStorageDirectory(), Util.saveDir).mkdirs();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			title.setVisibility(View.VISIBLE);
			ctrlBar.setVisibility(View.VISIBLE);
			lastTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
        return super.onTouchEvent(event);
    }
}
