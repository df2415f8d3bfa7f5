/*
 * Test screen that plays four RTSP streams at once in four SurfaceViews. The Surfaces of the views
 * and the URL array are matched by index and handed to one RalvinoVideoPlayer, which starts all
 * streams on create and is stopped on destroy.
 */
package com.ralvino.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceView;

import com.solrimex.www.R;
import com.ralvino.ndk.RalvinoVideoPlayer;

public class VideoPlayerTestActivity extends Activity {

    RalvinoVideoPlayer player;

    SurfaceView[] surfaceViews=new SurfaceView[4];//数组SurfaceView，对应四路视频要处理的地方
    Surface[] surfaces=new Surface[4];
    /**
     * Entry i is played into surfaces[i], so order must follow the surfaceView ids.
     */
    String[]urls = {"rtsp://192.168.16.2/live", "rtsp://192.168.16.3/live" ,"rtsp://192.168.16.4/live","rtsp://192.168.16.5/live"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_v2_four);

        surfaceViews[0]=(SurfaceView) findViewById(R.id.surfaceView1);
        surfaceViews[1]=(SurfaceView) findViewById(R.id.surfaceView2);
        surfaceViews[2]=(SurfaceView) findViewById(R.id.surfaceView3);
        surfaceViews[3]=(SurfaceView) findViewById(R.id.surfaceView4);

        // Takes each holder's Surface object at creation time, in the same order as the views.
        for(int i=0;i<4;i++){
            surfaces[i]=surfaceViews[i].getHolder().getSurface();
        }

        player = new RalvinoVideoPlayer();

        player.setSurfaces(surfaces);
        player.setUrls(urls);

        player.startAll();
    }

    @Override
    protected void onDestroy() {
        // Stopping before super.onDestroy ends playback while the views still exist.
        player.stop();
        super.onDestroy();
    }
}
