/*
 * Runs the single-stream camera screen. The constructor looks up the one-view and four-view
 * containers, five camera buttons, the surfaces and frames, and four status icons. It then creates
 * one VideoPlayer that draws on the main surface and starts on the first camera URL. A camera
 * button click stops the player, switches its URL for cameras 1–4, resets every button's style,
 * highlights the clicked one and starts playback again. Messages reaching eventHandler resize the
 * main surface and frame to the video, keep the last activity time and, for two event codes,
 * schedule play() again on the host handler after 2 s until stop() cancels it. The panel must be
 * built on a thread with a Looper, since its handlers bind to the creating thread's Looper.
 */
package com.solrimex.www.v2Activity.video;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbeno.ipcam.player.VideoPlayer;
import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.ralvino.ndk.RalvinoVideoPlayer;
import com.ralvino.animation.ViewAnimations;

import org.videolan.libvlc.EventHandler;

public class CameraVideoPanel implements View.OnClickListener{

    /**
     * Supplies the activity used for every view lookup, the handler that runs retries, and the
     * loading, dialog and width calls.
     */
    ActivityHost host;
    SurfaceView mainSurface;
    /**
     * Four-view surfaces in camera order; the single player here draws only on mainSurface.
     */
    SurfaceView[] surfaceViews = new SurfaceView[4];
    RalvinoVideoPlayer nativePlayer;
    String defaultUrl = "rtsp://192.168.42.1/live";
    /**
     * Stream addresses for cameras 1–4 at indexes 0–3; selectCamera(k) picks entry k-1.
     */
    String[] cameraUrls = new String[]{"rtsp://192.168.16.2/live","rtsp://192.168.16.3/live","rtsp://192.168.16.4/live","rtsp://192.168.16.5/live"};
    boolean singleCamera = true;

    private FrameLayout mainFrame;
    FrameLayout[] surfaceFrames = new FrameLayout[4];

    /**
     * Index 0 is the all-cameras button and indexes 1–4 are the single cameras, so button k pairs
     * with cameraUrls and cameraIcons entry k-1.
     */
    Button[] cameraButtons = new Button[5];
    ImageView[] cameraIcons = new ImageView[4];
    /**
     * Public drawable ids for status backgrounds; the two red entries hold the same id.
     */
    public static int bgUnconnected = R.drawable.bg_radius_unconnect;
    public static int bgGreen = R.drawable.bg_radius_green;
    public static int bgRedPrimary = R.drawable.bg_radius_red;
    public static int bgRedSecondary = R.drawable.bg_radius_red;


    private VideoPlayer player;
    /**
     * Per-slot players read by the four playerHandlers when a what 1 layout message arrives.
     */
    private VideoPlayer[] players = new VideoPlayer[4];
    private FrameLayout oneViewFrame;
    RelativeLayout fourViewLayout;
    /**
     * Scaling rule for updateLayout and resizeSurface: 0 best fit, 1 fit width, 2 fit height, 4
     * 16:9, 5 4:3, 6 original size, and any other value keeps the full window size. It is private,
     * starts at 0 and no code here changes it, so best fit applies.
     */
    private int fitMode = 0;
    /**
     * One handler per four-view slot, filled by createPlayerHandler in the constructor.
     */
    private Handler[] playerHandlers = new Handler[4];

    /**
     * Wall-clock milliseconds of the last playback start, buffering, playing or activity message;
     * checkIdleTimeout measures the gap from it.
     */
    private long lastActivityTime = 0;

    /**
     * Every listed id must exist in the activity's current layout, since findViewById returns null
     * for a missing id and the listener calls below would then throw NullPointerException.
     */
    public CameraVideoPanel(ActivityHost host){
        this.host = host;

        createPlayerHandler(0);
        createPlayerHandler(1);
        createPlayerHandler(2);
        createPlayerHandler(3);

        oneViewFrame = (FrameLayout)host.context().findViewById(R.id.videoV2one);
        fourViewLayout = (RelativeLayout)host.context().findViewById(R.id.videoV2four);
        cameraButtons[0] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_all);
        cameraButtons[1] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_1);
        cameraButtons[2] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_2);
        cameraButtons[3] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_3);
        cameraButtons[4] = (Button) host.context().findViewById(R.id.v2Video_btn_camera_4);
        mainSurface = (SurfaceView)host.context().findViewById(R.id.videoView);
        surfaceViews[0] = (SurfaceView)host.context().findViewById(R.id.videoView1);
        surfaceViews[1] = (SurfaceView)host.context().findViewById(R.id.videoView2);
        surfaceViews[2] = (SurfaceView)host.context().findViewById(R.id.videoView3);
        surfaceViews[3] = (SurfaceView)host.context().findViewById(R.id.videoView4);
        mainFrame = (FrameLayout)host.context().findViewById(R.id.surfaceFrame);
        surfaceFrames[0] = (FrameLayout)host.context().findViewById(R.id.surfaceFrame1);
        surfaceFrames[1] = (FrameLayout)host.context().findViewById(R.id.surfaceFrame2);
        surfaceFrames[2] = (FrameLayout)host.context().findViewById(R.id.surfaceFrame3);
        surfaceFrames[3] = (FrameLayout)host.context().findViewById(R.id.surfaceFrame4);

        // Taps on the video area only close dialogs, as routed in onClick.
        mainSurface.setOnClickListener(this);
        mainFrame.setOnClickListener(this);

        cameraIcons[0] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_1);
        cameraIcons[1] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_2);
        cameraIcons[2] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_3);
        cameraIcons[3] = (ImageView)host.context().findViewById(R.id.v2Video_img_camera_4);

        player = new VideoPlayer();
        player.setSurface(mainSurface);
        // eventHandler is a field initializer, so it already exists here even though it is
        // declared at the end of the class.
        player.init(host.context(), eventHandler);
        player.setUrl(cameraUrls[0]);

        for(int i = 0; i < 4; i++){
            cameraButtons[i].setOnClickListener(this);
        }
        cameraButtons[4].setOnClickListener(this);
    }

    /**
     * index 0–3 addresses cameras 1–4; any other value throws ArrayIndexOutOfBoundsException, and
     * the same holds for showCameraIcon and hideCameraIcon.
     */
    public void setCameraIcon(int index,int resId){
        cameraIcons[index].setImageResource(resId);
    }

    public void showCameraIcon(int index){
        ViewAnimations.blink(cameraIcons[index]);
    }

    public void hideCameraIcon(int index){
        ViewAnimations.stopBlink(cameraIcons[index]);
    }

    public void setAllCameraIcons(int resId){
        for(ImageView img: cameraIcons ){
            img.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View view) {
        // Each camera button calls selectCamera before selectButton: selectCamera resets all five
        // buttons to the unselected style, then selectButton restyles only the clicked one and
        // restarts playback. In the other order the highlight would be wiped.
        switch (view.getId()) {
            case R.id.v2Video_btn_camera_1:
                selectCamera(1);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_2:
                selectCamera(2);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_3:
                selectCamera(3);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_4:
                selectCamera(4);
                selectButton(view);
                break;
            case R.id.v2Video_btn_camera_all:
                selectCamera(0);
                selectButton(view);
                break;
            // Taps on the video area close open dialogs and leave playback running.
            case R.id.videoViewFinder:
            case R.id.surfaceFrame:
            case R.id.videoView:
                host.hideAllDialog();
                break;
        }
    }

    /**
     * view must be a Button or the casts throw ClassCastException. The player starts on whatever
     * URL selectCamera left in place.
     */
    private void selectButton(View view){
        ColorStateList csl= host.context().getBaseContext().getResources().getColorStateList(R.color.black);
        ((Button)view).setBackgroundResource(R.drawable.btn_camera_un);
        ((Button)view).setTextColor(csl);
        startPlayback();
    }

    /**
     * Accepts 0 to 4; values above 4 or below 0 throw ArrayIndexOutOfBoundsException, after the
     * player has already been stopped.
     */
    public void selectCamera(int cameraIndex){
        //stop current camera playback
        stopPlayback();
        //set single flag and url to start
        if(cameraIndex != 0) {
            singleCamera = false;
            player.setUrl(cameraUrls[cameraIndex - 1]);
        }

        // Resets every button, the all button included, to the unselected background and white
        // text.
        ColorStateList csl= host.context().getBaseContext().getResources().getColorStateList(R.color.white);
        for(Button btn: cameraButtons){
            btn.setBackgroundResource(R.drawable.btn_camera_pre);
            btn.setTextColor(csl);
        }

    }

    /**
     * Public entry point, also called by retryRunnable.
     */
    public void play(){
        startPlayback();
    }

    public void stop(){
        // The pending retry is cancelled first so a retry already scheduled cannot restart
        // playback after the panel is stopped.
        host.handler().removeCallbacks(retryRunnable);
        stopPlayback();
    }

    private void startPlayback(){
        // Stamps the start time so the idle check counts from this start.
        lastActivityTime = System.currentTimeMillis();
        player.startPlay();
    }

    private void stopPlayback(){
        // An active recording is stopped before the player itself.
        if(player.isRecording()){
            player.stopRecord();
        }
        player.stop();
    }

    /**
     * Builds the handler for four-view slot index, which the anonymous class captures. what 1
     * resizes that slot's player into its frame, and codes 2, 3 and 6 act on the same shared state
     * as eventHandler.
     */
    private void createPlayerHandler(final int index){
        playerHandlers[index] = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        resizeSurface(players[index], surfaceFrames[index]);
                        break;
                    case 2:
                        dispatchEvent(msg);
                        break;
                    case 3:
                        markActive(msg);
                        break;
                    case 6:
                        checkIdleTimeout(msg);
                        // falls through to the default handling
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Sizes the main surface and frame so the player's visible picture fits the window's decor
     * view under fitMode.
     */
    private void updateLayout(){
        Window win =  host.context().getWindow();
        int zeroSize = 0;
        int w = win.getDecorView().getWidth();
        int h = win.getDecorView().getHeight();
        boolean isPortrait = host.context().getResources()
                .getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // The decor view can report sizes for the other orientation. Swapping makes w the width
        // for the configured orientation, e.g. 1080x1920 in landscape becomes 1920x1080.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int change = w;
            w = h;
            h = change;
        }
        // A zero window or video area logs an error and leaves the layout as it was.
        if (w * h == zeroSize || player.mVideoWidth * player.mVideoHeight == zeroSize) {
            Log.e("PlayerActivity", "Invalid surface size");
            return;
        }

        double dw = w, dh = h;
        double dar = dw / dh;
        // Sample aspect ratio; a zero denominator counts as square pixels (1.0).
        double dvddar = player.mSarDen == 0 ? 1.0 : (double) player.mSarNum / player.mSarDen;
        // visible width scaled by the sample aspect ratio
        double displayWidth = player.mVideoVisibleWidth * dvddar;
        // dvddar becomes the display aspect ratio of the visible picture. Example: visible 400x400
        // with SAR 2/1 gives 2.0, and displayWidth 800 for mode 6.
        if (dvddar == 1.0d) {
            dvddar = (double) player.mVideoVisibleWidth  / player.mVideoVisibleHeight;
        } else {
            dvddar = player.mVideoVisibleWidth * dvddar / player.mVideoVisibleHeight;
        }
        switch (fitMode) {
            // Example: window 1200x800 (dar 1.5) and video ratio 2.0. dar is smaller, so h = 1200
            // / 2.0 = 600 and w stays 1200, leaving bars above and below.
            case 0: // best fit
                if (dar < dvddar)
                    h = (int) (dw / dvddar);
                else
                    w = (int) (dh * dvddar);
                break;
            case 1: // fit horizontal
                h = (int) (dw / dvddar);
                break;
            case 2: // fit vertical
                w = (int) (dh * dvddar);
                break;
            case 4: // 16:9
                if (dar < 16.0d / 9.0d)
                    h = (int) (dw / (16.0d / 9.0d));
                else
                    w = (int) (dh * (16.0d / 9.0d));
                break;
            case 5: // 4:3
                if (dar < 4.0d / 3.0d)
                    h = (int) (dw / (4.0d / 3.0d));
                else
                    w = (int) (dh * (4.0d / 3.0d));
                break;
            case 6: // original size
                h = player.mVideoVisibleHeight;
                w = (int) displayWidth;
                break;
        }
        // force surface buffer size
        player.mSurfaceHolder.setFixedSize(player.mVideoWidth, player.mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = player.mSurface.getLayoutParams();
        // The surface is scaled by full/visible size so that its visible part matches w x h and
        // any padding spills past the frame. Example: video 800x416, visible 800x400, h 600:
        // height = 416 * 600 / 400 = 624, and the 600-high frame crops the extra 24.
        lp.width = ( player.mVideoWidth * w) / player.mVideoVisibleWidth;
        lp.height = (player.mVideoHeight * h) / player.mVideoVisibleHeight;
        player.mSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mainFrame.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mainFrame.setLayoutParams(lp);

        player.mSurface.invalidate();
    }

    /**
     * Same fit calculation as updateLayout, applied to a four-view slot's player and frame; the
     * player parameter shadows the field.
     */
    private void resizeSurface(VideoPlayer player,FrameLayout frame){
        Window win =  host.context().getWindow();
        int zeroSize = 0;
        int w = win.getDecorView().getWidth();
        int h = win.getDecorView().getHeight();
        boolean isPortrait = host.context().getResources()
                .getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int change = w;
            w = h;
            h = change;
        }
        if (w * h == zeroSize || player.mVideoWidth * player.mVideoHeight == zeroSize) {
            Log.e("PlayerActivity", "Invalid surface size four");
            return;
        }

        double dw = w, dh = h;
        double dar = dw / dh;
        double dvddar = player.mSarDen == 0 ? 1.0 : (double) player.mSarNum / player.mSarDen;
        // visible width scaled by the sample aspect ratio
        double displayWidth = player.mVideoVisibleWidth * dvddar;
        if (dvddar == 1.0d) {
            dvddar = (double) player.mVideoVisibleWidth  / player.mVideoVisibleHeight;
        } else {
            dvddar = player.mVideoVisibleWidth * dvddar / player.mVideoVisibleHeight;
        }
        switch (fitMode) {
            case 0: // best fit
                if (dar < dvddar)
                    h = (int) (dw / dvddar);
                else
                    w = (int) (dh * dvddar);
                break;
            case 1: // fit horizontal
                h = (int) (dw / dvddar);
                break;
            case 2: // fit vertical
                w = (int) (dh * dvddar);
                break;
            case 4: // 16:9
                if (dar < 16.0d / 9.0d)
                    h = (int) (dw / (16.0d / 9.0d));
                else
                    w = (int) (dh * (16.0d / 9.0d));
                break;
            case 5: // 4:3
                if (dar < 4.0d / 3.0d)
                    h = (int) (dw / (4.0d / 3.0d));
                else
                    w = (int) (dh * (4.0d / 3.0d));
                break;
            case 6: // original size
                h = player.mVideoVisibleHeight;
                w = (int) displayWidth;
                break;
        }
        // force surface buffer size
        player.mSurfaceHolder.setFixedSize(player.mVideoWidth, player.mVideoHeight);

        // set display size; in the four-way view each surface takes a quarter of the width
        ViewGroup.LayoutParams lp = player.mSurface.getLayoutParams();
        lp.width = ( player.mVideoWidth * w) / player.mVideoVisibleWidth;
        lp.width = host.getWidth()/ 4;
        lp.height = (player.mVideoHeight * h) / player.mVideoVisibleHeight;
        player.mSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = frame.getLayoutParams();
        lp.width = w;
        // Example: host width 1600 gives each slot frame 400 px, while its height h still comes
        // from the fit above.
        lp.width = host.getWidth()/ 4;
        lp.height = h;
        frame.setLayoutParams(lp);

        player.mSurface.invalidate();
    }

    /**
     * Reads the int stored under "event" in the message's Bundle; event codes not listed are
     * ignored.
     */
    private void dispatchEvent(Message msg) {
        int event = msg.getData().getInt("event");
        switch (event) {
            case EventHandler.MediaPlayerBuffering:
                handleBufferStart(msg);
                break;
            case EventHandler.MediaPlayerPlaying:
                handleBufferEnd(msg);
                break;
            case EventHandler.MediaPlayerPaused:
                handleIgnoredEvent(msg);
                break;

            // Both codes schedule the same delayed retry.
            case 265:
            case 266:
                handleRetry(msg);
                break;

        }
    }

    /**
     * Marks activity now and replaces any pending what 3 message with one due in 3 s, which
     * refreshes the time again through markActive.
     */
    private void handleBufferStart(Message msg) {
        lastActivityTime = System.currentTimeMillis();
        eventHandler.removeMessages(3);
        eventHandler.sendEmptyMessageDelayed(3, 3000);
    }

    /**
     * Playing hides the loading indicator, and the follow-up activity mark comes after 2 s instead
     * of 3.
     */
    private void handleBufferEnd(Message msg) {
        lastActivityTime = System.currentTimeMillis();
        host.hideLoading();
        eventHandler.removeMessages(3);
        eventHandler.sendEmptyMessageDelayed(3, 2000);
    }

    /**
     * Paused events change no state.
     */
    private void handleIgnoredEvent(Message msg) {
    }

    /**
     * As a field initializer it exists before the constructor runs, and postDelayed and
     * removeCallbacks use this same instance, which removeCallbacks needs in order to find the
     * pending post.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    private void handleRetry(Message msg) {
        // The retry runs on the host's handler after 2 s. A new retry event replaces a pending
        // one, and stop() cancels it.
        host.handler().removeCallbacks(retryRunnable);
        host.handler().postDelayed(retryRunnable, 2000);
    }

    /**
     * Runs for what 3, including the delayed messages from the buffering and playing handlers.
     */
    private void markActive(Message msg) {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Example: last activity at 10000 and now 12500: the 2500 ms gap exceeds 2000, so the stamp
     * moves to 12500. At 11500 the 1500 ms gap leaves it as it was.
     */
    private void checkIdleTimeout(Message msg) {
        long now = System.currentTimeMillis();
        if (now - lastActivityTime > 2000) {
            lastActivityTime = now;
        }

        if (player.isRecording()) {
        }
    }

    /**
     * Passed to the player in init and also the target of the delayed what 3 messages. what 1 lays
     * out the main surface, 2 carries a media event, 3 marks activity and 6 runs the idle check.
     */
    private Handler eventHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what){
               case 1: updateLayout();
                   break;
               case 2:
                   dispatchEvent(msg);
                   break;
               case 3:
                   markActive(msg);
                   break;
               case 6:
                   checkIdleTimeout(msg);
                   // falls through to the default handling
               default:
                   super.handleMessage(msg);
           }
        }
    };
}
