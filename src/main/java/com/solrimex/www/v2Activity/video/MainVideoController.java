/*
 * Plays a network video stream into a SurfaceView through VideoPlayer and reacts to the messages
 * the player posts to its Handler. Size messages trigger a relayout that fits the video, corrected
 * by its sample aspect ratio, inside the window. Player events show or hide the activity's loading
 * indicator and reschedule a keep-alive message that refreshes lastActivityTime.
 */
package com.solrimex.www.v2Activity.video;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralbeno.ipcam.player.VideoPlayer;
import com.solrimex.www.R;
import com.solrimex.www.activity.MainActivity;

import org.videolan.libvlc.EventHandler;

/**
 * 控制器
 */
public class MainVideoController implements View.OnClickListener {
    /**
     * Default stream location handed to the player in the constructor; setStreamUrl replaces it
     * and passes the new value on.
     */
    String streamUrl = "rtsp://192.168.42.1/live";
    SurfaceView surfaceView;
    FrameLayout surfaceFrame;
    MainActivity activity;
    private VideoPlayer player;
    private int scaleMode = 0;
    /**
     * Refreshed on playback start, on events and keep-alive messages, and reset by checkRecording
     * once more than 2000 ms have passed.
     */
    private long lastActivityTime = 0;

    public MainVideoController() {

    }

    public MainVideoController(MainActivity activity) {
        this.activity = activity;
        surfaceView = (SurfaceView) activity.findViewById(R.id.videoView);

        surfaceFrame = (FrameLayout) activity.findViewById(R.id.surfaceFrame);
        player = new VideoPlayer();
        player.setSurface(surfaceView);
        // messageHandler is a field initializer, which Java runs before this constructor body, so
        // it already exists when handed to the player.
        player.init(activity, messageHandler);
        player.setUrl(streamUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
        player.setUrl(this.streamUrl);
    }

    public void start() {
        Log.i("AmbaStreamSource", streamUrl);
        startPlayback();
    }

    public void stop() {
        stopPlayback();
    }

    /**
     * 启动播放控件
     */
    private void startPlayback() {
        lastActivityTime = System.currentTimeMillis();
        player.startPlay();
    }

    /**
     * 关闭播放控件
     */
    private void stopPlayback() {
        // Any active recording is ended before the stream it reads from is stopped.
        if (player.isRecording()) {
            player.stopRecord();
        }
        player.stop();
    }

    private void updateLayout() {

        int w = activity.getWindow().getDecorView().getWidth();
        int h = activity.getWindow().getDecorView().getHeight();
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Width and height are swapped whenever they disagree with the configured orientation, so
        // a 1920x1080 decor view in portrait becomes 1080x1920.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int i = w;
            w = h;
            h = i;
        }

        if (w * h == 0 || player.mVideoWidth * player.mVideoHeight == 0) {
            Log.e("PlayerActivity", "Invalid surface size");
            return;
        }

        // compute the aspect ratio
        double aspectRatio, visibleWidth;
        // A zero denominator means no sample aspect ratio was reported, so pixels count as square;
        // a 720x576 visible frame with 16/15 gives visibleWidth 768 and ratio 768/576 = 1.333.
        double sar = player.mSarDen == 0 ? 1.0 : (double) player.mSarNum / player.mSarDen;
        if (sar == 1.0) {
            visibleWidth = player.mVideoVisibleWidth;
            aspectRatio = (double) player.mVideoVisibleWidth / (double) player.mVideoVisibleHeight;
        } else {
            visibleWidth = player.mVideoVisibleWidth * sar;
            aspectRatio = visibleWidth / player.mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = (double) w / h;

        // On a 1920x1080 window the display ratio 1.778 exceeds 1.333, so mode 0 keeps height 1080
        // and sets width 1440; a mode with no case keeps the full window size.
        switch (scaleMode) {
            case 0: // fit inside the screen
                if (dar < aspectRatio)
                    h = (int) (w / aspectRatio);
                else
                    w = (int) (h * aspectRatio);
                break;
            case 1: // fit width
                h = (int) (w / aspectRatio);
                break;
            case 2: // fit height
                w = (int) (h * aspectRatio);
                break;
            case 4: // 16:9
                aspectRatio = 16.0 / 9.0;
                if (dar < aspectRatio)
                    h = (int) (w / aspectRatio);
                else
                    w = (int) (h * aspectRatio);
                break;
            case 5: // 4:3
                aspectRatio = 4.0 / 3.0;
                if (dar < aspectRatio)
                    h = (int) (w / aspectRatio);
                else
                    w = (int) (h * aspectRatio);
                break;
            case 6: // original size
                h = player.mVideoVisibleHeight;
                w = (int) visibleWidth;
                break;
        }


        player.mSurfaceHolder.setFixedSize(player.mVideoWidth, player.mVideoHeight);
        ViewGroup.LayoutParams lp = player.mSurface.getLayoutParams();
        // The surface grows by coded size over visible size so the visible area alone fills w by
        // h, e.g. 1088 coded rows over 1080 visible; both views are then made 12 pixels shorter.
        lp.width = w * player.mVideoWidth / player.mVideoVisibleWidth;
        lp.height = h * player.mVideoHeight / player.mVideoVisibleHeight - 12;
        player.mSurface.setLayoutParams(lp);
        lp = surfaceFrame.getLayoutParams();
        lp.width = w;
        lp.height = h - 12;
        surfaceFrame.setLayoutParams(lp);
        player.mSurface.invalidate();
    }

    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper and must be
     * created on a thread that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // what 1 triggers a relayout, 2 carries a player event under the "event" key, 3 is the
            // keep-alive and 6 checks recording; case 1 still matches even though it follows
            // default.
            switch (msg.what) {
                case 2:
                    dispatchEvent(msg);
                    break;
                case 3:
                    onKeepAlive(msg);
                    break;
                case 6:
                    checkRecording(msg);
                    // falls through
                default:
                    super.handleMessage(msg);
                    break;
                case 1:
                    // 适配播放窗口
                    updateLayout();
                    break;
            }
        }
    };

    private void dispatchEvent(Message msg) {
        int event = msg.getData().getInt("event");

        // Events not listed here are ignored.
        switch (event) {
            case EventHandler.MediaPlayerBuffering:
                onStreamReady(msg);
                break;
            case EventHandler.MediaPlayerPlaying:
                onStreamStalled(msg);
                break;
            case EventHandler.MediaPlayerPaused:
                onStreamError(msg);
                break;
            case 265:
            case 266:
                onStreamEnd(msg);
                break;
        }
    }

    private void onStreamReady(Message msg) {
        lastActivityTime = System.currentTimeMillis();

        // Removing pending keep-alives before posting keeps at most one queued; this event
        // schedules it 3000 ms out.
        messageHandler.removeMessages(3);
        messageHandler.sendEmptyMessageDelayed(3, 3000);
    }

    private void onStreamStalled(Message msg) {
        lastActivityTime = System.currentTimeMillis();
        activity.hideLoading();
        messageHandler.removeMessages(3);
        // Same rescheduling with a 2000 ms delay, done after hiding the loading indicator.
        messageHandler.sendEmptyMessageDelayed(3, 2000);
    }

    private void onStreamError(Message msg) {
        activity.showLoading();
    }

    private void onStreamEnd(Message msg) {
    }

    private void onKeepAlive(Message msg) {
        lastActivityTime = System.currentTimeMillis();
    }

    private void checkRecording(Message msg) {
        long time = System.currentTimeMillis();
        if (time - lastActivityTime > 2000) {
            lastActivityTime = time;
        }

        if (player.isRecording()) {
        }
    }
}
