// Stand-in for the lib_zxing QR scanner library (com.uuzuche.lib_zxing, not served): only the members the app calls.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Library set-up. The scanner sizes its viewfinder from the screen; here the metrics are just kept.
 */
public class ZXingLibrary {

    static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
