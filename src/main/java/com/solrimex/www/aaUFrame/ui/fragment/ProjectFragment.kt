/*
 * Shows a list of panorama projects through PanoramaProjectBind, which gets the swipe layout and
 * recycler view and then refreshes. Tapping a project opens LocalPanoramaActivity with that
 * project's id and name. The new-project button opens a dialog holding a fresh EditText, and
 * confirming it calls addNewProject, which checks the name before asking the bind to add it. A
 * Volley queue is created on init and stopped when the view is destroyed.
 */
package com.solrimex.www.aaUFrame.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.solrimex.www.R
import com.solrimex.www.aaUFrame.base.UKotFragment
import com.solrimex.www.aaUFrame.ui.activity.LocalPanoramaActivity
import com.solrimex.www.aaUFrame.ui.bind.PanoramaProjectBind
import kotlinx.android.synthetic.main.fragment_project.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

class ProjectFragment : UKotFragment() {
    override val layoutId: Int = R.layout.fragment_project

    override fun initData(savedInstanceState: Bundle?) {

        mQueue = Volley.newRequestQueue(context)
        btnNewProject.setOnClickListener {
            // A new EditText is built on each tap, so addNewProject always reads the field of the
            // dialog opened last.
            this.inputTitleEditView = EditText(context)
            alert {
                title = "请输入场景名称"
                customView = inputTitleEditView as EditText
                positiveButton(android.R.string.yes) {
                    addNewProject()
                }
                negativeButton(android.R.string.no) {
                }
            }.show()
        }

        this.bind = PanoramaProjectBind(context)
        this.bind!!.onClick { view, model ->
            val intent = Intent(context, LocalPanoramaActivity::class.java)
            intent.putExtra(LocalPanoramaActivity.INTENT_PID, model._id)
            intent.putExtra(LocalPanoramaActivity.INTENT_NAME, model.name)
            startActivity(intent)
        }

        this.bind!!.swipeRefreshLayout = swipe
        this.bind!!.recyclerView = projectView
        this.bind?.onRefresh()
    }

    var inputTitleEditView: EditText? = null
    var bind: PanoramaProjectBind? = null

    lateinit var mQueue: RequestQueue

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard skips stop when initData never ran, so the lateinit queue was never set.
        if (this::mQueue.isInitialized) {
            mQueue.stop()
        }
    }

    fun addNewProject() {
        val newScene = inputTitleEditView?.text.toString()
        if (newScene.length == 0) {
            toast("请输入场景名称")
            return
        }
        // Names are matched exactly against the bind's cached list. The return inside forEach
        // leaves addNewProject itself, so a duplicate name is never added.
        this.bind?.getCacheList()?.forEach {
            if (it.name == newScene) {
                toast("名称重复,请输入其它名称")
                return
            }
        }
        this.bind?.addProject(newScene)
    }
}
