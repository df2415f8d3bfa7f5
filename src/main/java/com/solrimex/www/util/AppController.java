package com.solrimex.www.util;

import com.solrimex.www.activity.base.APP;

/**
 * Hears of the V2 camera screen's work: capture sessions, panels, settings and mode changes. Nothing
 * of it is kept; restartApp restarts the application.
 */
public class AppController {
    private static AppController instance;

    public static synchronized void init() {
        instance = new AppController();
    }

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public void onPanelShow() {
    }

    public void onSettingChanged() {
    }

    public void onModeChanged() {
    }

    /** A capture (photo or record) is starting. */
    public void beginSession() {
    }

    /** The capture command has been sent or stopped. */
    public void endSession() {
    }

    /** The capture's result has arrived. */
    public void finishSession() {
    }

    public void restartApp() {
        APP.getInstance().restartApp();
    }
}
