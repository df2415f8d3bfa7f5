/*
 * Keeps a process-wide stack of helpers, one pushed on each construction, so a swipe-back layout
 * can reach the helper created just before the current one. The constructor builds a
 * ParallaxBackLayout for the activity and pushes itself. attach hands the helper to that layout,
 * and release takes it off the stack again.
 */
package com.github.obnonia.parallaxbacklayout;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import java.util.Stack;

public class ParallaxBackHelper {
    private static final Stack<ParallaxBackHelper> helpers = new Stack<ParallaxBackHelper>();

    private Activity activity;
    private ParallaxBackLayout layout;

    public Activity getActivity() {
        return activity;
    }

    public ParallaxBackHelper(Activity activity) {
        this.activity = activity;
        layout = new ParallaxBackLayout(this.activity);
        helpers.push(this);
    }

    public boolean hasPrevious() {
        return helpers.size() >= 2;
    }

    public void attach() {
        layout.attachHelper(this);
    }

    public void release() {
        helpers.remove(this);
    }

    public ParallaxBackHelper getPrevious() {
        if (hasPrevious()) {
            // This is the second entry from the top, whichever helper asks: with A, B and C pushed
            // in that order the size is 3 and B is returned, even when A calls.
            return helpers.elementAt(helpers.size() - 2);
        }
        return null;
    }

    public void drawContent(Canvas canvas) {
        getLayout().getContentView().draw(canvas);
    }

    public View findViewById(int id) {
        return layout != null ? layout.findViewById(id) : null;
    }

    public void scrollOut() {
        getLayout().scrollToFinish();
    }

    public void setGestureEnabled(boolean enabled) {
        getLayout().setEnableGesture(enabled);
    }


    public ParallaxBackLayout getLayout() {
        return layout;
    }
}
