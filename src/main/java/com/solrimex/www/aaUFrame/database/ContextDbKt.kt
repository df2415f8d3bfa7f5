/*
 * Gives every Context a db property returning DatabaseOpenHelper.getInstance(), without using the
 * Context itself.
 */
package com.solrimex.www.aaUFrame.database

import android.content.Context

val Context.db: DatabaseOpenHelper
    get() = DatabaseOpenHelper.getInstance()
