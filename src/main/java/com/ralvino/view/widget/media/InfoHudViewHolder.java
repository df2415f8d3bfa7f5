/*
 * Builds a two-row source/state table once, then keeps it current from a Runnable that reposts
 * itself on the main looper. setMediaPlayer restarts that loop for a new player or, for null,
 * clears the values once; the loop ends on its own when the player is null or the table leaves the
 * window, and resumes only through another setMediaPlayer call.
 */
package com.ralvino.view.widget.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows the state of a player in the rows of a TableLayout (the decode-info overlay), refreshed
 * every half second while the table is on screen.
 */
public class InfoHudViewHolder {
    /**
     * Milliseconds between refreshes.
     */
    private static final int REFRESH_DELAY = 500;

    private final Context context;
    private final TableLayout tableLayout;
    private final TextView sourceView;
    private final TextView stateView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediaPlayer mediaPlayer;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            // Reposting only while attached keeps the loop from running on for a table no longer
            // shown.
            if (mediaPlayer != null && tableLayout.isAttachedToWindow()) {
                handler.postDelayed(this, REFRESH_DELAY);
            }
        }
    };

    public InfoHudViewHolder(Context context, TableLayout tableLayout) {
        this.context = context;
        this.tableLayout = tableLayout;
        this.sourceView = appendRow("source");
        this.stateView = appendRow("state");
    }

    private TextView appendRow(String label) {
        TableRow row = new TableRow(context);
        TextView name = new TextView(context);
        name.setText(label + ": ");
        TextView value = new TextView(context);
        row.addView(name);
        row.addView(value);
        tableLayout.addView(row);
        // Only the value view is kept; the label text is set once here.
        return value;
    }

    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // Removing queued runs first keeps a second call from starting a second loop.
        handler.removeCallbacks(refresh);
        if (mediaPlayer != null) {
            tableLayout.setVisibility(View.VISIBLE);
            refresh.run();
        } else {
            update();
        }
    }

    private void update() {
        if (mediaPlayer == null) {
            sourceView.setText("");
            stateView.setText("");
            return;
        }
        // String.valueOf shows "null" when the player has no data source.
        sourceView.setText(String.valueOf(mediaPlayer.getDataSource()));
        stateView.setText(mediaPlayer.isPlaying() ? "playing" : "stopped");
    }
}
