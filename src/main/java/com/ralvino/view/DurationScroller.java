/*
 * A Scroller that ignores any requested duration and runs every scroll for one fixed, settable
 * length, 1500 ms by default.
 */
package com.ralvino.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	/**
	 * Milliseconds passed to every startScroll; a change affects only scrolls started after it.
	 */
	private int duration = 1500;

	public DurationScroller(Context context) {
		super(context);
	}

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	// Always scrolls with the configured duration, ignoring the requested one
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The four-argument form also uses the field instead of Scroller's default duration.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	public void setScrollDuration(int duration) {
		this.duration = duration;
	}

	public int getScrollDuration() {
		return duration;
	}
}
