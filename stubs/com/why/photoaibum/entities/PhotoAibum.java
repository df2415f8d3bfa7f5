// Stand-in for the com.why.photoaibum album library (not served): one cell of the album grid
// (name, time, index, the bitmap shown, and the photos it holds).
package com.why.photoaibum.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PhotoAibum {
    private int index;
    private String name;
    private String time;
    private Bitmap bitmap;
    private final List<PhotoItem> items = new ArrayList<PhotoItem>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public List<PhotoItem> getItems() {
        return items;
    }
}
