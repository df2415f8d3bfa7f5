// Stand-in for LibVLC (its old, record/snapshot-patched API is not served): the player's size callback.
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
