/*
 * Supplies the pages of a ViewPager, each one a full-size ImageView showing one of five welcome
 * drawables picked by position, with a page count that callers can grow or shrink at runtime.
 */
package com.solrimex.www.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.solrimex.www.R;

import java.util.Random;

/**
 * Welcome 页面 Adapter
 */
public class WelcomeAdapter extends PagerAdapter {

    private final Random random = new Random();

    /**
     * Number of pages reported to the pager; starts at 5 unless the int constructor sets it, and
     * increment and decrement change it afterwards.
     */
    private int pageCount;

    private Button button;

    public WelcomeAdapter() {
        pageCount = 5;
    }

    public WelcomeAdapter(Button button) {
        pageCount = 5;
        this.button = button;
    }

    public WelcomeAdapter(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the ImageView itself as the
        // page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the ImageView added in instantiateItem, so removing it detaches
        // exactly that page.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(container.getContext());
        img.setImageResource(getImageResource(position));
        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return img;
    }

    public int getImageResource(int position) {
        int res;
        // Positions 0 to 3 get their own drawable; every other position, including 4, anything
        // past it and negatives, falls to welcome_5, so with pageCount 7 pages 4, 5 and 6 all show
        // welcome_5.
        switch (position) {
            case 0:
                res = R.drawable.welcome_1;
                break;
            case 1:
                res = R.drawable.welcome_2;
                break;
            case 2:
                res = R.drawable.welcome_3;
                break;
            case 3:
                res = R.drawable.welcome_4;
                break;
            default:
                res = R.drawable.welcome_5;
        }
        return res;
    }

    public void increment() {
        pageCount++;
        // Tells the pager the count changed so it asks getCount again.
        notifyDataSetChanged();
    }

    public void decrement() {
        pageCount--;
        // Clamp so the count never drops below zero; calling decrement at 0 leaves 0.
        pageCount = pageCount < 0 ? 0 : pageCount;
        notifyDataSetChanged();
    }

}
