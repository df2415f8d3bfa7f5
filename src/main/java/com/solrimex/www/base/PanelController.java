/*
 * Shows and hides a panel with a 200 ms fade and keeps the host's overlays in step. Showing closes
 * the host's dialogs and its text info; hiding brings the text info back. Subclasses must set
 * overlayManager and panel before any call, and toggleButton is optional.
 */
package com.solrimex.www.base;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.util.AppController;
import com.ralvino.animation.ViewAnimations;

/**
 * Shows and hides a panel with a toggle button
 */
public abstract class PanelController {
    protected ActivityHost overlayManager;
    protected Button toggleButton;
    protected LinearLayout panel;

    public void toggle() {
        if (panel.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        AppController.getInstance().onPanelShow();
        overlayManager.hideAllDialog();
        panel.setVisibility(View.VISIBLE);
        panel.setAnimation(ViewAnimations.createFadeInTimed(200, 0));
        overlayManager.hideTxtInfo();
    }

    /**
     * Returns whether the panel was visible and got hidden, so callers can tell if the call had an
     * effect.
     */
    public boolean hide() {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            panel.setAnimation(ViewAnimations.createFadeOutTimed(200, 0));
            overlayManager.showTxtInfo();
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Disabling also hides the panel and dims the button to half alpha. With no button, nothing
     * happens, not even the hide.
     */
    public void setToggleEnabled(boolean isEnabled) {
        if (toggleButton != null) {
            toggleButton.setEnabled(isEnabled);
            if (isEnabled) {
                toggleButton.setAlpha(1.0f);
            } else {
                hide();
                toggleButton.setAlpha(0.5f);
            }
        }
    }
}
