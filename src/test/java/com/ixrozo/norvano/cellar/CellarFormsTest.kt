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
import com.ixrozo.norvano.activity.ProductActionListActivity.CellarOperation
import com.ixrozo.norvano.activity.ProductActivity
import bridenia.LabAnalysisTicket
import com.ixrozo.norvano.activity.LabAnalysisActivity
import com.ixrozo.norvano.activity.ProductNewVolumeActivity
import com.ixrozo.norvano.R
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.getAppPreferences
import com.ixrozo.norvano.setDisplayedTooltips
import app.model2.SearchResults
import android.widget.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import norvano.server.s
import norvano.server.objs
import org.robolectric.shadows.ShadowDialog
import norvano.server.d
import norvano.server.i
import norvano.server.o
import norvano.server.NorvanoServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J22–J27: press, ferment activity, barrel move, wine load-up, new volume, lab request, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class CellarFormsTest {

    private lateinit var server: NorvanoServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun startServer() { server = NorvanoServer(port = 0).start(); TestSession.logIn(server); app.getAppPreferences().setDisplayedTooltips(AppScreen.values().toSet()) }
    @After fun stopServer() = server.stop()

    private fun batch(code: String): ProductBatch {
        var batch: ProductBatch? = null
        ApiClient.searchProductByBarcode(code) { result, _ -> batch = result }
        TestSession.awaitMain { batch != null }
        return batch!!
    }

    private fun next(activity: Activity): Intent {
        var started: Intent? = null
        TestSession.awaitMain(15_000) { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The row of [list] that shows [text], scrolled into view. */
    private fun row(list: RecyclerView, text: String): View = (0 until list.adapter!!.itemCount).firstNotNullOf { p ->
        list.scrollToPosition(p); shadowOf(android.os.Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(p)?.itemView?.takeIf { v -> texts(v).any { text in it } }
    }

    private fun click(activity: Activity, text: String) =
        views(activity.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == text && it.isShown }.performClick()

    /** The summary page submits (at once where the screen has a summary, else by its button): uploads, then the save. */
    private fun submitSummary(screen: androidx.fragment.app.FragmentActivity, save: String) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val summary = screen.supportFragmentManager.fragments.first { it is androidx.navigation.fragment.NavHostFragment }.childFragmentManager.fragments[0]
        if (server.store.received.last().s("path") != save) views(summary.requireView()).first { it is com.ixrozo.norvano.NorvanoAppButton }.performClick()
        runCatching { TestSession.awaitMain { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); screen.isFinishing } }
        assertEquals(save, server.store.received.last().s("path"))
        assertTrue(texts(screen.window.decorView).toString(), screen.isFinishing)
    }

    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** The product screen → its add button → the operation list → [operation]: the operation's screen. */
    private fun <T : Activity> open(code: String, operation: CellarOperation): T {
        val product = start<ProductActivity>(Intent(app, ProductActivity::class.java).putExtra("Product", batch(code)))
        product.findViewById<View>(2131297528).performClick()
        val listIntent = next(product)
        val list = start<ProductActionListActivity>(listIntent)
        val rows = views(list.window.decorView).filterIsInstance<RecyclerView>().first()
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 2000)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { list.getString(operation.labelResId) in texts(it) }.performClick()
        shadowOf(product).receiveResult(listIntent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        return start(next(product))
    }

    /** J26: a new volume typed on the keypad with a loss reason goes to measure and changes the tank. */
    @Test
    fun newVolume() {
        val product = start<ProductActivity>(Intent(app, ProductActivity::class.java).putExtra("Product", batch("22CHD01")))
        product.findViewById<View>(2131297559).performClick()
        val screen = start<ProductNewVolumeActivity>(next(product))
        screen.findViewById<View>(R.id.rightFrame).performClick()
        shadowOf(screen).receiveResult(next(screen), 100, Intent().putExtra("numericInputValue", "2900"))
        screen.findViewById<View>(R.id.headingText).performClick()
        ShadowDialog.getLatestDialog().run { findViewById<NumberPicker>(R.id.numberPicker).value = 2; findViewById<View>(R.id.decrementButton).performClick() }
        shadowOf(screen).clickMenuItem(2131297267)
        TestSession.awaitMain { screen.isFinishing }
        assertEquals(2900.0, server.store.vessel(2)!!.d("volume"))
        assertEquals(3, server.store.received.last().o("body")!!.i("lossReasonId"))
    }

    /** J27: a lab request opened from its code, its results entered and submitted to lab-request/save. */
    @Test
    fun labRequest() {
        var ticket: Any? = null
        ApiClient.getLabRequest("LAB-0901") { t, e -> ticket = t ?: e }
        TestSession.awaitMain { ticket != null }
        val screen = start<LabAnalysisActivity>(LabAnalysisActivity.createIntent(app, ticket as LabAnalysisTicket))
        val rows = views(screen.window.decorView).filterIsInstance<RecyclerView>().first()
        for ((metric, value) in listOf("Baume" to "0.4", "pH" to "3.6", "TA" to "6.1")) {
            row(rows, metric).performClick()
            shadowOf(screen).receiveResult(next(screen), 100, Intent().putExtra("numericInputValue", value))
        }
        click(screen, "Submit")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        submitSummary(screen, "lab-request/save")
        assertNotNull(server.store.data.objs("labRequests").single()["processId"])
        assertEquals("3.6", server.store.product(101)!!.objs("results").last { it.i("metricId") == 2 }.s("value"))
    }

    @Test
    fun press() {
        val screen = open<Activity>("21SHZ01", CellarOperation.PressMust)
        println("SCREEN " + screen + " " + texts(screen.window.decorView))
    }
}
