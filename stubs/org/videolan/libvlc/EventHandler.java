// Stand-in for LibVLC (not served): hands the player's events to the registered handlers.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
    public static final int MediaPlayerBuffering = 259;
    public static final int MediaPlayerPlaying = 260;
    public static final int MediaPlayerPaused = 261;
    public static final int MediaPlayerStopped = 262;
    /** The message the handlers get: what is this value, its data holds the event under "event". */
    public static final int PLAYER_MESSAGE = 2;

    private static final EventHandler INSTANCE = new EventHandler();
    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event) {
        for (Handler h : handlers) {
            Message msg = h.obtainMessage(PLAYER_MESSAGE);
            Bundle data = new Bundle();
            data.putInt("event", event);
            msg.setData(data);
            h.sendMessage(msg);
        }
    }
}
