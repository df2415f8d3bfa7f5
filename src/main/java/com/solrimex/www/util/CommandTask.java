package com.solrimex.www.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solrimex.config.Config;
import com.solrimex.www.connect.RemoteCam;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks once that the camera answers. The first parameter is sent to the handler as the message's what (the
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

    /** The host has no ping program: the camera answers when its command port takes a connection. */
    private String ping(String address) {
        String[] camera = RemoteCam.cameraAddress(address);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(camera[0], Integer.parseInt(camera[1])), 3000);
            return "success";
        } catch (IOException e) {
            return "faild";
        }
    }
}
