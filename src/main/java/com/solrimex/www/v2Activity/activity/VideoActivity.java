package com.solrimex.www.v2Activity.activity;

import android.os.Bundle;

import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.solrimex.www.activity.IjkVideoActivity;

import java.util.ArrayList;

/**
 * Plays a camera album's video: extra "name" is the title, extra "videoList" the album's VideoUrl
 * list, of which the first is played.
 */
public class VideoActivity extends IjkVideoActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<VideoUrl> videoList = (ArrayList<VideoUrl>) getIntent().getSerializableExtra("videoList");
        if (videoList != null && !videoList.isEmpty()) {
            getIntent().putExtra("url", videoList.get(0).getFormatUrl());
        }
        getIntent().putExtra("title", getIntent().getStringExtra("name"));
        super.onCreate(savedInstanceState);
    }
}
