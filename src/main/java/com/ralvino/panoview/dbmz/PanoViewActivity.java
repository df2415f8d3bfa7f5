/*
 * Builds a bare FrameLayout in code, gives it the id android.R.id.custom as the fragment
 * container, and adds one PanoFragment to it.
 */
package com.ralvino.panoview.dbmz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.solrimex.www.fragment.PanoFragment;

/**
 * The panorama viewer: the panorama categories of PanoFragment on a screen of their own.
 */
public class PanoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // PanoFragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.custom, new PanoFragment())
                    .commit();
        }
    }
}
