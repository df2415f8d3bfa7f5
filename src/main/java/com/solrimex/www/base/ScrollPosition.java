/*
 * Estimates a list's scroll offset in pixels, assuming every row is as tall as the first visible
 * child.
 */
package com.solrimex.www.base;

import android.view.View;

import com.ralvino.view.ListViewForScrollView;

public abstract class ScrollPosition {
    protected ListViewForScrollView listView;

    public int getScrollOffset(){
        int offset;
        View topView = listView.getChildAt(0);
        if (topView != null) {
            int position = listView.getFirstVisiblePosition();
            // For example, first visible position 5, row height 100 and top -30 give 30 + 500 =
            // 530. An empty list gives 0.
            offset = -topView.getTop() + position * topView.getHeight();
        } else {
            offset = 0;
        }

        return offset;
    }
}
