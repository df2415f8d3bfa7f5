/*
 * Shows the entries of one directory as a list. The path arrives through the fragment arguments
 * and is made absolute in onActivityCreated, which then starts a PathCursorLoader whose cursor the
 * inner adapter swaps in. Each row reads that cursor by column index: 1 name, 2 path, 3 folder
 * flag, 4 playable flag, with 0 as the item id. A tap looks up the row's path and passes it,
 * wrapped in BusHolder.FileHolder, to the FileClickListener. onActivityCreated relies on
 * onCreateView having already set pathView and fileListView.
 */
package com.solrimex.www.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.www.R;
import com.solrimex.www.binding.FileClickListener;
import com.solrimex.www.util.BusHolder;
import com.ralvino.video.content.PathCursorLoader;

import java.io.File;

public class FileListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_PATH = "path";
    /**
     * Holds the absolute form once onActivityCreated has run; stays null when the fragment has no
     * arguments, in which case no loader is created.
     */
    private String path;
    private TextView pathView;
    private ListView fileListView;

    private FileListAdapter adapter;
    private FileClickListener listener;

    /**
     * The listener is kept only in a field. A fragment rebuilt by the system from its arguments
     * gets its path back and takes the listener from its activity on the first click.
     */
    public static FileListFragment newInstance(String path, FileClickListener listener) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        fragment.listener=listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_file_list, container, false);
        pathView = (TextView) contentView.findViewById(R.id.path_view);
        fileListView = (ListView) contentView.findViewById(R.id.file_list_view);
        pathView.setVisibility(View.VISIBLE);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // Without arguments the path view keeps its layout text and path stays null, so
        // onCreateLoader returns null.
        if (null != args) {
            path = args.getString(ARG_PATH);
            File file = new File(path);
            // A relative path is resolved against the process working directory, so the header and
            // the loader both see the same absolute string.
            path = file.getAbsolutePath();
            pathView.setText(path);
        }
        adapter = new FileListAdapter(activity);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows past the end of the cursor give an empty path, which the isEmpty check
                // below turns into a no-op.
                String filePath = adapter.getFilePath(i);
                // Covers a fragment rebuilt without newInstance: the listener is then taken from
                // the hosting activity if it implements FileClickListener, and the tap is dropped
                // otherwise.
                if (listener == null && getActivity() instanceof FileClickListener) {
                    listener = (FileClickListener) getActivity();
                }
                if (!TextUtils.isEmpty(filePath) && listener != null) {
                    listener.onClickFile(new BusHolder.FileHolder(filePath));
                }
            }
        });
        // Load cursor
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new PathCursorLoader(getActivity(), path);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor replaces the cursor without closing the old one; the loader keeps ownership
        // of the cursors it delivers.
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The from columns are looked up by name when a cursor is swapped in, so the loader's cursor
     * must contain file_name and file_path even though rows are drawn by getView from column
     * indexes.
     */
    final class FileListAdapter extends SimpleCursorAdapter {

        public FileListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2,
                    null,
                    new String[]{"file_name", "file_path"},
                    new int[]{android.R.id.text1, android.R.id.text2},
                    0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use fragment_file_list_item with a custom holder; super.getView is not called,
            // so the simple_list_item_2 mapping given to the constructor is never bound.
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.fragment_file_list_item, parent, false);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.name.setTextColor(Color.BLACK);
            }
            // Set values
            if (isFolder(position)) {
                holder.icon.setImageResource(R.drawable.ic_theme_folder);
            } else if (isPlayable(position)) {
                holder.icon.setImageResource(R.drawable.ic_theme_play_arrow);
            } else {
                holder.icon.setImageResource(R.drawable.ic_theme_description);
            }
            holder.name.setText(getFileName(position));
            return view;
        }

        @Override
        public long getItemId(int position) {
            Cursor cursor = cursorAt(position);
            // Column 0 is the id; a missing row reports 0.
            return cursor == null ? 0 : cursor.getLong(0);
        }

        /**
         * Moves the shared cursor and returns it, so values must be read before the next call;
         * e.g. with 3 rows, positions 0 to 2 return the cursor and position 3 returns null.
         */
        Cursor cursorAt(int position) {
            Cursor cursor = getCursor();
            if (cursor.getCount() == 0 || position >= cursor.getCount()) {
                return null;
            }
            cursor.moveToPosition(position);
            return cursor;
        }

        public boolean isFolder(int position) {
            Cursor cursor = cursorAt(position);
            // Any non-zero value in column 3 marks a folder.
            return null == cursor || cursor.getInt(3) != 0;
        }

        public boolean isPlayable(int position) {
            Cursor cursor = cursorAt(position);
            // Any non-zero value in column 4 marks a playable file.
            return null == cursor || cursor.getInt(4) != 0;
        }

        public String getFileName(int position) {
            Cursor cursor = cursorAt(position);
            // Empty text for a missing row keeps setText from receiving null.
            return cursor == null ? "" : cursor.getString(1);
        }

        public String getFilePath(int position) {
            Cursor cursor = cursorAt(position);
            return cursor == null ? "" : cursor.getString(2);
        }

        /**
         * Caches the icon and name views of one row.
         */
        final class ViewHolder {
            public ImageView icon;
            public TextView name;

        }
    }

}
