package com.solrimex.www.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Start-up work of the application: installs a handler that writes every uncaught exception to
 * the day's log file (FileUtil.writeLog, under Config.logDir) before the default handling.
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {
    private static AppInitializer instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private AppInitializer(Context context) {
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context);
        }
        return instance;
    }

    public void init() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        FileUtil.writeLog("uncaught in " + thread.getName() + ": " + trace);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
