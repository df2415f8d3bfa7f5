/*
 * Binds a URL to this view through a Volley ImageLoader: setImageUrl cancels any earlier request,
 * tries the bound camera file's cached bitmap, then shows the default picture for an empty URL or
 * asks the loader. The loader callbacks and setNull share imageContainer and loadedImage, and each
 * picture change calls updateAttacher so a zoom attacher from init(true) keeps in step.
 */
package com.ralvino.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrimex.www.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * An ImageView that shows an image from a URL through a Volley ImageLoader. While it loads, the
 * default image shows (a local file set by setDefaultImagePath comes before the default
 * resource); on failure the error resource shows. A freshly loaded image fades in unless
 * isAnimationEnabled() says no. With a camera file bound (setV2Thumb) the loaded image is also
 * saved as that file's bitmap cache, and read from there next time.
 */
public class NetImageView extends ImageView {
    /**
     * Fade-in length in milliseconds for images that arrive from the network.
     */
    private static final int FADE_DURATION = 300;

    /**
     * Zero means unset; showDefault then falls back to no picture.
     */
    private int defaultImageResId;
    /**
     * Zero means unset; a failed load then leaves the current picture in place.
     */
    private int errorImageResId;
    private String defaultImagePath;
    private Bitmap loadedImage;
    private MediaFile v2Thumb;
    /**
     * Request in flight; cancelled before each new load and by setNull so a late reply can't
     * replace the newer picture.
     */
    private ImageLoader.ImageContainer imageContainer;
    private PhotoViewAttacher attacher;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With zoomable the image can be pinched and dragged. Returns this view.
     */
    public NetImageView init(boolean zoomable) {
        // Creating the attacher at most once makes repeated init(true) calls harmless; init(false)
        // leaves an existing attacher in place.
        if (zoomable && attacher == null) {
            attacher = new PhotoViewAttacher(this);
        }
        return this;
    }

    protected boolean isAnimationEnabled() {
        return true;
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public void setV2Thumb(MediaFile v2Thumb) {
        this.v2Thumb = v2Thumb;
    }

    /**
     * A tap calls the listener, also while the image is zoomable.
     */
    public void setOnClick(final View.OnClickListener listener) {
        // Decided when this runs, so call init(true) first for taps to go through the attacher.
        if (attacher != null) {
            attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    listener.onClick(NetImageView.this);
                }
            });
        } else {
            setOnClickListener(listener);
        }
    }

    /** The image that came from the URL, or null while none has. */
    public Bitmap getLoadedImage() {
        return loadedImage;
    }

    /**
     * Stops a running load and lets go of the image.
     */
    public void setNull() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        loadedImage = null;
        setImageDrawable(null);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (v2Thumb != null) {
            // A readable cache file wins over the URL, and is shown without fading since nothing
            // was fetched.
            Bitmap cached = decodeFile(v2Thumb.getBitmapPath());
            if (cached != null) {
                showLoaded(cached, false);
                return;
            }
        }
        if (url == null || url.isEmpty()) {
            showDefault();
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    showLoaded(bitmap, !isImmediate);
                    // Each fetched bitmap is written to the camera file's cache path, so the next
                    // setImageUrl finds it at the check above.
                    if (v2Thumb != null) {
                        saveBitmap(bitmap, v2Thumb.getBitmapPath());
                    }
                } else if (isImmediate) {
                    showDefault();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                    updateAttacher();
                }
            }
        });
    }

    private void showDefault() {
        // With neither a file nor a resource set, the picture is cleared rather than left from an
        // earlier load.
        Bitmap bitmap = decodeFile(defaultImagePath);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageDrawable(null);
        }
        updateAttacher();
    }

    private void showLoaded(Bitmap bitmap, boolean fresh) {
        // loadedImage is set only here, so getLoadedImage reports the cache-file or URL bitmap,
        // never a default or error picture.
        loadedImage = bitmap;
        setImageBitmap(bitmap);
        updateAttacher();
        if (fresh && isAnimationEnabled()) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION);
            startAnimation(fadeIn);
        }
    }

    /**
     * PhotoViewAttacher.update must follow each picture change so zoom and bounds fit the new
     * drawable.
     */
    private void updateAttacher() {
        if (attacher != null) {
            attacher.update();
        }
    }

    /**
     * Returns null for a null path, a missing file, a file BitmapFactory can't decode, or a bitmap
     * too large for memory.
     */
    private static Bitmap decodeFile(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static void saveBitmap(final Bitmap bitmap, final String path) {
        if (path == null) {
            return;
        }
        // Writes the JPEG at quality 95 off the calling thread; a failed write deletes the partial
        // file so a later cache check won't find it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    file.delete();
                }
            }
        }).start();
    }
}
