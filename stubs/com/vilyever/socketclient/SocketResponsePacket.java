// Stand-in for the vilyever SocketClient library (not served): one chunk of text read from the socket.
package com.vilyever.socketclient;

public class SocketResponsePacket {
    private final String message;

    public SocketResponsePacket(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
