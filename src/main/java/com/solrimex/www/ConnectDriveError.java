/*
 * Shows the connection-error layout and attaches an AgainClickListener to its retry button.
 */
package com.solrimex.www;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import unnamed.AgainClickListener;

public class ConnectDriveError extends Activity {
	private Button again;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_device_error);
		// The cast requires btn_again to be a Button in this layout.
		again =(Button) findViewById(R.id.btn_again);
		again.setOnClickListener(new AgainClickListener(this));
	}

}
