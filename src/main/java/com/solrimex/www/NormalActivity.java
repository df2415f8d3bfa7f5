package com.solrimex.www;

import android.os.Bundle;

import com.solrimex.www.activity.base.BaseActivity;

/**
 * Shows the start layout; swipe-back behaviour comes from BaseActivity.
 */
public class NormalActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_start);
	}
}
