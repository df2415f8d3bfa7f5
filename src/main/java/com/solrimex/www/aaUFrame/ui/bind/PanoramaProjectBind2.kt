/*
 * Loads a user's panorama projects into a recycler view and creates new projects, sending both
 * through the shared Volley queue. onRefresh starts the spinner, fetches through loadList, caches
 * the result, then builds a GenericRecyclerAdapter on the first load or swaps its list on later
 * loads. Requests use childUser's open id when one is set and otherwise user's, so setUser must
 * come before addProject, whose getOauthUrl dereferences user.
 */
package com.solrimex.www.aaUFrame.ui.bind

import android.content.Context
import android.util.Log
import android.widget.TextView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.solrimex.www.R
import com.solrimex.www.aaUFrame.base.BindRecyclerView
import com.solrimex.www.aaUFrame.base.GenericRecyclerAdapter
import com.solrimex.www.aaUFrame.model.PanoramaProject
import com.solrimex.www.activity.base.APP
import com.solrimex.www.model.UserModel
import com.ralvino.view.UImageView
import org.json.JSONObject
import java.net.URLEncoder

class PanoramaProjectBind2(context: Context) : BindRecyclerView<PanoramaProject>(context, 2) {
    private var adapter: GenericRecyclerAdapter<PanoramaProject>? = null
    private var cacheList: List<PanoramaProject>? = null
    /**
     * The queue is fetched once from the app instance when the bind is constructed, and every
     * request here goes through it.
     */
    private val queue: RequestQueue = APP.getInstance().getmQueue()
    private var lastType = QueryType.projectList
    private var user: UserModel? = null
    private var childUser: UserModel? = null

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

    fun getQueue(): RequestQueue {
        return queue
    }

    fun setLastType(lastType: Int) {
        this.lastType = lastType
    }

    fun getLastType(): Int {
        return lastType
    }

    fun setUser(user: UserModel?) {
        this.user = user
    }

    fun getUser(): UserModel? {
        return user
    }

    fun setChildUser(childUser: UserModel?) {
        this.childUser = childUser
    }

    fun getChildUser(): UserModel? {
        return childUser
    }

    fun getOpenid(): String {
        // Picks childUser's open id whenever childUser is set; with both users null the non-null
        // assertion throws.
        return if (childUser != null) childUser!!.openId else user!!.openId
    }

    fun getOauthUrl(): String {
        // Passes user together with the open id chosen as in getOpenid, so with a child set the
        // child's id is combined with the parent user.
        return buildLoginQuery(user!!, if (childUser != null) childUser!!.openId else user!!.openId)
    }

    fun addProject(text: String, callBack: (error: String) -> Unit) {
        // The title is URL-encoded as UTF-8 so spaces and non-ASCII characters survive in the
        // query, and the login query is appended after it.
        val url = "https://www.panorama-host.example/index.php?c=PcClientApi&a=CreatePano&title=" + URLEncoder.encode(text, "UTF-8") + getOauthUrl()
        Log.i(TAG, "addProject:title:" + text)

        val request = StringRequest(url, object : Response.Listener<String> {
            override fun onResponse(response: String) {
                Log.i(TAG, response)
                // Success is signalled by an empty string and failure by a non-empty message; the
                // response body is only logged.
                callBack("")
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                callBack("请求失败.")
            }
        })
        queue.add(request)
    }

    /**
     * Stores the type before refreshing so getLastType reports the newest request.
     */
    fun onRefresh(type: Int) {
        lastType = type
        onRefresh()
    }

    override fun onRefresh() {
        // Without a user nothing is fetched and the spinner is stopped at once.
        if (user == null) {
            swipeRefreshLayout?.setRefreshing(false)
            return
        }
        swipeRefreshLayout?.setRefreshing(true)
        loadList(fun(list: List<PanoramaProject>) {
            Log.i(TAG, "list:" + list)
            setCacheList(list)
            // The first load creates the adapter and attaches it; its binder shows the name, loads
            // a thumbnail only when the path is non-null, and wires clicks.
            if (getAdapter() == null) {
                setAdapter(GenericRecyclerAdapter<PanoramaProject>(R.layout.item_project, list, { v, it ->
                    v.findViewById<TextView>(R.id.name).setText(it.getName())

                    val path = it.getThumb()
                    if (path != null) {
                        val thumbImg: UImageView = v.findViewById<UImageView>(R.id.thumbView)
                        thumbImg.setImageUrl(path)
                    }
                    dispatchClick(v, it)
                }))
                recyclerView?.setAdapter(getAdapter())
            } else {
                // Later refreshes reuse the existing adapter and only replace its data.
                getAdapter()!!.changeList(list)
            }
            swipeRefreshLayout?.setRefreshing(false)
        })
    }

    override fun loadList(callBack: (dataList: List<PanoramaProject>) -> Unit) {
        if (user == null) return
        val dataList = ArrayList<PanoramaProject>()
        // Page 1 with a page size of 9999 asks for the whole list in one request.
        var getListUrl = "http://api.panorama-host.example/index.php/Api/Pano/panolist/page/1/PageSize/9999/openid/" + getOpenid()

        Log.i(TAG, "getListUrl:" + getListUrl)
        val request = StringRequest(getListUrl, object : Response.Listener<String> {
            override fun onResponse(response: String) {
                Log.i(TAG, "getList:" + response)
                try {
                    val resopse = response.toString()
                    val jsonObject = JSONObject(resopse)
                    // Expects a body shaped like data.pano[], where each entry needs id, title,
                    // thumb and date or the read throws.
                    val listJSONArray = jsonObject.getJSONObject("data").getJSONArray("pano")

                    val len = listJSONArray.length()
                    for (i in 0 until len) {
                        val it = listJSONArray.getJSONObject(i)
                        val id = it.getLong("id")
                        val name = it.getString("title")
                        val thumb = it.getString("thumb")
                        val date = it.getString("date")

                        var project = PanoramaProject(id, name, thumb, date)
                        dataList.add(project)
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                    swipeRefreshLayout?.setRefreshing(false)
                    return
                }
                callBack(dataList)
            }
        }, object : Response.ErrorListener {
            // Network failures also stop the spinner without calling back, leaving the shown list
            // unchanged.
            override fun onErrorResponse(error: VolleyError?) {
                swipeRefreshLayout?.setRefreshing(false)
            }
        })
        queue.add(request)
    }

    /**
     * projectList, value 0, is the initial lastType.
     */
    object QueryType {
        val projectList = 0
    }
}
