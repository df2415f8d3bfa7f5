/*
 * Serves files from a local directory over HTTP. Each request path, minus its leading slash, is
 * appended to rootDir. The file is streamed back with a content type guessed from its name only if
 * it exists and its canonical path lies under the root. Otherwise the reply is 404.
 */
package com.ralvino.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Random;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

/**
 * 基于nanohttpd的简易web服务器
 */
public class WebServer extends NanoHTTPD {
    // 工作目录
    private String rootDir;
    // 日志标志
    private static final String LOG_TAG = "WebServerApp";

    /**
     * @param rootDir  工作目录
     * @param port 端口号
     */
    public WebServer(String rootDir, int port) {
        super(port);
        this.rootDir = rootDir;
    }

    /**
     * 启动服务器
     * @return true-启动成功
     */
    public boolean startServer() {
        try {
            // 5000 is the socket read timeout in milliseconds. false keeps the listener thread
            // non-daemon.
            start(5000, false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "" + e);
            return false;
        }
        return true;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Log.i(LOG_TAG,session.getUri());
        session.getParms();
        String uri = (session.getUri()).substring(1);
        // rootDir must end with a separator. For example, rootDir /sdcard/www/ and request
        // /a/b.html give /sdcard/www/a/b.html.
        String filename = rootDir+uri;
        File test = new File(filename);
        Response response;
        // Rejects paths that climb out of rootDir through .. once they are canonicalized.
        if (test.exists() && isInsideRoot(test)) {
            try {
                Log.i(LOG_TAG,filename);
                InputStream sbs = new FileInputStream(test);
                // 根据文件名判断ContentType
                String mimeTypeMap = URLConnection.getFileNameMap().getContentTypeFor(uri);
                // The body length is taken from available() on the freshly opened file stream.
                response = Response.newFixedLengthResponse(Status.OK, mimeTypeMap ,sbs,sbs.available());
                // A fresh random ETag on every reply means that clients cannot revalidate against
                // a cached copy.
                response.addHeader("ETag",Integer.toHexString(new Random().nextInt()));
                response.addHeader("Connection","Keep-alive");
            } catch (Exception e) {
                Log.e(LOG_TAG, "serve:" + e);
                // Any failure while opening or building the response is reported with a 408 status
                // and the exception text.
                response = Response
                        .newFixedLengthResponse(Status.REQUEST_TIMEOUT,
                                MIME_HTML, "error:" + e);
            }
        } else {
            response = Response.newFixedLengthResponse(Status.NOT_FOUND, MIME_HTML, "404 not found");
        }

        return response;
    }

    // 只允许访问工作目录下的文件
    private boolean isInsideRoot(File file) {
        try {
            String root = new File(rootDir).getCanonicalPath();
            return file.getCanonicalPath().startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
