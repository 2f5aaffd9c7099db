/*
 * Drives the work-order list under Robolectric against the stub server's data. The first test
 * filters the list through the panel's assignee picker, checkbox and apply button. It checks that
 * TWL-0601 drops out while TWL-0602 stays. It then starts a second list to see that the filter
 * still holds, and presses the floating button to reach the barcode scanner. The second test wraps
 * the list route so that one order comes back without a scheduled date, and checks that the dated
 * section headers and orders still show.
 */
package com.ixrozo.norvano.workorders

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.NumberPicker
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.BarcodeScannerActivity
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.ui.workOrder.WorkOrderFilterFragment
import com.ixrozo.norvano.ui.workOrder.WorkOrdersListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import norvano.server.J
import norvano.server.Route
import norvano.server.objs

/** The work-order list, its remembered filters, and the scan button. */
@RunWith(RobolectricTestRunner::class)
class WorkOrdersListTest {

    @get:Rule val stub = StubServer()

    private fun list() = Screen.start(Intent(), WorkOrdersListActivity::class.java)

    @Test
    fun listsFiltersRemembersAndScans() {
        val list = list()
        Screen.await(list, "TWL-0601")
        Screen.await(list, "TWL-0602")

        shadowOf(list).clickMenuItem(R.id.filters)
        // requireView throws while the panel has no view, so the test waits for that view before
        // looking up rows.
        TestSession.awaitMain { list.getWorkOrderFragment()?.view != null }
        val panel: WorkOrderFilterFragment = list.getWorkOrderFragment()!!
        // the assignee row (the panel's first) opens its picker sheet, where "Mine only" is picked
        val mine = getLocalizedString(R.string.assignee_mine_only)
        val rows = Screen.first(panel.requireView(), RecyclerView::class.java)!!
        // Rows are bound only after layout, so the test waits for the holder at position 0 before
        // clicking it.
        TestSession.awaitMain { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().run {
            val picker = findViewById<NumberPicker>(R.id.numberPicker)
            // The entry is found by its localized text, so the test does not depend on where "Mine
            // only" sits among the displayed values.
            picker.value = picker.displayedValues.indexOfFirst { mine in it }
            findViewById<View>(R.id.decrementButton).performClick()
        }
        // When the row shows the chosen text, the picker's choice has reached the panel.
        TestSession.awaitMain { Screen.texts(rows).contains(mine) }
        Screen.first(panel.requireView(), CheckBox::class.java)!!.isChecked = true
        Screen.first(panel.requireView(), AppCompatButton::class.java)!!.performClick()
        TestSession.awaitMain { !Screen.shows(list, "TWL-0601") }
        Screen.await(list, "TWL-0602")

        // This fresh list was never filtered by hand but still hides TWL-0601, so the filter
        // outlives the first screen.
        val again = list()
        Screen.await(again, "TWL-0602")
        assertFalse(Screen.shows(again, "TWL-0601"))

        again.findViewById<android.view.View>(R.id.fab)!!.performClick()
        assertEquals(BarcodeScannerActivity::class.java.name, Screen.next(again).component!!.className)
    }

    @Test
    fun anUndatedOrderLeavesTheDatedOnesInTheirSections() {
        // the list answer gives TWL-0603, among the dated orders, no scheduled date
        val listed = stub.server.routes.first { it.regex.matches("workorders/list") }
        // Added at index 0, ahead of the route it wraps, whose handler still builds the answer;
        // single throws unless exactly one order has that code.
        stub.server.routes.add(0, Route("GET", null, "workorders/list") { c ->
            (listed.handler(c) as J).apply { objs("workOrders").single { it["code"] == "TWL-0603" }["scheduledDate"] = null }
        })
        val list = list()
        Screen.await(list, "TWL-0601")
        // These are the headers for the store's days at offsets -1 and 0, formatted with the app's
        // relative-date formatter.
        val sections = listOf(-1, 0).map { formatRelativeDate(Date(stub.server.store.dayAt(it))) }
        // The message lists every text on the screen, so a failure shows what appeared.
        assertTrue(Screen.texts(list).toString(), sections.all { Screen.shows(list, it) } && Screen.shows(list, "TWL-0602"))
    }
}
