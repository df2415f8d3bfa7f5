// Stand-in for the com.why.photoaibum album library (not served): one photo of an album entry.
package com.why.photoaibum.entities;

import java.io.Serializable;

public class PhotoItem implements Serializable {
    private int photoID;
    private String path;

    public PhotoItem(int photoID, String path) {
        this.photoID = photoID;
        this.path = path;
    }

    public int getPhotoID() {
        return photoID;
    }

    public String getPath() {
        return path;
    }
}
