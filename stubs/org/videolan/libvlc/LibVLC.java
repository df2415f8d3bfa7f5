// Stand-in for LibVLC (its old, record/snapshot-patched API is not served): this host decodes no video, so the
// player keeps the play state and reports it as events; snapshots and recordings write real files at the paths asked.
package org.videolan.libvlc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibVLC {
    private static LibVLC instance;
    private final MediaList mediaList = new MediaList();
    private boolean playing;
    private int index = -1;
    private FileOutputStream record;

    public static synchronized LibVLC getInstance() {
        if (instance == null) instance = new LibVLC();
        return instance;
    }

    /**
     * Does nothing in this stub, so the context is ignored; real LibVLC sets up its native player
     * instance here.
     */
    public void init(Context context) {
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void playIndex(int position) {
        index = position;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering);
        play();
    }

    public void play() {
        if (index < 0) return;
        playing = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
    }

    public void stop() {
        playing = false;
        index = -1;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRecordable() {
        return index >= 0;
    }

    public boolean isRecording() {
        return record != null;
    }

    public boolean startRecord(String path) {
        if (record != null || index < 0) return false;
        try {
            record = new FileOutputStream(path);
            record.write(("recording of " + mediaList.get(index).location + "\n").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            record = null;
            return false;
        }
    }

    public boolean stopRecord() {
        if (record == null) return false;
        try {
            record.close();
        } catch (IOException ignored) {
        }
        record = null;
        return true;
    }

    /** Writes the current frame, which is black here since nothing is decoded, as a PNG file. */
    public boolean takeSnapShot(int num, String path, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width > 0 ? width : 320, height > 0 ? height : 240, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            return frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Ignores the surface, both sizes and the player, so setSurfaceSize is never called here; real
     * LibVLC draws video into the surface and reports sizes through that player.
     */
    public void attachSurface(Surface surface, IVideoPlayer player, int width, int height) {
    }

    public void detachSurface() {
    }
}
