/*
 * loadInBackground builds a MatrixCursor on a worker thread. The rest follows the AsyncTaskLoader
 * lifecycle, with the last delivered cursor held in the cursor field. deliverResult swaps in a new
 * cursor and closes the old one after the client has it. onStartLoading redelivers the held cursor
 * and reloads when none is held or the content changed. Cursors that arrive after a reset or a
 * cancel are closed.
 */
package com.ralvino.video.content;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists one folder as a cursor with the columns _id, file_name, file_path, is_directory and
 * is_video, in that order. The parent folder comes first as "..", then folders, then files, each
 * sorted by name; hidden entries are left out.
 */
public class PathCursorLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Each row array below lists its values in this column order.
     */
    public static final String[] COLUMNS = {"_id", "file_name", "file_path", "is_directory", "is_video"};
    /**
     * Kept lowercase, because isVideo lowercases the extension before the lookup.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "3gp", "avi", "flv", "f4v", "m3u8", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "rm", "rmvb", "ts", "webm", "wmv");

    private final File path;
    private Cursor cursor;

    public PathCursorLoader(Context context, String path) {
        super(context);
        // Made absolute so getParentFile also works for a relative path such as "movies".
        this.path = new File(path).getAbsoluteFile();
    }

    @Override
    public Cursor loadInBackground() {
        MatrixCursor result = new MatrixCursor(COLUMNS);
        long id = 0;
        File parent = path.getParentFile();
        if (parent != null) {
            // The ".." row points at the real parent and is marked as a folder; at the root "/"
            // there is no parent and no such row.
            result.addRow(new Object[]{id++, "..", parent.getAbsolutePath(), 1, 0});
        }
        // listFiles returns null for a missing or unreadable folder, leaving at most the ".." row.
        File[] files = path.listFiles();
        if (files != null) {
            List<File> list = new ArrayList<>();
            for (File file : files) {
                // Names starting with a dot are treated as hidden.
                if (!file.getName().startsWith(".")) {
                    list.add(file);
                }
            }
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders sort before files; within each group names compare ignoring case, so
                    // "b" comes before "C".
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : list) {
                // _id counts up from the ".." row, so every row has a distinct id. is_video is
                // only ever 1 for files.
                result.addRow(new Object[]{id++, file.getName(), file.getAbsolutePath(),
                        file.isDirectory() ? 1 : 0, !file.isDirectory() && isVideo(file.getName()) ? 1 : 0});
            }
        }
        return result;
    }

    private static boolean isVideo(String name) {
        // "Clip.MP4" gives "mp4" and counts as video; "README" has no dot, and "movie.mp4.part"
        // ends in "part", so neither does.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    @Override
    public void deliverResult(Cursor data) {
        // After a reset nothing is kept or delivered, so the new cursor is closed here.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one has been delivered, so the client never
        // holds a closed cursor.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Loads again when nothing is held or a content change was flagged while stopped.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        // A result that is cancelled is never delivered, so it is closed here.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops any load in progress before the held cursor is closed and dropped.
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
