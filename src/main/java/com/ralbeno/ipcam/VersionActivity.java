/*
 * Shows the about screen from the activity_about layout, with no other behaviour.
 */
package com.ralbeno.ipcam;

import android.app.Activity;
import android.os.Bundle;

public class VersionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about);
	}
}
