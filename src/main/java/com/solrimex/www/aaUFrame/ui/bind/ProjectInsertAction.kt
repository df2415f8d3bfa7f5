/*
 * Inserts one project row, named by text and stamped with the current time in milliseconds as a
 * string, for use with the database use call. It returns the row id from the insert, which is -1
 * on failure.
 */
package com.solrimex.www.aaUFrame.ui.bind

import android.database.sqlite.SQLiteDatabase
import com.solrimex.www.aaUFrame.database.toPairArray
import com.solrimex.www.aaUFrame.model.PanoramaProject
import com.solrimex.www.aaUFrame.model.ProjectTable
import org.jetbrains.anko.db.insert

class ProjectInsertAction(val text: String) :(SQLiteDatabase)->Long {
    override fun invoke(db: SQLiteDatabase): Long {
        return insertProject(db)
    }

    fun insertProject(db: SQLiteDatabase): Long =
            db.insert(ProjectTable.tableName(),
                    *PanoramaProject().apply {
                        name = text;time=System.currentTimeMillis().toString() }.map.toPairArray()
            )
}
