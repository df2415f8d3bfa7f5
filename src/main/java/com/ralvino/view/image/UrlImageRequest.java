package com.ralvino.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.ralvino.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image from a URL (http/https, or a local path or file:// URL). Downloads are kept in the
 * app's cache folder "images", named by a hash of the URL, and read from there next time. With
 * compress the image is decoded at no more than the screen size.
 */
public class UrlImageRequest implements ImageRequest {
    private static final int TIMEOUT = 15000;

    protected final Context context;
    protected final String url;
    private final boolean compress;

    /** Tells whether a remote thumbnail was saved to its local file. */
    public interface ThumbCallback {
        void onThumbLoaded(boolean success, File localFile);
    }

    public UrlImageRequest(Context context, String url) {
        this(context, url, false);
    }

    public UrlImageRequest(Context context, String url, boolean compress) {
        this.context = context;
        this.url = url;
        this.compress = compress;
    }

    @Override
    public Bitmap getBitmap() {
        if (url == null) {
            return null;
        }
        File file;
        if (url.startsWith("file://")) {
            file = new File(url.substring("file://".length()));
        } else if (url.startsWith("/")) {
            file = new File(url);
        } else {
            file = new File(new File(context.getCacheDir(), "images"), HashUtil.hash(url));
            if (!file.exists() && !download(url, file)) {
                return null;
            }
        }
        if (compress) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return decode(file, metrics.widthPixels, metrics.heightPixels);
        }
        return decode(file, 0, 0);
    }

    /** Saves the body of url into target (through a temporary file); false on any failure. */
    protected static boolean download(String url, File target) {
        File folder = target.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(target);
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Decodes file at no less than width x height when both are given; null if it can't. */
    public static Bitmap decode(File file, int width, int height) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
