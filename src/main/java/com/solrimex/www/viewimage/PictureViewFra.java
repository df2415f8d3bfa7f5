/*
 * Fragment showing the image gallery: it inflates the layout, gives the PicGallery a
 * GalleryAdapter and a double-tap zoom detector, then starts a PictureLoader. When the loader
 * delivers its list of paths, the gallery selects the first path containing
 * PictureViewActivity.path and the adapter receives the list. The gallery is held in a static
 * field, so the double-tap listener reads it and onDestroyView clears it.
 */
package com.solrimex.www.viewimage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solrimex.www.R;

import java.util.List;

public class PictureViewFra extends Fragment implements
		LoaderManager.LoaderCallbacks<List<String>> {

	private List<String> imagePaths;
	private GalleryAdapter adapter;

	public GalleryAdapter getAdapter() {
		return adapter;
	}

	public static PicGallery gallery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.picture_view, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
		// 去掉两边滚动条的边晕
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		DoubleTapListener dbListener = new DoubleTapListener();
		gallery.setDetector(new GestureDetector(getActivity(), dbListener));

		adapter = new GalleryAdapter(getActivity());

		gallery.setAdapter(adapter);
		// Loader id 0 with no arguments; its results arrive in onLoadFinished and a reset empties
		// the adapter.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		gallery = null;
	}
	private void selectCurrentPath(){
		// 设置当前图片
		Log.i("setMainPic", PictureViewActivity.path);
		if (imagePaths != null)
			for (int i = 0; i < imagePaths.size(); i++) {
				// Matching is by substring, so the first path containing the target wins; an empty
				// target, the activity's default, matches index 0.
				if (imagePaths.get(i).contains(PictureViewActivity.path)) {
					Log.i("PictureViewActivity.path",
							"PictureViewActivity.path" + imagePaths.get(i));
					gallery.setSelection(i);
					break;
				}
			}
	}

	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		ImageLog.log("this", "onCreateLoader");
		return new PictureLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
		ImageLog.log("this", "onLoadFinished");
		imagePaths = data;

		// The selection is made before the adapter receives the new list.
		selectCurrentPath();

		adapter.setPaths(data);
	}

	@Override
	public void onLoaderReset(Loader<List<String>> arg0) {
		ImageLog.log(this, "onLoaderReset");
		adapter.setPaths(null);
	}

	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = gallery != null ? gallery.getSelectedView() : null;
			if (view instanceof MyImageView) {
				MyImageView imageView = (MyImageView) view;
				// Toggles zoom: any scale above the minimum returns to the minimum, otherwise the
				// image zooms to the maximum.
				if (imageView.getCurrentScale() > imageView.getMinZoom()) {
					imageView.zoomToCenter(imageView.getMinZoom());
				} else {
					imageView.zoomToCenter(imageView.getMaxZoom());
				}
			}
			// 如果View不是图片，就无动作。
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Single taps are consumed with no action.
			return true;
		}

	}

}
