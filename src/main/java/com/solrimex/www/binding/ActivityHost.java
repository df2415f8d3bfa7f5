/*
 * Defines what an activity must provide so other components can reach it through this interface
 * alone. That covers its Activity, a Handler, a Volley RequestQueue, plain and action messages,
 * general and photo loading indicators, and title and info text. It also covers the video, battery
 * and floating-button controllers, gyro and width values, camera connection, restart and exit, and
 * each dialog it holds. The activity's concrete type stays hidden from callers, so any host that
 * implements every method can stand in for it.
 */
package com.solrimex.www.binding;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.android.volley.RequestQueue;
import com.solrimex.www.v2Activity.dialog.DetailMenuDialog;
import com.solrimex.www.v2Activity.dialog.GyroResetDialog;
import com.solrimex.www.v2Activity.dialog.ModeMenuDialog;
import com.solrimex.www.v2Activity.dialog.ProgressDialog2;
import com.solrimex.www.v2Activity.dialog.QuickSetDialog;
import com.solrimex.www.v2Activity.dialog.ThumbDialog;
import com.solrimex.www.v2Activity.controls.BatteryIndicator;
import com.solrimex.www.v2Activity.controls.FloatingButtonController;
import com.solrimex.www.v2Activity.video.VideoV2Controller;

public interface ActivityHost {
    Activity context();
    Handler handler();
    RequestQueue requestQueue();

    void show(String message);
    void showLong(String text);

    /**
     * Shows text together with one action label; clickListener is the handler attached to that
     * action.
     */
    void showAction(String text, String actionText, View.OnClickListener clickListener);

    void showLoading();
    void hideLoading();
    void showTakePhotoLoading();
    void hideTakePhotoLoading();

    VideoV2Controller video();
    BatteryIndicator batteryManagement();
    FloatingButtonController flatButtonStop();

    void showTxtInfo();
    void setTxtTitle(String title);
    void hideTxtInfo();

    void connectCamera();

    int getWidth();

    void showGyroInfo(String text);
    TextTransformer isoChangeListener();
    void onPhoneGyroChange(float x, float y, float z);

    void reStart();
    void exitActivity();


    ModeMenuDialog dialogMenu1();
    DetailMenuDialog dialogMenu2();
    ProgressDialog2 dialogProgress();
    GyroResetDialog dialogGyroReset();
    QuickSetDialog dialogMenuQuickSet();
    ThumbDialog dialogThumb();
    boolean hideAllDialog();
}
