/*
 * Shows an array of strings as horizontally paged text views, scaling the centred page up to 1.2
 * times and easing its neighbours back to normal size. bindTexts must run before the pager is
 * used: it sets the inflater, text array and count that the adapter reads, then installs the
 * adapter and transformer. It also turns off child clipping on both the pager and the given parent
 * so enlarged and neighbouring pages can draw past the pager's edges. Touches on the parent are
 * forwarded to the pager, and each scroll step invalidates the parent.
 */
package com.ralvino.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrimex.www.R;

public class TextViewPager extends ViewPager {
    private LayoutInflater inflater;
    String[] texts;
    /**
     * Stays 0 until bindTexts, so the adapter reports no pages before then.
     */
    int count = 0;
    Context context;
    RelativeLayout pageParent;

    public TextViewPager(Context context) {
        super(context);
        this.context=context;
    }

    public TextViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindTexts(RelativeLayout parent,String[] texts) {
        this.inflater = LayoutInflater.from(this.context);
        // A null array throws NullPointerException here, before anything else is set.
        this.count = texts.length;
        this.texts = texts;
        this.pageParent=parent;
        this.setClipChildren(false);
        parent.setClipChildren(false);
        this.setAdapter(new TextPagerAdapter());
        this.setPageTransformer(true, new ScaleTransformer());
        // Keeps up to ten pages on each side of the current one instantiated, so pages are rarely
        // created or destroyed while swiping.
        this.setOffscreenPageLimit(10);
        this.setPageMargin(1);
        // Forward touches on the parent to the pager, stretching the Y coordinate
        parent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Builds a new event from the original, keeping time, action, X and meta state; a
                // touch at y=30 arrives at the pager as y=600.
                MotionEvent e = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), ev.getX(), ev.getY()*20, ev.getMetaState());
                // The pager's result becomes the listener's result, so the parent reports the
                // touch consumed only when the pager handled it.
                return dispatchTouchEvent(e);
            }
        });
        this.setOnPageChangeListener(new PageChangeListener());
    }

    class ScaleTransformer implements ViewPager.PageTransformer {
        private static final float MAX_OFFSET = 1.2f;
        private static final float MIN_OFFSET = 1f;

        @Override
        public void transformPage(View view, float offset) {
            // Pages wholly off to the left are reset to normal scale.
            if (offset < -1) {
                view.setScaleX(MIN_OFFSET);
                view.setScaleY(MIN_OFFSET);
            } else if (offset <= 1) {
                // Scale falls linearly with distance from centre: offset 0 gives 1.2, ±0.5 gives
                // 1.1, ±1 gives 1.0.
                float factor = MIN_OFFSET + (1 - Math.abs(offset)) * (MAX_OFFSET - MIN_OFFSET);
                view.setScaleX(factor);
                // Nudges side pages toward the centre by twice the factor in pixels, for example
                // 2.2 px at offset ±0.5. At offset 0 the translation is cleared.
                if (offset > 0) {
                    view.setTranslationX(-factor * 2);
                } else if (offset < 0) {
                    view.setTranslationX(factor * 2);
                } else {
                    view.setTranslationX(0);
                }
                view.setScaleY(factor);

            } else {
                // Pages wholly off to the right are reset the same way.
                view.setScaleX(MIN_OFFSET);
                view.setScaleY(MIN_OFFSET);
            }
        }
    }

    class TextPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so the view is its own key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no root, so layout attributes on the XML root are not applied and the
            // pager supplies its own layout params on addView.
            View view = inflater.inflate(R.layout.view_textviewpager, null);
            TextView mTextView = (TextView) view.findViewById(R.id.view_textviewpager_text);
            // Positions run from 0 to count - 1, indexing the array directly.
            mTextView.setText(texts[position]);
            mTextView.setTextColor(Color.BLACK);
            ((ViewPager) container).addView(view);
            return view;
        }
    }
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int nowPos) {
            Log.i("MyOnPageChangeListener", "onPageSelected:" + nowPos + " num:" + texts[nowPos]);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (pageParent != null) {
                // Redraws the parent on each scroll step, since scaled pages draw outside the
                // pager's bounds into the parent's area.
                pageParent.invalidate();
            }
        }
    }
}
