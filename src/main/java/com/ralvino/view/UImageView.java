/*
 * An image view that loads pictures off the UI thread through a shared four-thread pool and can
 * add pinch-zoom through PhotoViewAttacher. Every setAmbaThumbUrl, setImageUrl and setImage
 * overload wraps its arguments in an ImageRequest and funnels into the four-argument setImage.
 * That method shows an optional placeholder, cancels this view's previous ImageLoadTask and queues
 * a new one, whose callback sets the bitmap or an error resource and then notifies the listener.
 * The pool is static, so all instances share it, and resetExecutor replaces it for all of them.
 */
package com.ralvino.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralvino.view.image.ImageLoadTask;
import com.ralvino.view.image.ImageLoadTask.ImageLoadListener;
import com.ralvino.view.image.ImageRequest;
import com.ralvino.view.image.ThumbImageRequest;
import com.ralvino.view.image.UrlImageRequest;
import com.ralvino.view.image.UrlImageRequest.ThumbCallback;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UImageView extends AppCompatImageView {
    private static final int THREAD_COUNT = 4;
    /**
     * Shared by every instance: at most four loads run at once and the rest wait in the pool's
     * queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * The task from this view's latest setImage call, cancelled when the next call replaces it.
     */
    private ImageLoadTask imageLoader;
    /**
     * Null unless created by the boolean constructor with true or by ensureAttacher; the XML
     * constructors leave it null.
     */
    private PhotoViewAttacher attacher;

    public UImageView(Context context) {
        // The one-argument constructor enables zoom touch handling by default.
        this(context, true);
    }

    public UImageView(Context context, boolean enableTouchEvent) {
        super(context);
        if (enableTouchEvent) {
            attacher = new PhotoViewAttacher(this);
        }
    }

    public UImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Creates the attacher on demand; later calls reuse the existing one.
     */
    public void ensureAttacher() {
        if (attacher == null) {
            attacher = new PhotoViewAttacher(this);
        }
    }

    /**
     * The field keeps the cleaned-up attacher, so a later ensureAttacher call does not replace it.
     */
    public void cleanupAttacher() {
        if (attacher != null) {
            attacher.cleanup();
        }
    }

    /**
     * Frees the pixel memory of the current bitmap; other drawable types and bitmaps already
     * recycled are left alone, and any exception is printed instead of thrown.
     */
    public void recycleBitmap() {
        try {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setAmbaThumbUrl(String thumbFileUrl) {
        setImage(new ThumbImageRequest(getContext(), thumbFileUrl));
    }

    public void setAmbaThumbUrl(String thumbFileUrl, File errorFile) {
        // Passes a null callback.
        setImage(new ThumbImageRequest(getContext(), thumbFileUrl, errorFile, null));
    }

    public void setAmbaThumbUrl(String thumbFileUrl, File errorFile, ThumbCallback callback) {
        setImage(new ThumbImageRequest(getContext(), thumbFileUrl, errorFile, callback));
    }

    public void setImageUrl(String url) {
        setImage(new UrlImageRequest(getContext(), url));
    }

    public void setImageUrl(String url, ImageLoadListener listener) {
        setImage(new UrlImageRequest(getContext(), url), listener);
    }

    public void setImageUrl(String url, int placeholderErrorResId) {
        setImage(new UrlImageRequest(getContext(), url), placeholderErrorResId);
    }

    public void setImageUrl(String url, int placeholderErrorResId, ImageLoadListener listener) {
        setImage(new UrlImageRequest(getContext(), url), placeholderErrorResId, listener);
    }

    public void setImageUrlCompress(String url, int errorResId, int placeholderResId) {
        setImage(new UrlImageRequest(getContext(), url, true), errorResId, placeholderResId);
    }

    /**
     * The error resource comes before the placeholder, in the same order setImage takes them.
     */
    public void setImageUrl(String url, int errorResId, int placeholderResId) {
        setImage(new UrlImageRequest(getContext(), url), errorResId, placeholderResId);
    }

    public void setImageUrl(String url, int errorResId, int placeholderResId, ImageLoadListener listener) {
        setImage(new UrlImageRequest(getContext(), url), errorResId, placeholderResId, listener);
    }

    public void setImage(ImageRequest request) {
        // The nulls mean no placeholder, no error image and no listener.
        setImage(request, null, null, null);
    }

    public void setImage(ImageRequest request, ImageLoadListener listener) {
        setImage(request, null, null, listener);
    }

    public void setImage(ImageRequest request, int placeholderErrorResId) {
        // One resource serves as both the placeholder and the error image.
        setImage(request, Integer.valueOf(placeholderErrorResId), Integer.valueOf(placeholderErrorResId), null);
    }

    public void setImage(ImageRequest request, int placeholderErrorResId, ImageLoadListener listener) {
        setImage(request, Integer.valueOf(placeholderErrorResId), Integer.valueOf(placeholderErrorResId), listener);
    }

    public void setImage(ImageRequest request, int errorResId, int placeholderResId) {
        setImage(request, Integer.valueOf(errorResId), Integer.valueOf(placeholderResId), null);
    }

    public void setImage(ImageRequest request, final Integer errorResId, final Integer placeholderResId, final ImageLoadListener listener) {
        // Shown at once, before loading starts, replacing whatever the view showed.
        if (placeholderResId != null) {
            setImageResource(placeholderResId);
        }

        // Cancels the previous load before starting a new one on this view.
        if (imageLoader != null) {
            imageLoader.cancel();
            imageLoader = null;
        }
        imageLoader = new ImageLoadTask(request);
        imageLoader.setCallback(new ImageLoadTask.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // With a null bitmap and no error resource, the placeholder or previous image
                // stays.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (attacher != null) {
                        // Refreshes the zoom state so it fits the new bitmap's size.
                        attacher.update();
                    }
                } else if (errorResId != null) {
                    setImageResource(errorResId);
                }

                if (listener != null) {
                    // Called after both success and failure.
                    listener.onComplete();
                }
            }
        });
        // Queued on the shared pool; setImage returns without waiting for the load.
        executor.execute(imageLoader);
    }

    public static void resetExecutor() {
        // shutdownNow interrupts running loads and drops queued ones from every view; a fresh
        // four-thread pool takes later requests.
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

}
