// Stand-in for the ijkplayer library (not served): no decoding; it keeps the player state and reports prepared/playing to its listeners.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * No media is read or decoded. Playing only sets a flag and tells the buffering and info
 * listeners, whereas ijkplayer plays the stream through its native player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new LinkedHashMap<>();
    private String dataSource;
    private IMediaDataSource mediaDataSource;
    private Surface surface;
    private boolean prepared;
    private boolean startRequested;
    private boolean playing;

    private OnPreparedListener onPreparedListener;
    /**
     * The completion and error listeners are stored but never called, so no end of stream or
     * failure is ever reported.
     */
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /**
     * Options are only stored and never read, whereas ijkplayer passes them to its native player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
        mediaDataSource = null;
    }

    public void setDataSource(IMediaDataSource source) {
        mediaDataSource = source;
        dataSource = source == null ? null : source.toString();
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null && mediaDataSource == null) {
            throw new IllegalStateException("no data source");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (startRequested) {
                    beginPlaying();
                }
            }
        });
    }

    @Override
    public void start() {
        if (prepared) {
            beginPlaying();
        } else {
            startRequested = true;
        }
    }

    private void beginPlaying() {
        startRequested = false;
        if (playing) {
            return;
        }
        playing = true;
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    @Override
    public void pause() {
        playing = false;
        startRequested = false;
    }

    @Override
    public void stop() {
        playing = false;
        startRequested = false;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        stop();
        dataSource = null;
        mediaDataSource = null;
        options.clear();
    }

    @Override
    public void release() {
        reset();
        surface = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public void resetListeners() {
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
