/*
 * Plays one live stream through IjkMediaPlayer onto a TextureView and keeps retrying until
 * stopped. The caller sets the view, data source and optional HUD, calls attachSurfaceListener,
 * then play. play waits for the Surface that onSurfaceTextureAvailable creates. startPlayback
 * builds a fresh player each time, and errors, completion or negative info codes go through
 * scheduleRetry and retryAfter, which release the player and post play again on the Handler. The
 * shared stopped flag, set by stopPlayer or surface destruction, makes queued retries do nothing;
 * saveSnapshot writes the current frame as a JPEG named by the bound page index.
 */
package com.ralvino.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.solrimex.config.Config;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.SurfaceHost;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.ralvino.view.widget.media.InfoHudViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TextureVideoPlayer implements TextureView.SurfaceTextureListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

    private static final String TAG = "IjkRalvinoTextPlayer";
    private String dataSource;
    private InfoHudViewHolder infoHud;
    private IjkMediaPlayer mediaPlayer;
    SurfaceTexture surfaceTexture;
    private TextureView textureView;
    private SurfaceHost callback;
    private TextureVideoPlayer() {
    }

    public static TextureVideoPlayer newInstance() {
        return new TextureVideoPlayer();
    }


    public void createPlayer() {
        if (mediaPlayer != null) {
            // Listeners are cleared before release so the old instance can no longer call back
            // into this object once replaced.
            mediaPlayer.resetListeners();
            mediaPlayer.release();
        }
        mediaPlayer = new IjkMediaPlayer();
        // The HUD must be pointed at each new instance because every playback start replaces the
        // player.
        if (infoHud != null) {
            infoHud.setMediaPlayer(mediaPlayer);
        }
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // The app-wide ijkVideo setting picks hardware (1) or software (0) decoding for each new
        // player.
        if (APP.getInstance().ijkVideo.isMediacodec()) {
            Log.i(TAG, "开启硬解码");
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        } else {
            //软解码
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        }

        //关闭音频
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1);
        // These options shorten stream probing, turn off packet buffering and allow frame
        // dropping, trading smoothness for low latency on a live source; where a name repeats, the
        // call order is kept as written.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 60);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 100);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0);
    }

    /**
     * 设置是否在准备后播放
     *
     * @param playOnPrepare
     */
    public void setPlayOnPrepare(boolean playOnPrepare) {
        this.playOnPrepare = playOnPrepare;
    }

    public TextureVideoPlayer setTextureView(TextureView textureView) {
        this.textureView = textureView;
        return this;
    }

    public TextureVideoPlayer setInfoHud(InfoHudViewHolder infoHud) {
        this.infoHud = infoHud;
        return this;
    }

    public TextureVideoPlayer setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Requires setTextureView first; until the listener fires, surface stays null and play keeps
     * rescheduling itself.
     */
    public void attachSurfaceListener() {
        textureView.setSurfaceTextureListener(this);
    }
    /**
     * Options apply only to the current instance, and startPlayback replaces it, so values set
     * here are not carried to the next player.
     */
    public void setOption(int category, String name, long value) {
        mediaPlayer.setOption(category, name, value);
    }

    /**
     * Failures here are only printed, so startPlayback still goes on to prepareAsync and its own
     * catch decides on a retry.
     */
    private void applySource() {
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setSurface(surface);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Cleared by startPlayback and surface availability, set by stopPlayer and surface
     * destruction; queued retry runnables read it twice, when posted and when run.
     */
    public boolean stopped = false;
    /**
     * Bound to the looper of the thread that builds this object, so delayed retries and their play
     * calls run on that thread.
     */
    Handler handler = new Handler();
    boolean surfaceReady = false;
    boolean playOnPrepare = false;

    public void play() {
        boolean isPlaying = false;
        // After retryAfter the player is null, and the exception is swallowed, leaving isPlaying
        // false.
        try {
            isPlaying = mediaPlayer.isPlaying();
        }catch (Exception e){}
        // && binds tighter than ||, so forcePlay alone skips both the presenter check and the
        // playing check and restarts even a running stream.
        if (CameraConnectPresenter.getInstance()!=null && !isPlaying || forcePlay){
            Log.i(TAG, "play:isConnected");
            // Waiting for the surface uses 500 ms retries that never touch retryCount, so they
            // repeat until the surface appears or stopped is set.
            if (surface == null) {
                Log.i(TAG, "surface == null");
                retryAfter(500);
                return;
            } else {
                Log.i(TAG, "init");
                startPlayback();
            }

        }else {
            // At most 15 waits of 5000 ms, about 75 seconds, for a connection; after that play
            // returns without scheduling again until startPlayback resets the count.
            if (retryCount < 15 && !isPlaying) {
                retryCount++;
                retryAfter(5000);
            }
            Log.i(TAG, "play:unConnected");
        }
    }



    /**
     * Resetting stopped here lets retries chain again after an explicit stop once playback is
     * requested directly.
     */
    public  void startPlayback(){
        stopped = false;
        try {
            createPlayer();
            applySource();
            // start is called right after the asynchronous prepare without waiting for its
            // completion; any exception in this block leads to a retry after 1500 ms.
            mediaPlayer.prepareAsync();
            mediaPlayer.start();
            retryCount = 0;
            Log.i(TAG, "start");
        }catch (Exception e){
            retryAfter(1500);
        }

    }
    private int retryCount = 0;
    public void scheduleRetry(){
        retryAfter(2000);
    }
    /**
     * Tears down the current player before waiting, so every retry starts from a fresh instance
     * built by startPlayback.
     */
    public void retryAfter(int time){
        Log.i(TAG, "sleepRun init");
        // Failures are ignored here, for example when the player is already null from an earlier
        // retry.
        try {
            mediaPlayer.reset();
            mediaPlayer.resetListeners();
            mediaPlayer.release();
            mediaPlayer = null;
        }catch (Exception e){
        }
        Log.i(TAG, "sleepRun isStop");
        // Checked again inside the runnable because stopPlayer may run during the delay.
        if (!stopped) {
            Log.i(TAG, "sleepRun isStop=false");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "sleepRun wake");
                    if (!stopped){
                        play();
                    }
                }
            }, time);
        }
    }

    /**
     * The reference is kept after release, and stopped blocks any play already posted by
     * retryAfter.
     */
    public void stopPlayer(){
        // Makes pending retries do nothing.
        stopped = true;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {

            }

        }
    }

    /**
     * -1 means no page is bound; bindPage sets the index used for snapshot names and surface
     * callbacks.
     */
    private int pageIndex = -1;

    public void bindPage(int pageIndex, SurfaceHost callback) {
        this.pageIndex = pageIndex;
        this.callback = callback;
    }

    /**
     * For page 2 the file is Config.snapshotDir followed by "2.jpg"; an unbound player saves
     * nothing.
     */
    public void saveSnapshot() {
        if (pageIndex != -1) {
            saveBitmap(Config.snapshotDir + pageIndex + ".jpg");
        }
    }
    public Bitmap captureBitmap() {
        return textureView.getBitmap(textureView.getHeight(), textureView.getWidth());
    }

    /**
     * An existing file is deleted before capture, so a null capture leaves no file at that path.
     */
    private void saveBitmap(String url) {
        Log.e(TAG, "保存图片" + url);
        File f = new File(url);
        if (f.exists()) {
            Log.e(TAG, "存在");
            f.delete();
        }
        try {
            Bitmap bitmap = captureBitmap();
            // No stream is opened for a null capture, so nothing is created on disk.
            if (bitmap == null) {
                return;
            }
            FileOutputStream out = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            Log.i(TAG, "已经保存" + url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports false when no player exists or when the player throws, such as after release.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
        } catch (Exception e) {
        }
        return false;
    }

    Surface surface;

    /**
     * Only stores the surface and clears stopped; playback starts from the next play call or a
     * pending retry.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "onSurfaceTextureAvailable:" + dataSource);
        surfaceTexture = surface;
        this.surface = new Surface(surfaceTexture);
        this.surfaceReady = true;
        stopped = false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopped = true;
        this.surfaceReady = false;
        stopPlayer();
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    /**
     * Runs for every new frame, so the host is told of the page and view repeatedly, not once.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (callback != null) {
            callback.bindSurface(pageIndex, textureView);
        }
    }

    /**
     * Any error, whatever its codes, leads to a full teardown and a retry after 2000 ms.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onError:" + what + " extra:" + extra+" mp:"+mp.getDataSource());
        scheduleRetry();
        // Returning false leaves the error unhandled, so the player may also report completion,
        // which schedules another retry.
        return false;
    }


    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Log.i(TAG, "onCompletion");
        scheduleRetry();
    }

    /**
     * Public flag read only by play, where it skips the connection and playing checks.
     */
    public boolean forcePlay = false;

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        Log.i(TAG, "onInfo:what:" + what + "extra:" + extra+" mp:"+iMediaPlayer.getDataSource());
        // Negative info codes are treated like errors and restart the stream.
        if (what < 0){
            scheduleRetry();
        }
        return false;
    }


}
