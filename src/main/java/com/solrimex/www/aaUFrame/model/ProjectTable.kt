package com.solrimex.www.aaUFrame.model

/**
 * Table of the local scene folders: one row per [PanoramaProject] (_id, name, time).
 */
object ProjectTable {
    fun tableName() = "project"

    fun orderColumn() = "_id"
}
