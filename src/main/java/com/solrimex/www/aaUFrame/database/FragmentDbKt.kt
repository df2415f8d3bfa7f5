/*
 * Gives fragments a database property built from the hosting activity's application context.
 */
package com.solrimex.www.aaUFrame.database

import com.solrimex.www.aaUFrame.base.UKotFragment

val UKotFragment.database: SqlHelper
get() {
    return SqlHelper.getInstance(this.activity.applicationContext)
}
