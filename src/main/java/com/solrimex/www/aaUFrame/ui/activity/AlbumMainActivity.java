/*
 * Builds a two-tab album screen: it adds a panorama fragment and a project fragment to a
 * ViewPager, and links that pager to the tab bar. The back key is intercepted while any fragment
 * reports that it is busy. In that case the first press only shows a warning, and a second press
 * within two seconds closes the activity.
 */
package com.solrimex.www.aaUFrame.ui.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.droidlover.xdroidbase.base.XFragmentAdapter;

import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.constants.Busy;
import com.solrimex.www.aaUFrame.base.UBaseActivity;
import com.solrimex.www.aaUFrame.ui.fragment.PanoramaFragment;
import com.solrimex.www.aaUFrame.ui.fragment.ProjectFragment;
import com.solrimex.www.databinding.AlbumMainBinding;

import java.util.ArrayList;
import java.util.List;

public class AlbumMainActivity extends UBaseActivity<AlbumMainBinding> {
    /**
     * These titles name both the tabs and the adapter's pages, so their order must match the order
     * of the fragments list.
     */
    String[] titles = {"相机场景", "场景文件夹"};

    List<Fragment> fragments = new ArrayList<>();

    protected long lastBackPressTime = 0;

    XFragmentAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        getBinding().fragmentTabs.addTab(getBinding().fragmentTabs.newTab().setText(titles[0]));
        getBinding().fragmentTabs.addTab(getBinding().fragmentTabs.newTab().setText(titles[1]));

        fragments.add(new PanoramaFragment());
        fragments.add(new ProjectFragment());

        if (pagerAdapter == null)
            pagerAdapter = new XFragmentAdapter(getSupportFragmentManager(), this.fragments, titles);
        getBinding().viewPager.setAdapter(pagerAdapter);

        // A limit of 6 is above the page count of 2, so both fragments stay alive and keep their
        // state while the user swipes.
        getBinding().viewPager.setOffscreenPageLimit(6);

        // TabLayout rebuilds its tabs from the adapter's page titles here, and these come from the
        // same titles array as the tabs added above.
        getBinding().fragmentTabs.setupWithViewPager(getBinding().viewPager);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragments != null)
            fragments.clear();
    }


    @Override
    public void onClick(View v) {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown:keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            boolean isbusy = false;
            // Each fragment is cast to Busy, so every fragment in the list must implement it or
            // back presses throw ClassCastException.
            for (Fragment f : fragments) {
                if (((Busy) f).isBusy()) {
                    isbusy = true;
                    break;
                }
            }

            if (isbusy) {
                // Example: lastBackPressTime starts at 0, so the first busy press at time t shows
                // the warning and records t. A press at t+1500 finishes the activity, while a
                // press at t+2500 only warns again.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    try {
                        Snackbar.make(getBinding().viewPager, "正在执行上传或下载,确认退出再按一次返回.", Snackbar.LENGTH_LONG).show();
                        lastBackPressTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        finish();
                    }
                } else {
                    finish();
                }
                // Returning true consumes the key, so the default back handling is skipped while a
                // fragment is busy.
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);

    }
}
