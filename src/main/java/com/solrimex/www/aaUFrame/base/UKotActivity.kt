/*
 * Base activity that sets its content either from a vertical layout built in code or from the
 * layout resource in layoutId, then calls the subclass's initData. The coded layout puts a 40dp
 * header (back button and centered title) above the view returned by render. A
 * ParallaxBackActivityHelper created in onCreate receives the post-create and destroy lifecycle
 * calls, serves as a fallback for view lookups and handles finishing on back. When isDSL returns
 * false, layoutId must hold a valid layout resource before onCreate runs.
 */
package com.solrimex.www.aaUFrame.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.obnonia.parallaxbacklayout.ParallaxBackActivityHelper
import com.github.obnonia.parallaxbacklayout.ParallaxBackLayout
import com.solrimex.www.R
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

abstract class UKotActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; the !! calls below depend on onCreate having run first.
     */
    private var mHelper: ParallaxBackActivityHelper? = null
    val TAG = javaClass.simpleName
    var layoutId: Int = 0
    /**
     * Read in onCreate to choose between renderView and layoutId.
     */
    open fun isDSL():Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHelper = ParallaxBackActivityHelper(this)
        if (isDSL()) {
            setContentView(renderView())
        } else {
            setContentView(layoutId)
        }

        // Runs after the content view is set, so subclasses can find their views here.
        initData(savedInstanceState)
    }

    /* ===== onCreate start ===== */
    abstract fun initData(savedInstanceState: Bundle?)
    /* ===== onCreate end ===== */

    /* ===== renderView start ===== */
    abstract fun render():View
    var   headerView:RelativeLayout? = null
    var   titleView:TextView? = null
    /**
     * The setter updates titleView only once renderView has created it; before that, renderView
     * picks up the stored value when it builds the header.
     */
    var   title = "loading"
        set(value) {
            field = value
            titleView?.text = value
        }

    /**
     * GONE also frees the header's space; the setter has no visible effect while headerView is
     * still null.
     */
    var   showHeader = true
        set(value) {
            field = value
            headerView?.visibility = if (showHeader) View.VISIBLE else View.GONE
        }

    fun renderView(): View {
        val layout = verticalLayout {
            backgroundColor = color(R.color.window_background)
            // title bar: back button on the left, title in the center
            headerView = relativeLayout {
                backgroundColor = color(R.color.bg_img)
                button {
                    backgroundResource = R.drawable.btn_back
                    onClick { finish() }
                }.lparams(dip(25), dip(25)) {
                    alignParentLeft()
                    centerVertically()
                    leftMargin = dip(10)
                }

                titleView = textView {
                    textColor = color(R.color.text_gray_light)
                    text = title
                    textSize = 16f
                }.lparams {
                    centerInParent()
                }
            }.lparams(matchParent, dip(40))
        }

        val view = render()
        // A view that already has a parent cannot be added to another ViewGroup, so it is detached
        // first.
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
        layout.addView(view)
        return layout
    }
    /* ===== renderView end ===== */

    fun color(colorID:Int) = resources.getColor(colorID)

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mHelper!!.onPostCreate()
    }

    override fun <T : View?> findViewById(id: Int): T {
        val v = super.findViewById<T>(id)
        // Ids not found in the activity's own hierarchy are looked up through the helper.
        return if (v == null && mHelper != null)
            mHelper!!.findViewById(id) as T
        else
            v
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper!!.onActivityDestroy()
    }

    val backLayout: ParallaxBackLayout
        get() = mHelper!!.backLayout

    fun setBackEnable(enable: Boolean) {
        mHelper!!.setBackEnable(enable)
    }

    fun scrollToFinishActivity() {
        mHelper!!.scrollToFinishActivity()
    }

    override fun onBackPressed() {
        // Pops a fragment back-stack entry if one exists; otherwise the helper slides the activity
        // out to finish it.
        if (!supportFragmentManager.popBackStackImmediate()) {
            scrollToFinishActivity()
        }
    }
}
