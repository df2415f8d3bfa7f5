/*
 * Serves an empty 200 reply from a local HTTP server and checks that UrlLoader runs its error
 * callback and never its success callback.
 */
package com.solrimex.www.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/** The home screen's name list: an empty answer takes the failure path alone. */
@RunWith(RobolectricTestRunner.class)
public class UrlLoaderTest {

    @Test
    public void anEmptyBodyRunsOnlyTheErrorCallback() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells the JDK server to send no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        final StringBuilder ran = new StringBuilder();
        try {
            new UrlLoader("http://127.0.0.1:" + server.getAddress().getPort() + "/ptsName.txt",
                    new DialogUtils(new Handler(Looper.getMainLooper())), () -> ran.append("success "))
                    .setErrorCallback(() -> ran.append("error ")).load();
            // Polls for up to 250 rounds of 20 ms, running the main looper, until a callback has
            // written something.
            for (int i = 0; i < 250 && ran.length() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more wait and looper run gives a late success callback the chance to append, so
            // "error " alone shows it did not run.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        assertEquals("error ", ran.toString());
    }
}
