/*
 * Serializable value of an index and an x/y float pair, which the native getStitchInfo returns for
 * a table and picture. The fields are package-visible and mutable through setters.
 */
package com.solrimex.stitch;

import java.io.Serializable;

public class StitchInfo implements Serializable{
    int index;
    float x;
    float y;

    public StitchInfo(int index, float x, float y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "index:"+index+" x:"+x+"y:"+y;
    }
}
