// Stand-in for the MD360 player library com.asha.vrlib (not served): no GL rendering; it keeps the settings and hands the code its texture/surface callbacks.
package com.asha.vrlib.model;

import android.content.Context;

import com.asha.vrlib.MDVRLibrary;

public class MDHotspotBuilder {
    public final MDVRLibrary.IImageLoadProvider imageLoadProvider;
    public float width = 2;
    public float height = 2;
    public String title;
    public Context context;
    public int drawableRes;
    public MDPosition position;
    public MDVRLibrary.ITouchPickListener clickListener;

    private MDHotspotBuilder(MDVRLibrary.IImageLoadProvider imageLoadProvider) {
        this.imageLoadProvider = imageLoadProvider;
    }

    public static MDHotspotBuilder create(MDVRLibrary.IImageLoadProvider imageLoadProvider) {
        return new MDHotspotBuilder(imageLoadProvider);
    }

    public MDHotspotBuilder size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public MDHotspotBuilder provider(Context context, int drawableRes) {
        this.context = context;
        this.drawableRes = drawableRes;
        return this;
    }

    public MDHotspotBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MDHotspotBuilder position(MDPosition position) {
        this.position = position;
        return this;
    }

    public MDHotspotBuilder listenClick(MDVRLibrary.ITouchPickListener listener) {
        this.clickListener = listener;
        return this;
    }
}
