/*
 * Connects a RemoteCam to a local server socket, asks for a session and then the battery level,
 * and answers the session request in two writes. The test checks that the first bytes the camera
 * sends carry msg_id 257, that the joined reply hands token 7 to the listener, and that the next
 * command sent holds both msg_id 13 and that token.
 */
package com.solrimex.www.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A session reply that arrives in two pieces is read as one message; its token goes on the next command. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCamTest {

    @Test
    public void joinsReplyInTwoPiecesAndSendsItsToken() throws Exception {
        final BlockingQueue<Object> tokens = new ArrayBlockingQueue<>(4);
        try (ServerSocket peer = new ServerSocket(0)) {
            RemoteCam cam = new RemoteCam(RuntimeEnvironment.getApplication(), "127.0.0.1", peer.getLocalPort());
            cam.setChannelListener(new ChannelEventListener() {
                public void onChannelEvent(int event, Object data, String... args) {
                    // Only events with code 23 are queued; the test expects the token among them.
                    if (event == 23) {
                        tokens.add(data);
                    }
                }
            });
            cam.connect();
            cam.startSession();
            cam.getBatteryLevel();
            try (Socket s = peer.accept()) {
                assertTrue(read(s.getInputStream()).contains("\"msg_id\":257"));
                OutputStream out = s.getOutputStream();
                // The first piece holds "}{" inside a quoted value, so the reply is only complete
                // once the second piece closes the outer object.
                out.write("{\"msg_id\":257,\"rval\":0,\"type\":\"a}{\",".getBytes("UTF-8"));
                out.flush();
                Thread.sleep(300);
                out.write("\"param\":7}".getBytes("UTF-8"));
                out.flush();
                assertEquals(7, tokens.poll(5, TimeUnit.SECONDS));
                String next = read(s.getInputStream());
                assertTrue(next, next.contains("\"msg_id\":13") && next.contains("\"token\":7"));
            }
        }
    }

    /**
     * Returns what one read delivers, at most 1024 bytes, so each command is expected to arrive in
     * a single read.
     */
    private static String read(InputStream in) throws Exception {
        byte[] buf = new byte[1024];
        return new String(buf, 0, in.read(buf), "UTF-8");
    }
}
