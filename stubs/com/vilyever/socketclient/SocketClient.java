// Stand-in for the vilyever SocketClient library (not served): a plain TCP text client that connects on a background thread and reports text as it is read.
package com.vilyever.socketclient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SocketClient {
    public interface SocketDelegate {
        void onConnected(SocketClient client);

        void onDisconnected(SocketClient client);

        void onResponse(SocketClient client, SocketResponsePacket response);
    }

    private final String host;
    private final int port;
    private final List<SocketDelegate> delegates = new ArrayList<>();
    private String charsetName = "UTF-8";
    private volatile Socket socket;
    private volatile boolean connecting;

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void registerSocketDelegate(SocketDelegate delegate) {
        synchronized (delegates) {
            delegates.add(delegate);
        }
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    /** There is no heartbeat in this client, so nothing to turn off. */
    public void disableHeartBeat() {
    }

    public String getAddress() {
        return host + ":" + port;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Starts connecting unless connected or already trying; returns at once. */
    public synchronized void connect() {
        if (isConnected() || connecting) {
            return;
        }
        connecting = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, port), 5000);
                } catch (IOException e) {
                    connecting = false;
                    return;
                }
                socket = s;
                connecting = false;
                for (SocketDelegate d : delegates()) {
                    d.onConnected(SocketClient.this);
                }
                read(s);
            }
        }, "SocketClient-" + getAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void read(Socket s) {
        try {
            Reader in = new InputStreamReader(s.getInputStream(), charsetName);
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                SocketResponsePacket packet = new SocketResponsePacket(new String(buf, 0, n));
                for (SocketDelegate d : delegates()) {
                    d.onResponse(this, packet);
                }
            }
        } catch (IOException e) {
        }
        disconnect();
    }

    public void send(String message) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(message.getBytes(charsetName));
            out.flush();
        } catch (IOException e) {
            disconnect();
        }
    }

    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
        }
        for (SocketDelegate d : delegates()) {
            d.onDisconnected(this);
        }
    }

    private List<SocketDelegate> delegates() {
        synchronized (delegates) {
            return new ArrayList<>(delegates);
        }
    }
}
