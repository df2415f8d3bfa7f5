package com.solrimex.www.util;

/**
 * Fixed paths, relative to the external storage root.
 */
public class Contants {
    /** Folder of files cached by URL (FileUtil.getCacheFile). */
    public static String cacheDir = "/swdownload/cache/";
}
