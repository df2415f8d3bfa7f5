/*
 * Wires a ParallaxBackActivityHelper into the activity lifecycle: it is created in onCreate,
 * attached in onPostCreate and released in onDestroy.
 */
package com.github.obnonia.parallaxbacklayout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * An AppCompatActivity that can be closed by dragging from the left edge.
 */
public class ParallaxActivityBase extends AppCompatActivity {
    private ParallaxBackActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setBackEnable needs this helper, so it can only be called after onCreate.
        helper = new ParallaxBackActivityHelper(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, so the content view set there already
        // exists.
        helper.onPostCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.onActivityDestroy();
    }

    public void setBackEnable(boolean enable) {
        helper.setBackEnable(enable);
    }
}
