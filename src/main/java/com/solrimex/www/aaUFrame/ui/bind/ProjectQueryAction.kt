/*
 * Reads every row of the project table, sorted descending on ProjectTable's order column, and maps
 * each row through ProjectMapper. It is passed directly to the database use call.
 */
package com.solrimex.www.aaUFrame.ui.bind

import android.database.sqlite.SQLiteDatabase
import com.solrimex.www.aaUFrame.database.parseList
import com.solrimex.www.aaUFrame.model.PanoramaProject
import com.solrimex.www.aaUFrame.model.ProjectTable
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.select

object ProjectQueryAction : (SQLiteDatabase) -> List<PanoramaProject> {

    override fun invoke(db: SQLiteDatabase): List<PanoramaProject> {
        return queryProjects(db)
    }

    fun queryProjects(db: SQLiteDatabase) = db.select(ProjectTable.tableName()).orderBy(ProjectTable.orderColumn(), SqlOrderDirection.DESC).parseList(ProjectMapper)
}
