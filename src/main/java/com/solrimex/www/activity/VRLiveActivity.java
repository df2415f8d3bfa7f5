/*
 * Plays a live or local panoramic video with IjkMediaPlayer, rendered through an MDVRLibrary on a
 * GLSurfaceView. onCreate first resolves the source from the intent in handleIntent, then builds
 * the views and the VR library. The library's surface callback hands its render surface to the
 * player, and startPlayback configures and starts that same player. Three flags, each toggled by a
 * pair of left and right buttons, select the interactive mode, the display mode together with
 * screen orientation, and the projection. onConfigurationChanged re-syncs the display mode with
 * orientation in sphere view, and player callbacks drive the progress bar, toasts and a delayed
 * automatic switch to VR mode.
 */
package com.solrimex.www.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPinchConfig;
import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.ui.activity.BasePanoActivity;
import com.solrimex.www.activity.base.APP;
import com.ralvino.view.widget.media.FileMediaDataSource;
import com.ralvino.view.widget.media.InfoHudViewHolder;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 实况 直播
 */
public class VRLiveActivity extends BasePanoActivity implements View.OnClickListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
    private static final String TAG = "VRLiveActivity";
    /**
     * Labels for MDVRLibrary mode constants, filled once in the static block below.
     */
    private static final SparseArray<String> displayModeNames = new SparseArray<String>();
    private static final SparseArray<String> interactiveModeNames = new SparseArray<String>();
    private static final SparseArray<String> projectionModeNames = new SparseArray<String>();
    private static final SparseArray<String> antiAliasNames = new SparseArray<String>();

    /**
     * Created in initVRLibrary. It must exist before startPlayback, onResume and the library's
     * surface callback use it.
     */
    private IjkMediaPlayer mediaPlayer;

    /**
     * Carries the delayed VR-button click posted from onInfo; onDestroy removes it.
     */
    private final Handler handler = new Handler();

    static {
        displayModeNames.put(MDVRLibrary.DISPLAY_MODE_NORMAL, "NORMAL");
        displayModeNames.put(MDVRLibrary.DISPLAY_MODE_GLASS, "GLASS");
        interactiveModeNames.put(MDVRLibrary.INTERACTIVE_MODE_MOTION, "MOTION");
        interactiveModeNames.put(MDVRLibrary.INTERACTIVE_MODE_TOUCH, "TOUCH");
        interactiveModeNames.put(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH, "M & T");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_SPHERE, "SPHERE");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_DOME180, "DOME 180");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_DOME230, "DOME 230");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_DOME180_UPPER, "DOME 180 UPPER");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_DOME230_UPPER, "DOME 230 UPPER");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_STEREO_SPHERE, "STEREO SPHERE");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_PLANE_FIT, "PLANE FIT");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_PLANE_CROP, "PLANE CROP");
        projectionModeNames.put(MDVRLibrary.PROJECTION_MODE_PLANE_FULL, "PLANE FULL");
        antiAliasNames.put(1, "ANTI-ENABLE");
        antiAliasNames.put(0, "ANTI-DISABLE");
    }

    InfoHudViewHolder hudViewHolder;

    private GLSurfaceView surfaceView;
    private ProgressBar progressBar;

    private Button sensorButton;
    private Button sensorButtonRight;
    private Button vrButton;
    private Button vrButtonRight;
    private Button viewModeButton;
    private Button viewModeButtonRight;

    private LinearLayout rightLayout;

    private Uri videoUri;

    /**
     * Default source taken from a string resource; handleIntent may replace it before
     * startPlayback reads it.
     */
    private String videoUrl = APP.get(R.string.live_test_url);

    public static boolean startVR() {
        return false;
    }

    /**
     * Starting values match the library as built, with motion-with-touch interaction and the
     * normal display mode. Each button click flips one flag and then re-applies it through the
     * matching ref method.
     */
    private boolean sensorEnabled = true;
    private boolean vrEnabled = false;
    private boolean viewModeToggled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that videoUrl is settled before startPlayback reads it.
        handleIntent();

        setContentView(R.layout.activity_vr_live);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();
        initVRLibrary();
        initExtras();
        // Needs mediaPlayer from initVRLibrary, so this order must be kept.
        startPlayback();

        addPlugin();

        planetAnimation();
    }


    private void initViews() {
        rightLayout = (LinearLayout) findViewById(R.id.layoutBtnRight);
        // The right-hand button column appears only in glass display mode.
        rightLayout.setVisibility(View.GONE);
        surfaceView = (GLSurfaceView) findViewById(R.id.surface_view);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        sensorButton = (Button) findViewById(R.id.btnSensor);
        sensorButtonRight = (Button) findViewById(R.id.btnSensorRight);
        vrButton = (Button) findViewById(R.id.btnVR);
        vrButtonRight = (Button) findViewById(R.id.btnVRRight);
        viewModeButton = (Button) findViewById(R.id.btnViewModeSwitch);
        viewModeButtonRight = (Button) findViewById(R.id.btnViewModeSwitchRight);

        sensorButton.setOnClickListener(this);
        sensorButtonRight.setOnClickListener(this);
        vrButton.setOnClickListener(this);
        vrButtonRight.setOnClickListener(this);
        viewModeButton.setOnClickListener(this);
        viewModeButtonRight.setOnClickListener(this);

    }

    /**
     * handle intent data, drop activity if needed
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            Log.i(TAG, "intentAction:" + intentAction + " intent.getDataString():" + intent.getDataString());
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                // ACTION_VIEW returns here, so a "url" extra on such an intent is never applied.
                videoUrl = intent.getDataString();
                return;
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (videoUri == null) {
                    Log.e(TAG, "Null stream\n");
                    finish();
                    return;
                }
                Log.i(TAG, "mVideoUri:" + videoUri.getScheme());
                // The scheme is checked only below ICS. On ICS or later the shared URI is played
                // as it is.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = videoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        Log.e(TAG, "Null unknown scheme\n");
                        finish();
                        return;
                    }
                    if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        videoUrl = videoUri.getPath();
                        return;
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        Log.e(TAG, "Can not resolve content below Android-ICS\n");
                        finish();
                        return;
                    } else {
                        Log.e(TAG, "Unknown scheme " + scheme + "\n");
                        finish();
                        return;
                    }
                }
                // On ICS or later, any scheme is passed to the player as the full URI string.
                videoUrl = videoUri.toString();
                return;
            }
        }

        // Reached with no action or with any other action. In each case videoUrl is replaced by the
        // "url" extra when one is given.
        Intent intent2 = getIntent();

        try {
            // For example, an intent with no action and the extra url set to a stream address
            // plays that address. Without the extra, the resource default stays.
            String url = intent2.getStringExtra("url");
            if (url != null) {
                videoUrl = url;
            }
            Log.i(TAG, "initAppLink:videoUrl:" + videoUrl);
        } catch (Exception ex) {
        }
        if (Intent.ACTION_VIEW.equals(intent2.getAction())) {
            Uri uri = intent2.getData();
            if (uri != null) {
                String id = uri.getQueryParameter("id");
                Log.i(TAG, "initAppLink:" + id);
            }
        }
    }

    @Override
    public void initVRLibrary() {
        //视频
        mediaPlayer = new IjkMediaPlayer();
        // Pinch zoom is limited to the range 0.6 to 1.0 and starts at 0.6. Interaction starts as
        // motion plus touch, matching sensorEnabled being true.
        vrLibrary = MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .pinchEnabled(true)
                .pinchConfig(new MDPinchConfig().setMin(0.6f).setMax(1.0f).setDefaultValue(0.6f))
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    // The GL surface can become ready after playback was set up, so the player is
                    // attached to it here whenever it arrives.
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        // the surface is ready, hand it to the player
                        mediaPlayer.setSurface(surface);
                    }
                })
                .build((GLSurfaceView) findViewById(R.id.surface_view));

        vrLibrary.setEyePickEnable(true);


    }

    @Override
    public MDVRLibrary getVRLibrary() {
        return vrLibrary;
    }

    private void startPlayback() {
        try {
            Log.i(TAG, "play");
            // reset puts the player back in its idle state, so the listeners, options and data
            // source below apply to a fresh session.
            mediaPlayer.reset();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);

            // Hardware decoding is switched on or off from the app-wide video setting.
            if (APP.getInstance().ijkVideo.isMediacodec()) {
                Log.i(TAG, "开启硬解码");
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            } else
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);

            // For rtmp and rtsp sources, infbuf is set to 1 and both packet-buffering and
            // max-buffer-size are set to 0.
            if (videoUrl.startsWith("rtmp://") || videoUrl.startsWith("rtsp://")) {
                Log.i(TAG, "233 drop init");
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0);
            }

            if (APP.getInstance().isShowDecodeInfo()) {
                hudViewHolder = new InfoHudViewHolder(getApplicationContext(), (TableLayout) findViewById(R.id.hud_view));
                hudViewHolder.setMediaPlayer(mediaPlayer);
            }
            if (videoUrl.startsWith("file://")) {
                videoUrl = Uri.decode(videoUrl);
                Log.i(TAG, "videoUrl:decode:" + videoUrl);
            }
            // A bare absolute path such as "/sdcard/v.mp4" is read through a FileMediaDataSource;
            // everything else is passed as a URL string.
            if (videoUrl.startsWith("/")) {
                FileMediaDataSource fileMediaDataSource = new FileMediaDataSource(new File(videoUrl));
                mediaPlayer.setDataSource(fileMediaDataSource);
            } else
                mediaPlayer.setDataSource(videoUrl);
            Log.i(TAG, "videoUrl:" + videoUrl);

            // Any exception from this setup is only printed, which leaves the player unstarted
            // with no message to the user.
            mediaPlayer.prepareAsync();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons of a pair flip the same flag, so the left and right copies always show the
        // same state.
        switch (v.getId()) {
            case R.id.btnSensor:
            case R.id.btnSensorRight:
                sensorEnabled = !sensorEnabled;
                refSensorStatus();
                break;
            case R.id.btnVR:
            case R.id.btnVRRight:
                vrEnabled = !vrEnabled;
                refVRStatus();
                break;
            case R.id.btnViewModeSwitch:
            case R.id.btnViewModeSwitchRight:
                viewModeToggled = !viewModeToggled;
                refVRViewMode();
                break;
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Log.i(TAG, "onError:var2:" + what + "var3:" + extra);
        // Error code -10000 gets its own toast, and every other code shows both numbers. In each
        // case the progress bar is shown again.
        switch (what) {
            case -10000:
                Toast.makeText(getApplicationContext(), "无法连接播放源.", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(getApplicationContext(), "播放异常.#" + what + "#" + extra, Toast.LENGTH_LONG).show();
        }
        progressBar.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
        // On the info event with what 3 and extra 0, it calls stopPlanet(3000), hides the spinner
        // and schedules the VR switch.
        if (what == 3 && extra == 0) {
            stopPlanet(3000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // performClick goes through onClick and flips vrEnabled, so if the user
                    // already turned VR on in the meantime, this turns it off.
                    vrButton.performClick();
                }
            }, 6000);

            progressBar.setVisibility(View.GONE);

            refreshHudView();
        }

        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        Log.i(TAG, "onCompletion");
        Toast.makeText(getApplicationContext(), "播放结束", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        // Any positive buffering percentage hides the spinner; 0 leaves it as it is.
        if (i > 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void refreshHudView() {
    }

    /**
     * Sensor on gives motion plus touch, and sensor off gives touch only. Both buttons get the
     * same background.
     */
    private void refSensorStatus() {
        if (sensorEnabled) {
            //开启？
            sensorButton.setBackgroundResource(R.drawable.btn_gravity_sensor_on);
            sensorButtonRight.setBackgroundResource(R.drawable.btn_gravity_sensor_on);
            vrLibrary.switchInteractiveMode(VRLiveActivity.this, MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH);
        } else {
            //关闭？
            sensorButton.setBackgroundResource(R.drawable.btn_gravity_sensor_off);
            sensorButtonRight.setBackgroundResource(R.drawable.btn_gravity_sensor_off);
            vrLibrary.switchInteractiveMode(VRLiveActivity.this, MDVRLibrary.INTERACTIVE_MODE_TOUCH);

        }
    }

    /**
     * VR on switches to glass mode, shows the right column, hides the view-mode buttons and
     * requests landscape. VR off reverses each step and requests portrait.
     */
    public void refVRStatus() {
        if (vrEnabled) {
            vrLibrary.switchDisplayMode(VRLiveActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
            rightLayout.setVisibility(View.VISIBLE);
            viewModeButton.setVisibility(View.GONE);
            viewModeButtonRight.setVisibility(View.GONE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            vrLibrary.switchDisplayMode(VRLiveActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
            rightLayout.setVisibility(View.GONE);
            //Full底 播放器控制按钮
            viewModeButton.setVisibility(View.VISIBLE);
            viewModeButtonRight.setVisibility(View.VISIBLE);

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        }
    }

    /**
     * With viewModeToggled false, the view uses the sphere projection in portrait with the sensor
     * and VR buttons shown. With it true, it uses the full-plane projection in landscape and hides
     * those left buttons.
     */
    public void refVRViewMode() {
        if (!viewModeToggled) {//sphere
            refreshHudView();

            sensorButton.setVisibility(View.VISIBLE);
            vrButton.setVisibility(View.VISIBLE);

            vrLibrary.switchProjectionMode(VRLiveActivity.this, MDVRLibrary.PROJECTION_MODE_SPHERE);
            //竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            viewModeButton.setBackgroundResource(R.drawable.btn_full);
            viewModeButtonRight.setBackgroundResource(R.drawable.btn_full);
        } else { //Full
            sensorButton.setVisibility(View.GONE);
            vrButton.setVisibility(View.GONE);
            vrLibrary.switchProjectionMode(VRLiveActivity.this, MDVRLibrary.PROJECTION_MODE_PLANE_FULL);
            //横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            viewModeButton.setBackgroundResource(R.drawable.btn_sphere);
            viewModeButtonRight.setBackgroundResource(R.drawable.btn_sphere);

            refreshHudView();
        }
    }

    private void initExtras() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return vrLibrary.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback that onPause paused.
        vrLibrary.onResume(this);
        mediaPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vrLibrary.onPause(this);
        mediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cleared before release, so the delayed VR click cannot touch the player
        // or library after teardown. release comes last among the player calls.
        mediaPlayer.pause();
        mediaPlayer.stop();
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.reset();
        mediaPlayer.release();
        vrLibrary.onDestroy();
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * show it.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-back exit with a 2000 ms window. For example, presses at 10000 and 11500 ms
            // give a gap of 1500, which is not over 2000, so the activity finishes. A second press
            // at 12500 gives 2500, which shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else
                finish();
            back = true;
        } else
            back = super.onKeyDown(keyCode, event);
        return back;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        vrLibrary.onOrientationChanged(this);
        // Navigation is hidden again after each configuration change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Applies only in sphere view. Portrait returns to normal mode with the view-mode buttons
        // shown, and landscape switches to glass mode with the right column. For example, rotating
        // to landscape with VR off enters glass mode but keeps the view-mode buttons visible,
        // because they are hidden only when vrEnabled is set.
        if (!viewModeToggled) {
            refreshHudView();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//跟随竖屏
                rightLayout.setVisibility(View.GONE);
                vrLibrary.switchDisplayMode(VRLiveActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                viewModeButton.setVisibility(View.VISIBLE);
                viewModeButtonRight.setVisibility(View.VISIBLE);
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//跟随横屏
                rightLayout.setVisibility(View.VISIBLE);
                vrLibrary.switchDisplayMode(VRLiveActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
                if (vrEnabled) {
                    viewModeButton.setVisibility(View.GONE);
                    viewModeButtonRight.setVisibility(View.GONE);
                }
            }
        }
    }

}
