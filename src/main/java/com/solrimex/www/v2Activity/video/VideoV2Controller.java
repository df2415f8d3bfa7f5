/*
 * Drives a four-camera live view: one player per stream is bound to a rotated, stretched texture
 * view. Player callbacks, each tagged with a camera index from 0 to 3, update status icons, a
 * white overlay and an info HUD. The constructor looks up views before building players, because
 * players need the texture views and the HUD holder. Playback is started by onPrepare and stopped
 * by onRelease, and an optional background loop restarts the streams every minute while its flag
 * is set. A screenshot joins the four frames into one framed JPEG in the cache folder and shows it
 * on the take-photo layout.
 */
package com.solrimex.www.v2Activity.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solrimex.config.Config;
import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.binding.SurfaceHost;
import com.solrimex.www.binding.PlaybackListener;
import com.ralvino.view.widget.media.InfoHudViewHolder;
import com.ralvino.video.TextureVideoPlayer;
import com.ralvino.animation.ViewAnimations;
import com.solrimex.www.v2Activity.connect.CameraConfig;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.solrimex.www.v2Activity.wifi.RigAddress;
import com.solrimex.www.base.ExtendedDecodeSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registers itself as the surface host with the connect presenter and as the page of each player,
 * so player events arrive through the listener methods below.
 */
public class VideoV2Controller extends ExtendedDecodeSettings implements View.OnClickListener, View.OnTouchListener,SurfaceHost,PlaybackListener {
    private static final String TAG = "VideoV2";
    ActivityHost host;
    private static VideoV2Controller instance;
    /**
     * Index i in players matches index i in textureViews, cameraImages, cameraInfoViews and
     * streamUrls; the whole class relies on this shared camera numbering.
     */
    TextureVideoPlayer[] players = new TextureVideoPlayer[4];
    TextureView[] textureViews = new TextureView[4];
    public RelativeLayout rootLayout;
    TextView centerText, centerSmallText;
    TextView[] cameraInfoViews = new TextView[4];
    ImageView[] cameraImages = new ImageView[4];
    ImageView whiteOverlay;
    LinearLayout videoLayout;
    LinearLayout takePhotoLayout;
    LinearLayout cameraLayout;
    TableLayout hudLayout;
    private InfoHudViewHolder hudViewHolder;
    /**
     * These four drag values are captured on ACTION_DOWN and read by every later event of the same
     * gesture in onTouch.
     */
    private float viewStartY;
    private float viewStartX;
    private float touchDownY;
    private float touchDownX;
    public static int TRIANGLE_BLACK = R.drawable.triangle_black;
    public static int TRIANGLE_GREEN = R.drawable.triangle_green;
    public static int TRIANGLE_RED = R.drawable.triangle_red;
    public static int TRIANGLE_RED_FALLBACK = R.drawable.triangle_red;
    /**
     * Read by the refresh thread on each pass; setting it false ends that loop once the current
     * sleep is over.
     */
    boolean running = false;
    Thread refreshThread;


    /**
     * One stream per camera, in camera order; each entry goes through RigAddress.url before it
     * reaches its player.
     */
    String[] streamUrls = {
            "rtsp://192.168.16.2/live",
            "rtsp://192.168.16.3/live",
            "rtsp://192.168.16.4/live",
            "rtsp://192.168.16.5/live",
    };

    /**
     * initViews must run before initPlayers, since initPlayers uses textureViews and
     * hudViewHolder, which initViews fills in.
     */
    public VideoV2Controller(ActivityHost host) {
        this.host = host;
        initViews();
        initPlayers();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            viewStartX = view.getX();
            viewStartY = view.getY();
        } else {
            view.setX(viewStartX+event.getX() - touchDownX);
            view.setY(viewStartY+event.getY() - touchDownY);
        }
        return true;
    }

    /**
     * Returns a bitmap with width and height swapped. The post-translate turns the rotation's own
     * translation into exactly (translateX, translateY). For a 480x1080 source at 90 degrees,
     * rotating about (240,540) leaves a translation of (780,300), which becomes (1080,0), so the
     * image fills the 1080x480 result. Any angle other than 90 takes the second branch.
     */
    Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, (float) source.getWidth() / 2, (float) source.getHeight() / 2);
        float translateX = 0;
        float translateY = 0;
        if (angle == 90) {
            translateX = source.getHeight();
            translateY = 0;
        } else {
            translateX = source.getHeight();
            translateY = source.getWidth();
        }
        // Shift the rotated image back into the visible area of the swapped-size bitmap
        float[] values = new float[9];
        matrix.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        matrix.postTranslate(translateX - x1, translateY - y1);
        Bitmap cameraBitmap = Bitmap.createBitmap(source.getHeight(), source.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(cameraBitmap);
        canvas.drawBitmap(source, matrix, paint);
        return cameraBitmap;
    }

    /**
     * Does nothing when the label already shows txt, so repeated calls don't restart the scale
     * animation; txt must not be null.
     */
    public void showCenterText(String txt) {
        if (centerText != null) {
            if (txt.equals(centerText.getText().toString())) {
                return;
            }
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(txt);
            Animation enlarge = AnimationUtils.loadAnimation(host.context().getApplicationContext(), R.anim.scale_in_timer);
            centerText.startAnimation(enlarge);
        }
    }
    /**
     * Works like showCenterText, but for the smaller center label.
     */
    public void showCenterSmallText(String txt) {
        if (centerSmallText != null) {
            if (txt.equals(centerSmallText.getText().toString())) {
                return;
            }
            centerSmallText.setVisibility(View.VISIBLE);
            centerSmallText.setText(txt);
            Animation enlarge = AnimationUtils.loadAnimation(host.context().getApplicationContext(), R.anim.scale_in_timer);
            centerSmallText.startAnimation(enlarge);
        }
    }

    public void takeScreenshot() {
        if (videoLayout!=null) {
            try {
                // Uses a fixed file name that is deleted first, so each capture replaces the last
                // one.
                String filename = "video.jpg";
                File f = new File(Config.htmlCacheDir, filename);
                if (f.exists()) {
                    f.delete();
                }
                Bitmap b = Bitmap.createBitmap(videoLayout.getWidth(), videoLayout.getHeight(), Bitmap.Config.ARGB_4444);
                int drawHeight = videoLayout.getHeight();
                // Each camera fills a quarter of the layout width. With a 1920x1080 layout, each
                // frame is grabbed at 1080x480, rotated to 480x1080 and drawn at x = 0, 480, 960
                // and 1440.
                int drawWidth = videoLayout.getWidth()/4;
                int fullWidth = videoLayout.getWidth();
                Log.i(TAG, "screenshot width:" + fullWidth + " height:" + drawHeight);
                Canvas bCanvas = new Canvas(b);
                // Each camera view is rotated, so grab it with swapped size and rotate it back
                for (int i = 0; i < 4; i++) {
                    Bitmap bs = textureViews[i].getBitmap(drawHeight, drawWidth);
                    bs = rotateBitmap(bs, 90);
                    bCanvas.drawBitmap(bs, i * fullWidth / 4, 0, new Paint());
                    // Each slice is recycled right after drawing, so only one slice bitmap stays
                    // alive at a time.
                    bs.recycle();
                }
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                // The 50px stroke is centered on the bitmap edges, so about half of it falls
                // outside and a 25px white frame remains.
                paint.setStrokeWidth(50);
                bCanvas.drawLine(0, 0, fullWidth, 0, paint);
                bCanvas.drawLine(0, drawHeight, fullWidth, drawHeight, paint);
                bCanvas.drawLine(0, 0, 0, drawHeight, paint);
                bCanvas.drawLine(fullWidth, 0, fullWidth, drawHeight, paint);
                bCanvas.save();
                bCanvas.restore();
                // The composed image is shown as the take-photo background before the JPEG is
                // written, so it appears even when the file write fails.
                takePhotoLayout.setBackground(new BitmapDrawable(b));
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    // JPEG quality 50 out of 100; errors while writing are only printed, and the
                    // stream is closed in finally.
                    b.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                return;
            }

            AnimationUtils.loadAnimation(host.context().getApplicationContext(), R.anim.scale_in_screenshot);
            Animation popAnimation = AnimationUtils.loadAnimation(host.context().getApplicationContext(), R.anim.scale_in_screenshot);
            // The pop animation runs on the take-photo layout, and its visibility is then set to
            // INVISIBLE.
            takePhotoLayout.startAnimation(popAnimation);
            takePhotoLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both center labels start hidden, so their first showCenter call makes them visible.
     * onDecodeChanged applies the current HUD setting, and the info views are handed to
     * CameraConfig for level display.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) host.context().findViewById(R.id.activity_video_ijk);
        centerText = (TextView) host.context().findViewById(R.id.txtCenter);
        centerText.setVisibility(View.INVISIBLE);
        centerSmallText = (TextView) host.context().findViewById(R.id.txtCenterSmall);
        centerSmallText.setVisibility(View.INVISIBLE);
        videoLayout = (LinearLayout) host.context().findViewById(R.id.video_v2_layout);
        takePhotoLayout = (LinearLayout) host.context().findViewById(R.id.video_v2_layout_take_photo);
        cameraLayout = (LinearLayout) host.context().findViewById(R.id.v2Video_layout_camera);
        cameraImages[0] = (ImageView) host.context().findViewById(R.id.v2Video_img_camera_0);
        cameraImages[1] = (ImageView) host.context().findViewById(R.id.v2Video_img_camera_1);
        cameraImages[2] = (ImageView) host.context().findViewById(R.id.v2Video_img_camera_2);
        cameraImages[3] = (ImageView) host.context().findViewById(R.id.v2Video_img_camera_3);
        cameraInfoViews[0] = (TextView) host.context().findViewById(R.id.textViewCameraInfo_0);
        cameraInfoViews[1] = (TextView) host.context().findViewById(R.id.textViewCameraInfo_1);
        cameraInfoViews[2] = (TextView) host.context().findViewById(R.id.textViewCameraInfo_2);
        cameraInfoViews[3] = (TextView) host.context().findViewById(R.id.textViewCameraInfo_3);
        textureViews[0] = (TextureView) host.context().findViewById(R.id.textureView0);
        textureViews[1] = (TextureView) host.context().findViewById(R.id.textureView1);
        textureViews[2] = (TextureView) host.context().findViewById(R.id.textureView2);
        textureViews[3] = (TextureView) host.context().findViewById(R.id.textureView3);
        hudLayout = (TableLayout) host.context().findViewById(R.id.hud_view);
        whiteOverlay = (ImageView) host.context().findViewById(R.id.v2Video_white);
        hudViewHolder = new InfoHudViewHolder(host.context().getApplicationContext(), hudLayout);
        onDecodeChanged();
        CameraConfig.getInstance().setLevelViews(cameraInfoViews);
        CameraConnectPresenter.getInstance().setSurfaceHost(this);
    }

    /**
     * For each camera, the player gets its index and this listener, plus play-on-prepare from
     * isMediacodec. Its view is rotated 90 degrees and scaled by 2.25 in X and about 0.444 in Y.
     * Only player 0 drives the info HUD.
     */
    private void initPlayers(){
        for (int cam = 0; cam < players.length; cam++) {
            players[cam] = TextureVideoPlayer.newInstance();
            players[cam].bindPage(cam, this);
            players[cam].setPlayOnPrepare(isMediacodec());
            textureViews[cam].setOnClickListener(this);
            textureViews[cam].setRotation(90);
            textureViews[cam].setScaleX(1080f / 480f);
            textureViews[cam].setScaleY(480f / 1080f);
            players[cam].setTextureView(textureViews[cam]);
            players[cam].setDataSource(RigAddress.url(streamUrls[cam]));
            players[cam].attachSurfaceListener();

        }
        players[0].setInfoHud(hudViewHolder);
    }

    // Stops and restarts all streams once a minute while running
    public void startRefreshLoop(){
        running = true;
        Runnable refreshRunner = new Runnable() {
            @Override
            public void run() {
                while (running) {
                    pauseActiveLoop();
                    resumeAll();
                    try {
                        Thread.sleep(60000);
                    } catch (Exception ex) {
                    }
                }
            }
        };
        refreshThread = new Thread(refreshRunner);
        refreshThread.start();
    }

    @Override
    public void onPrepare() {
        for (TextureVideoPlayer player:players){
            player.play();
        }
        Log.i(TAG, "IjkRalvinoTextPlayer play");
        host.hideLoading();
    }

    public void playPlayer(int index){
        players[index].play();
    }

    /**
     * Guards against a null array or slot, but an index outside 0 to 3 still throws.
     */
    public boolean isPlayerActive(int index){
        return players!=null && players[index]!=null && players[index].isPlaying();
    }

    /**
     * Clears the stopped flag of each player before onPrepare, so every player is told to play
     * again.
     */
    public void resetAndPlay(){
        for (TextureVideoPlayer player:players){
            player.stopped = false;
        }
        onPrepare();
    }

    @Override
    public void onRelease() {
        for (TextureVideoPlayer player:players){
                if (player.isPlaying()){
                    player.stopPlayer();
                }
        }
    }

    /**
     * Stops the playing streams and applies the new play-on-prepare flag to all players before
     * calling onPrepare again.
     */
    public void restartWithAudio(boolean playOnPrepare){
        onRelease();
        for (TextureVideoPlayer player:players){
            player.setPlayOnPrepare(playOnPrepare);
        }
        onPrepare();
    }


    private void resumeAll() {
        for (TextureVideoPlayer player:players){
            player.play();
        }
    }

    private void pauseActiveLoop() {
        for (TextureVideoPlayer player:players){
            if (player.isPlaying()){
                player.stopPlayer();
            }
        }
    }

    @Override
    public void onBuffer(int index) {
        ViewAnimations.blink(cameraImages[index]);
    }

    @Override
    public void onError(int index) {
        ViewAnimations.stopBlink(cameraImages[index]);
    }

    @Override
    public void onComplete(int state) {
        for (ImageView iv:cameraImages){
            iv.setImageResource(state);
        }
    }

    @Override
    public void onProgress(int index, int state) {
        if (CameraConfig.getInstance().isSizeSet(index)) {
            cameraImages[index].setImageResource(state);
        }else{
            cameraImages[index].setImageResource(TRIANGLE_RED_FALLBACK);
        }
    }

    @Override
    public void onStop() {
        cameraLayout.setVisibility(View.VISIBLE);
        cameraLayout.setAnimation(ViewAnimations.createFadeInTimed(200, 0));
    }

    @Override
    public void onStart() {
        cameraLayout.setVisibility(View.GONE);
        cameraLayout.setAnimation(ViewAnimations.createFadeOutTimed(200, 0));
    }

    @Override
    public void onDecodeChanged() {
        if (isShowDecodeInfo()) {
            hudLayout.setVisibility(View.VISIBLE);
        }else{
            hudLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.textureView0:
            case R.id.textureView1:
            case R.id.textureView2:
            case R.id.textureView3:
                if (!host.hideAllDialog()) {
                }
                break;
        }
    }

    @Override
    public void bindSurface(int cameraIndex, TextureView textureView) {

    }

    @Override
    public void onSurfaceState(int powerValue) {
        if (powerValue > 0) {
            Log.i(TAG, "setWhite:" + powerValue);
            if (powerValue > 180) {
                powerValue = 180;
            }
            whiteOverlay.setVisibility(View.VISIBLE);
            whiteOverlay.getBackground().setAlpha(powerValue);
        } else {
            whiteOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Asks each currently playing player to save a snapshot; stopped players are skipped.
     */
    public void restartActive() {
        for (TextureVideoPlayer player:players){
            if (player.isPlaying()){
                player.saveSnapshot();
            }
        }
    }
}
