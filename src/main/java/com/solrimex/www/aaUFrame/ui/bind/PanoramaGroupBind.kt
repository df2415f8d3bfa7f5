/*
 * Binds panorama groups to a recycler view, loading them either from a remote listing through a
 * web spider or from the local database filtered by pid. A refresh loads the list, stores it in
 * cacheList, and then either builds the adapter once or swaps the new list into the existing one.
 * Each row shows up to four thumbnails and a background that reflects the group's selection. The
 * selection helpers and getKVList read only cacheList, so they see nothing until a refresh has
 * delivered a list.
 */
package com.solrimex.www.aaUFrame.ui.bind

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.toolbox.Volley
import com.solrimex.config.Config
import com.solrimex.www.R
import com.solrimex.www.aaUFrame.base.UBindRecyclerView
import com.solrimex.www.aaUFrame.base.UBaseAdapter
import com.solrimex.www.aaUFrame.database.PanoramaGroupBuilder
import com.solrimex.www.aaUFrame.database.UWebSpider
import com.solrimex.www.aaUFrame.database.getDb
import com.solrimex.www.aaUFrame.database.parseList
import com.solrimex.www.aaUFrame.database.toPairArray
import com.solrimex.www.aaUFrame.model.PanoramaGroup
import com.solrimex.www.aaUFrame.model.PanoramaGroupTable
import com.solrimex.www.aaUFrame.model.PanoramaItem
import com.solrimex.www.aaUFrame.`object`.KV
import com.ralvino.view.UImageView
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select


/**
 * readType is fixed at construction and decides both where loadList reads from and how row
 * thumbnails are resolved.
 */
class PanoramaGroupBind(context: Context, val readType: Int) : UBindRecyclerView<PanoramaGroup>(context, 2) {
    // Source the groups are read from: the camera or the local database.
    object ReadType {
        val CAMERA = 0
        val DB = 1
    }

    /**
     * The spinner is switched off only inside the callback, so it stays on until the data arrives.
     * The row binder closure is created on the first delivery and reused on later refreshes.
     */
    override fun onRefresh() {
        swipeRefreshLayout?.isRefreshing = true
        loadList { list: List<PanoramaGroup> ->
            cacheList = list
            Log.i(tag, "onRefresh:$list")
            if (adapter == null) {
                adapter = UBaseAdapter(R.layout.item_album, list, { v: View, item: PanoramaGroup ->
                    setSelected(v, item)
                    if (item.getTime() != null) {
                        v.findViewById<TextView>(R.id.tip).text = item.getTime()
                    }
                    // getItem with a safe call yields null for groups with fewer than four items.
                    // Camera rows send urls through the helper below, while database rows pass
                    // fullPath straight to the view.
                    if (readType == ReadType.CAMERA) {
                        val img1 = v.findViewById<UImageView>(R.id.img1)
                        setAmbaThumbUrl(img1, item.getItem(0)?.url)
                        val img2 = v.findViewById<UImageView>(R.id.img2)
                        setAmbaThumbUrl(img2, item.getItem(1)?.url)
                        val img3 = v.findViewById<UImageView>(R.id.img3)
                        setAmbaThumbUrl(img3, item.getItem(2)?.url)
                        val img4 = v.findViewById<UImageView>(R.id.img4)
                        setAmbaThumbUrl(img4, item.getItem(3)?.url)
                    } else if (readType == ReadType.DB) {
                        val img1 = v.findViewById<UImageView>(R.id.img1)
                        img1.setAmbaThumbUrl(item.getItem(0)?.fullPath)
                        val img2 = v.findViewById<UImageView>(R.id.img2)
                        img2.setAmbaThumbUrl(item.getItem(1)?.fullPath)
                        val img3 = v.findViewById<UImageView>(R.id.img3)
                        img3.setAmbaThumbUrl(item.getItem(2)?.fullPath)
                        val img4 = v.findViewById<UImageView>(R.id.img4)
                        img4.setAmbaThumbUrl(item.getItem(3)?.fullPath)
                    }
                    dispatchClick(v, item)
                })
                recyclerView?.adapter = adapter
            } else {
                adapter!!.changeList(list)
            }
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Compared against the pid column by the database read. addPanoramaGroup2Db takes its own pid
     * argument and does not read this field.
     */
    var pid: Long = 0

    /**
     * A null url shows the loading drawable, and a url such as "CLIP.MP4" lowercases to end in
     * ".mp4" and shows the video icon. Only other urls are loaded as thumbnails.
     */
    fun setAmbaThumbUrl(view: UImageView, url: String?) {
        if (url == null) {
            view.setImageResource(R.drawable.loading_tran)
        } else {
            if (url.toLowerCase().endsWith(".mp4")) {
                view.setImageResource(R.drawable.fav_fileicon_video)
            } else {
                view.setAmbaThumbUrl(url)
            }
        }
    }

    var cacheList: List<PanoramaGroup>? = null

    /**
     * Returns a fresh list, so callers can change it without touching cacheList. It is empty when
     * no refresh has completed.
     */
    fun getSelectedList(): List<PanoramaGroup> {
        val s = ArrayList<PanoramaGroup>()
        cacheList?.forEach { if (it.selected) s.add(it) }
        return s
    }

    /**
     * Sets the flag on every cached group and redraws all rows. This needs the adapter, which
     * exists only after the first refresh.
     */
    fun setSelected(boolean: Boolean) {
        cacheList?.forEach { it.selected = boolean }
        adapter!!.notifyDataSetChanged()
    }

    val BGSelected = com.solrimex.www.R.drawable.bg_radius_white_bord_black
    val BGUnSelected = com.solrimex.www.R.drawable.bg_radius_bord_transparent
    /**
     * Reads the group's flag on every bind, so a redraw after setSelected(Boolean) picks up the
     * new state.
     */
    fun setSelected(view: View, group: PanoramaGroup) {
        if (group.selected) {
            (view.findViewById<LinearLayout>(R.id.bg)).setBackgroundResource(BGSelected)

        } else {
            (view.findViewById<LinearLayout>(R.id.bg)).setBackgroundResource(BGUnSelected)
        }
    }

    override fun loadList(callBack: (List<PanoramaGroup>) -> Unit) {
        if (readType == ReadType.CAMERA) {
            uWebSpider.getList {
                Log.i(tag, "uWebSpider.getList:$it")
                callBack(PanoramaGroupBuilder.build(it))
            }
        } else if (readType == ReadType.DB) {
            // The database path runs on the calling thread, so the callback fires before loadList
            // returns; the camera path calls back later, from the spider.
            callBack(context.getDb().use {
                // Selects rows for the current pid, ordered by the order column in descending
                // order. Each row map is copied into a PanoramaItem before the items are grouped.
                val list = select(PanoramaGroupTable.tableName())
                        .where("${PanoramaGroupTable.pidColumn()} = $pid")
                        .orderBy(PanoramaGroupTable.orderColumn(), SqlOrderDirection.DESC)
                        .parseList { PanoramaItem(HashMap(it)) }
                PanoramaGroupBuilder.build(list)
            })
        }
    }

    /**
     * Each instance creates its own Volley queue, which the spider uses for the camera listing.
     */
    val queue = Volley.newRequestQueue(context)
    val uWebSpider = UWebSpider(Config.PATH_ALI_SAVE, queue)
    private var adapter: UBaseAdapter<PanoramaGroup>? = null
    override fun getAdapter() = adapter
    override fun setAdapter(adapter: UBaseAdapter<PanoramaGroup>?) { this.adapter = adapter }

    /**
     * Stamps pid onto every photo item before inserting it as its own row, so a later database
     * read with the same pid finds them. All inserts run inside one database use block.
     */
    fun addPanoramaGroup2Db(pid: Long, panoramaGroup: PanoramaGroup) {
        context.getDb().use {
            panoramaGroup.photoItems.forEach {
                it.value.pid = pid
                insert(PanoramaGroupTable.tableName(), *it.value.map.toPairArray()).let {
                    Log.i(tag, "insertID$it")
                }


            }
        }
    }

    /**
     * Produces one KV per photo, pairing the group's time with the photo url, in cached group
     * order and then index order.
     */
    fun getKVList(): List<KV> {
        //添加全景图片
        val list = ArrayList<KV>()
        cacheList?.forEach {
            val size = it.photoItems.size
            for (i in 0..(size - 1)) {
                println(it)
                list.add(KV(it.getTime(), it.photoItems[i]!!.url))
            }
        }
        return list
    }


    fun queryGPUServerThumb() {
    }
}
