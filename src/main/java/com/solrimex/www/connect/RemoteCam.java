/*
 * Drives one camera over two TCP connections: JSON commands and replies on the command port, and
 * raw file bytes on the data port. Writes to the command socket run in call order on one daemon
 * command thread. That thread opens the socket on demand and starts a reader thread, which splits
 * incoming bytes into JSON objects and maps each msg_id to an event code posted to the
 * ChannelEventListener. Downloads and uploads run one at a time on a second daemon thread: each
 * queues its command on the command thread and blocks on transferReplies, which the reader fills
 * instead of posting those replies as events. sendMsg and sendJson write the session token into
 * each message only when its turn to be written comes.
 */
package com.solrimex.www.connect;

import android.content.Context;

import com.solrimex.config.Config;
import com.solrimex.www.binding.TextCallback;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.v2Activity.wifi.RigAddress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One camera (or the gateway) reached over TCP. Commands are JSON objects written to the command
 * port in call order from a background thread; replies are JSON objects read back from the same
 * socket and reported to the ChannelEventListener as events. Files travel as raw bytes on the data
 * port (8787), their size announced in the command reply.
 */
public class RemoteCam {
    public static final int DATA_PORT = 8787;
    /**
     * Daemon threads do not keep the JVM alive, so a command or transfer thread blocked on the
     * network won't hold the process open.
     */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RemoteCam");
            t.setDaemon(true);
            return t;
        }
    };

    /**
     * Set by the reader thread from a msg_id 257 reply (0 when rval isn't 0) and reset to 0 by a
     * 258 reply; sendJson writes its current value into each message at send time.
     */
    public int token;
    public String ip;
    public String host;
    public List<String> pendingCommands = new ArrayList<>();
    /** The same list as pendingCommands. */
    public List<String> commandQueue = pendingCommands;
    /**
     * Set by requestThumb to the MediaFile whose thumbnail is being fetched; this class only
     * stores it.
     */
    public MediaFile thumbFile;

    private final Context context;
    private final int port;
    /**
     * Both constructors overwrite this initial value.
     */
    private int dataPort = DATA_PORT;
    private ChannelEventListener listener;

    /**
     * Opened by open on the command thread and cleared by close, by a failed write or by the
     * reader when its socket ends; volatile so every thread sees the latest pair.
     */
    private volatile Socket socket;
    private volatile OutputStream out;
    /**
     * Set by close so the reader's end of stream doesn't post the 132 event; open clears it again.
     */
    private volatile boolean closing;
    /**
     * Guarded by sessionLock: cleared before every write and set when a 257 reply arrives, so
     * write waits only for a reply that came after its own 257.
     */
    private boolean sessionReplied;
    /**
     * Path whose transfer should stop; fetch and put check it on every chunk and reset it to null
     * when they start.
     */
    private volatile String cancelPath;
    private final Object sessionLock = new Object();
    /**
     * Runs open, close and every write one at a time, so commands leave in call order and never
     * interleave on the socket.
     */
    private final ExecutorService commands = Executors.newSingleThreadExecutor(DAEMON);
    /**
     * Runs one download or upload at a time; each blocks this thread until it ends, so later
     * transfers wait their turn.
     */
    private final ExecutorService transfers = Executors.newSingleThreadExecutor(DAEMON);
    /**
     * Replies with msg_id 1025, 1285 or 1286, or msg_id 7 with a transfer-complete type, are
     * queued here by the reader for awaitReply instead of being posted.
     */
    private final LinkedBlockingQueue<JSONObject> transferReplies = new LinkedBlockingQueue<>();

    /** The single camera at ip, or where the setting solrimex.camera points. */
    public RemoteCam(Context context, String ip) {
        this(context, cameraAddress(ip)[0], Integer.parseInt(cameraAddress(ip)[1]));
        dataPort = Integer.parseInt(cameraAddress(ip)[2]);
    }

    /** host, command port, data port of the single camera: the setting solrimex.camera=host:port:dataPort stands for 192.168.42.1. */
    public static String[] cameraAddress(String ip) {
        String setting = System.getProperty("solrimex.camera");
        return (setting != null && ip.equals("192.168.42.1") ? setting : ip + ":7878:" + DATA_PORT).split(":");
    }

    public RemoteCam(Context context, String host, int port) {
        this.context = context;
        this.ip = host;
        this.host = host;
        this.port = port;
        // When reached through RemoteCam(Context, String), this value is replaced right after by
        // the third address field.
        this.dataPort = RigAddress.port(host, DATA_PORT);
    }

    // ---- settings (fluent) ----

    public RemoteCam setChannelListener(ChannelEventListener listener) {
        this.listener = listener;
        return this;
    }

    public RemoteCam setHandler(ChannelEventListener listener) {
        return setChannelListener(listener);
    }

    public RemoteCam setListener(ChannelEventListener listener) {
        return setChannelListener(listener);
    }

    /**
     * Stores nothing; setBtAddress and setIp also end here and only return this for chaining.
     */
    public RemoteCam setBtDeviceAddr(String addr) {
        return this;
    }

    public RemoteCam setBtAddress(String addr) {
        return setBtDeviceAddr(addr);
    }

    public RemoteCam setIp(String addr) {
        return setBtDeviceAddr(addr);
    }

    /**
     * Stores nothing; setToken, setTimeout and setConnectionState end here too, so setToken leaves
     * the token field unchanged.
     */
    public RemoteCam setConnectivityType(int type) {
        return this;
    }

    public RemoteCam setConnectionState(int type) {
        return setConnectivityType(type);
    }

    public RemoteCam setToken(int type) {
        return setConnectivityType(type);
    }

    public RemoteCam setTimeout(int type) {
        return setConnectivityType(type);
    }

    public RemoteCam setWifiInfo(String ssid, String localIp) {
        return this;
    }

    public RemoteCam setNetwork(String ssid, String localIp) {
        return setWifiInfo(ssid, localIp);
    }

    public RemoteCam setInsightMode(boolean insight) {
        return this;
    }

    public RemoteCam setInsight(boolean insight) {
        return setInsightMode(insight);
    }

    // ---- connection and session ----

    public void connect() {
        // Queued like any command, so writes called after connect run once the open attempt ends;
        // if it failed, write calls open again.
        commands.execute(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    public void startSession() {
        // Writing msg_id 257 holds the command thread for up to 3 s until the reply sets token, so
        // messages queued after it carry the new token.
        sendMsg(257, null, null, -1);
    }

    public void start() {
        startSession();
    }

    public void endSession() {
        sendMsg(258, null, null, -1);
    }

    public void stop() {
        endSession();
    }

    public void closeSession() {
        endSession();
    }

    public void close() {
        // Queued behind pending commands, so those are written before the socket closes. Setting
        // closing first keeps the reader from posting 132 for this close.
        commands.execute(new Runnable() {
            @Override
            public void run() {
                closing = true;
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                }
                // Because out is now null, a later command reopens the socket through open.
                socket = null;
                out = null;
            }
        });
    }

    public void disconnect() {
        close();
    }

    // ---- sending ----

    public void sendCommand(final String text) {
        // The text goes out exactly as given: unlike sendMsg, no token is written into it.
        commands.execute(new Runnable() {
            @Override
            public void run() {
                write(text);
            }
        });
    }

    public void send(String text) {
        sendCommand(text);
    }

    public void sendRaw(String text) {
        sendCommand(text);
    }

    /** Sends queued commands after the view finder stops: onCommandsFlushed restarts it. */
    public void sendCommands() {
        // Only sends msg_id 260; pendingCommands is not read here.
        stopLiveView();
    }

    public void onCommandsFlushed() {
        startLiveView();
    }

    public void resumeQueue() {
        startLiveView();
    }

    /** The message is built when its turn comes, so it carries the token known then. */
    private void sendMsg(int msgId, String type, String param, int sendTo) {
        // build puts token 0, and sendJson overwrites it with the field's value when the runnable
        // runs.
        sendJson(build(msgId, 0, type, param, sendTo));
    }

    private void sendJson(final JSONObject json) {
        commands.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reading token here, after earlier queued writes (including a 257 wait) have
                    // finished, picks up the token set by that reply.
                    json.put("token", token);
                } catch (Exception e) {
                }
                write(json.toString());
            }
        });
    }

    private static JSONObject build(int msgId, int token, String type, String param, int sendTo) {
        // Example: build(2, 7, "AWB", "auto", -1) holds msg_id 2, token 7, type AWB and param
        // auto, and no sendto.
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", msgId);
            json.put("token", token);
            if (type != null) {
                json.put("type", type);
            }
            if (param != null) {
                json.put("param", param);
            }
            // A negative sendTo leaves sendto out; callers pass -1 for that.
            if (sendTo >= 0) {
                json.put("sendto", sendTo);
            }
        } catch (Exception e) {
        }
        return json;
    }

    // ---- message builders ----

    public String buildSetSettingCmd(int token, String type, String value) {
        // The token passed in stays in the string, and text sent through sendCommand is not
        // stamped again.
        return build(2, token, type, value, -1).toString();
    }

    public String buildSetting(String type, String value) {
        // Uses the token field as it stands at call time, which is 0 before a successful session
        // reply.
        return buildSetSettingCmd(token, type, value);
    }

    public String buildSetCommand(String type, String value) {
        return buildSetSettingCmd(token, type, value);
    }

    public String buildTokenSetting(int token, String type, String value) {
        return buildSetSettingCmd(token, type, value);
    }

    public String buildIndexedCommand(int token, String type, String value) {
        return buildSetSettingCmd(token, type, value);
    }

    /** Sets the name of the scene about to be shot (its reply lets MainActivity go on with the shot). */
    public String buildTakePhotoCmd(int token, String scene) {
        return build(2, token, "scene_name", scene, -1).toString();
    }

    public String buildSwitchCameraCmd(int token, int n) {
        // n is appended as is: n 2 gives param sensor2.
        return build(2, token, "Image_sensor", "sensor" + n, -1).toString();
    }

    public String buildStatusCmd(int token) {
        return build(1, token, "Image_sensor", null, -1).toString();
    }

    public String buildGetGyroCmd(int token) {
        return build(1544, token, null, null, -1).toString();
    }

    public String buildSetGyroCmd(int token) {
        return build(1543, token, null, null, -1).toString();
    }

    // ---- camera operations ----

    public void startLiveView() {
        sendMsg(259, null, null, -1);
    }

    public void resetLiveView() {
        startLiveView();
    }

    public void stopLiveView() {
        sendMsg(260, null, null, -1);
    }

    public void takePhoto() {
        sendMsg(769, null, null, -1);
    }

    /** Takes the photo (all cameras when sent to the gateway). */
    public void startLive() {
        takePhoto();
    }

    public void toggleLive() {
        takePhoto();
    }

    public void getAllSettings() {
        sendMsg(3, null, null, -1);
    }

    public void requestSettings() {
        getAllSettings();
    }

    public void pauseSession() {
        getAllSettings();
    }

    public void getSettingOptions(String key) {
        // key goes in param, not type: getSettingOptions("AWB") sends msg_id 9 with param AWB.
        sendMsg(9, null, key, -1);
    }

    /** Asks for the white-balance choices the camera offers. */
    public void refresh() {
        getSettingOptions("AWB");
    }

    public void refreshStatus() {
        refresh();
    }

    public void getDeviceInfo() {
        sendMsg(11, null, null, -1);
    }

    public void getBatteryLevel() {
        sendMsg(13, null, null, -1);
    }

    public void applyMute() {
        getBatteryLevel();
    }

    public void toggleMute() {
        sendMsg(5, "free", null, -1);
    }

    public void prepareStorageQuery() {
        toggleMute();
    }

    public void formatCard(String drive) {
        // drive is sent as param.
        sendMsg(4, null, drive, -1);
    }

    public void listFiles(String path) {
        sendMsg(1282, null, path, -1);
    }

    public void deleteFile(String path) {
        sendMsg(1281, null, path, -1);
    }

    public void queryValue(int sendTo, String type) {
        // sendTo -1 leaves sendto out of the message.
        sendMsg(1, type, null, sendTo);
    }

    public void queryStatus(String type) {
        queryValue(-1, type);
    }

    public void setValue(int sendTo, String type, String value) {
        sendMsg(2, type, value, sendTo);
    }

    /** Sets the still or video exposure ("still" -> still_expo). */
    public void setOption(String name, String value) {
        // Example: setOption("video", v) sets type video_expo to v.
        setValue(-1, name + "_expo", value);
    }

    /** Turns automatic exposure on or off. */
    public void setAddress(int sendTo, String mode) {
        setValue(sendTo, "expo_mode", mode);
    }

    public void setAddress(String mode) {
        setAddress(-1, mode);
    }

    public void sendWithToken(int sendTo, String mode) {
        setAddress(sendTo, mode);
    }

    /** Polls the current still exposure ("shift,shutter,iso"). */
    public void pause() {
        queryStatus("still_expo");
    }

    public void resume() {
        queryStatus("video_expo");
    }

    public void stopLive() {
        queryStatus("photo_index");
    }

    public void playFile(String index) {
        setValue(-1, "photo_index", index);
    }

    public void play(String index) {
        playFile(index);
    }

    public void stopVideo() {
        queryStatus("video_index");
    }

    public void openFile(String index) {
        setValue(-1, "video_index", index);
    }

    public void open(String index) {
        openFile(index);
    }

    public void lockScreen() {
        sendMsg(513, null, null, -1);
    }

    public void lock() {
        lockScreen();
    }

    public void syncTime() {
        sendMsg(514, null, null, -1);
    }

    public void mute() {
        sendMsg(515, null, null, -1);
    }

    public void unlockScreen() {
        queryStatus("app_status");
    }

    public void unlock() {
        unlockScreen();
    }

    public void sendHeartbeat() {
        setValue(-1, "default_setting", "on");
    }

    public void startUpgrade() {
        sendHeartbeat();
    }

    // ---- files ----

    public void getFile(String remotePath) {
        // Saved under localDir plus the remote file name; success posts 2306 with the local path,
        // and failure posts 2311 with remotePath.
        fetch(1285, remotePath, localDir(Config.cacheDir) + new File(remotePath).getName(), 2306);
    }

    public void getThumb(String remotePath) {
        // Example: remote /x/A-1.jpg is saved as A_1.jpg.thumb. Success and failure both report
        // event 37, with the local path or "-1".
        fetch(1025, remotePath, localDir(Config.cacheDir) + new File(remotePath).getName().replace('-', '_') + ".thumb", 37);
    }

    public void requestThumb(MediaFile file, String remotePath) {
        thumbFile = file;
        // Here completion posts 2306, not 37, and the file goes to file.getThumbPath().
        fetch(1025, remotePath, file.getThumbPath(), 2306);
    }

    public void downloadMedia(MediaFile file, String remotePath) {
        requestThumb(file, remotePath);
    }

    public void cancelGetFile(String remotePath) {
        // A running fetch or put stops at its next chunk when this matches its remotePath. A
        // cancel set before a transfer starts is lost, since each transfer resets cancelPath to
        // null.
        cancelPath = remotePath;
        sendMsg(1287, null, remotePath, -1);
    }

    public void putFile(final String localPath, final String remotePath) {
        transfers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new FileInputStream(localPath);
                    // Size comes from File.length and the MD5 from a second stream over the same
                    // file, read to the end before the upload starts; put closes in.
                    put(in, new File(localPath).length(), md5(new FileInputStream(localPath)), remotePath);
                } catch (IOException e) {
                    // Event 2311 with remotePath reports the failure, as put does for its own
                    // errors.
                    post(2311, remotePath);
                }
            }
        });
    }

    public void uploadFile(String localPath, String remotePath) {
        putFile(localPath, remotePath);
    }

    public void writeFile(final String content, final String remotePath) {
        transfers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Size is the UTF-8 byte count, not the character count: "é" is one char but
                    // two bytes.
                    byte[] bytes = content.getBytes("UTF-8");
                    put(new java.io.ByteArrayInputStream(bytes), bytes.length,
                            md5(new java.io.ByteArrayInputStream(bytes)), remotePath);
                } catch (IOException e) {
                    post(2311, remotePath);
                }
            }
        });
    }

    public void cancelPutFile(String remotePath) {
        cancelGetFile(remotePath);
    }

    public void applyFile(String remotePath) {
        cancelPutFile(remotePath);
    }

    public TextCallback getTextCallback() {
        return new TextCallback() {
            @Override
            public void onResult(String message) {
                // Text passed here is handled as if the reader had received it, so it goes through
                // the same msg_id mapping.
                handle(message);
            }

            @Override
            public void onFailure(String message) {
                // Reported as event 132, the code also used for a dropped connection, with the
                // message as data.
                post(132, message);
            }
        };
    }

    public TextCallback getHandlerInterface() {
        return getTextCallback();
    }

    // ---- transport ----

    /** Opens the command socket when it is not open; runs on the command thread. */
    private boolean open() {
        // A non-null out means a live socket; close, a failed write and the reader set it to null
        // when the socket ends.
        if (out != null) {
            return true;
        }
        closing = false;
        try {
            final Socket s = new Socket();
            // The command thread blocks here for up to 5000 ms.
            s.connect(new InetSocketAddress(host, port), 5000);
            socket = s;
            out = s.getOutputStream();
            // One reader per socket. It gets s, not the field, so an older reader can tell that
            // its socket has been replaced.
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s);
                }
            }, "RemoteCam-" + host);
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            // After false, write drops its text.
            post(134, host);
            return false;
        }
    }

    private void write(String text) {
        if (!open()) {
            return;
        }
        // Matches the compact form JSONObject.toString writes, with no space after the colon; text
        // from sendCommand spelled with spaces does not start the wait.
        boolean session = text.contains("\"msg_id\":257");
        synchronized (sessionLock) {
            // Cleared before the write, so a 257 reply that came earlier can't end the wait below.
            sessionReplied = false;
        }
        try {
            out.write(text.getBytes("UTF-8"));
            out.flush();
            // Event 3 echoes each text written.
            post(3, text);
        } catch (IOException e) {
            // A failed write drops the socket, so the next write reconnects through open. The
            // reader then finds socket no longer equal to its s and posts nothing more.
            Socket s = socket;
            socket = null;
            out = null;
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException ignored) {
            }
            post(132, host);
            return;
        }
        if (session) {
            // The next command needs the token, so wait for the session reply.
            synchronized (sessionLock) {
                // Waits up to 3000 ms. The loop re-checks the flag because wait can return early,
                // and an interrupt ends the wait at once.
                long end = System.currentTimeMillis() + 3000;
                try {
                    while (!sessionReplied && System.currentTimeMillis() < end) {
                        sessionLock.wait(Math.max(1, end - System.currentTimeMillis()));
                    }
                } catch (InterruptedException e) {
                }
            }
        } else {
            try {
                // Other commands are spaced at least 150 ms apart, since this thread sleeps before
                // taking the next one.
                Thread.sleep(150);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Splits the stream into JSON objects by counting braces outside strings, so a reply split
     * across reads is joined and several replies in one read are separated.
     */
    private void read(Socket s) {
        // Example: the chunks {"a":"}" and }{"b":1} give {"a":"}"} when the last brace brings
        // depth back to 0 (the brace inside quotes is ignored), then {"b":1}.
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        boolean escape = false;
        char[] buf = new char[4096];
        try {
            Reader in = new InputStreamReader(s.getInputStream(), "UTF-8");
            int n;
            // Ends at end of stream, or on an IOException once the socket is closed.
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) {
                    char c = buf[i];
                    // Text between objects at depth 0 is dropped until the next {.
                    if (depth == 0 && c != '{') {
                        continue;
                    }
                    sb.append(c);
                    if (inString) {
                        if (escape) {
                            escape = false;
                        } else if (c == '\\') {
                            escape = true;
                        } else if (c == '"') {
                            inString = false;
                        }
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}' && --depth == 0) {
                        handle(sb.toString());
                        sb.setLength(0);
                    }
                }
            }
        } catch (IOException e) {
        }
        try {
            s.close();
        } catch (IOException e) {
        }
        // Only the reader of the current socket clears the fields and posts 132, and after close
        // the closing flag keeps it silent.
        boolean current = socket == s;
        if (current) {
            out = null;
            socket = null;
        }
        if (current && !closing) {
            post(132, host);
        }
    }

    /** Turns one received JSON object into an event. */
    private void handle(String text) {
        // Every object goes out raw as event 6549 first, even one that fails to parse.
        post(6549, text);
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            return;
        }
        // A missing msg_id gives -1, which falls to default and is posted as event -1.
        int msgId = json.optInt("msg_id", -1);
        String type = json.optString("type");
        // Transfer replies skip the event map, so only awaitReply sees them; a msg_id 7 of any
        // other type falls to default and is posted as event 7.
        if (msgId == 1025 || msgId == 1285 || msgId == 1286
                || (msgId == 7 && (type.equals("get_file_complete") || type.equals("put_file_complete")))) {
            transferReplies.offer(json);
            return;
        }
        String param = json.optString("param");
        switch (msgId) {
            case 257:
                // Example: {"msg_id":257,"rval":0,"param":5} sets token 5, and any other rval sets
                // 0. The notify releases the wait in write.
                token = json.optInt("rval", -1) == 0 ? json.optInt("param", 0) : 0;
                synchronized (sessionLock) {
                    sessionReplied = true;
                    sessionLock.notifyAll();
                }
                post(23, Integer.valueOf(token));
                break;
            case 258:
                // 258 posts no event.
                token = 0;
                break;
            case 1: post(1, json); break;
            case 2: post(12, json); break;
            case 3: post(10, json); break;
            case 4: post(18, json); break;
            case 5: post(15, param); break;
            case 9: post(11, json); break;
            case 11: post(17, param); break;
            case 13: post(20, param); break;
            case 259: post(9, json); break;
            case 260: post(22, json); break;
            case 513: post(514, json); break;
            case 514: post(515, json); break;
            // Without a param key, "-1" is posted instead of the empty string optString gives.
            case 515: post(21, json.has("param") ? param : "-1"); break;
            case 769: post(4865, json); break;
            case 1282: post(5, json); break;
            default: post(msgId, json); break;
        }
    }

    private void post(int event, Object data) {
        // Events arrive on whichever thread calls this: the reader, command or transfer thread, or
        // the caller of the TextCallback.
        ChannelEventListener l = listener;
        if (l != null) {
            l.onChannelEvent(event, data);
        }
    }

    private String localDir(String dir) {
        // A null dir falls back to the app cache dir with a trailing slash; a given dir must end
        // in a separator, because callers append the file name directly.
        if (dir == null) {
            dir = context.getCacheDir().getPath() + "/";
        }
        new File(dir).mkdirs();
        return dir;
    }

    private JSONObject awaitReply(int msgId) throws IOException {
        try {
            while (true) {
                // Each poll waits up to 10 s. Replies for other msg_ids are dropped, and each one
                // starts a new 10 s wait.
                JSONObject json = transferReplies.poll(10, TimeUnit.SECONDS);
                if (json == null) {
                    throw new IOException("no reply to " + msgId);
                }
                if (json.optInt("msg_id") == msgId) {
                    return json;
                }
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Downloads remotePath to localPath over the data port, then reports doneEvent. */
    private void fetch(final int msgId, final String remotePath, final String localPath, final int doneEvent) {
        transfers.execute(new Runnable() {
            @Override
            public void run() {
                // Reset on the transfer thread, so replies or a cancel left over from an earlier
                // transfer can't affect this one.
                cancelPath = null;
                transferReplies.clear();
                Socket data = new Socket();
                try {
                    // The data socket is connected before the command is queued.
                    data.connect(new InetSocketAddress(host, dataPort), 5000);
                    JSONObject cmd = build(msgId, 0, msgId == 1025 ? "thumb" : null, remotePath, -1);
                    if (msgId == 1285) {
                        cmd.put("offset", 0);
                        cmd.put("fetch_size", 0);
                    }
                    // The command goes through the command thread's queue, so it waits behind
                    // pending commands, including any 257 wait.
                    sendJson(cmd);
                    JSONObject reply = awaitReply(msgId);
                    if (reply.optInt("rval", -1) < 0) {
                        throw new IOException("rval " + reply.optInt("rval"));
                    }
                    // A reply without size gives 0. The loop is then skipped, no percent is
                    // computed, and an empty file is saved and reported.
                    long size = reply.optLong("size");
                    InputStream in = data.getInputStream();
                    File tmp = new File(localPath + ".part");
                    OutputStream fo = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int last = -1;
                    try {
                        while (done < size && !remotePath.equals(cancelPath)) {
                            // Reads never go past size, so bytes after the file on the data socket
                            // stay unread.
                            int n = in.read(buf, 0, (int) Math.min(buf.length, size - done));
                            if (n < 0) {
                                break;
                            }
                            fo.write(buf, 0, n);
                            done += n;
                            // Example: size 20000 after 8192 bytes gives 40. Only a changed whole
                            // percent is posted, as a string, and only for msg_id 1285.
                            int percent = (int) (done * 100 / size);
                            if (percent != last && msgId == 1285) {
                                last = percent;
                                post(2305, String.valueOf(percent));
                            }
                        }
                    } finally {
                        fo.close();
                        // A short, cancelled or failed read removes the .part file; a complete one
                        // is kept for the rename.
                        if (done < size) {
                            tmp.delete();
                        }
                    }
                    if (done < size) {
                        throw new IOException("incomplete");
                    }
                    File target = new File(localPath);
                    // An existing file at localPath is replaced, and the listener hears of the
                    // file only after the rename.
                    target.delete();
                    tmp.renameTo(target);
                    post(doneEvent, localPath);
                } catch (Exception e) {
                    // Thumbnails from getThumb report failure as 37 with "-1"; all other fetches
                    // report 2311 with remotePath.
                    post(doneEvent == 37 ? 37 : 2311, doneEvent == 37 ? "-1" : remotePath);
                } finally {
                    try {
                        data.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /** Uploads size bytes to remotePath over the data port; runs on the transfer thread. */
    private void put(InputStream in, long size, String md5, String remotePath) {
        cancelPath = null;
        transferReplies.clear();
        Socket data = new Socket();
        try {
            data.connect(new InetSocketAddress(host, dataPort), 5000);
            // The camera is told size, MD5 and offset 0 before any bytes flow.
            JSONObject cmd = build(1286, 0, null, remotePath, -1);
            cmd.put("size", size);
            cmd.put("md5sum", md5);
            cmd.put("offset", 0);
            sendJson(cmd);
            JSONObject reply = awaitReply(1286);
            if (reply.optInt("rval", -1) < 0) {
                throw new IOException("rval " + reply.optInt("rval"));
            }
            // 2313 is posted once the camera accepts the upload, before the first byte.
            post(2313, remotePath);
            OutputStream os = data.getOutputStream();
            byte[] buf = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            // Stops at size, on cancel, or when in runs out; any stop short of size throws below.
            // A size of 0 skips the loop and the division.
            while (done < size && !remotePath.equals(cancelPath) && (n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
                done += n;
                // Percent is posted as an Integer here, unlike the String that fetch posts.
                int percent = (int) (done * 100 / size);
                if (percent != last) {
                    last = percent;
                    post(2308, Integer.valueOf(percent));
                }
            }
            os.flush();
            if (done < size) {
                throw new IOException("cancelled");
            }
            post(2310, remotePath);
            // After 2310, the thread waits for the msg_id 7 completion reply and then posts 2309;
            // a timeout gives 2311 after 2310.
            awaitReply(7);
            post(2309, remotePath);
        } catch (Exception e) {
            post(2311, remotePath);
        } finally {
            try {
                // in is closed on every path, so the caller hands its stream over to put.
                in.close();
                data.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns 32 lowercase hex digits, two per digest byte, and closes in.
     */
    private static String md5(InputStream in) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            in.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
