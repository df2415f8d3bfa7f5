package com.ralvino.view.image;

import android.graphics.Bitmap;

/**
 * One image to load. getBitmap() does the blocking work and runs on a worker thread
 * (ImageLoadTask); it returns null when the image can't be had.
 */
public interface ImageRequest {
    Bitmap getBitmap();
}
