// Stand-in for the CircleRefreshLayout library (com.tuesda.walker.circlerefresh, not served): pull-to-refresh on the support SwipeRefreshLayout.
package com.tuesda.walker.circlerefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * This stub extends SwipeRefreshLayout and shows its spinner. The library draws its own animated
 * circle header instead.
 */
public class CircleRefreshLayout extends SwipeRefreshLayout {

    public interface OnCircleRefreshListener {
        void completeRefresh();

        void refreshing();
    }

    private OnCircleRefreshListener circleListener;

    public CircleRefreshLayout(Context context) {
        super(context);
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnCircleRefreshListener listener) {
        circleListener = listener;
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (circleListener != null) circleListener.refreshing();
            }
        });
    }

    /** Ends the refresh animation and tells the listener. */
    public void finishRefreshing() {
        setRefreshing(false);
        if (circleListener != null) circleListener.completeRefresh();
    }
}
