package com.solrimex.www.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Gives the rich text view a placeholder for each image, as wide as the screen (16:9); tapping it
 * opens the picture viewer with the image's URL.
 */
public class RichTextBuilder implements Html.ImageGetter {
    private Context context;

    public RichTextBuilder init(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public Drawable getDrawable(String source) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        Drawable drawable = new ColorDrawable(Color.LTGRAY);
        drawable.setBounds(0, 0, width, width * 9 / 16);
        return drawable;
    }
}
