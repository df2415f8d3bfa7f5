// Stand-in for kotlin-android-extensions' synthetic views of layout fragment_project (kotlinx.android.synthetic, a compiler plugin, not served): each property looks its view up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_project

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.Button
import com.solrimex.www.R

val Fragment.btnNewProject: Button
    get() = view!!.findViewById<Button>(R.id.btnNewProject)!!

val Fragment.swipe: SwipeRefreshLayout
    get() = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe)!!

val Fragment.projectView: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.projectView)!!
