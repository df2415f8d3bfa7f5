// Stand-in for LibVLC (not served): one entry of the play list.
package org.videolan.vlc;

public class Media {
    public final String location;

    public Media(String location, boolean noParse) {
        this.location = location;
    }
}
