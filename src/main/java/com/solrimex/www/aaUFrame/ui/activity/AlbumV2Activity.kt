/*
 * Shows the panorama group list from the camera source and opens PhotoListActivity when an item is
 * clicked. render must run before initData because it assigns the lateinit bind, which initData
 * then wires to the click handler and refreshes.
 */
package com.solrimex.www.aaUFrame.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.solrimex.www.aaUFrame.base.UKotActivity
import com.solrimex.www.aaUFrame.ui.bind.PanoramaGroupBind

import java.io.Serializable

class AlbumV2Activity : UKotActivity() {


    lateinit var bind: PanoramaGroupBind

    override fun render(): View {
        bind = PanoramaGroupBind(applicationContext, PanoramaGroupBind.ReadType.CAMERA)
        return bind.createContentView()
    }

    override fun initData(savedInstanceState: Bundle?) {
        this.setTitle("相册")
        bind.onClick { view, obj ->

            val intent = Intent(this, PhotoListActivity::class.java)
            // The start page is the group index times four, so clicking group 2 opens the pager at
            // item 8.
            intent.putExtra(PhotoListActivity.keyIndex, obj.index * 4)
            // Intent extras need a Serializable, so the cast throws if the returned list type is
            // not Serializable.
            intent.putExtra(PhotoListActivity.keyList, bind.getKVList() as Serializable)
            startActivity(intent)
        }
        bind.onRefresh()
    }
}
