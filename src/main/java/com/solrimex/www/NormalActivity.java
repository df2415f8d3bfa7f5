package com.solrimex.www;

import android.os.Bundle;

import com.solrimex.www.data.SwipeBackActivity;

/**
 * Shows the start layout; swipe-back behaviour comes from SwipeBackActivity.
 */
public class NormalActivity extends SwipeBackActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_start);
	}
}
