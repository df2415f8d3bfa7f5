package com.solrimex.www.viewimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery of the picture viewer. Touches also go to the detector set by setDetector (double tap
 * zoom). While the selected MyImageView is zoomed in, a drag pans the image and a fling does not
 * change the page.
 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {
	private GestureDetector detector;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	private MyImageView zoomedView() {
		View view = getSelectedView();
		if (view instanceof MyImageView) {
			MyImageView imageView = (MyImageView) view;
			if (imageView.getCurrentScale() > imageView.getMinZoom()) {
				return imageView;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView imageView = zoomedView();
		if (imageView != null) {
			imageView.translate(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (zoomedView() != null) {
			return true;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
