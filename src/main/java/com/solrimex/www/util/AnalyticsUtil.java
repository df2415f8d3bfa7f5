package com.solrimex.www.util;

import android.view.View;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage statistics kept in memory: a view is bound to an event id and label; showing it (track) and
 * clicking it (reportClick) are recorded as "event/label/show" and "event/label/click".
 */
public class AnalyticsUtil {
    private static final Map<View, String> boundViews = new WeakHashMap<>();
    /** Recorded events, oldest first. */
    public static final List<String> events = new ArrayList<>();

    public static void bindView(String eventId, String label, View view) {
        boundViews.put(view, eventId + "/" + label);
    }

    public static void track(String eventId, String label, View view) {
        bindView(eventId, label, view);
        events.add(eventId + "/" + label + "/show");
    }

    public static void reportClick(View view) {
        String event = boundViews.get(view);
        if (event != null) {
            events.add(event + "/click");
        }
    }
}
