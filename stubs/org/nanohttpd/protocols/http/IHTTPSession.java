// Stand-in for the unreleased NanoHTTPD 3.x API (org.nanohttpd.protocols.http): hands on to the served NanoHTTPD 2.3.1 (fi.iki.elonen).
package org.nanohttpd.protocols.http;

import java.util.Map;

public interface IHTTPSession {
    String getUri();

    Map<String, String> getParms();
}
