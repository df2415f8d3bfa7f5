/*
 * Runs a paged intro with a dot indicator and a start button that shows only on the last page. The
 * adapter is given the start button, and a page listener animates the button in on the final page
 * and out on every other page. Pressing it stores true under the NoSql_initWelcome key through
 * NoSqlHelper and finishes the activity.
 */
package com.solrimex.www.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solrimex.www.R;
import com.solrimex.www.adapter.WelcomeAdapter;
import com.ralvino.animation.ViewAnimations;
import com.ralvino.util.NoSqlHelper;

import me.relex.circleindicator.CircleIndicator;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "WelcomeActivity";

    WelcomeAdapter pagerAdapter;

    ViewPager viewPager;

    CircleIndicator indicator;

    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a translucent status bar the pager content is laid out beneath the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_welcome);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.activity_welcome_viewpager_default);
        indicator = (CircleIndicator) findViewById(R.id.activity_welcome_indicator_default);
        startButton = (Button) findViewById(R.id.activity_welcome_btn_start);
        // The activity itself is the click listener, and only this button is registered with it.
        startButton.setOnClickListener(this);
        pagerAdapter = new WelcomeAdapter(startButton);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 3 pages only position 2 shows the button; swiping back to position
                // 1 hides it again.
                if (position == pagerAdapter.getCount() - 1) {
                    ViewAnimations.animateIn(startButton);
                } else {
                    ViewAnimations.animateOut(startButton);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // The flag is written before finish(), so it is stored whether or not anything else runs
        // afterwards.
        NoSqlHelper.putBoolean(R.string.NoSql_initWelcome, true);
        finish();
    }
}
