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
import app.pager.StockHistoryAdapter
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.TestSession.awaitMain
import com.ixrozo.norvano.activity.StockActivity
import norvano.server.d
import norvano.server.l
import norvano.server.objs
import com.ixrozo.norvano.customViews.InputFieldTypeView
import app.items.LotAmountItem
import com.ixrozo.norvano.activity.LotSelectionActivity
import com.ixrozo.norvano.FieldEditorLauncher
import app.lot.LotSelectionItem
import app.model2.PickListItem
import com.ixrozo.norvano.activity.AddEditDistributionActivity
import app.ui.binding.DetailFormBinding2
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.ixrozo.norvano.fragments.stock.NoteDetailsFragment
import com.ixrozo.norvano.fragments.mireVel.LocationCellFragment
import norvano.server.s
import com.ixrozo.norvano.activity.TelneRelActivity
import androidx.recyclerview.widget.RecyclerView
import app.stock2.AdjustmentLocationModel
import com.ixrozo.norvano.activity.StockAdjustmentActivity
import com.ixrozo.norvano.cellar.CellarFlow
import norvano.server.i
import norvano.server.Route
import norvano.server.asObj
import norvano.server.o
import com.ixrozo.norvano.customViews.TextImageSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.ixrozo.norvano.activity.NumericInputActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A stock item's screen and its operations, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class StockTest {

    @get:Rule val stub = StubServer(tipsSeen = true)
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    /** The stock screen as the main screen's search opens a stock hit. */
    private fun openStock(id: String): StockActivity {
        var stock: Stock? = null
        ApiClient.getStock(id) { s, e -> stock = s; check(e == null) { "$e" } }
        awaitMain { stock != null }
        val intent = StockActivity.newIntent(app, StockActivity.Config(TabHostActivity.defaultHeaderConfig(), TabHostActivity.defaultTintColor, stock!!))
        return Robolectric.buildActivity(StockActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper, its clock going on, until [cond] holds: network replies, fades and delays. */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + TestSession.WAIT_CEILING_MS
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

    /** Taps the search field [label], types [name] and picks that hit. */
    private fun pick(screen: Activity, label: String, name: String) {
        CellarFlow.tap(screen, label)
        CellarFlow.views(screen.window.decorView).filterIsInstance<EditText>().last { it.isShown }.setText(name)
        awaitMain { CellarFlow.idle(200); CellarFlow.texts(screen.window.decorView).count { it == name } > 1 }
        var hit: View = CellarFlow.views(screen.window.decorView).last { it is TextView && it !is EditText && it.text.toString() == name && it.isShown }
        while (!hit.isClickable) hit = hit.parent as View
        hit.performClick()
        CellarFlow.idle()
    }

    /** The adjust-stock row of the location whose label starts with [location]. */
    private fun adjustmentRow(screen: Activity, location: String): AdjustmentLocationModel.ViewHolder {
        val rows = CellarFlow.find<RecyclerView>(CellarFlow.shown(screen))!!
        return (0 until rows.childCount).map { rows.getChildViewHolder(rows.getChildAt(it)) }.filterIsInstance<AdjustmentLocationModel.ViewHolder>()
            .first { CellarFlow.texts(it.itemView).any { t -> t.startsWith(location) } }
    }

    /** On the adjust-stock row of [location]: the new [amount] on its keypad, and the reason picked by live search. */
    private fun adjust(screen: Activity, location: String, amount: String, query: String, reason: String) {
        adjustmentRow(screen, location).amountField.performClick()
        CellarFlow.enterNumber(screen, amount)
        adjustmentRow(screen, location).reason.performClick()
        CellarFlow.idle()
        CellarFlow.search(screen, query, reason)
    }

    private fun next(a: Activity): Intent {
        var i: Intent? = null
        awaitMain { shadowOf(a).nextStartedActivity?.also { i = it } != null }
        return i!!
    }

    /** The screen that the item's overflow action [title] opens. */
    private fun <T : Activity> fromOverflow(id: String, title: String): T {
        val a = openStock(id)
        action(a, title)
        return open<T>(next(a)).also { CellarFlow.idle() }
    }

    /** Move stock's destination page: a new [bay] of storage area Hall B. */
    private fun toNewBay(screen: TelneRelActivity, bay: String) {
        CellarFlow.tap(screen, app.getString(R.string.next))
        pick(screen, app.getString(R.string.label_field, app.getString(R.string.location_area)), "Hall B")
        val destinations = screen.supportFragmentManager.fragments.first { it is LocationCellFragment }.requireView()
        // on the tests' small screen the bay row lies below the page's fold until the list is scrolled
        val list = CellarFlow.find<RecyclerView>(destinations)!!
        while (CellarFlow.find<EditText>(destinations) { it.isShown } == null && list.canScrollVertically(1)) { list.scrollBy(0, list.height / 2); CellarFlow.idle() }
        CellarFlow.find<EditText>(destinations) { it.isShown }!!.setText(bay)
    }

    /** The stepper's last step, then the summary's submit; waits until the saved screen closes. */
    private fun finish(screen: Activity) {
        CellarFlow.tap(screen, app.getString(R.string.operationStepperFinishAction))
        CellarFlow.tap(screen, app.getString(R.string.submit))
        awaitMain { CellarFlow.idle(100); screen.isFinishing }
    }

    @Test
    fun showsAStockItemsDetailsAndComponents() {
        val a = openStock("306")
        until { "1200 ea" in shown(a) && "Finished wine" in shown(a) }
        tab(a, 4, "2021 Shiraz Hill Block")
    }

    /** An on-hand count the server sends as a whole number (an Integer to org.json) shows as that count. */
    @Test
    fun showsAWholeNumberOnHand() {
        val stockRoute = server.routes.first { it.method == "GET" && it.regex.matches("mrp/stock/305") }
        server.routes.add(0, Route("GET", null, "mrp/stock/{id}") { c -> stockRoute.handler(c).asObj()!!.apply { o("quantity")!!["onHand"] = 25 } })
        val a = openStock("305")
        val onHand = views(a.window.decorView).filterIsInstance<TextImageSegment>().map { shown(it) }.single { app.getString(R.string.quant_quantity) in it }
        assertEquals(listOf("25", app.getString(R.string.quant_quantity)), onHand)
    }

    /** A history action whose quantity and balance the server sends as whole numbers (Integers to org.json) shows, with its balance. */
    @Test
    fun showsAHistoryActionInWholeNumbers() {
        server.store.stockItem("303")!!.objs("history").single().apply { this["quantity"] = -200; this["balance"] = 5000 }
        val a = openStock("303")
        tab(a, 3, app.getString(R.string.stock_history_formatted_balance, "5,000", "ea"))
    }

    /** A history one action longer than its first page, scrolled to its end: the next page, which starts again at the first action and so does not merge, is asked for once, not again and again. */
    @Test
    fun longHistoryAsksForAPageOnce() {
        val item = server.store.stockItem("303")!!
        item["history"] = MutableList<Any?>(11) { LinkedHashMap(item.objs("history").single()) }
        val stockRoute = server.routes.first { it.method == "GET" && it.regex.matches("mrp/stock/303") }
        val pages = java.util.concurrent.atomic.AtomicInteger()
        server.routes.add(0, Route("GET", null, "mrp/stock/{id}") { c -> if (c.q("maxResult") == "20") pages.incrementAndGet(); stockRoute.handler(c) })
        val a = openStock("303")
        tab(a, 3, "Adjustment")
        views(a.window.decorView).filterIsInstance<RecyclerView>().single { it.isShown && it.adapter is StockHistoryAdapter }.scrollToPosition(10)
        until { pages.get() > 0 }
        val settled = System.currentTimeMillis() + 2000
        until { System.currentTimeMillis() > settled }
        assertEquals(1, pages.get())
    }

    /** A tag added from the details tab's search, then removed. */
    @Test
    fun tagAddedAndRemoved() {
        val a = openStock("303")
        until { app.getString(R.string.addTag) in shown(a) }
        click(a.window.decorView, app.getString(R.string.addTag))
        CellarFlow.search(a, "Exp", "Export")
        until { server.store.stockItem("303")!!.l("tags").map { "$it" } == listOf("3") }
        fun remove() = CellarFlow.views(a.window.decorView).firstOrNull { it.id == R.id.close && it.isShown } // the tag row's, added after a short delay
        until { remove() != null }
        remove()!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.firstButton).performClick() // the removal confirmed
        until { server.store.stockItem("303")!!.l("tags").isEmpty() }
    }

    /** An action of the history tab reversed, which the server records as a new action. */
    @Test
    fun actionReversed() {
        val a = openStock("303")
        tab(a, 3, "Adjustment")
        click(a.window.decorView, "Adjustment")
        click(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.reverse_change)) // from the row's actions
        click(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.reverse_change)) // confirmed
        until { server.store.stockItem("303")!!.objs("distributions").single().d("quantity") == 5200.0 }
        until { "Reversal of Adjustment" in shown(a) }
    }

    /** Adjust stock from the item's overflow: a count at one location, with its reason, saved by mrp/adjust. */
    @Test
    fun adjustsStock() {
        val screen = fromOverflow<StockAdjustmentActivity>("302", app.getString(R.string.adjust_stock))
        adjust(screen, app.getString(R.string.field_hint_location_bay, "Hall A", "P9"), "590", "Brea", "Breakage")
        CellarFlow.tap(screen, app.getString(R.string.submit))
        awaitMain { CellarFlow.idle(100); screen.isFinishing }
        assertEquals(590.0, server.store.stockItem("302")!!.objs("distributions").first { it.i("id") == 803 }.d("quantity"))
        assertEquals("Adjustment", server.store.stockItem("302")!!.objs("history").last().s("actionType"))
    }

    /** Adjust stock's rules: nothing is sent without a count, nor for a changed count without its reason. */
    @Test
    fun adjustmentNeedsACountAndAReason() {
        val screen = fromOverflow<StockAdjustmentActivity>("302", app.getString(R.string.adjust_stock))
        CellarFlow.tap(screen, app.getString(R.string.submit))
        adjustmentRow(screen, app.getString(R.string.field_hint_location_bay, "Hall A", "P9")).amountField.performClick()
        CellarFlow.enterNumber(screen, "590")
        CellarFlow.tap(screen, app.getString(R.string.submit))
        CellarFlow.idle(1000)
        assertEquals(emptyList<Any>(), CellarFlow.received(server, "mrp/adjust"))
        assertEquals(InputFieldTypeView.State.Error, adjustmentRow(screen, app.getString(R.string.field_hint_location_bay, "Hall A", "P9")).reason.state)
    }

    /** Adjust stock: a count equal to the expected amount as shown (10.004 kg at precision 2 shows 10) is no gain or loss and asks no reason. */
    @Test
    fun countMatchingTheShownExpectedAmountIsNoChange() {
        server.store.stockItem("305")!!.objs("distributions").single()["quantity"] = 10.004
        val screen = fromOverflow<StockAdjustmentActivity>("305", app.getString(R.string.adjust_stock))
        val location = app.getString(R.string.field_hint_location_bay, "Dry Store", "S3")
        adjustmentRow(screen, location).amountField.performClick()
        CellarFlow.enterNumber(screen, "10")
        adjustmentRow(screen, location).run {
            assertEquals("", primaryLabelTextView.text.toString())
            assertTrue(!reason.isShown)
        }
    }

    /** Move stock from the item's overflow: part of one location (typed on the keypad, which refuses more than the location holds) to a new bay of another storage area, saved by mrp/move. */
    @Test
    fun movesAPartAmountAndRefusesMore() {
        val screen = fromOverflow<TelneRelActivity>("302", app.getString(R.string.move_stock))
        CellarFlow.tap(screen, app.getString(R.string.area_bay_format, "Hall A", "P9"))
        CellarFlow.tap(screen, app.getString(R.string.no_input).uppercase(java.util.Locale.getDefault()))
        val request = shadowOf(screen).nextStartedActivityForResult
        val keypad = open<NumericInputActivity>(request.intent)
        fun enter(digits: String) { digits.forEach { click(keypad.window.decorView, "$it") }; keypad.findViewById<View>(R.id.clearButton).performClick() }
        enter("601")
        assertTrue(shown(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith(app.getString(R.string.lessThanOrEqualTo, "600").dropLast(1)) })
        ShadowDialog.getLatestDialog().dismiss()
        repeat(3) { keypad.findViewById<View>(R.id.enterButton).performClick() } // the delete key
        enter("100")
        shadowOf(screen).receiveResult(request.intent, shadowOf(keypad).resultCode, shadowOf(keypad).resultIntent)
        toNewBay(screen, "X1")
        CellarFlow.tap(screen, app.getString(R.string.location_amount))
        CellarFlow.enterNumber(screen, "100")
        finish(screen)
        assertEquals(listOf("P1" to 4800.0, "P9" to 500.0, "X1" to 100.0), server.store.stockItem("302")!!.objs("distributions").map { it.s("bay") to it.d("quantity") })
    }

    /** The note editor the notes tab of [a] opened, once it is there. */
    private fun noteEditor(a: StockActivity) = a.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<NorvanoNoteFragment>().singleOrNull()

    /** A note the server refuses: its message shows on the summary, above Retry. */
    @Test
    fun refusedNoteShowsTheServersMessage() {
        val a = openStock("302")
        tab(a, 2, app.getString(R.string.no_notes))
        a.findViewById<View>(R.id.pager_action_button).performClick()
        until { noteEditor(a) != null }
        DetailFormBinding2.bind(noteEditor(a)!!.view!!).run { inputEdit.setText(" "); fab.performClick() }
        until { app.getString(R.string.submit) in shown(a) }
        click(a.window.decorView, app.getString(R.string.submit))
        until { app.getString(R.string.retry_button) in shown(a) }
        CellarFlow.idle(1000) // the message fades in
        val message = views(a.window.decorView).single { it is TextView && it.text.toString() == "A note needs some text." }
        assertTrue(message.isShown && message.height > 0)
    }

    /** The notes tab: a note added, then edited, saved by mrp/stock/{id}/notes and its updates. */
    @Test
    fun addsAndEditsANote() {
        val a = openStock("302")
        tab(a, 2, app.getString(R.string.no_notes))
        fun save(text: String) {
            until { noteEditor(a) != null }
            DetailFormBinding2.bind(noteEditor(a)!!.view!!).run { inputEdit.setText(text); fab.performClick() }
            until { app.getString(R.string.submit) in shown(a) }
            click(a.window.decorView, app.getString(R.string.submit)) // the summary uploads the note's files, then saves it
            until { text in shown(a) }
        }
        a.findViewById<View>(R.id.pager_action_button).performClick()
        save("Pallet 4 damaged")
        click(a.window.decorView, "Pallet 4 damaged")
        save("Pallet 4 damaged, 12 broken")
        assertEquals(listOf("Pallet 4 damaged, 12 broken"), server.store.stockItem("302")!!.objs("notes").map { it.s("detail") })
    }

    /** In Adjust stock, a location added (building, storage area, bay) and edited in the distribution editor, then counted there. */
    @Test
    fun addsAndEditsADistribution() {
        val screen = fromOverflow<StockAdjustmentActivity>("302", app.getString(R.string.adjust_stock))
        /** Runs the distribution editor that [screen] opened: the searches picked, the bay typed, Done. */
        fun editDistribution(bay: String, vararg picks: Pair<String, String>) {
            val request = shadowOf(screen).nextStartedActivityForResult
            val editor = open<AddEditDistributionActivity>(request.intent).also { CellarFlow.idle() }
            val rows = CellarFlow.find<RecyclerView>(CellarFlow.shown(editor))!!
            val labels = listOf(R.string.distribution_storage_area, R.string.distribution_new_lot, R.string.distribution_new_volume, R.string.field_hint_lot_number)
                .map { app.getString(R.string.label_field, app.getString(it)) }
            fun expand() { // the fields' section, collapsed again by each new field
                if (CellarFlow.views(rows).none { it is TextView && it.text.toString() in labels && it.isShown }) rows.getChildAt(1).performClick()
                CellarFlow.idle()
            }
            for ((label, name) in picks) { expand(); pick(editor, label, name) }
            expand()
            CellarFlow.find<EditText>(rows) { it.isShown }!!.setText(bay)
            CellarFlow.tap(editor, app.getString(R.string.done))
            shadowOf(screen).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
            CellarFlow.idle()
        }
        CellarFlow.tap(screen, app.getString(R.string.distribution_add_title))
        editDistribution("B7", app.getString(R.string.label_field, app.getString(R.string.distribution_storage_area)) to "Barrel Hall", app.getString(R.string.label_field, app.getString(R.string.distribution_new_lot)) to "Hall B")
        adjustmentRow(screen, app.getString(R.string.field_hint_location_bay, "Hall B", "B7")).editIcon.performClick()
        editDistribution("B8")
        adjust(screen, app.getString(R.string.field_hint_location_bay, "Hall B", "B8"), "24", "Fou", "Found")
        CellarFlow.tap(screen, app.getString(R.string.submit))
        awaitMain { CellarFlow.idle(100); ShadowDialog.getLatestDialog()?.isShowing == true }
        click(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.confirm_button)) // the server's warning: a large change
        awaitMain { CellarFlow.idle(100); screen.isFinishing }
        assertEquals(24.0, server.store.stockItem("302")!!.objs("distributions").single { it.i("area") == 13 && it.s("bay") == "B8" }.d("quantity"))
    }

    /** Moving a lot-tracked item's two lots, the destination's lots picked on the lot screen, saved by mrp/move. */
    @Test
    fun picksLots() {
        val screen = fromOverflow<TelneRelActivity>("301", app.getString(R.string.move_stock))
        CellarFlow.tap(screen, app.getString(R.string.area_bay_format, "Dry Store", "S1"))
        CellarFlow.tap(screen, app.getString(R.string.area_bay_format, "Dry Store", "S4"))
        toNewBay(screen, "Y2")
        CellarFlow.tap(screen, app.getString(R.string.attachLotAndAmount))
        val request = shadowOf(screen).nextStartedActivityForResult
        val lots = open<LotSelectionActivity>(request.intent).also { CellarFlow.idle() }
        val lotRows = CellarFlow.find<RecyclerView>(CellarFlow.shown(lots))!!
        for (lot in listOf("L2024-07", "L2024-09")) {
            (0 until lotRows.childCount).map { lotRows.getChildViewHolder(lotRows.getChildAt(it)) }.filterIsInstance<LotAmountItem.LotAmountViewHolder>()
                .first { lot in CellarFlow.texts(it.itemView) }.selectCheckBox.performClick()
            CellarFlow.idle()
        }
        CellarFlow.tap(lots, app.getString(R.string.done))
        shadowOf(screen).receiveResult(request.intent, shadowOf(lots).resultCode, shadowOf(lots).resultIntent)
        CellarFlow.idle()
        finish(screen)
        assertEquals(listOf(Triple("Y2", "L2024-07", 12.5), Triple("Y2", "L2024-09", 5.0)),
            server.store.stockItem("301")!!.objs("distributions").map { Triple(it.s("bay"), it.s("lot"), it.d("quantity")) })
    }

    /** The lot screen's chosen amounts, handed to a field editor that takes its own results, reach the lot field's callback. */
    @Test
    fun aLotResultReachesTheFieldEditorsLotCallback() {
        val editor = FieldEditorLauncher()
        var picked: List<LotSelectionItem>? = null
        editor.setLotCallback { picked = it }
        val result = Intent().putParcelableArrayListExtra("LOT_RESULTS", arrayListOf(LotSelectionItem(PickListItem(7, "L2024-07"), 20.0, true, 12.5)))
        assertTrue(editor.onActivityResult(LotSelectionActivity.REQUEST_CODE, 100, result))
        assertEquals(listOf(12.5), picked?.map { it.selectedAmount })
    }
}
