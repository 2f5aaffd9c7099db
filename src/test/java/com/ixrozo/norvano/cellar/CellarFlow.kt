package com.ixrozo.norvano.cellar

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model2.ProductBatch
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.ProductActionListActivity
import com.ixrozo.norvano.activity.ProductActivity
import norvano.server.NorvanoServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * For the cellar operation tests: opens a batch of stubs/server's seed on the product screen, as the
 * main screen opens it, and starts an operation from the product's operation list.
 */
object CellarFlow {

    private val app get() = RuntimeEnvironment.getApplication()

    fun batch(code: String): ProductBatch {
        var batch: ProductBatch? = null
        ApiClient.searchProductByBarcode(code) { result, _ -> batch = result }
        await { batch != null }
        return batch!!
    }

    /** The screen the program starts next from [activity], waiting while its requests run. */
    fun next(activity: Activity): Intent {
        var started: Intent? = null
        await { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    inline fun <reified V : View> find(v: View, where: (V) -> Boolean = { true }): V? = views(v).filterIsInstance<V>().firstOrNull(where)

    /** Lets animations and posted work run for [ms] of the main looper's clock. */
    fun idle(ms: Long = 300) {
        repeat((ms / 50).toInt()) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
    }

    /** Runs the main looper, its clock moving on, while the app's requests run, until [until] holds. */
    fun await(until: () -> Boolean) {
        val end = System.currentTimeMillis() + TestSession.WAIT_CEILING_MS
        while (!until()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(50)
            Thread.sleep(10)
        }
    }

    /** The screen's views, laid out as on a phone. */
    fun shown(activity: Activity): View {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2200)
        return root
    }

    /** True for a view in a list row that is on its way out (a removed row stays a child while it fades). */
    private fun inRemovedRow(v: View): Boolean {
        var child = v
        var parent = v.parent
        while (parent is View) {
            if (parent is RecyclerView && (child.layoutParams as RecyclerView.LayoutParams).isItemRemoved) return true
            child = parent; parent = parent.parent
        }
        return false
    }

    /** True unless [v] lies on a page of a pager other than the page in view. */
    private fun onCurrentPage(v: View): Boolean {
        var child = v
        var parent = v.parent
        while (parent is View) {
            if (parent is androidx.viewpager.widget.ViewPager && parent.width > 0 && child.left / parent.width != parent.currentItem) return false
            child = parent; parent = parent.parent
        }
        return true
    }

    /** Taps the view showing [text] (a button, or the row of a list that shows it, scrolled to). */
    fun tap(activity: Activity, text: String) {
        // where the text shows more than once (a field's label and the screen's title, or a page beside the one in view), the one in view that is no title
        fun find() = views(shown(activity)).filter { it.isShown && !inRemovedRow(it) && (it as? TextView)?.text?.toString() == text }
            .let { all -> all.lastOrNull { it.parent !is androidx.appcompat.widget.Toolbar && onCurrentPage(it) } ?: all.lastOrNull() }
        // it may come with a reply from the server, or further down a list
        runCatching { await { find() != null || views(shown(activity)).filterIsInstance<RecyclerView>().filter { it.isShown }.onEach { it.scrollBy(0, 300) }.let { false } } }
        val view = find() ?: error("no \"$text\" on screen: ${texts(shown(activity))}")
        var row: View = view
        while (!row.isClickable && row.parent is View) row = row.parent as View
        row.performClick()
        idle()
    }

    /** Answers the numeric keypad that [activity] (or one of its pages) opened last with [value]. */
    fun enterNumber(activity: Activity, value: String) {
        val keypad = shadowOf(activity).nextStartedActivityForResult ?: error("no keypad opened")
        shadowOf(activity).receiveResult(keypad.intent, 100, Intent().putExtra("numericInputValue", value))
        idle()
    }

    /** Types [query] into the open live search's own field once its opening search has run out. */
    fun type(activity: Activity, query: String) {
        val panel = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<com.ixrozo.norvano.fragments.LiveSearchFragment>().single()
        await { panel.searchJob == null }
        idle(1000)
        find<android.widget.EditText>(panel.requireView()) { it.isShown }!!.setText(query)
    }

    /** Types [query] into the open live search and picks the result [name]. */
    fun search(activity: Activity, query: String, name: String) {
        type(activity, query)
        fun hit() = views(shown(activity)).lastOrNull { it is TextView && it !is android.widget.EditText && it.isShown && it.text.toString() == name }
        await { hit() != null }
        var row: View = hit()!!
        while (!row.isClickable && row.parent is View) row = row.parent as View
        row.performClick()
        // the panel closes as its box moves back onto the field (180 ms), then fades (100 ms)
        idle(600)
    }

    /** The bodies the server received at [path]. */
    fun received(server: NorvanoServer, path: String): List<Map<*, *>> =
        server.store.received.filter { it["path"].toString().endsWith(path) }.map { it["body"] as Map<*, *> }

    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Product screen → its add button → the operation list → [operation]: the operation's screen. */
    fun <T : Activity> openOperation(server: NorvanoServer, batchCode: String, operation: ProductActionListActivity.CellarOperation): T {
        // Frames as often as a phone draws them (the submit progress redraws every frame).
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        TestSession.logIn(server)
        val product = start<ProductActivity>(Intent(app, ProductActivity::class.java).putExtra("Product", batch(batchCode)))
        product.findViewById<View>(com.ixrozo.norvano.R.id.addButton2).performClick()
        val listIntent = next(product)
        val list = start<ProductActionListActivity>(listIntent)
        val rows = find<RecyclerView>(list.window.decorView)!!
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 2000)
        val label = list.getString(operation.labelResId)
        (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { label in texts(it) }?.performClick() ?: error("no $label in ${texts(rows)}")
        val shadowList = shadowOf(list)
        shadowOf(product).receiveResult(listIntent, shadowList.resultCode, shadowList.resultIntent)
        return start<T>(next(product)).also { idle() }
    }
}
