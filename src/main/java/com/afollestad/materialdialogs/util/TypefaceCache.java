/*
 * Loads typefaces from the "fonts/" assets folder and caches them by name in one static map,
 * locking the map for every lookup. A failed load returns null and is not cached, so the next call
 * tries again.
 */
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceCache {

    private static final SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    public static Typeface getTypeface(Context context, String font) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(font)) {
                Typeface t;
                try {
                    t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", font));
                    typefaceCache.put(font, t);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return typefaceCache.get(font);
        }
    }
}
