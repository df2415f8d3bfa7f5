/*
 * A RecyclerView adapter that inflates one layout per row and passes each row view and its item to
 * the caller's init function, which does all the binding. changeList replaces the list and redraws
 * every row.
 */
package com.solrimex.www.aaUFrame.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class UBaseAdapter<T> (
		val layoutResourceId: Int,
		var items: List<T>,
		val init: (View, T) -> Unit) : RecyclerView.Adapter<UBaseAdapter.ViewHolder<T>>() {

	override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
		holder.bindForecast(items[position])
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
		val inflater: LayoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		// Passing parent with attachToRoot false gives the row its layout params from the
		// RecyclerView, while the RecyclerView itself attaches the row.
		return ViewHolder(inflater.inflate(layoutResourceId, parent, false), init)
	}

	fun changeList(items: List<T>) {
		this.items = items
		notifyDataSetChanged()
	}

	override fun getItemCount(): Int {
		return items.size
	}

	class ViewHolder<T>(view: View, val init: (View, T) -> Unit) : RecyclerView.ViewHolder(view) {

		fun bindForecast(item: T) {
			init(itemView, item)
		}
	}
}

typealias GenericRecyclerAdapter<T> = UBaseAdapter<T>
