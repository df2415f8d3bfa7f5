/*
 * A ListView-style BaseAdapter that inflates one layout per row and keeps a holder in the view's
 * tag. For each item it runs the caller's init as an extension on the row view, and changeList
 * replaces the list and refreshes it.
 */
package com.solrimex.www.aaUFrame.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class UBaseAllAdapter<T> (
		val context: Context,
		val layoutResourceId: Int,
		var items: List<T>,
		val init: View.(T) -> Unit) : BaseAdapter() {
	fun changeList(items: List<T>) {
		this.items = items
		notifyDataSetChanged()
	}

	override fun getView(position: Int, cacheView: View?, parent: ViewGroup?): View {
		var cacheView = cacheView
		// A null cacheView means there is no recycled row, so a new one is inflated and its holder
		// is stored in tag. A recycled row takes its holder back from tag, and both paths rebind
		// the current item.
		if (cacheView == null) {
			val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			cacheView = inflater.inflate(layoutResourceId, parent, false) as View
			val holder: ViewHolder<T> = ViewHolder(cacheView, init)
			cacheView.tag = holder
			holder.bindForecast(getItem(position))
		} else {
			val holder: ViewHolder<T> = cacheView.tag as ViewHolder<T>
			holder.bindForecast(getItem(position))
		}
		return cacheView!!
	}

	override fun getItem(position: Int): T {
		return items[position]
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getCount(): Int {
		return items.size
	}

	class ViewHolder<T>(val view: View, val init: View.(T) -> Unit) {
		fun bindForecast(item: T) {
			init(view, item)
		}
	}
}
