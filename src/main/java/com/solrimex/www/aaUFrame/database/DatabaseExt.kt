package com.solrimex.www.aaUFrame.database

import android.content.Context
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SelectQueryBuilder

/** The album database. */
fun Context.getDb(): DatabaseOpenHelper = DatabaseOpenHelper.getInstance(this)

/** Maps each row (column name to value) through [parser]. */
fun <T : Any> SelectQueryBuilder.parseList(parser: (Map<String, Any?>) -> T): List<T> =
        parseList(object : MapRowParser<T> {
            override fun parseRow(columns: Map<String, Any?>): T = parser(columns)
        })

/** The entries as pairs, the form anko's insert takes. */
fun Map<String, Any?>.toPairArray(): Array<Pair<String, Any?>> =
        entries.map { Pair(it.key, it.value) }.toTypedArray()
