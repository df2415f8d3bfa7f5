package com.solrimex.www.util;

import com.solrimex.www.activity.base.APP;

/**
 * Keeps the state of the V2 camera screen's work: whether a capture session is under way, how many
 * sessions ended or finished, and how often panels, settings and modes changed. init() starts a
 * fresh record when the screen opens.
 */
public class AppController {
    private static AppController instance;

    public boolean inSession;
    public int sessionsBegun;
    public int sessionsEnded;
    public int sessionsFinished;
    public int panelShows;
    public int settingChanges;
    public int modeChanges;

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
        panelShows++;
    }

    public void onSettingChanged() {
        settingChanges++;
    }

    public void onModeChanged() {
        modeChanges++;
    }

    /** A capture (photo or record) is starting. */
    public void beginSession() {
        inSession = true;
        sessionsBegun++;
    }

    /** The capture command has been sent or stopped. */
    public void endSession() {
        inSession = false;
        sessionsEnded++;
    }

    /** The capture's result has arrived. */
    public void finishSession() {
        inSession = false;
        sessionsFinished++;
    }

    public void restartApp() {
        APP.getInstance().restartApp();
    }
}
