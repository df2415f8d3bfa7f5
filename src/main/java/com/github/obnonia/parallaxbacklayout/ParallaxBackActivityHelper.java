package com.github.obnonia.parallaxbacklayout;

import android.app.Activity;
import android.view.View;

/**
 * Gives an activity the slide-back layout: create it in onCreate, call onPostCreate and
 * onActivityDestroy from the matching callbacks.
 */
public class ParallaxBackActivityHelper {
    private final ParallaxBackHelper helper;

    public ParallaxBackActivityHelper(Activity activity) {
        helper = new ParallaxBackHelper(activity);
    }

    public void onPostCreate() {
        helper.attach();
    }

    public View findViewById(int id) {
        return helper.findViewById(id);
    }

    public void onActivityDestroy() {
        helper.release();
    }

    public ParallaxBackLayout getBackLayout() {
        return helper.getLayout();
    }

    public void setBackEnable(boolean enable) {
        helper.setGestureEnabled(enable);
    }

    public void scrollToFinishActivity() {
        helper.scrollOut();
    }
}
