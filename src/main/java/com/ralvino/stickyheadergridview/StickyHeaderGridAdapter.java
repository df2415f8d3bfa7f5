/*
 * Supplies a sticky-header grid with photo cells and section headers from one PhotoItem2 list.
 * getView inflates or reuses a cell, tags its MyImageView with the thumbnail path and asks
 * ThumbnailLoader for the bitmap. The bitmap is shown at once if returned; otherwise a placeholder
 * is shown and the load callback later finds the cell through the grid by that tag. getHeaderId
 * groups positions by section id, and getHeaderView labels a group with an item's label.
 */
package com.ralvino.stickyheadergridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.www.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class StickyHeaderGridAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    private List<PhotoItem2> items;
    private LayoutInflater inflater;
    /**
     * One size shared by all cells and handed to ThumbnailLoader as the target size; it stays
     * (0,0) until some MyImageView reports its measurement.
     */
    private Point measuredSize = new Point(0,0);
    private GridView gridView;

    public static class HeaderHolder {
        public TextView headerText;
    }

    public static class ItemHolder {
        public MyImageView imageView;
    }

    public StickyHeaderGridAdapter(Context context, List<PhotoItem2> items, GridView gridView) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(
                    R.layout.photo_list_with_time_line_grid_item, parent,
                    false);
            holder.imageView = (MyImageView) convertView
                    .findViewById(R.id.grid_item);
            // The holder is stored on the recycled view so later calls skip findViewById.
            convertView.setTag(holder);
            //设定OnMeasureListener，在MyImageView中测定了其自身的大小之后，通过此回调得到其大小，并记录在前面声明了的measuredSize中。
            holder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    // Every cell overwrites the same shared point, so later loads use the most
                    // recent measurement.
                    measuredSize.set(width, height);
                }
            });
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The path is taken fresh on every call because a reused view may have shown another item
        // before.
        String path = items.get(position).getThumbPath();
        //将此tag作为加载图片的标识
        holder.imageView.setTag(path);
        // A recycled view gets a new tag above, so a late callback for its old path no longer
        // finds it and cannot paint the wrong photo.
        Bitmap bmp = ThumbnailLoader.getInstance().loadBitmap(path, measuredSize, new ThumbnailLoader.LoadCallback() {

            @Override
            public void onLoaded(Bitmap bitmap, String key) {
                //利用findViewWithTag()方法，找到tag等于key的那个ImageView，将其显示bitmap。
                ImageView image = (ImageView) gridView.findViewWithTag(key);
                // A null image means no view in the grid carries that path any more, for example
                // after scrolling.
                if (bitmap != null && image != null) {
                    image.setImageBitmap(bitmap);
                }
            }

        });
        if (bmp != null) {
            holder.imageView.setImageBitmap(bmp);
        } else {
            // Without this reset a reused cell would keep showing the previous item's photo while
            // the new one loads.
            holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.photo_list_with_time_line_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // The header text comes from the item at the given position, so items sharing a section id
        // should share a label.
        holder.headerText.setText(items.get(position).getLabel());

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions with equal ids fall under one header; the long widening of the section id
        // keeps its value.
        return items.get(position).getSectionId();
    }


}
