package com.ralvino.util;

import android.content.res.Resources;

/**
 * Unit conversions with the display metrics of the device.
 */
public class DpUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
