package com.solrimex.www.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A shell session over telnet (commons-net). Replies are returned as ISO-8859-1 text, one char per
 * byte, so callers can re-decode them (decodeGbk).
 */
public class TelnetClient {
    private static final int TIMEOUT_MS = 30 * 1000;
    private final org.apache.commons.net.telnet.TelnetClient client;
    private final String prompt;
    private InputStream in;
    private OutputStream out;

    public interface OutputCallback {
        void onOutput(String text);
    }

    /**
     * @param termType terminal type sent to the server, e.g. "VT220"
     * @param prompt   the text that ends the shell's answer to a command, e.g. "#"
     */
    public TelnetClient(String termType, String prompt) {
        client = new org.apache.commons.net.telnet.TelnetClient(termType);
        this.prompt = prompt;
    }

    /** Connects and logs in with user and password, then waits for the shell prompt. */
    public void login(String host, int port, String user, String password) throws IOException {
        open(host, port);
        try {
            readUntil("ogin:", null);
            write(user);
            readUntil("assword:", null);
            write(password);
            readUntil(prompt, null);
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    /** Connects and logs in with a user that has no password, then waits for the shell prompt. */
    public void connect(String host, int port, String user) throws IOException {
        open(host, port);
        try {
            readUntil("ogin:", null);
            write(user);
            readUntil(prompt, null);
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    /** Closes the telnet connection. */
    public void disconnect() {
        try {
            if (client.isConnected()) client.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Runs a command and returns everything the shell printed up to the next prompt. */
    public String sendCommand(String command) {
        return sendCommand(command, null);
    }

    /** As sendCommand(command), handing each piece of output to callback as it arrives. */
    public String sendCommand(String command, OutputCallback callback) {
        try {
            write(command);
            return readUntil(prompt, callback);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void open(String host, int port) throws IOException {
        client.setConnectTimeout(TIMEOUT_MS);
        client.connect(host, port);
        client.setSoTimeout(TIMEOUT_MS);
        in = client.getInputStream();
        out = client.getOutputStream();
    }

    private void write(String line) throws IOException {
        out.write((line + "\n").getBytes("ISO-8859-1"));
        out.flush();
    }

    private String readUntil(String end, OutputCallback callback) throws IOException {
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[1024];
        while (true) {
            int n = in.read(buffer);
            if (n < 0) {
                if (text.length() == 0) throw new IOException("connection closed");
                return text.toString();
            }
            String piece = new String(buffer, 0, n, "ISO-8859-1");
            if (text.length() == 0) {
                // the space after the last prompt ("# ") may come in a read of its own
                piece = piece.replaceFirst("^ +", "");
            }
            text.append(piece);
            if (callback != null) callback.onOutput(piece);
            String sofar = text.toString().trim();
            if (sofar.endsWith(end)) return text.toString();
        }
    }
}
