// Stand-in for the unreleased NanoHTTPD 3.x API (org.nanohttpd.protocols.http): hands on to the served NanoHTTPD 2.3.1 (fi.iki.elonen).
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

public enum Status {
    OK(NanoHTTPD.Response.Status.OK),
    NOT_FOUND(NanoHTTPD.Response.Status.NOT_FOUND),
    REQUEST_TIMEOUT(NanoHTTPD.Response.Status.REQUEST_TIMEOUT);

    final NanoHTTPD.Response.Status status;

    Status(NanoHTTPD.Response.Status status) {
        this.status = status;
    }
}
