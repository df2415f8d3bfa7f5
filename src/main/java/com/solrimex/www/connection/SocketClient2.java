/*
 * Connects to host and port with a 5 s timeout, then turns its own thread into a Looper thread. On
 * that thread, sendHandler writes each message's obj as UTF-8 text to the socket. Received text
 * goes to handler in raw read chunks, not split into messages. close may be called from any
 * thread, before or after the loop starts; closed records an early call so run can finish the
 * close once the looper exists.
 */
package com.solrimex.www.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Plain TCP text client run on its own thread. It reports to handler: what 1 once the connection
 * attempt ends (connected holds the result), what 2 with each piece of text received. Text is sent
 * by posting a message whose obj is the text to sendHandler.
 */
public class SocketClient2 implements Runnable {
    public volatile boolean connected = false;
    public volatile Handler sendHandler;

    private final Handler handler;
    private final String host;
    private final String port;
    private Socket socket;
    private volatile Looper looper;
    private volatile boolean closed;

    public SocketClient2(Handler handler, String host, String port) {
        this.handler = handler;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            socket = new Socket();
            // A non-numeric port throws here and is caught below like a failed connect.
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
            connected = true;
        } catch (Exception e) {
            connected = false;
        }
        Looper.prepare();
        looper = Looper.myLooper();
        // Created before what 1 is sent, so handler can use sendHandler as soon as it hears the
        // result; messages are ignored while not connected.
        sendHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (connected && msg.obj != null) {
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write(msg.obj.toString().getBytes("UTF-8"));
                        out.flush();
                    } catch (IOException e) {
                        connected = false;
                    }
                }
            }
        };
        handler.sendEmptyMessage(1);
        if (connected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receive();
                }
            }).start();
        }
        // Covers a close that came before looper was set, when its quit could not reach the loop.
        if (closed) {
            close();
        }
        Looper.loop();
    }

    private void receive() {
        char[] buf = new char[1024];
        try {
            InputStreamReader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
            int n;
            while ((n = in.read(buf)) > 0) {
                // Each chunk of up to 1024 chars is posted as is, so one reply may arrive in
                // several what 2 messages.
                handler.obtainMessage(2, new String(buf, 0, n)).sendToTarget();
            }
        } catch (IOException e) {
        }
        // Only marks the link down; no message tells handler that the stream ended.
        connected = false;
    }

    public void close() {
        closed = true;
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        if (looper != null) {
            looper.quit();
        }
    }
}
