/*
 * Backs a list view with a list of FileInfo, showing each entry's name and icon. The adapter keeps
 * the caller's list rather than a copy, so the count and rows follow that list. Rows are recycled:
 * a new row is inflated only when no convertView is supplied, and its views are cached in a
 * ViewHolder set as the row's tag.
 */
package com.android.FileBrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbeno.ipcam.R;

import java.util.List;

public class FileAdapter extends BaseAdapter
{
	private List<FileInfo> _files;
	private LayoutInflater _inflater;

	public FileAdapter(Context context, List<FileInfo> files)
	{
		_files = files;
		_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return _files.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _files.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null) {
			
			// Inflated with no parent, so the layout's root layout parameters are not applied from
			// a parent.
			convertView = _inflater.inflate(R.layout.file_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.file_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileInfo file = _files.get(position);

		holder.name.setText(file.Name);
		holder.icon.setImageResource(file.getIconResourceId());
		
        return convertView;
	}

	/**
	 * Holds the row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		TextView name;
		ImageView icon;
	}
}
