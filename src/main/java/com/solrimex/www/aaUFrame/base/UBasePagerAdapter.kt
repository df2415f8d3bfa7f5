/*
 * Builds one pager page per list element: bindView creates the view for a position, and that same
 * view is returned as the page key, which destroyItem later removes.
 */
package com.solrimex.www.aaUFrame.base

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class UBasePagerAdapter<T>(
        val context : Context,
        val list : List<T>,
        val bindView : (T)-> View
) : PagerAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    /** 由[bindView]生成页面并加入容器 **/
    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val view:View = bindView(list[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The identity check works because instantiateItem returns the created view itself as the
        // key.
        return view===`object`
    }



}

typealias BindPagerAdapter<T> = UBasePagerAdapter<T>
