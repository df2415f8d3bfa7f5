/*
 * Shows one picture full screen, scaled to fit with its aspect ratio kept, loaded by Picasso from
 * the "url" extra; a tap closes it.
 */
package com.solrimex.www.v2Activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solrimex.www.activity.base.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * Shows one picture, extra "url", full screen; a tap closes it.
 */
public class PictureV2Acitvity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        // Picasso loads in the background, so the view stays empty until the image arrives.
        Picasso.with(this).load(getIntent().getStringExtra("url")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
