/*
 * Starts the web server on a free local port with a root folder holding one file, places a second
 * file in the root's parent, and checks with raw HTTP requests that the inside file answers 200
 * while both a plain and a percent-encoded parent path answer 404.
 */
package com.ralvino.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/** The firmware web server serves files under its root and refuses paths that climb out of it. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    @Test
    public void servesInsideRootAndRefusesOutside() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bin");
        root.mkdirs();
        write(new File(root, "firmware.bin"));
        write(new File(root.getParentFile(), "secret.txt"));
        int port;
        // Opening a server socket on port 0 lets the system pick a free port; it is closed at once
        // so the web server can bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The root is passed with a trailing slash, so request paths are joined straight onto it.
        WebServer server = new WebServer(root.getPath() + "/", port);
        server.startServer();
        try {
            assertEquals("200", get(port, "/firmware.bin"));
            assertEquals("404", get(port, "/../secret.txt"));
            assertEquals("404", get(port, "/%2e%2e/secret.txt"));
        } finally {
            server.stop();
        }
    }

    private static void write(File file) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write("data");
        }
    }

    private static String get(int port, String path) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            // Reads only the status line, such as "HTTP/1.1 200 OK", and returns its second
            // space-separated field, the status code.
            return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine().split(" ")[1];
        }
    }
}
