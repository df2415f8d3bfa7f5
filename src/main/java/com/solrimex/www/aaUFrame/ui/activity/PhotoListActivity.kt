/*
 * Shows a horizontal pager of images built from the KV list and start index that the launching
 * activity puts in the intent. render creates mViewPage, and initData then attaches a
 * BindPagerAdapter. That adapter turns each KV into a UImageView and also sets the title to that
 * item's key.
 */
package com.solrimex.www.aaUFrame.ui.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View

import com.solrimex.www.R
import com.solrimex.www.aaUFrame.base.BindPagerAdapter
import com.solrimex.www.aaUFrame.base.UKotActivity
import com.solrimex.www.aaUFrame.`object`.KV
import com.ralvino.view.UImageView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.support.v4.viewPager

class PhotoListActivity : UKotActivity() {

    lateinit var mViewPage: ViewPager


    override fun render(): View = linearLayout {
        backgroundColor = color(R.color.bg_img)
        mViewPage = viewPager()
    }


    override fun initData(savedInstanceState: Bundle?) {

        val index = intent.getIntExtra(keyIndex, 0)
        // If the extra is missing, the unchecked cast of null fails here.
        val list = intent.getSerializableExtra(keyList) as List<KV>

        this.setTitle("index:" + index + ",listSize:" + list.size)

        adapter = BindPagerAdapter(applicationContext, list, {

            // The title changes whenever a page view is created, not only when a page becomes
            // visible.
            this.setTitle(it.key)

            Log.i(TAG, "bindView:" + it.value)

            return@BindPagerAdapter UImageView(applicationContext).apply {

                // The KV value is used as an image URL with ?size=big appended, and the two
                // drawable resources are passed along with it.
                setImageUrlCompress(it.value + "?size=big", R.drawable.img_default, R.drawable.loading_tran);
            }
        })
        mViewPage.setAdapter(adapter)
        // This is set after the adapter is attached so the pager has items to select, and
        // ViewPager clamps an out-of-range index.
        mViewPage.currentItem = index;
    }

    lateinit var adapter : BindPagerAdapter<KV>

    /**
     * These extra keys are shared with the launcher (AlbumV2Activity) to pass the start index and
     * list.
     */
    companion object {
        val keyIndex = "KEY_INDEX"
        val keyList = "KEY_LIST"
    }

}
