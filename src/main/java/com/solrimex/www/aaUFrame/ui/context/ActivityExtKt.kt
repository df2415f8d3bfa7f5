/*
 * Gives any Activity the application Context held by the APP singleton.
 */
package com.solrimex.www.aaUFrame.ui.context

import android.app.Activity
import android.content.Context

import com.solrimex.www.activity.base.APP

/**
 * 返回应用级的 Context
 */
fun Activity.getAppContext(): Context {
    return APP.getInstance().applicationContext
}
