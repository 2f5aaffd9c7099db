package com.ixrozo.norvano.cellar

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import bridenia.LabAnalysisTicket
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper.FieldFlag
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.LabAnalysisActivity
import com.ixrozo.norvano.activity.FermentActivity
import com.ixrozo.norvano.activity.MireVelActivity
import com.ixrozo.norvano.activity.ProductActionListActivity.CellarOperation
import com.ixrozo.norvano.activity.ProductActivity
import com.ixrozo.norvano.activity.ProductNewVolumeActivity
import com.ixrozo.norvano.cellar.CellarFlow.batch
import com.ixrozo.norvano.cellar.CellarFlow.find
import com.ixrozo.norvano.cellar.CellarFlow.next
import com.ixrozo.norvano.cellar.CellarFlow.start
import com.ixrozo.norvano.cellar.CellarFlow.texts
import com.ixrozo.norvano.fragments.mireVel.LocationCellFragment
import norvano.server.d
import norvano.server.i
import norvano.server.l
import norvano.server.o
import norvano.server.objs
import norvano.server.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Press, ferment activity, barrel move, wine load-up, new volume, lab request, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class CellarFormsTest {

    @get:Rule val stub = StubServer(tipsSeen = true)
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    /** The row of [list] that shows [text], scrolled into view. */
    private fun row(list: RecyclerView, text: String): View = (0 until list.adapter!!.itemCount).firstNotNullOf { p ->
        list.scrollToPosition(p); CellarFlow.idle(50)
        list.findViewHolderForAdapterPosition(p)?.itemView?.takeIf { v -> texts(v).any { text in it } }
    }

    /** The summary page submits (at once where the screen has a summary, else by its button): uploads, then the save. */
    private fun submitSummary(screen: FragmentActivity, save: String) {
        CellarFlow.idle()
        val summary = screen.supportFragmentManager.fragments.first { it is NavHostFragment }.childFragmentManager.fragments[0]
        if (server.store.received.last().s("path") != save) find<NorvanoAppButton>(summary.requireView())!!.performClick()
        runCatching { TestSession.awaitMain { CellarFlow.idle(100); screen.isFinishing } }
        assertEquals(save, server.store.received.last().s("path"))
        assertTrue(texts(screen.window.decorView).toString(), screen.isFinishing)
    }

    /** Ferment activity from the product's operation list: Baume and temperature entered, ferment finished, cap management with its treatment and duration. */
    @Test
    fun fermentActivity() {
        val screen = CellarFlow.openOperation<FermentActivity>(server, "22CHD01", CellarOperation.FermentActivity)
        val rows = find<RecyclerView>(screen.window.decorView)!!
        row(rows, "Metrics").performClick()
        for ((metric, value) in listOf("Baume" to "1.5", "Temperature" to "18")) {
            row(rows, metric).performClick()
            CellarFlow.enterNumber(screen, value)
        }
        // ticked in place; cap management shows its treatment (a picker) and duration (a time dialog)
        row(rows, "Ferment finished").performClick()
        row(rows, "Cap Management").performClick()
        row(rows, "Cap management").performClick()
        row(rows, "Treatment").performClick()
        ShadowDialog.getLatestDialog().run { findViewById<NumberPicker>(R.id.numberPicker).value = 0; findViewById<View>(R.id.decrementButton).performClick() }
        row(rows, "Duration").performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(1, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        CellarFlow.tap(screen, app.getString(R.string.submit))
        submitSummary(screen, "ferment-activity/save")
        val sent = server.store.received.last().o("body")!!
        assertEquals(listOf(true, true, "90"), listOf(sent["fermentStopped"], sent["capManagement"], sent.o("duration")!!["value"]))
        assertEquals("cap management Aerate 90 min; Baume 1.5, Temperature 18; ferment finished", server.store.product(102)!!.objs("history").last().s("summary"))
        assertEquals("1.5", server.store.product(102)!!.objs("results").last { it.i("metricId") == 1 }.s("value"))
        assertEquals("Ferment activity", server.store.product(102)!!.objs("history").last().s("operationName"))
    }

    /** A ferment activity with a Baume reading and no temperature (sent blank) is saved. */
    @Test
    fun fermentActivityWithOnlyABaumeReading() {
        // no temperature on record, so the form sends it blank
        server.store.product(102)!!.l("results").removeAll { (it as Map<*, *>)["metricId"] == 6 }
        val screen = CellarFlow.openOperation<FermentActivity>(server, "22CHD01", CellarOperation.FermentActivity)
        val rows = find<RecyclerView>(screen.window.decorView)!!
        row(rows, "Metrics").performClick()
        row(rows, "Baume").performClick()
        CellarFlow.enterNumber(screen, "1.2")
        CellarFlow.tap(screen, app.getString(R.string.submit))
        submitSummary(screen, "ferment-activity/save")
        assertEquals("Baume 1.2", server.store.product(102)!!.objs("history").last().s("summary"))
    }

    /** On a batch with readings on record, Submit with nothing entered is refused: the screen says the lab analysis is not complete and nothing is saved. */
    @Test
    fun emptyFermentActivityIsRefused() {
        val screen = CellarFlow.openOperation<FermentActivity>(server, "22CHD01", CellarOperation.FermentActivity)
        CellarFlow.tap(screen, app.getString(R.string.submit))
        CellarFlow.idle(1000)
        assertEquals(emptyList<Any>(), CellarFlow.received(server, "ferment-activity/save"))
        assertTrue(app.getString(R.string.cancel_lab_edit) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    /** The barrels of a batch moved to another storage area (picked by live search), from the product's operation list. */
    @Test
    fun moveBarrels() {
        val screen = CellarFlow.openOperation<MireVelActivity>(server, "21CAB01", CellarOperation.MireVel)
        CellarFlow.tap(screen, app.getString(R.string.nextStep))
        CellarFlow.tap(screen, app.getString(R.string.label_field, app.getString(R.string.location_area)))
        CellarFlow.search(screen, "Hall B", "Hall B")
        CellarFlow.tap(screen, app.getString(R.string.submit))
        submitSummary(screen, "mirevel/save")
        assertEquals(listOf(13), server.store.barrelsOf(10).map { it.i("area") }.distinct())
    }

    /** Submit with no storage area chosen marks the location page's area as an error; nothing is saved. */
    @Test
    fun moveBarrelsWithoutAnAreaShowsItsError() {
        val screen = CellarFlow.openOperation<MireVelActivity>(server, "21CAB01", CellarOperation.MireVel)
        CellarFlow.tap(screen, app.getString(R.string.nextStep))
        CellarFlow.tap(screen, app.getString(R.string.submit))
        val location = screen.supportFragmentManager.fragments.filterIsInstance<LocationCellFragment>().single()
        assertTrue(location.groupItems.single().area.hasAttentionLevel(FieldFlag.Error))
        assertEquals(emptyList<Any>(), CellarFlow.received(server, "mirevel/save"))
    }

    /** The product's volume opens the new-volume screen; a volume from the keypad (a gain, then a loss) with a loss reason goes to measure. */
    @Test
    fun newVolume() {
        val product = start<ProductActivity>(Intent(app, ProductActivity::class.java).putExtra("Product", batch("22CHD01")))
        product.findViewById<View>(R.id.valueOne).performClick()
        val screen = start<ProductNewVolumeActivity>(next(product))
        // the batch holds 3000 L: a new volume names whether it is a gain or a loss
        for ((volume, kind) in listOf("3100" to R.string.additional_gains, "2900" to R.string.additional_loss)) {
            screen.findViewById<View>(R.id.rightFrame).performClick()
            shadowOf(screen).receiveResult(next(screen), 100, Intent().putExtra("numericInputValue", volume))
            assertEquals(app.getString(R.string.volume_loss_or_gain, app.getString(kind)), screen.findViewById<TextView>(R.id.speedText).text.toString())
        }
        screen.findViewById<View>(R.id.headingText).performClick()
        ShadowDialog.getLatestDialog().run { findViewById<NumberPicker>(R.id.numberPicker).value = 2; findViewById<View>(R.id.decrementButton).performClick() }
        shadowOf(screen).clickMenuItem(2131297267)
        TestSession.awaitMain { screen.isFinishing }
        assertEquals(2900.0, server.store.vessel(2)!!.d("volume"))
        assertEquals(3, server.store.received.last().o("body")!!.i("lossReasonId"))
        // back on the product, FETCH_PRODUCT reads the batch again
        shadowOf(product).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        TestSession.awaitMain { product.findViewById<TextView>(R.id.valueOne).text.startsWith("2900") }
    }

    /** A lab request opened from its code, its results entered and submitted to lab-request/save. */
    @Test
    fun labRequest() {
        var ticket: Any? = null
        ApiClient.getLabRequest("LAB-0901") { t, e -> ticket = t ?: e }
        TestSession.awaitMain { ticket != null }
        val screen = start<LabAnalysisActivity>(LabAnalysisActivity.createIntent(app, ticket as LabAnalysisTicket))
        val rows = find<RecyclerView>(screen.window.decorView)!!
        for ((metric, value) in listOf("Baume" to "0.4", "pH" to "3.6", "TA" to "6.1")) {
            row(rows, metric).performClick()
            CellarFlow.enterNumber(screen, value)
        }
        CellarFlow.tap(screen, app.getString(R.string.submit))
        submitSummary(screen, "lab-request/save")
        assertNotNull(server.store.data.objs("labRequests").single()["processId"])
        assertEquals("3.6", server.store.product(101)!!.objs("results").last { it.i("metricId") == 2 }.s("value"))
    }
}
