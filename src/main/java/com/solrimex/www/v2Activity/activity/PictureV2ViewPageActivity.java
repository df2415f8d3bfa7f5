package com.solrimex.www.v2Activity.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solrimex.www.activity.IjkVideoActivity;
import com.solrimex.www.activity.base.BaseActivity;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.v2Activity.adapter.V2PagerAdapter;
import com.solrimex.www.v2Activity.connect.CameraConfig;

/**
 * Pages through the rig's files that the gallery published to CameraConfig's menu items, starting
 * at extra "index"; a video page opens the player, a tap on a picture closes the viewer.
 */
public class PictureV2ViewPageActivity extends BaseActivity implements V2PagerAdapter.PagerCallback {
    private V2PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        setContentView(pager);
        adapter = new V2PagerAdapter(this, this, CameraConfig.getInstance().getMenuItems(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager.setAdapter(adapter);
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onDestroy() {
        adapter.releaseViews();
        super.onDestroy();
    }

    @Override
    public void animateIn() {
    }

    @Override
    public void animateOut() {
    }

    @Override
    public void onVideoClick(MediaFile item) {
        IjkVideoActivity.intentTo(this, item.getBackupUrl(), item.getFileKey());
    }
}
