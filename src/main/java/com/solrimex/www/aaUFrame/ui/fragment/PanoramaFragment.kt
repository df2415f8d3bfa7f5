/*
 * Lists panorama groups read from the camera in a refreshable list, lets the user tick single
 * items or all of them, and imports the ticked groups into a project picked from a dialog. The
 * import path opens an alert holding a second, project list. Picking a project starts a chain of
 * downloads in which each completion stores the group, updates progress and starts the next
 * download, so groups load one at a time. The shared callback field marks an import as running for
 * isBusy.
 */
package com.solrimex.www.aaUFrame.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.solrimex.www.R
import com.solrimex.www.aaUFrame.base.UKotFragment
import com.solrimex.www.aaUFrame.model.PanoramaGroup
import com.solrimex.www.aaUFrame.ui.bind.PanoramaGroupBind
import com.solrimex.www.aaUFrame.ui.bind.PanoramaProjectBind
import kotlinx.android.synthetic.main.fragment_panorama.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.toast

class PanoramaFragment : UKotFragment() {
    override val layoutId: Int = R.layout.fragment_panorama

    var bind: PanoramaGroupBind? = null

    override fun initData(savedInstanceState: Bundle?) {

        bind = PanoramaGroupBind(context, PanoramaGroupBind.ReadType.CAMERA)
        bind!!.swipeRefreshLayout = swipe
        bind!!.recyclerView = projectView
        // Clicking a row flips its selection flag and redraws that row through the binding.
        bind!!.onClick { view, item ->
            item.selected = !item.selected
            bind!!.setSelected(view, item)
        }
        bind?.onRefresh()

        checkBoxSelectAll.setOnCheckedChangeListener { buttonView, isChecked -> bind?.setSelected(isChecked) }
        btnImport.setOnClickListener({
            val selected = bind!!.getSelectedList()
            // Import stops with a message when nothing is ticked.
            if (selected.size < 1) {
                showMessage(projectView, "\u8bf7\u9009\u62e9\u9700\u8981\u5bfc\u5165\u7684\u573a\u666f.")
                return@setOnClickListener
            }
            // The project list is built in code and shown as the alert's custom view; its binding
            // is wired after show so the click handler can dismiss the dialog.
            val swipeRefreshLayout = SwipeRefreshLayout(context)
            val recyclerView = RecyclerView(context)
            swipeRefreshLayout.addView(recyclerView)

            val dialog = activity.alert {
                title = "\u8bf7\u9009\u62e9\u5bfc\u5165\u7684\u573a\u666f\u6587\u4ef6\u5939"
                customView = swipeRefreshLayout
                negativeButton(android.R.string.no) { }
            }.show()

            var bindInDialog = PanoramaProjectBind(context)
            bindInDialog.onClick { view, item ->
                dialog.dismiss()
                val pd = activity.progressDialog(message = "\u6b63\u5728\u5bfc\u5165\u2026\u2026", title = null) {
                    setCanceledOnTouchOutside(false)
                }
                pd.show()
                // Index counts finished downloads; with 4 selected, after the second callback
                // index is 2, progress is 2 / 4 * 100 = 50, and selected[2] starts next.
                var index = 0
                // Downloads the selected groups one after another, storing each into the chosen project
                downloadCallBack = { panoramaGroup ->
                    index++
                    bind?.addPanoramaGroup2Db(item.id, panoramaGroup)
                    pd.setProgress((index.toDouble() / selected.size * 100).toInt())
                    if (index < selected.size) {
                        selected[index].download(downloadCallBack!!)
                    } else {
                        // Clearing the callback ends the chain and the busy state.
                        downloadCallBack = null
                        bind?.setSelected(false)
                        pd.setProgress(100)
                        activity.toast("\u5bfc\u5165\u5b8c\u6bd5.")
                        pd.dismiss()
                    }
                }
                index = 0
                selected[index].download(downloadCallBack!!)
            }
            bindInDialog.swipeRefreshLayout = swipeRefreshLayout
            bindInDialog.recyclerView = recyclerView
            bindInDialog.onRefresh()
        })
    }

    /**
     * Holds the running import's completion handler; it is null when no import is running.
     */
    var downloadCallBack: ((panoramaGroup: PanoramaGroup) -> Unit)? = null

    /** An import is running while its callback is set. */
    override fun isBusy() = downloadCallBack != null

}
