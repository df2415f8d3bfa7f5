/*
 * Volley error listener that passes the list it was built with to the callback, so a failed load
 * still delivers a list.
 */
package com.solrimex.www.aaUFrame.ui.bind

import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrimex.www.model.UserModel

class ChildListErrorListener(val foo: (List<UserModel>) -> Unit, val models: ArrayList<UserModel>) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        //请求失败时回调当前列表
         foo(models)
    }
}
