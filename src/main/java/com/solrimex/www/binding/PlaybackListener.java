/*
 * Playback callbacks: start, progress as percent and position, buffering, error, completion, stop.
 */
package com.solrimex.www.binding;

public interface PlaybackListener {
    void onStart();
    void onProgress(int percent, int position);
    void onBuffer(int percent);
    void onError(int type);
    void onComplete(int type);
    void onStop();
}
