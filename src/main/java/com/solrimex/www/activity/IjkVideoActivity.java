/*
 * Plays one video from the "url" extra with ijkplayer on a SurfaceView. The player is created and
 * configured in onCreate, but the data source is set only once the surface exists. Preparation
 * runs asynchronously, and the prepared listener starts playback. Info, error and completion
 * callbacks write to the status line, and the player is paused in onPause and released in
 * onDestroy.
 */
package com.solrimex.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.activity.base.BaseActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video (extra "url") with ijkplayer, titled by extra "title". Playback starts once the
 * surface exists.
 */
public class IjkVideoActivity extends BaseActivity implements SurfaceHolder.Callback,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener {

    public static void intentTo(Context context, String url, String title) {
        Intent intent = new Intent(context, IjkVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected IjkMediaPlayer mediaPlayer;
    protected TextView statusText;
    protected String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_video);
        videoUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.ijk_video_title)).setText(title == null ? "" : title);
        statusText = (TextView) findViewById(R.id.ijk_video_status);
        findViewById(R.id.ijk_video_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
            }
        });
        // Set before any data source so it applies when the player prepares. useMediaCodec decides
        // the value, and DecodeTestActivity overrides it to always enable hardware decoding.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useMediaCodec() ? 1 : 0);
        ((SurfaceView) findViewById(R.id.ijk_video_surface)).getHolder().addCallback(this);
        statusText.setText("加载中...");
    }

    /**
     * By default this follows the hardware decoding flag that DebugActivity toggles.
     */
    protected boolean useMediaCodec() {
        return APP.getInstance().ijkVideo.isMediacodec();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer.setSurface(holder.getSurface());
            // The first surface sets the source and starts preparing. A later one, after the
            // surface was destroyed and created again, only resumes playback on the new surface.
            if (mediaPlayer.getDataSource() == null) {
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            statusText.setText("播放失败: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player so it does not draw to a surface that is gone.
        mediaPlayer.setSurface(null);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // 3 is MEDIA_INFO_VIDEO_RENDERING_START: the first frame is shown.
        if (what == 3) {
            statusText.setText("");
        }
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Shows ijkplayer's what and extra codes in the status line.
        statusText.setText("播放异常.#" + what + "#" + extra);
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        statusText.setText("播放结束");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; playback resumes through surfaceCreated when the surface is created again.
        mediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.stop();
        mediaPlayer.release();
    }
}
