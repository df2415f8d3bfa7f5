package com.solrimex.www.activity;

import android.os.Bundle;

import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;

/**
 * Hardware decoding test: plays the test stream (R.string.live_test_url, or extra "url") with
 * MediaCodec decoding switched on, so its status line shows whether this phone can decode it.
 */
public class DecodeTestActivity extends IjkVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("url") == null) {
            getIntent().putExtra("url", APP.get(R.string.live_test_url));
        }
        if (getIntent().getStringExtra("title") == null) {
            getIntent().putExtra("title", "H.264 MediaCodec");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean useMediaCodec() {
        return true;
    }
}
