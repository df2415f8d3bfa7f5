package com.ralvino.view.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs one ImageRequest (on the thread that runs this task) and hands the bitmap to the callback
 * on the main thread, unless the task was cancelled first.
 */
public class ImageLoadTask implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ImageRequest request;
    private ImageLoadCallback callback;
    private volatile boolean cancelled;

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);
    }

    public interface ImageLoadListener {
        void onComplete();
    }

    public ImageLoadTask(ImageRequest request) {
        this.request = request;
    }

    public void setCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        final Bitmap bitmap = request.getBitmap();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    callback.onImageLoaded(bitmap);
                }
            }
        });
    }
}
