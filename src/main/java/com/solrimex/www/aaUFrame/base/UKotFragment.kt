package com.solrimex.www.aaUFrame.base

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solrimex.www.aaUFrame.constants.Busy

/**
 * Fragment counterpart of [UKotActivity]: the view is inflated from [layoutId], then [initData] runs,
 * so the views of the layout can be used there.
 */
abstract class UKotFragment : Fragment(), Busy {
    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
    }

    abstract fun initData(savedInstanceState: Bundle?)

    fun showMessage(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    override fun isBusy(): Boolean = false
}
