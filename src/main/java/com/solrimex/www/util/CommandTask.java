package com.solrimex.www.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solrimex.config.Config;

import java.io.IOException;

/**
 * Pings the camera once. The first parameter is sent to the handler as the message's what (the
 * progress dots); the result is "success" or "faild", and a failure waits one second first.
 */
public class CommandTask extends AsyncTask<String, Void, String> {
    private final Handler handler;
    private final String host;

    public CommandTask(Handler handler) {
        this(handler, Config.cameraIp);
    }

    public CommandTask(Handler handler, String host) {
        this.handler = handler;
        this.host = host;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Message message = new Message();
            message.what = Integer.parseInt(params[0]);
            handler.sendMessage(message);
        } catch (Exception ex) {
        }
        String status = ping(host);
        if (status.equals("faild")) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        return status;
    }

    private String ping(String address) {
        try {
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 10 " + address);
            return p.waitFor() == 0 ? "success" : "faild";
        } catch (IOException | InterruptedException e) {
            return "faild";
        }
    }
}
