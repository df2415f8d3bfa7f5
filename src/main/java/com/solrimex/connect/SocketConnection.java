/*
 * Links one camera's socket to a MessageListener. Outgoing strings are queued on a single worker
 * thread, which connects if needed and pauses briefly after each send. Incoming text is buffered
 * until its curly braces balance, then split into separate JSON objects. Each object is parsed
 * into a CameraMsg and passed to the listener. After close(), further sends are dropped.
 */
package com.solrimex.connect;

import android.support.annotation.NonNull;
import android.util.Log;

import com.solrimex.connect.model.CameraMsg;
import com.vilyever.socketclient.SocketClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Socket相机
 */
public class SocketConnection implements SocketClient.SocketDelegate {
    int deviceId;
    private SocketClient client;

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    MessageListener listener;
    public interface MessageListener{
        void onMessage(CameraMsg msg);
        void onConnected();
    }
    /**
     * Used only as a timed sleep. Nothing in this class calls notify on it, so each wait runs for
     * its full time unless the thread is interrupted.
     */
    private final Object lock = new Object();
    private final ExecutorService executor = Executors
            .newSingleThreadExecutor();

    private String tag = getClass().getSimpleName();
    /**
     * Holds partial incoming text between responses. It is replaced after each complete batch is
     * dispatched.
     */
    private StringBuffer responseBuffer = new StringBuffer();
    /**
     * deviceId becomes a parsed CameraMsg's msgFrom only when its "msgfrom" is present but not an int.
     */
    public SocketConnection(int deviceId,String host, int port) {
        this.deviceId=deviceId;
        client = new SocketClient(host,port);
        client.registerSocketDelegate(this);
        client.setCharsetName("UTF-8");
        // Heartbeat is turned off, so the link is kept alive only by the messages sent through
        // send().
        client.disableHeartBeat();
    }
    public boolean isConnected() {
        return client == null ? false : client.isConnected();
    }
    public void close() {
        // Shutting down the executor first stops a connect loop still retrying inside send.
        executor.shutdownNow();
        if(client != null){
            client.disconnect();
        }
    }
    @Override
    public void onConnected(SocketClient client) {
        Log.i(tag, client.getAddress() + " onConnected");
        if(listener != null) {
            listener.onConnected();
        }
    }
    /**
     * Messages run one at a time in the order they were sent. Each waits until a connection
     * exists, retrying connect every 500 ms, and is followed by a 150 ms pause before the next
     * one.
     */
    public synchronized void send(final String message) {
        Log.i(tag, "sendMsg=>" + client.getAddress() + ":" + message);
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!client.isConnected()) {
                    if (executor.isShutdown()) {
                        return;
                    }
                    client.connect();
                    waitFor(500);
                }

                client.send(message);
                waitShort();
            }
        });

    }
    private boolean waitShort() {
        return waitFor(150);
    }

    /**
     * Returns false only when the wait was interrupted. Callers ignore the result.
     */
    private boolean waitFor(int time){
        try {
            synchronized(lock){
                lock.wait(time);
            }
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void onDisconnected(SocketClient client) {

    }
    /**
     * Counts non-overlapping matches of a case-insensitive regex. For example, "\\{" in
     * "{\"a\":{}}" gives 2.
     */
    public int countMatches(String str, String regex)
    {
        // 创建 Pattern对象
        Pattern pattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);// 不区分大小写
        // 创建 Matcher 对象
        Matcher matcher = pattern.matcher(str);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
    @Override
    public void onResponse(SocketClient client, @NonNull final com.vilyever.socketclient.SocketResponsePacket response) {
        Log.i(tag, "onResponse:" + client.getAddress() + ":=>" + response.getMessage());
        synchronized(responseBuffer){
            String msgString;
            try {
                // Braces are counted over the buffered text, so a message split across reads is
                // held until its braces balance.
                responseBuffer.append(response.getMessage());
                int count1 = countMatches(responseBuffer.toString(), "\\{");
                int count2 = countMatches(responseBuffer.toString(), "\\}");

                // If counting throws, the check is skipped and the buffer is dispatched as it
                // stands.
                if(count1 != count2){
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            msgString = responseBuffer.toString();

            // split concatenated JSON objects and dispatch each one
            while(msgString.contains("}{")){
                // For "{a}{b}{c}" this sends "{a}", then "{b}", and the final "{c}" is sent after
                // the loop.
                dispatchMessage(msgString.substring(0,msgString.indexOf("}{")+1));
                msgString = msgString.substring(msgString.indexOf("}{")+1);
            }
            dispatchMessage(msgString);
            responseBuffer = new StringBuffer();
        }

    }

    /**
     * Text that is not a valid JSON object is logged and dropped. The listener is called only when
     * one is set.
     */
    private void dispatchMessage(String msgString) {
        JSONObject paramObj = null;
        try {
            paramObj = new JSONObject(msgString);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }

        CameraMsg cameramsg = CameraMsg.parse(deviceId,paramObj);
        if(listener!=null){
            listener.onMessage(cameramsg);
        }
    }

}
