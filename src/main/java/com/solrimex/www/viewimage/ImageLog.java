package com.solrimex.www.viewimage;

import android.util.Log;

/**
 * Debug log of the picture viewer. The source is an object (its class name is the tag) or a tag
 * string; the boolean form logs only when its flag is on.
 */
public class ImageLog {
	private static final String TAG = "ImageLog";

	public static void log(Object source, String message) {
		String tag = source instanceof String ? (String) source
				: source == null ? TAG : source.getClass().getSimpleName();
		Log.d(tag, message);
	}

	public static void log(boolean enabled, String message) {
		if (enabled) {
			Log.d(TAG, message);
		}
	}
}
