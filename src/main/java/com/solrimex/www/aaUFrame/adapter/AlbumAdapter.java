/*
 * Binds CameraItem objects to album rows built from item_album, caching each row's child views in
 * an ItemViewHolder stored as the view tag. The holder remembers its bound item. Before a new item
 * is bound, the old one is called with a null holder so it stops drawing into the row.
 */
package com.solrimex.www.aaUFrame.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.aaUFrame.object.CameraItem;
import com.solrimex.www.aaUFrame.object.ItemViewHolder;
import com.ralvino.view.UImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    String logTag = getClass().getSimpleName();
    LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list reference, not a copy. Changes to that
     * list show in getCount after notifyDataSetChanged.
     */
    List<CameraItem> items = new ArrayList<>();
    boolean reuseViews = true;

    public AlbumAdapter(Context ctx, List<CameraItem> items) {
        inflater = LayoutInflater.from(ctx);
        this.items = items;
    }

    public boolean isReuseViews() {
        return reuseViews;
    }

    public void setReuseViews(boolean reuseViews) {
        this.reuseViews = reuseViews;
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
    public View getView(int position, View _convertView, ViewGroup parent) {
        ViewGroup viewGroup = (ViewGroup) parent;
        ItemViewHolder viewHolder;
        View convertView;


        // With reuseViews off, only the position equal to the parent's child count is bound. For
        // example, with 3 children, position 3 is bound, but a call for position 0 gets an unbound
        // view.
        if (viewGroup.getChildCount() == position || reuseViews) {
            Log.i(logTag, "getView.getChildCount():" + viewGroup.getChildCount() + "position:" + position);
            // A recycled view without a holder tag is treated like no view and re-inflated.
            if (_convertView == null || _convertView.getTag() == null) {
                viewHolder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.item_album, parent, false);
                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout);
                viewHolder.placeholderLayout = (LinearLayout) convertView.findViewById(R.id.imagesLayout);
                viewHolder.thumbLayout = (LinearLayout) convertView.findViewById(R.id.thumbLayout);
                viewHolder.thumbViews[0] = (UImageView) convertView.findViewById(R.id.img1);
                viewHolder.thumbViews[1] = (UImageView) convertView.findViewById(R.id.img2);
                viewHolder.thumbViews[2] = (UImageView) convertView.findViewById(R.id.img3);
                viewHolder.thumbViews[3] = (UImageView) convertView.findViewById(R.id.img4);
                viewHolder.thumbView = (UImageView) convertView.findViewById(R.id.thumbView);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tip);
                convertView.setTag(viewHolder);
            } else {
                convertView = _convertView;
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
        } else {
            // temporary measuring view: inflated but not bound to an item
            Log.i(logTag, "临时的viewGroup.getChildCount():" + viewGroup.getChildCount() + "position:" + position);
            convertView = inflater.inflate(R.layout.item_album, parent, false);
            return convertView;
        }

        // Detaches the previous item first, so a recycled row is not updated by two items.
        if (viewHolder.item != null) {
            viewHolder.item.load((ItemViewHolder) null);
        }

        viewHolder.item = items.get(position);
        items.get(position).load(viewHolder);
        viewHolder.refreshBackground();
        return convertView;
    }

}
