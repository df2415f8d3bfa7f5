// Stand-in for LibVLC (not served): the player's play list.
package org.videolan.libvlc;

import org.videolan.vlc.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
    private final List<Media> items = new ArrayList<Media>();

    public void add(Media media) {
        items.add(media);
    }

    public int size() {
        return items.size();
    }

    public Media get(int index) {
        return items.get(index);
    }
}
