/*
 * Two-level cache whose values sit in an in-memory LRU keyed by the key's hash string and also in
 * a file of that same name in the app's cache directory. get checks memory first, then the file,
 * deleting it when older than the max age, and copies a file hit back into memory; put writes to
 * both. Subclasses supply the byte format through readValue and writeValue.
 */
package com.solrimex.www.viewimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

abstract class FileBackedCache<K, V> {

	private static final String cacheTag = "KVCache";

	private static final boolean debug = false;

	protected final Context context;

	// 10MB
	private static final int maxMemoryBytes = 10 * 1024 * 1024;

	private long maxAgeMillis = 0;

	/**
	 * The 10MB budget is measured by sizeOf: a Bitmap counts rowBytes times height (for example
	 * 400 bytes by 100 rows is 40000), while any other value counts 1, so non-bitmap entries are
	 * limited by count, not bytes.
	 */
	final LruCache<String, V> memoryCache = new LruCache<String, V>(
			maxMemoryBytes) {

		@Override
		protected int sizeOf(String key, V value) {
			if (value instanceof Bitmap) {
				return ((Bitmap) value).getRowBytes()
						* ((Bitmap) value).getHeight();
			}
			return 1;
		}
	};

	public FileBackedCache(Context context) {
		super();
		// Stores the application context, which lives as long as the process, rather than the
		// caller's context.
		this.context = context.getApplicationContext();
	}

	protected String toFileName(K key) {
		// Keys whose strings share a hashCode map to the same memory slot and file name, so a
		// later put replaces the earlier value.
		return String.valueOf(key.toString().hashCode());
	}

	protected V getFromMemory(K key) {
		if (key == null)
			return null;
		String fn = toFileName(key);
		return memoryCache.get(fn);
	}

	public V get(K key) throws IOException {
		V dataFromCache = getFromMemory(key);

		if (dataFromCache == null) {
			String fn = toFileName(key);
			File file = new File(context.getCacheDir(), fn);

			// Make sure the file is not older than the maximum age we allow
			if (this.maxAgeMillis > 0
					&& file.lastModified() + maxAgeMillis < new Date().getTime()) {
				file.delete();
			}

			if (file.exists()) {
				FileInputStream is = new FileInputStream(file);

				try {
					dataFromCache = readValue(key, is);
				} finally {
					is.close();
				}
			}

			if (dataFromCache != null) {
				memoryCache.put(fn, dataFromCache);
			}
		}

		return dataFromCache;
	}

	public void put(K key, V value) throws IOException {
		if (key == null || value == null)
			return;
		String fn = toFileName(key);
		memoryCache.put(fn, value);
		File file = new File(context.getCacheDir(), fn);
		// FileOutputStream truncates an existing file; if writeValue throws, the finally block
		// closes the stream and deletes the partial file so it is never read back, while the
		// memory copy stays.
		if ((file.exists() || file.createNewFile())) {
			FileOutputStream os = new FileOutputStream(file);
			boolean written = false;
			try {
				this.writeValue(key, value, os);
				os.flush();
				os.close();
				written = true;
			} finally {
				if (!written) {
					os.close();
					file.delete();
				}
			}
		}
	}

	public boolean containsInMemory(K key) {
		String fn = toFileName(key);
		return memoryCache.get(fn) != null;
	}

	public boolean contains(K key) {
		return (containsInMemory(key) || (new File(context.getCacheDir(),
				toFileName(key)).exists()));
	}

	boolean clearMemory() {
		memoryCache.evictAll();
		// Reports whether memory is empty after eviction.
		return (memoryCache.size() == 0);
	}

	public boolean removeFromMemory(K key) {
		return (memoryCache.remove(toFileName(key)) != null);
	}

	public boolean remove(K key) {
		File file = new File(context.getCacheDir(), toFileName(key));
		this.removeFromMemory(key);
		// True when the file was absent or was deleted.
		return (!file.exists()) || file.delete();
	}

	public boolean clear() {
		// Drops only the memory level; clearAll also removes files.
		return clearMemory();
	}

	public boolean clearAll() {
		// Deletes every entry in the cache directory, including files this cache did not write.
		File[] children = context.getCacheDir().listFiles();
		boolean ok = true;
		for (File c : children) {
			// A failed delete makes the result false but the loop continues; because of the
			// short-circuit, memory is cleared only when every delete succeeded.
			ok &= c.delete();
		}
		return ok && clearMemory();
	}

	public void setMaxAge(long timeMillis) {
		maxAgeMillis = timeMillis;
	}

	protected abstract V readValue(K key, InputStream is) throws IOException;

	protected abstract void writeValue(K key, V value, OutputStream os);
}
