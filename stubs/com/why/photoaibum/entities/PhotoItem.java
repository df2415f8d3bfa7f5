// Stand-in for the com.why.photoaibum album library (not served): one photo of an album entry.
package com.why.photoaibum.entities;

import java.io.Serializable;

public class PhotoItem implements Serializable {
    private String path;

    public PhotoItem(int photoID, String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
