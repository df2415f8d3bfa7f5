/*
 * Plays one RTSP stream into a TextureView through TextureVideoPlayer. The activity's loading
 * indicator is hidden when the player prepares and shown again when it releases.
 */
package com.solrimex.www.v2Activity.video;

import android.view.TextureView;

import com.solrimex.www.R;
import com.solrimex.www.activity.MainActivity;
import com.solrimex.www.base.ExtendedDecodeSettings;
import com.ralvino.video.TextureVideoPlayer;

public class TextureVideoPanel extends ExtendedDecodeSettings{

    MainActivity activity;
    TextureView textureView;
    TextureVideoPlayer player;
    String rtspUrl = "rtsp://192.168.42.1/live";


    public TextureVideoPanel(MainActivity activity){
        this.activity = activity;
        textureView = (TextureView)activity.findViewById(R.id.textureView);
        player = TextureVideoPlayer.newInstance();
        // Playback starts on prepare only when isMediacodec() is true.
        player.setPlayOnPrepare(isMediacodec());
        player.setDataSource(rtspUrl);
        player.setTextureView(textureView);
        player.forcePlay = true;
    }

    public void setUrl(String url){
        this.rtspUrl = url;
        player.setDataSource(rtspUrl);
        // The constructor never calls attachSurfaceListener; only a URL change attaches it.
        player.attachSurfaceListener();
    }

    /**
     * Starts playback, then hides the loading indicator that onRelease shows.
     */
    @Override
    public void onPrepare() {
        player.play();
        activity.hideLoading();
    }

    @Override
    public void onRelease() {
        activity.showLoading();
    }

    @Override
    public void onDecodeChanged() {

    }
}
