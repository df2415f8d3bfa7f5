// Stand-in for the app's native multi-stream RTSP player (its .so is not in the tree): keeps the streams and surfaces and reports whether it is playing.
package com.ralvino.ndk;

import android.view.Surface;

public class RalvinoVideoPlayer {
    private String[] urls = new String[0];
    private Surface[] surfaces = new Surface[0];
    private boolean playing;

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public void setSurfaces(Surface[] surfaces) {
        this.surfaces = surfaces;
    }

    /** Starts one stream per url, each drawn into the surface of the same index. */
    public void startAll() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
