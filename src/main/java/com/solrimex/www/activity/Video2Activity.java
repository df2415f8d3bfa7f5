/*
 * Displays the activity_video2 layout with no further setup, logic or state; all of its content
 * comes from that layout.
 */
package com.solrimex.www.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solrimex.www.R;

public class Video2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2);
    }

}
