/*
 * Feeds a sticky-header grid of media files. Each cell shows either a placeholder, a video icon or
 * a thumbnail loaded from the file's backup URL. Headers show the item's date and group items by
 * getKind().
 */
package com.solrimex.www.v2Activity.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.model.MediaFile;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.ralvino.view.UImageView;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private List<MediaFile> items;

	private LayoutInflater inflater;

    private GridView gridView;

	private Point origin = new Point(0, 0);

	public PhotoGridAdapter(Context context, List<MediaFile> items,GridView gv) {
		this.items = items;
		inflater = LayoutInflater.from(context);
        this.gridView=gv;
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

	/**
	 * Standard view-holder reuse: the first inflation stores an ItemHolder as the view's tag, and
	 * later calls read it back instead of looking the view up again.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(
					R.layout.photo_list_with_time_line_grid_item_v2, parent,
					false);
			holder.image = (UImageView) convertView.findViewById(R.id.grid_item);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
        final String thumbUrl=items.get(position).getBackupUrl();
        // A null backup URL gives the "no picture" placeholder. A URL ending in ".mp4", checked
        // case-insensitively, gives the video icon. Any other URL is loaded through
        // setAmbaThumbUrl.
        if(thumbUrl==null){
            holder.image.setImageResource(R.drawable.friends_sends_pictures_no);
        } else{
            if(thumbUrl.toLowerCase().endsWith(".mp4")){
                holder.image.setImageResource(R.drawable.fav_fileicon_video);
            }else{
                holder.image.setAmbaThumbUrl(thumbUrl);

            }

        }
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.photo_list_with_time_line_header,
					parent, false);
			holder.text = (TextView) convertView
					.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// If reading or setting the date throws, the error is swallowed and a recycled header
		// keeps its previous text.
		try {
			holder.text.setText(items.get(position).getDate());
		}catch (Exception e){

		}

		return convertView;
	}

	/**
	 * The kind value serves as the header id, so consecutive items with the same kind sit under
	 * one header.
	 */
	@Override
	public long getHeaderId(int position) {
		return items.get(position).getKind();
	}

	public static class ItemHolder {
		public UImageView image;
	}

	public static class HeaderHolder {
		public TextView text;
	}

}
