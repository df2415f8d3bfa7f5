/*
 * Shows locally stored panorama projects in a list built on BindRecyclerView. loadList reads all
 * project rows through ProjectQueryAction. onRefresh turns the refresh indicator on, loads the
 * list, keeps it in cacheList, builds the adapter on the first load and afterwards only swaps the
 * adapter's data. addProject inserts a row with ProjectInsertAction and then refreshes, so the new
 * project appears straight away.
 */
package com.solrimex.www.aaUFrame.ui.bind

import android.content.Context
import android.util.Log
import android.widget.TextView
import com.solrimex.www.R
import com.solrimex.www.aaUFrame.base.BindRecyclerView
import com.solrimex.www.aaUFrame.base.GenericRecyclerAdapter
import com.solrimex.www.aaUFrame.database.getDb
import com.solrimex.www.aaUFrame.model.PanoramaProject

class PanoramaProjectBind(context: Context) : BindRecyclerView<PanoramaProject>(context, 2) {

    private var adapter: GenericRecyclerAdapter<PanoramaProject>? = null

    /**
     * Holds the last list loaded by onRefresh; it stays null until the first refresh completes.
     */
    private var cacheList: List<PanoramaProject>? = null
    override fun setAdapter(adapter: GenericRecyclerAdapter<PanoramaProject>?) {
        this.adapter = adapter
    }

    override fun getAdapter(): GenericRecyclerAdapter<PanoramaProject>? {
        return adapter
    }

    fun setCacheList(cacheList: List<PanoramaProject>?) {
        this.cacheList = cacheList
    }

    fun getCacheList(): List<PanoramaProject>? {
        return cacheList
    }

    /**
     * The query runs synchronously on the calling thread, so the callback fires before loadList
     * returns.
     */
    override fun loadList(callBack: (List<PanoramaProject>) -> Unit) {
        val queryProjects = context.getDb().use(ProjectQueryAction)
        callBack(queryProjects)
    }

    fun addProject(text: String) {
        context.getDb().use(ProjectInsertAction(text))
        onRefresh()
    }

    override fun onRefresh() {

        swipeRefreshLayout?.isRefreshing = true
        loadList { list ->
            Log.i(tag, "list:" + list)
            cacheList = list
            // The first refresh creates the adapter and attaches it to the RecyclerView; later
            // refreshes reuse the same adapter and only replace its list.
            if (adapter == null) {
                adapter = GenericRecyclerAdapter(R.layout.item_project, list) { itemView, itemData ->
                    (itemView.findViewById(R.id.name) as TextView).setText(itemData.name)
                    dispatchClick(itemView,itemData)
                }
                recyclerView?.setAdapter(adapter)
            } else {
                adapter!!.changeList(list)
            }
            swipeRefreshLayout?.isRefreshing = false
        }
    }

}
