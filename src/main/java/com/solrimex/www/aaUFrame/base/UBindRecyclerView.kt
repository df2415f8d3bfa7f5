/*
 * Serves as a base for list screens that put a RecyclerView inside a SwipeRefreshLayout and pass
 * item clicks to stored handlers. createContentView builds both views and assigns them through the
 * property setters, which attach the subclass adapter, a vertical staggered grid and this object
 * as the refresh listener. Subclasses supply the adapter and loadList.
 */
package com.solrimex.www.aaUFrame.base

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.solrimex.www.model.UserModel
import com.solrimex.www.util.FileUtil
import java.net.URLEncoder
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onLongClick

abstract class UBindRecyclerView<T>(val context:Context,val itemCount:Int):
        SwipeRefreshLayout.OnRefreshListener{

    /**当前类名，用作Tag**/
    val TAG = javaClass.simpleName
    val tag: String get() = TAG

    /**
     * [swipeRefreshLayout]
     * [recyclerView]
     * [adapter]
     * 三个构成基本结构
     **/
    var recyclerView:RecyclerView?=null
        set(value) {
            field = value
            // The adapter is set only when both the view and the subclass adapter exist.
            if (getAdapter() != null && value!=null) {
                value.adapter = getAdapter()
            }
            // itemCount is the column count, so 2 gives a two-column grid.
            val layoutManager = StaggeredGridLayoutManager(
                    itemCount, StaggeredGridLayoutManager.VERTICAL)
            value?.layoutManager=layoutManager
        }

    var swipeRefreshLayout:SwipeRefreshLayout?=null
        set(value) {
            field=value
            value?.setOnRefreshListener(this)
        }

    /**
     * 点击事件[_onClick]
     * 长按事件[_onLongClick]
     **/
    internal var _onClick: ((View, T) -> Unit)? = null
    internal var _onLongClick: ((View, T) -> Unit)? = null


    abstract fun getAdapter(): UBaseAdapter<T>?
    abstract fun setAdapter(adapter: UBaseAdapter<T>?)

    /** 设置点击事件响应 **/
    fun onClick( _onClick: (View, T) -> Unit ){
        this._onClick = _onClick
    }
    /** 设置长按事件响应 **/
    fun onLongClick( _onLongClick: (View, T) -> Unit ){
        this._onLongClick = _onLongClick
    }

    /**
     * Listeners are attached only for handlers that are already set, so onClick and onLongClick
     * must be called before items are bound.
     */
    fun dispatchClick(view: View, item: T ){
        _onClick?.apply { view.onClick {
            _onClick?.invoke(view , item) } }
        _onLongClick?.apply { view.onLongClick {
            _onLongClick?.invoke(view , item) } }
    }

    /**加载列表数据**/
    abstract fun loadList(callback: (List<T>) -> Unit)

    /**刷新事件**/
    override fun onRefresh() {
        swipeRefreshLayout?.isRefreshing = true
    }

    fun buildLoginQuery( user: UserModel, openid : String ): String {
        // A 32-character password is sent unchanged; a password of any other length goes through
        // FileUtil.stringMd5 first.
        val signedToken = if (user.pass.length == 32) {  //长度为32时视为已是MD5值
            user.pass
        } else {
            FileUtil.stringMd5(user.pass)
        }
        // Each value is URL-encoded as UTF-8, and the string starts with '&' so it can be appended
        // to a query.
        return String.format("&user=%s&pass=%s&openid=%s",
                URLEncoder.encode(user.userName, "UTF-8"), URLEncoder.encode(signedToken, "UTF-8"), URLEncoder.encode(openid, "UTF-8"));
    }


    fun createContentView():View{
        val framLayout = SwipeRefreshLayout(context)
        val recycler = RecyclerView(context)
        framLayout.addView(recycler)
        // Assigning through the setters attaches the refresh listener, adapter and layout manager.
        swipeRefreshLayout=framLayout
        recyclerView=recycler
        return framLayout
    }



}

typealias BindRecyclerView<T> = UBindRecyclerView<T>
