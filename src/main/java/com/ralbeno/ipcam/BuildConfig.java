package com.ralbeno.ipcam;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
