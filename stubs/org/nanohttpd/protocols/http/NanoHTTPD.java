// Stand-in for the unreleased NanoHTTPD 3.x API (org.nanohttpd.protocols.http): hands on to the served NanoHTTPD 2.3.1 (fi.iki.elonen).
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.response.Response;

import java.io.IOException;
import java.util.Map;

public abstract class NanoHTTPD {
    public static final String MIME_HTML = fi.iki.elonen.NanoHTTPD.MIME_HTML;

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port) {
        server = new fi.iki.elonen.NanoHTTPD(port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(final fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                org.nanohttpd.protocols.http.response.Response response = NanoHTTPD.this.serve(new org.nanohttpd.protocols.http.IHTTPSession() {
                    @Override
                    public String getUri() {
                        return session.getUri();
                    }

                    @Override
                    @SuppressWarnings("deprecation")
                    public Map<String, String> getParms() {
                        return session.getParms();
                    }
                });
                return response == null ? null : response.unwrap();
            }
        };
    }

    public abstract Response serve(IHTTPSession session);

    public void start(int timeout, boolean daemon) throws IOException {
        server.start(timeout, daemon);
    }

    public void stop() {
        server.stop();
    }
}
