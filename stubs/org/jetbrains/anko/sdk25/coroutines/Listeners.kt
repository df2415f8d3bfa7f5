// Stand-in for Anko's sdk25 coroutine listeners (org.jetbrains.anko.sdk25.coroutines, not served): plain click and long-click handlers run on the UI thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}

fun View.onLongClick(returnValue: Boolean = false, handler: (v: View?) -> Unit) {
    setOnLongClickListener { v ->
        handler(v)
        returnValue
    }
}
