package com.solrimex.www.aaUFrame.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small preview images of local photos and videos.
 */
public class ThumbnailUtil {

    /**
     * A width x height crop of the photo (or of the video's first frame when isImage is false), or
     * null when the file cannot be decoded.
     */
    public static Bitmap createThumbnail(boolean isImage, String path, int width, int height) {
        Bitmap source;
        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            if (options.outWidth > 0 && options.outHeight > 0) {
                sample = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            source = BitmapFactory.decodeFile(path, options);
        } else {
            source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        if (source == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Writes the bitmap to file as JPEG. */
    public static void saveBitmap(File file, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap for " + file);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
