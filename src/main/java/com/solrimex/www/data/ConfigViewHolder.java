/*
 * Keeps a text block and a context, plus four parallel slots that setSlot fills by index with an
 * icon, a label and an int value.
 */
package com.solrimex.www.data;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

public class ConfigViewHolder {
    
    String text;
    Context context;
    ImageView[] imageViews;
    TextView[] textViews;
    int[] values;
    
    
    public ConfigViewHolder (String text,Context ctx) {
        this.text=text;
        this.context=ctx;
        imageViews=new ImageView[4];
        textViews=new TextView[4];
        values=new int[4];
    }
    
    /**
     * n must be 0 to 3 because the constructor sizes each array to 4; the same index is written in
     * all three arrays.
     */
    public void setSlot(int n,ImageView icon,TextView text,int value) {
        imageViews[n]=icon;
        textViews[n]=text;
        values[n]=value;
    }
    
    public void parse() {
        String[] lines = text.split("\n");
        for (String l : lines) {
            if (l.startsWith("#"))
                continue;
        }
    }

}
