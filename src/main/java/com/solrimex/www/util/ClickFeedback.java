/*
 * A lazily created shared instance; play looks up the AudioManager through the application context
 * on every call and plays the key-click effect.
 */
package com.solrimex.www.util;

import android.content.Context;
import android.media.AudioManager;

import com.solrimex.www.activity.base.APP;

/**
 * Plays the system key-click sound as feedback for a switch or button.
 */
public class ClickFeedback {
    private static ClickFeedback instance;

    public static synchronized ClickFeedback getInstance() {
        if (instance == null) {
            instance = new ClickFeedback();
        }
        return instance;
    }

    public void play() {
        AudioManager audio = (AudioManager) APP.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // getSystemService may return null; no sound is played then.
        if (audio != null) {
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
