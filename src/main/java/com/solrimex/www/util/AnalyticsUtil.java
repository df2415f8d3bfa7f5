package com.solrimex.www.util;

import android.view.View;

/**
 * Usage statistics: screens bind a view to an event id and label, and report showing it (track)
 * and clicking it (reportClick). No statistics service is used, so nothing is recorded.
 */
public class AnalyticsUtil {

    public static void bindView(String eventId, String label, View view) {
    }

    public static void track(String eventId, String label, View view) {
    }

    public static void reportClick(View view) {
    }
}
