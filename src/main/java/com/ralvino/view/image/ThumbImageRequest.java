package com.ralvino.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A thumbnail of a photo on the camera's web server. The photo is fetched from its URL, scaled
 * down to about 160x120 and saved as JPEG into the local thumb file, which is read instead when it
 * is already there. Without a local file the thumb stays in the URL cache only. The callback is
 * told on the main thread whether the local file was written.
 */
public class ThumbImageRequest extends UrlImageRequest {
    private static final int THUMB_WIDTH = 160;
    private static final int THUMB_HEIGHT = 120;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final File localFile;
    private final ThumbCallback callback;

    public ThumbImageRequest(Context context, String url) {
        this(context, url, null, null);
    }

    public ThumbImageRequest(Context context, String url, File localFile, ThumbCallback callback) {
        super(context, url);
        this.localFile = localFile;
        this.callback = callback;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap thumb = null;
        if (localFile != null && localFile.exists()) {
            thumb = decode(localFile, 0, 0);
        }
        if (thumb == null && url != null) {
            try {
                File photo = File.createTempFile("thumb", ".jpg", context.getCacheDir());
                Bitmap big = download(url, photo) ? decode(photo, THUMB_WIDTH, THUMB_HEIGHT) : null;
                photo.delete();
                if (big != null) {
                    thumb = Bitmap.createScaledBitmap(big, THUMB_WIDTH, Math.max(1, THUMB_WIDTH * big.getHeight() / Math.max(1, big.getWidth())), true);
                    if (localFile != null) {
                        save(thumb, localFile);
                    }
                }
            } catch (IOException e) {
                thumb = null;
            }
        }
        final boolean success = thumb != null && (localFile == null || localFile.exists());
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onThumbLoaded(success, localFile);
                }
            });
        }
        return thumb;
    }

    private static void save(Bitmap bitmap, File file) {
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
    }
}
