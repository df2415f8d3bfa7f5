// Stand-in for Anko's support-v4 views (org.jetbrains.anko.support.v4, not served): the viewPager builder.
package org.jetbrains.anko.support.v4

import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.view.ViewManager

fun ViewManager.viewPager(init: ViewPager.() -> Unit = {}): ViewPager {
    val parent = this as ViewGroup
    val view = ViewPager(parent.context)
    view.init()
    parent.addView(view)
    return view
}
