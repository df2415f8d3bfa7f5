/*
 * Checks whether a TCP endpoint accepts connections: create stores host, port and sink, then
 * starts checkConnection, whose worker thread opens and closes a socket and reports the outcome to
 * the sink.
 */
package com.solrimex.www.connection;

import com.solrimex.www.binding.StatusSink;

import java.net.Socket;

public class SocketChecker {
    String host;
    int port;
    StatusSink listener;
    boolean connected;
    public static SocketChecker create(String dest_ip, int dest_prot,final StatusSink listener){
        SocketChecker sc=new SocketChecker();
        sc.host=dest_ip;
        sc.port=dest_prot;
        sc.listener=listener;
        sc.checkConnection();
        return sc;
    }
    public void checkConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A refused connection or unresolvable host throws into the outer catch and is
                    // reported as false; onStatus always runs on this worker thread, never the
                    // caller's.
                    Socket socket = new Socket(host, port);
                    connected = socket.isConnected();
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    connected=false;
                }
                listener.onStatus(host,port,connected);
            }
        }).start();
    }
}
