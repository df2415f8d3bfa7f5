/*
 * Splash screen that waits briefly, then opens FragmentMainActivity and closes itself. A
 * background thread sleeps 100 ms and sends message 1 to a Handler created in onCreate on the main
 * thread, which starts the next activity there.
 */
package com.solrimex.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.solrimex.www.R;
import com.solrimex.www.fragment.FragmentMainActivity;

public class AppStartActivity extends Activity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_app_start);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 acts; finishing removes the splash from the back stack.
                if (msg.what == 1) {
                    Intent intent = new Intent(AppStartActivity.this,
                            FragmentMainActivity.class);
                    startActivity(intent);
                    AppStartActivity.this.finish();
                }
            }
        };

        Thread thread = new Thread(new StartSignalTask());
        thread.start();
    }

    class StartSignalTask implements Runnable {
        public void run() {
            try {
                // The wait runs off the main thread; if it is interrupted the message is never
                // sent and the splash stays open.
                Thread.sleep(100);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                System.out.println("start_send...");
            } catch (Exception e) {
                System.out.println("thread error...");
            }
        }
    }
}
