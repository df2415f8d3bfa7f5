/*
 * Points a SocketConnection at a local server socket, sends one request, then writes three chunks
 * back from the accepted socket with pauses between them: the first holds two whole messages, the
 * other two each hold half of a third. The listener's message ids must come out as 13, 3, 257 in
 * that order.
 */
package com.solrimex.connect;

import static org.junit.Assert.assertEquals;

import com.solrimex.connect.model.CameraMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The gateway's replies: one split over two reads is joined, two in one read are separated. */
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {

    @Test
    public void joinsSplitMessageAndSeparatesTwoInOneRead() throws Exception {
        // A thread-safe list, since the listener may run on the connection's own thread while the
        // test thread reads the result.
        final List<Integer> ids = new CopyOnWriteArrayList<>();
        try (ServerSocket peer = new ServerSocket(0)) {
            SocketConnection connection = new SocketConnection(0, "127.0.0.1", peer.getLocalPort());
            connection.setListener(new SocketConnection.MessageListener() {
                public void onMessage(CameraMsg msg) {
                    ids.add(msg.getMsgId());
                }

                public void onConnected() {
                }
            });
            connection.send("{\"msg_id\":257}");
            try (Socket s = peer.accept()) {
                OutputStream out = s.getOutputStream();
                for (String chunk : new String[]{"{\"msg_id\":13}{\"msg_id\":3,\"param\":[{\"ISO\":\"Auto\"}]}",
                        "{\"msg_id\":257,\"rval\":0,", "\"param\":1}"}) {
                    out.write(chunk.getBytes("UTF-8"));
                    out.flush();
                    // The pause keeps each chunk in a separate read on the receiving side as far
                    // as timing allows.
                    Thread.sleep(300);
                }
                connection.close();
            }
        }
        assertEquals("[13, 3, 257]", ids.toString());
    }
}
