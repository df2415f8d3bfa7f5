// Stand-in for the unreleased NanoHTTPD 3.x API (org.nanohttpd.protocols.http): hands on to the served NanoHTTPD 2.3.1 (fi.iki.elonen).
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

public class Response {
    private final NanoHTTPD.Response response;

    private Response(NanoHTTPD.Response response) {
        this.response = response;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.status, mimeType, data, totalBytes));
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String text) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.status, mimeType, text));
    }

    public void addHeader(String name, String value) {
        response.addHeader(name, value);
    }

    /** The 2.3.1 response this one stands for. */
    public NanoHTTPD.Response unwrap() {
        return response;
    }
}
