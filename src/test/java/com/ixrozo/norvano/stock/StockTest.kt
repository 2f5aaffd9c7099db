package com.ixrozo.norvano.stock

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.main.TabHostActivity
import app.stock.Stock
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.R
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.TestSession.awaitMain
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.getAppPreferences
import com.ixrozo.norvano.setDisplayedTooltips
import norvano.server.NorvanoServer
import norvano.server.d
import norvano.server.objs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J37–J42: a stock item's screen and its operations, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class StockTest {

    private lateinit var server: NorvanoServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun startServer() { server = NorvanoServer(port = 0).start(); TestSession.logIn(server) }
    @After fun stopServer() = server.stop()

    /** The stock screen as the main screen's search opens a stock hit. */
    private fun openStock(id: String): StockActivity {
        var stock: Stock? = null
        ApiClient.getStock(id) { s, e -> stock = s; check(e == null) { "$e" } }
        awaitMain { stock != null }
        app.getAppPreferences().setDisplayedTooltips(AppScreen.values().toSet()) // the tour already seen
        val intent = StockActivity.newIntent(app, StockActivity.Config(TabHostActivity.defaultHeaderConfig(), TabHostActivity.defaultTintColor, stock!!))
        return Robolectric.buildActivity(StockActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper, its clock going on, until [cond] holds: network replies, fades and delays. */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private fun shown(root: View) = views(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
    private fun shown(a: Activity) = shown(a.window.decorView)

    /** Clicks the shown view with this text (or its clickable parent). */
    private fun click(root: View, text: String) {
        var v: View? = views(root).first { it is TextView && it.isShown && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        awaitMain { true }
    }

    /** Taps a tab, then runs frames (the pager settles, the page loads) until it shows [text]. */
    private fun tab(a: StockActivity, index: Int, text: String) {
        a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        until { pager.computeScroll(); text in shown(a) }
    }

    private fun action(a: StockActivity, title: String) {
        shadowOf(a).clickMenuItem(R.id.action_more)
        click(ShadowDialog.getLatestDialog().window!!.decorView, title)
    }

    private fun next(a: Activity): Intent {
        var i: Intent? = null
        awaitMain(15_000) { shadowOf(a).nextStartedActivity?.also { i = it } != null }
        return i!!
    }

    @Test
    fun j37_showsAStockItemsDetailsAndComponents() {
        val a = openStock("306")
        until { "1200 ea" in shown(a) && "Finished wine" in shown(a) }
        tab(a, 4, "2021 Shiraz Hill Block")
    }
}
