/*
 * onInterceptTouchEvent records the down point and starts tracking only inside the left edge
 * strip. It claims the gesture once a rightward move beats both the touch slop and the vertical
 * move. onTouchEvent then turns each move into offset through setOffset, and on release slideTo
 * animates offset to 0 or to the full width. offset is the shared state: setOffset translates the
 * content and invalidates, so drawChild paints the previous page and a shadow in the uncovered
 * strip. attachHelper must run first, because canDrag needs both the helper and the content view.
 */
package com.github.obnonia.parallaxbacklayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content. A drag that starts at the left edge slides the content to the
 * right, showing the previous activity's content behind it with a parallax offset; releasing past
 * a third of the width (or scrollToFinish) slides it out and finishes the activity.
 */
public class ParallaxBackLayout extends FrameLayout {
    private final Activity activity;
    private ParallaxBackHelper helper;
    private View contentView;
    private boolean enableGesture = true;
    /**
     * The edge strip is 20dp wide; at density 3 that is 60px.
     */
    private final int edgeSize;
    private final int touchSlop;
    private final Drawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x00000000, 0x17000000, 0x43000000});
    private float downX, downY;
    private boolean tracking;
    private float offset;
    /**
     * The running slide, kept so a new slide can cancel it.
     */
    private ValueAnimator animator;

    public ParallaxBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        edgeSize = (int) (20 * density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** Moves the window's content into this layout. */
    public void attachHelper(ParallaxBackHelper helper) {
        this.helper = helper;
        // The decor's first child is the window content. It is removed from the decor before being
        // added here, because a view that still has a parent cannot be added to another one.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        contentView = content;
        decor.addView(this);
    }

    public View getContentView() {
        return contentView;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void scrollToFinish() {
        // Before layout the width is 0, so nothing can slide and the activity finishes at once.
        if (contentView == null || getWidth() == 0) {
            finishActivity();
            return;
        }
        slideTo(getWidth(), true);
    }

    private boolean canDrag() {
        return enableGesture && contentView != null && helper != null && helper.hasPrevious();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A drag counts only when it starts inside the edge strip.
                tracking = downX < edgeSize;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // For example, with a slop of 24px, a move of dx 30 and dy 10 is claimed, while dx
                // 30 and dy 40 is left to the children as a vertical scroll.
                if (tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end tracking before the gesture is claimed.
                tracking = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking || !canDrag()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so moving left of the start point never shifts the content left.
                setOffset(Math.max(0, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // With a width of 1080 the threshold is 360: an offset of 400 slides out and
                // finishes, while 300 slides back to 0.
                boolean out = offset > getWidth() / 3f;
                slideTo(out ? getWidth() : 0, out);
                break;
        }
        // All events are consumed while tracking, so the children see none of the drag.
        return true;
    }

    private void setOffset(float x) {
        offset = x;
        contentView.setTranslationX(x);
        invalidate();
    }

    private void slideTo(float target, final boolean finish) {
        if (animator != null) animator.cancel();
        // The animation starts from the current offset, so it continues from wherever the finger
        // let go.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish) finishActivity();
            }
        });
        animator.start();
    }

    private void finishActivity() {
        if (!activity.isFinishing()) {
            activity.finish();
            // No window exit animation is played, because the content has already slid off screen.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == contentView && offset > 0 && helper != null) {
            ParallaxBackHelper previous = helper.getPrevious();
            if (previous != null && previous != helper) {
                canvas.save();
                // Painting is clipped to the uncovered strip from 0 to offset, left of the moving
                // content.
                canvas.clipRect(0, 0, offset, getHeight());
                // Parallax: with a width of 900 and an offset of 300, the previous content is
                // shifted by -200. The shift reaches 0 when offset equals the width, so the
                // previous page moves at a third of the speed.
                canvas.translate((offset - getWidth()) / 3f, 0);
                previous.drawContent(canvas);
                canvas.restore();
            }
            int shadowWidth = (int) (10 * getResources().getDisplayMetrics().density);
            // A 10dp shadow ends at the content's left edge, so it follows the drag.
            shadow.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
            shadow.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
