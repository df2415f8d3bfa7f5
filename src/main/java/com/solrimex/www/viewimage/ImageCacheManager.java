package com.solrimex.www.viewimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps of the downloaded photos, keyed by file path. getBitmap gives a photo scaled to at most
 * 2048 px on its longer side and keeps it in memory and as a JPEG in the app cache directory
 * (trimmed to 30MB); loadBitmap gives a small thumbnail (at most 256 px) kept in memory only.
 * Both return null when the file is missing or cannot be decoded.
 */
public class ImageCacheManager extends FileBackedCache<String, Bitmap> {

	private static final int photoMaxSide = 2048;
	private static final int thumbMaxSide = 256;

	private static ImageCacheManager instance;

	public static synchronized ImageCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCacheManager(context);
		}
		return instance;
	}

	private ImageCacheManager(Context context) {
		super(context);
	}

	public Bitmap getBitmap(String path) throws IOException {
		Bitmap bitmap = get(path);
		if (bitmap == null) {
			bitmap = decodeFile(path, photoMaxSide);
			if (bitmap != null) {
				put(path, bitmap);
				DirectoryTrimmer.trimDirectory(context.getCacheDir());
			}
		}
		return bitmap;
	}

	public Bitmap loadBitmap(String path) throws IOException {
		String key = "thumb:" + path;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			bitmap = decodeFile(path, thumbMaxSide);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/** Decodes with the smallest power-of-two sample size that keeps the longer side <= maxSide. */
	private static Bitmap decodeFile(String path, int maxSide) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while ((Math.max(options.outWidth, options.outHeight) + sample - 1) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected Bitmap readValue(String key, InputStream is) throws IOException {
		return BitmapFactory.decodeStream(is);
	}

	@Override
	protected void writeValue(String key, Bitmap value, OutputStream os) {
		value.compress(Bitmap.CompressFormat.JPEG, 90, os);
	}
}
