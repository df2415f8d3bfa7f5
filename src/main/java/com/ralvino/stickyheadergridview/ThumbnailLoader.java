package com.ralvino.stickyheadergridview;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.ralvino.util.BitmapLruCache;
import com.ralvino.view.image.UrlImageRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local image files scaled down to a requested size, off the UI thread, and keeps the
 * results in a memory cache keyed by path. Results come back on the main thread.
 */
public class ThumbnailLoader {

    public interface LoadCallback {
        /** bitmap is null when the file could not be decoded; key is the path asked for. */
        void onLoaded(Bitmap bitmap, String key);
    }

    private static ThumbnailLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThumbnailLoader() {
        cache = new BitmapLruCache();
    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * Returns the cached bitmap for path at once when there is one, and calls back with it too.
     * Otherwise returns null, decodes the file in the background, scaled to about size (a size of
     * 0 keeps the full size), and then calls back.
     */
    public Bitmap loadBitmap(final String path, Point size, final LoadCallback callback) {
        final Bitmap bitmap = path == null ? null : cache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoaded(bitmap, path);
                    }
                }
            });
            return bitmap;
        }
        if (bitmap != null) {
            cache.remove(path);
        }
        final int width = size == null ? 0 : size.x;
        final int height = size == null ? 0 : size.y;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(path, width, height);
                if (decoded != null) {
                    cache.put(path, decoded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(decoded, path);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decode(String path, int width, int height) {
        return path == null ? null : UrlImageRequest.decode(new File(path), width, height);
    }
}
