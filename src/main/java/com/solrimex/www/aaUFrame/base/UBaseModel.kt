/*
 * Base for table models, where each subclass names its table. update, insert and del run on db's
 * writable database and do nothing while db is null, and update and del match rows where the _id
 * column equals the given id.
 */
package com.solrimex.www.aaUFrame.base

import android.content.ContentValues
import com.solrimex.www.aaUFrame.database.SqlHelper

abstract class UBaseModel {

	var db: SqlHelper? = null
	protected var TAG = this.javaClass.simpleName
	abstract val _table: String
	protected var _id = "_id"

	fun update(id: Int, values: ContentValues){
		db?.withWritableDatabase{
			update(_table, values, "${_id} = $id", null)
		}
	}

	fun insert(values: ContentValues){
		db?.withWritableDatabase {
			insert(_table, null, values)
		}
	}

	fun del(id: Int){
		db?.withWritableDatabase {
			delete(_table, "${_id} = $id", null)
		}
	}
}
