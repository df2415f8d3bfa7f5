/*
 * Drives a device over TCP through SocketClient2, which runs on its own thread and posts results
 * back to this activity's Handler. Message 1 reports whether the connection succeeded, and message
 * 2 carries the device's integer answer to a request. The take-photo button opens a non-cancelable
 * progress dialog and sends defaultMessage through the client's sendHandler. Six camera buttons
 * act as a single-choice group: all are reset, then the chosen one gets the highlighted drawable.
 * onDestroy closes the client and clears the client and thread fields.
 */
package com.solrimex.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.www.R;
import com.solrimex.www.connection.SocketClient2;

public class TcpAcitvity extends Activity implements View.OnClickListener {
    SocketClient2 client;
    Thread thread;
    TextView footerInfo;
    ProgressBar loadingBar;
    Button takePhotoButton;
    ProgressDialog progressDialog;
    String tag = "TcpAcitvity";
    /**
     * Host and port come from JVM system properties when set, or fall back to the defaults. The
     * port stays a String and is handed to SocketClient2 as is.
     */
    String host = System.getProperty("tcp.host", "192.168.11.123");
    String port = System.getProperty("tcp.port", "2001");
    String defaultMessage = "123";
    int receivedValue = 0;
    Button cameraButton1, cameraButton2, cameraButton3, cameraButton4, cameraButton5, cameraButton6;
    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread and can touch views. The socket thread only posts to it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // After onDestroy sets client to null, a late status message from the socket
                    // thread is ignored.
                    if (client == null) {
                        break;
                    }
                    if (client.connected) {
                        showStatus("连接成功.");
                    } else {
                        showStatus("连接失败.");
                    }
                    break;
                case 2:
                    // The device's answer ends the wait. A payload that is not an integer throws
                    // NumberFormatException on the UI thread.
                    dismissProgressDialog();
                    receivedValue = Integer.parseInt(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcp);
        initViews();
        connectClient();
        // Hides the loading bar right after the connect thread starts. The bar does not wait for
        // the connection result, which arrives later as message 1.
        hideLoadingBar();
    }

    private void initViews() {
        takePhotoButton = (Button) findViewById(R.id.main_tcp_btn_take_photo);
        footerInfo = (TextView) findViewById(R.id.main_tcp_text_footer_info);
        loadingBar = (ProgressBar) findViewById(R.id.main_tcp_video_loading_progress);
        takePhotoButton.setOnClickListener(this);
        cameraButton1 = (Button) findViewById(R.id.main_tcp_btn_camera_1);
        cameraButton2 = (Button) findViewById(R.id.main_tcp_btn_camera_2);
        cameraButton3 = (Button) findViewById(R.id.main_tcp_btn_camera_3);
        cameraButton4 = (Button) findViewById(R.id.main_tcp_btn_camera_4);
        cameraButton5 = (Button) findViewById(R.id.main_tcp_btn_camera_5);
        cameraButton6 = (Button) findViewById(R.id.main_tcp_btn_camera_6);
        cameraButton1.setOnClickListener(this);
        cameraButton2.setOnClickListener(this);
        cameraButton3.setOnClickListener(this);
        cameraButton4.setOnClickListener(this);
        cameraButton5.setOnClickListener(this);
        cameraButton6.setOnClickListener(this);
        Log.d(tag, host + ":" + port);
    }

    private void connectClient() {
        // The thread check stops a second connection from starting. onDestroy resets thread to
        // null.
        if (thread == null) {
            showStatus("正在连接.");
            client = new SocketClient2(handler, host, port);
            thread = new Thread(client);
            thread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is not cancelable. It is dismissed when another showProgressDialog call
            // replaces it, when the device answers, when sending fails, or when the activity is
            // destroyed.
            case R.id.main_tcp_btn_take_photo:
                showStatus("Start take photo.");
                showProgressDialog("正在准备");
                sendMessage(defaultMessage);
                break;
            default:
                // Every other clicked view is treated as a camera button. An id that matches no
                // case in selectCamera only resets the six buttons.
                selectCamera(v.getId());
                break;
        }
    }

    private void selectCamera(int viewId) {
        // Resetting first ensures that only the button matched below shows the highlighted
        // drawable. All six keep black text either way.
        resetCameraButtons();
        int blackColor = Color.parseColor("#000000");
        Drawable unCheckedDrawable = this.getResources().getDrawable(R.drawable.btn_camera_un);
        switch (viewId) {
            case R.id.main_tcp_btn_camera_1:
                cameraButton1.setTextColor(blackColor);
                cameraButton1.setBackgroundDrawable(unCheckedDrawable);
                onCameraSelected(1);
                break;
            case R.id.main_tcp_btn_camera_2:
                cameraButton2.setTextColor(blackColor);
                cameraButton2.setBackgroundDrawable(unCheckedDrawable);
                onCameraSelected(2);
                break;
            case R.id.main_tcp_btn_camera_3:
                cameraButton3.setTextColor(blackColor);
                cameraButton3.setBackgroundDrawable(unCheckedDrawable);
                onCameraSelected(3);
                break;
            case R.id.main_tcp_btn_camera_4:
                cameraButton4.setTextColor(blackColor);
                cameraButton4.setBackgroundDrawable(unCheckedDrawable);
                onCameraSelected(4);
                break;
            case R.id.main_tcp_btn_camera_5:
                cameraButton5.setTextColor(blackColor);
                cameraButton5.setBackgroundDrawable(unCheckedDrawable);
                onCameraSelected(5);
                break;
            case R.id.main_tcp_btn_camera_6:
                cameraButton6.setTextColor(blackColor);
                cameraButton6.setBackgroundDrawable(unCheckedDrawable);
                onCameraSelected(6);
                break;
        }
    }

    /**
     * Receives the camera number, 1 to 6, matched in selectCamera.
     */
    private void onCameraSelected(int cameraIndex) {

    }

    private void resetCameraButtons() {
        Drawable preCheckedDrawable = this.getResources().getDrawable(R.drawable.btn_camera_pre);
        int blackColor = Color.parseColor("#000000");
        cameraButton1.setBackgroundDrawable(preCheckedDrawable);
        cameraButton2.setBackgroundDrawable(preCheckedDrawable);
        cameraButton3.setBackgroundDrawable(preCheckedDrawable);
        cameraButton4.setBackgroundDrawable(preCheckedDrawable);
        cameraButton5.setBackgroundDrawable(preCheckedDrawable);
        cameraButton6.setBackgroundDrawable(preCheckedDrawable);
        cameraButton1.setTextColor(blackColor);
        cameraButton2.setTextColor(blackColor);
        cameraButton3.setTextColor(blackColor);
        cameraButton4.setTextColor(blackColor);
        cameraButton5.setTextColor(blackColor);
        cameraButton6.setTextColor(blackColor);
    }

    private void showProgressDialog(String msg) {
        // Dismisses any earlier dialog before making a new one, so repeated taps never stack
        // dialogs.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        // A horizontal bar with max 100, so updateProgress values are percentages from 0 to 100.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void updateProgress(int value) {
        if (null != progressDialog) {
            progressDialog.setProgress(value);
        }
    }

    private void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    private void hideLoadingBar() {
        // The final state is GONE, which removes the bar from the layout. hideLoadingSpinner stops
        // at INVISIBLE and keeps its space.
        loadingBar.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    private void hideLoadingSpinner() {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    private void showStatus(String msg) {
        footerInfo.setText(msg);
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void sendMessage(String msgStr) {
        try {
            Message message = new Message();
            message.what = 2130;
            message.obj = msgStr;
            // A null client or sendHandler throws here, and so does a client that is not
            // connected; the exception is caught and logged, and the dialog is dismissed.
            if (!client.connected) {
                throw new IllegalStateException("not connected");
            }
            // The message is queued to the handler owned by the client, so the send happens away
            // from the UI thread.
            client.sendHandler.sendMessage(message);
        } catch (Exception e) {
            Log.d(tag, String.valueOf(e.getMessage()));
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // After super, dismissing the dialog avoids leaking its window once the activity is gone.
        // Closing the client ends the socket.
        super.onDestroy();
        hideLoadingSpinner();
        dismissProgressDialog();
        if (client != null) {
            client.close();
        }
        try {
            // Clearing both fields lets connectClient start again and makes pending status
            // messages skip their update.
            client = null;
            thread = null;
        } catch (Exception e) {

        }
    }

    class WorkerThread extends Thread {
        /**
         * Holds the camera number passed to the constructor, starting at 0 when none is given.
         */
        int cameraIndex = 0;

        WorkerThread(int cameraIndex) {
            this.cameraIndex = cameraIndex;
        }

        public void run() {

        }
    }
}
