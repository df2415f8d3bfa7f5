/*
 * Wraps a floating action button that starts hidden and, when clicked, stops the camera session
 * through the shared presenter; hide and show fade it out or in.
 */
package com.solrimex.www.v2Activity.controls;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Interpolator;

import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.ralvino.animation.ViewAnimator;

public class FloatingButtonController {
    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    private FloatingActionButton fab;
    /**
     * Starts true so that the constructor's hide() really runs the fade-out; after that the flag
     * turns repeated hide or show calls into no-ops.
     */
    private boolean visible = true;

    public FloatingButtonController(FloatingActionButton canvasFloating) {
        this.fab = canvasFloating;
        hide();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraConnectPresenter.getInstance().stopCameraSession();
            }
        });
    }

    public void hide() {
        if (fab != null && visible) {
            visible = false;
            ViewAnimator.getInstance().fadeOut(fab, 500, 0);
        }
    }

    public void show() {
        if (fab != null && !visible) {
            visible = true;
            fab.setVisibility(View.VISIBLE);
            ViewAnimator.getInstance().fadeIn(fab, 500, 0);
        }
    }
}
