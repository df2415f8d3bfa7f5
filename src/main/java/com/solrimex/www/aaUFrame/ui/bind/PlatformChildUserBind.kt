/*
 * Lists the child accounts of a user, fetched from a remote API, in a list built on
 * BindRecyclerView. setUser must be called before any refresh, because loadList reads user with
 * non-null assertions to build the request URL. onRefresh calls loadList, which queues a Volley
 * string request on the shared app queue. The response is parsed into UserModel objects and handed
 * back later. The callback then creates the adapter once, or replaces its data, and turns the
 * refresh indicator off.
 */
package com.solrimex.www.aaUFrame.ui.bind

import android.content.Context
import android.util.Log
import android.widget.TextView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solrimex.www.R
import com.solrimex.www.aaUFrame.base.BindRecyclerView
import com.solrimex.www.aaUFrame.base.GenericRecyclerAdapter
import com.solrimex.www.activity.base.APP
import com.solrimex.www.model.UserModel
import com.ralvino.view.UImageView
import org.json.JSONObject

class PlatformChildUserBind(context: Context) : BindRecyclerView<UserModel>(context, 2) {

    private var adapter: GenericRecyclerAdapter<UserModel>? = null
    /**
     * This is the account whose children are requested; a null value makes loadList throw.
     */
    private var user: UserModel? = null
    /**
     * All binds share the app's Volley queue.
     */
    private val queue: RequestQueue = APP.getInstance().getmQueue()
    override fun setAdapter(adapter: GenericRecyclerAdapter<UserModel>?) {
        this.adapter = adapter
    }

    override fun getAdapter(): GenericRecyclerAdapter<UserModel>? {
        return adapter
    }

    fun getQueue(): RequestQueue {
        return queue
    }

    fun setUser(user: UserModel?) {
        this.user = user
    }

    fun getUser(): UserModel? {
        return user
    }

    override fun onRefresh() {
        super.onRefresh()
        loadList { list ->
            if (adapter == null) {
                adapter = GenericRecyclerAdapter(R.layout.item_project, list) { itemView, itemData ->
                    (itemView.findViewById(R.id.name) as TextView).setText(itemData.userName)
                    // The thumbnail is set only when avatar is non-null.
                    if(itemData.avatar != null){
                        (itemView.findViewById(R.id.thumbView) as UImageView).setImageUrl(itemData.avatar);
                    }
                    dispatchClick(itemView,itemData)
                }
                recyclerView?.setAdapter(adapter)
            } else {
                adapter!!.changeList(list)
            }
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    override fun loadList(foo: (List<UserModel>) -> Unit) {
        val result = ArrayList<UserModel>()
        // Requests page 1 with a page size of 9999, so one call returns the whole list. The login
        // query built from user and its openId is appended after t=.
        val url = "https://api.panorama.example/index.php/Api/Client/childrenList/page/1/PageSize/9999?t=" + buildLoginQuery(user!!, user!!.openId)

        Log.i(tag, "getChildListUrl:" + url)
        // Request a string response from the provided URL.
        val stringRequest = StringRequest(url,
                Response.Listener<String> { response ->
                    Log.i(tag, "getChildListResponse:"+response)
                    // Any parse failure, such as a missing data.list or a missing field, is
                    // printed. The children parsed before the failure are still delivered.
                    try {
                        val json = JSONObject(response)
                        val jsonArray = json.getJSONObject("data").getJSONArray("list")
                        for (i in 0 until jsonArray.length()) {
                            val childJson = jsonArray.getJSONObject(i)

                            val child = UserModel()
                            child.userName = childJson.getString("username")
                            // Spaces are stripped from the avatar URL; for example, "a b.png"
                            // becomes "ab.png".
                            child.avatar = childJson.getString("avatar").replace(" ", "")
                            child.openId = childJson.getString("openid");
                            child.company = childJson.getString("company");
                            child.password = childJson.getString("address");
                            child.tel = childJson.getString("tel");
                            result.add(child)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    foo(result)
                },
                ChildListErrorListener(foo, result))
        queue.add(stringRequest)
    }
}
