/*
 * Builds, on a background thread, the list of cached picture paths named by PictureViewActivity's
 * static key and times arrays, highest index first.
 */
package com.solrimex.www.viewimage;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.solrimex.config.Config;

import java.util.ArrayList;
import java.util.List;

public class PictureLoader extends AsyncTaskLoader<List<String>> {
	private List<String> paths;
	private boolean hasLoaded = false;
	private static final String folderName = "pics";

	@Override
	public List<String> loadInBackground() {
		return loadPaths();
	}

	public PictureLoader(Context context) {
		super(context);
		if (hasLoaded) {
			deliverResult(paths);
		} else {
			// Starts loadInBackground at once, as hasLoaded is false in a new loader.
			forceLoad();
		}
	}

	public List<String> loadPaths() {
		List<String> paths = new ArrayList<String>();
		try {
			if (PictureViewActivity.key != null) {
				// newest entries first
				for (int i = PictureViewActivity.key.length - 1; i >= 0; i--) {
					// Entries with an empty key are left out of the list.
					if (PictureViewActivity.key[i].length() >= 1) {
						// A times[i] of 5 and a key of "a.jpg" give cacheDir plus "5_a.jpg".
						String path = Config.cacheDir
								+ PictureViewActivity.times[i] + "_"
								+ PictureViewActivity.key[i];
						paths.add(path);
						Log.i("loadInBackground", path);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as times being shorter than key, stops the scan and returns the
			// paths gathered so far.
			e.printStackTrace();
		}

		return paths;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onStartLoading() {
		ImageLog.log(this, "onStartLoading");
		super.onStartLoading();
	}

	@Override
	protected void onStopLoading() {
		ImageLog.log(this, "onStopLoading");
		super.onStopLoading();
	}

	@Override
	public boolean takeContentChanged() {
		return super.takeContentChanged();
	}
}
