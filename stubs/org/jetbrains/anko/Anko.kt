// Stand-in for the Anko library (org.jetbrains.anko, not served): the toasts, dialogs, async helpers, view properties and layout DSL that the app's Kotlin files call.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/* ===== toasts ===== */

fun Context.toast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Fragment.toast(message: CharSequence): Toast = activity!!.toast(message)

/* ===== dialogs ===== */

class AlertBuilder(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var customView: View? = null
        set(value) {
            field = value
            builder.setView(value)
        }

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
            positiveButton(ctx.getString(buttonTextResource), onClicked)

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
            negativeButton(ctx.getString(buttonTextResource), onClicked)

    fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun build(): AlertDialog = builder.create()

    fun show(): AlertDialog = builder.show()
}

fun AlertBuilder.yesButton(handler: (dialog: DialogInterface) -> Unit) =
        positiveButton(android.R.string.yes, handler)

fun AlertBuilder.noButton(handler: (dialog: DialogInterface) -> Unit) =
        negativeButton(android.R.string.no, handler)

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)

fun Fragment.alert(init: AlertBuilder.() -> Unit): AlertBuilder = activity!!.alert(init)

/** A horizontal progress dialog, not yet shown. */
fun Context.progressDialog(message: String? = null, title: String? = null,
                           init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        ProgressDialog(this).apply {
            // Anko's progressDialog calls show() before returning the dialog. This stub leaves
            // showing it to the caller.
            isIndeterminate = false
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            if (message != null) setMessage(message)
            if (title != null) setTitle(title)
            init?.invoke(this)
        }

/* ===== async ===== */

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor = Executors.newCachedThreadPool()
private val mainHandler = Handler(Looper.getMainLooper())

/** Runs task on a background thread; an exception ends up in the returned Future unless handled. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null,
                  task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler == null) throw t
            exceptionHandler(t)
        }
    })
}

/** Runs f on the main thread with the receiver of doAsync, unless that receiver is gone or finishing. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    // Anko's uiThread checks only that the receiver is still referenced; it keeps the finishing
    // check for activityUiThread. Here a callback for a finishing activity is also dropped.
    if (ref is Activity && ref.isFinishing) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

/* ===== view properties ===== */

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("'backgroundResource' property does not have a getter")
    set(value) = setBackgroundResource(value)

/**
 * Reading this property gives currentTextColor here, whereas Anko's textColor has no getter and
 * throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/* ===== layout DSL ===== */

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val params = RelativeLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }
}

fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)

fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)

fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)

/** The context of a parent view, for the child views built inside it. */
internal val ViewManager.ctx: Context
    get() = (this as ViewGroup).context

/** Builds the view, runs its init, then adds it to the parent. */
internal fun <V : View> ViewManager.addBuilt(view: V, init: V.() -> Unit): V {
    view.init()
    (this as ViewGroup).addView(view)
    return view
}

/**
 * In Anko, verticalLayout and linearLayout built on an Activity also become its content view. Here
 * the layout is only returned, so the caller must set or add it.
 */
fun Activity.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        _LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            init()
        }

fun Activity.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = _LinearLayout(this).apply(init)

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = addBuilt(_RelativeLayout(ctx), init)

fun ViewManager.button(init: Button.() -> Unit): Button = addBuilt(Button(ctx), init)

fun ViewManager.textView(init: TextView.() -> Unit): TextView = addBuilt(TextView(ctx), init)
