/*
 * Holds one grid row's views: a title, four per-device thumbnail slots, a single image view and
 * two layouts that CameraItem shows one at a time. refreshBackground paints the row grey when its
 * linked item is highlighted and transparent otherwise.
 */
package com.solrimex.www.aaUFrame.object;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvino.view.UImageView;

public class ItemViewHolder {
    public TextView titleView;
    /**
     * Indexed like CameraItem's media keys, so slot i shows the file from device index i.
     */
    public UImageView[] thumbViews = new UImageView[4];
    public UImageView thumbView;
    public LinearLayout itemLayout;
    public LinearLayout thumbLayout;
    public LinearLayout placeholderLayout;

    public CameraItem item;

    public void refreshBackground() {
        if (item == null || itemLayout == null) {
            return;
        }
        if (item.isHighlighted()) {
            itemLayout.setBackgroundColor(Color.rgb(0xb8, 0xb8, 0xb8));
        } else {
            itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
