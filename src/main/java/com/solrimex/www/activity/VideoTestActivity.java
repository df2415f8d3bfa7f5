/*
 * Plays four RTSP streams at once on four TextureViews in landscape. initViews sets the window
 * flags and finds the views and the info HUD. initPlayers creates one muted, frame-limited player
 * per view and registers a listener per index. When a view's SurfaceTexture becomes available,
 * startPlayer wraps it in a Surface and starts the stream with the same index. Destroying any
 * texture stops all players, onDestroy releases the players and surfaces, and the player callbacks
 * only log or show a toast.
 */
package com.solrimex.www.activity;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.Toast;

import com.solrimex.www.R;
import com.solrimex.www.v2Activity.wifi.RigAddress;
import com.ralvino.view.widget.media.InfoHudViewHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoTestActivity extends AppCompatActivity implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
    String TAG = "VideoTestActivity";

    /**
     * textureViews, streamUrls, mediaPlayers and surfaces are parallel arrays, so index i of each
     * belongs to the same stream.
     */
    TextureView[] textureViews = new TextureView[4];
    /**
     * Each address is passed through RigAddress.url before it reaches the player.
     */
    String[] streamUrls = new String[]{"rtsp://192.168.16.2/live",
            "rtsp://192.168.16.3/live",
            "rtsp://192.168.16.4/live",
            "rtsp://192.168.16.5/live",};

    private IjkMediaPlayer[] mediaPlayers = new IjkMediaPlayer[4];

    private Surface[] surfaces = new Surface[4];

    private InfoHudViewHolder hudViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first, since initPlayers uses the texture views and hudViewHolder.
        initViews();
        initPlayers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each slot is checked and nulled, so a player or surface is released at most once here.
        for (int i = 0; i < 4; i++) {
            if (mediaPlayers[i] != null) {
                mediaPlayers[i].release();
                mediaPlayers[i] = null;
            }
            if (surfaces[i] != null) {
                surfaces[i].release();
                surfaces[i] = null;
            }
        }
    }

    private void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Orientation and window flags are set before the content view is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_video_test);

        textureViews[0] = (TextureView) findViewById(R.id.textureView0);
        textureViews[1] = (TextureView) findViewById(R.id.textureView1);
        textureViews[2] = (TextureView) findViewById(R.id.textureView2);
        textureViews[3] = (TextureView) findViewById(R.id.textureView3);

        hudViewHolder = new InfoHudViewHolder(getApplicationContext(), (TableLayout) findViewById(R.id.hud_view));
    }

    /**
     * index is captured per listener, so each texture starts only its own player.
     */
    private TextureView.SurfaceTextureListener createSurfaceListener(final int index) {
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Log.i(TAG, "onSurfaceTextureAvailable:width:" + width + " height:" + height);
                startPlayer(index, surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Log.i(TAG, "onSurfaceTextureSizeChanged:width:" + width + " height:" + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Log.i(TAG, "onSurfaceTextureDestroyed");
                // Any single destroyed texture stops all four players. Returning true tells the
                // TextureView that no more rendering will happen into this SurfaceTexture.
                stopPlayers();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        };
    }

    private void initPlayers() {
        for (int i = 0; i < 4; i++) {
            mediaPlayers[i] = new IjkMediaPlayer();
            mediaPlayers[i].setOnErrorListener(this);
            mediaPlayers[i].setOnInfoListener(this);
            mediaPlayers[i].setOnCompletionListener(this);

            // Audio is disabled with "an", and the player is set to framedrop 5, max-fps 10 and no
            // packet buffering. These are set before any data source.
            mediaPlayers[i].setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1);
            mediaPlayers[i].setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
            mediaPlayers[i].setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 10);
            mediaPlayers[i].setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);

            // Each view is rotated by 90 degrees and scaled by 1080/480 = 2.25 on X and 480/1080 ≈
            // 0.444 on Y. The two factors multiply to 1, so the area is kept while the aspect
            // ratio changes.
            textureViews[i].setRotation(90f);
            textureViews[i].setScaleX(1080f/480f);
            textureViews[i].setScaleY(480f/1080f);
            Log.i(TAG, "initSurface:ScaleX" + textureViews[i].getScaleX() + " ScaleY:" + textureViews[i].getScaleY());
            textureViews[i].setSurfaceTextureListener(createSurfaceListener(i));

            // The HUD always follows player 0, whichever loop pass sets it.
            hudViewHolder.setMediaPlayer(mediaPlayers[0]);
        }
    }

    private void startPlayer(int index, SurfaceTexture surfaceTexture) {
        try {
            // A texture can become available again, so any earlier Surface for this slot is
            // released before it is replaced.
            if (surfaces[index] != null) {
                surfaces[index].release();
            }
            surfaces[index] = new Surface(surfaceTexture);
            mediaPlayers[index].setSurface(surfaces[index]);
            // The data source is set after the surface. Any failure here is printed only, and that
            // stream stays stopped.
            mediaPlayers[index].setDataSource(RigAddress.url(streamUrls[index]));
            mediaPlayers[index].prepareAsync();
            mediaPlayers[index].start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayers() {
        // reset returns each player to idle without releasing it, so a later startPlayer can set a
        // data source on it again.
        for (IjkMediaPlayer ijkMediaPlayer : mediaPlayers) {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.pause();
                ijkMediaPlayer.stop();
                ijkMediaPlayer.reset();
            }
        }
    }


    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Log.i(TAG, "onError:" + i + " extra:" + i1 + " mp:" + iMediaPlayer.getDataSource());
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Log.i(TAG, "onCompletion");
        Toast.makeText(getApplicationContext(), "播放结束 mp:" + iMediaPlayer.getDataSource(), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
        Log.i(TAG, "onInfo:what:" + what + "extra:" + i1 + " mp:" + iMediaPlayer.getDataSource());
        return false;
    }
}
