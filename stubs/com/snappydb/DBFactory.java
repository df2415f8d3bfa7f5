// Stand-in for SnappyDB (served only as a native library): a small key-value store kept in a file in the app's files dir.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {
    public static final String DEFAULT_DBNAME = "snappydb";

    public static DB open(Context context) throws SnappydbException {
        return open(context, DEFAULT_DBNAME);
    }

    public static DB open(Context context, String dbName) throws SnappydbException {
        return open(new File(context.getFilesDir(), dbName).getAbsolutePath());
    }

    public static DB open(String folder) throws SnappydbException {
        return new FileDB(new File(folder));
    }
}
