package com.solrimex.www.aaUFrame.model

/**
 * Table of the imported camera files: one row per [PanoramaItem], pid being the project it was
 * imported into. The groups are rebuilt from the rows by PanoramaGroupBuilder.
 */
object PanoramaGroupTable {
    fun tableName() = "panorama_item"

    fun orderColumn() = "time"

    fun pidColumn() = "pid"
}
