/*
 * Keeps a single SQLite helper for the album database and creates its two tables: local projects,
 * and imported camera files whose pid column holds the _id of their project. Callers get it
 * through getInstance and run statements inside withWritableDatabase.
 */
package com.solrimex.www.aaUFrame.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.solrimex.www.aaUFrame.model.PanoramaGroupTable
import com.solrimex.www.aaUFrame.model.ProjectTable
import com.solrimex.www.activity.base.APP
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper

/**
 * The album database, one instance per process: the local scene folders ([ProjectTable]) and the
 * camera files imported into them ([PanoramaGroupTable]).
 */
class DatabaseOpenHelper private constructor(ctx: Context) : ManagedSQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // IF NOT EXISTS lets onCreate run against a file that already holds the tables without
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS ${ProjectTable.tableName()} (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "time TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS ${PanoramaGroupTable.tableName()} (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "${PanoramaGroupTable.pidColumn()} INTEGER, " +
                "camera INTEGER, " +
                "url TEXT, " +
                "path TEXT, " +
                "mac TEXT, " +
                "fileName TEXT, " +
                "time TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * anko's use opens the database, runs f with it as receiver and returns f's result.
     */
    fun <T> withWritableDatabase(f: SQLiteDatabase.() -> T): T = use(f)

    companion object {
        const val DB_NAME = "album.db"
        const val DB_VERSION = 1

        @Volatile
        private var instance: DatabaseOpenHelper? = null

        // Synchronized so two threads asking at once share one instance; the application context
        // is kept so the helper holds no activity.
        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context): DatabaseOpenHelper {
            if (instance == null) {
                instance = DatabaseOpenHelper(ctx.applicationContext)
            }
            return instance!!
        }

        // For callers without a Context, the application object from APP is used.
        @JvmStatic
        fun getInstance(): DatabaseOpenHelper = getInstance(APP.getInstance())
    }
}

typealias SqlHelper = DatabaseOpenHelper
