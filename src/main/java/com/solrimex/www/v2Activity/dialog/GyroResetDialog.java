/*
 * Shows a bottom-anchored AlertDialog holding a gyro view with reset and close buttons. Every
 * show() inflates a fresh layout and builds a new dialog, replacing the gyroView and dialog
 * fields. The reset button asks the camera presenter singleton to send a gyro calibration, and
 * close dismisses the dialog. updateGyro() forwards its three readings to the current gyro view.
 * Before the first show() these fields are null, so isShowing() returns false and hide() and
 * updateGyro() do nothing.
 */
package com.solrimex.www.v2Activity.dialog;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solrimex.www.R;
import com.solrimex.www.binding.ActivityHost;
import com.solrimex.www.v2Activity.connect.CameraConnectPresenter;
import com.ralvino.view.GyroView;

public class GyroResetDialog  {


    private static final String TAG = "DialogGyroReset";
    GyroView gyroView;
    Button resetButton;
    Button closeButton;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    LayoutInflater inflater;
    ActivityHost host;
    View view;

    public GyroResetDialog(ActivityHost host) {
        this.host = host;
    }



    public boolean isShowing(){
        if (dialog == null) {
            return false;
        } else {
            return dialog.isShowing();
        }
    }

    public void show(){
        inflateViews();
        builder = new AlertDialog.Builder(host.context(), R.style.dialog);
        builder.setTitle("");
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        // The window is adjusted only after show(). Bottom gravity, zero decor padding and
        // full-width, content-height layout params make the dialog span the screen edge to edge
        // along the bottom.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void hide(){
        if(dialog != null ) dialog.dismiss();
    }

    private void inflateViews(){
        inflater = host.context().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_gyro_reset,
                (ViewGroup) host.context().findViewById(R.id.dialog));
        gyroView  = (GyroView) view.findViewById(R.id.dialogGyroView);
        resetButton = (Button) view.findViewById(R.id.btnReset);
        // Each tap sends one calibration request through the presenter singleton; the dialog stays
        // open.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraConnectPresenter.getInstance().sendGyroCal();
            }
        });
        closeButton = (Button) view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    public void updateGyro(float r,float p,float y){
        // Readings that arrive before the first show() are dropped by the null check.
        if(gyroView != null ) gyroView.onSensorUpdate(r, p, y);
    }

}
