/*
 * Fetches a URL's response body as UTF-8 text, with either a GET or a form POST. Both calls get a
 * connection with timeouts from open, and post writes its body first; read then checks the status
 * and collects the body. Each connection is disconnected in finally, whether read returns or
 * throws.
 */
package com.solrimex.www.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls returning the body as UTF-8 text; call them off the main thread.
 */
public class HttpHelper {
    /**
     * Connect and read timeouts are each 10 s, so a slowly trickling body can take longer than 10
     * s in total.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    public static String get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    /** Posts body as a form (application/x-www-form-urlencoded). */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // A null body is sent as an empty form.
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // For example, a 404 reply throws IOException "HTTP 404" without its body being read.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding once at the end keeps a multi-byte UTF-8 character intact even when it is split
        // across two 4096-byte reads.
        return bytes.toString("UTF-8");
    }
}
