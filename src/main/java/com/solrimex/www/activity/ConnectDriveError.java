/*
 * Error screen shown when connecting to the device fails; its retry button opens
 * ConnectDriveActivity again.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solrimex.www.R;

public class ConnectDriveError extends Activity{
    Button retryButton;
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device_error);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        retryButton = (Button) findViewById(R.id.btn_again);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing right after starting the connection screen keeps this error page off
                // the back stack, so pressing back there does not return to it.
                Intent intent = new Intent(ConnectDriveError.this,ConnectDriveActivity.class);
                ConnectDriveError.this.startActivity(intent);
                ConnectDriveError.this.finish();
            }
        });
    }
}
