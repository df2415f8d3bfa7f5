// Stand-in for the com.why.photoaibum album library (not served): a plain grid adapter showing
// each album entry's bitmap (or the default bitmap) and name. Its cell layout is the app's
// res/layout/photoalbum_item.xml (image id photoalbum_item_image), as a library's resources
// would be merged into the app.
package com.why.photoaibum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.www.R;
import com.why.photoaibum.entities.PhotoAibum;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private final List<PhotoAibum> albums;
    private final Context context;
    private final Bitmap defaultBitmap;
    private GridView gridView;

    public AlbumAdapter(List<PhotoAibum> albums, Context context, Bitmap defaultBitmap) {
        this.albums = albums;
        this.context = context;
        this.defaultBitmap = defaultBitmap;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, parent, false);
        }
        PhotoAibum album = albums.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
        TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
        image.setImageBitmap(album.getBitmap() != null ? album.getBitmap() : defaultBitmap);
        name.setText(album.getName());
        return convertView;
    }
}
