package com.ixrozo.norvano.cellar

import com.ixrozo.norvano.StubServer
import android.app.Activity
import android.view.View
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatDateMedium
import com.ixrozo.norvano.activity.ProductActionListActivity.CellarOperation
import com.ixrozo.norvano.cellar.CellarFlow.enterNumber
import com.ixrozo.norvano.cellar.CellarFlow.received
import com.ixrozo.norvano.cellar.CellarFlow.search
import com.ixrozo.norvano.cellar.CellarFlow.tap
import norvano.server.J
import norvano.server.Route
import norvano.server.asObj
import norvano.server.d
import norvano.server.i
import norvano.server.o
import norvano.server.objs
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import org.junit.Test
import android.os.Parcel
import app.dipping.DipFieldGroup
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ProductMetric
import app.model2.ProductMetric2
import app.model2.SideType
import app.vessel.ClassifyFieldsContract
import com.ixrozo.norvano.DipResult
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Addition, transfer, topping, bottling, bulk dispatch and press: cellar operations started from the product screen, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class CellarOperationsTest {

    @get:Rule val stub = StubServer(signIn = false)
    private val server get() = stub.server

    private fun volume(vesselId: Int) = (server.store.vessel(vesselId)!!["volume"] as Number).toDouble()

    /** The footer's last step, then the summary's submit; waits until the server has the save. */
    private fun submit(screen: Activity, path: String) {
        tap(screen, screen.getString(R.string.submit))
        tap(screen, screen.getString(R.string.submit))
        CellarFlow.await { received(server, path).isNotEmpty() }
        CellarFlow.await { screen.isFinishing }
    }

    /** The destination page: the empty tank T3 picked by live search, its dip table read, then [volume] L (1000 unless told) in the field [amount]. */
    private fun intoT3(screen: Activity, amount: String, volume: String = "1000") {
        tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.label_barrel)))
        search(screen, "t3", "T3")
        CellarFlow.await { screen.getString(R.string.label_pre_dip) in CellarFlow.texts(CellarFlow.shown(screen)) }
        tap(screen, amount)
        enterNumber(screen, volume)
    }

    /** An addition on 21SHZ01 up to its first additive section: Tartaric acid, 2 from the keypad. */
    private fun additionOfTartaric(): Activity {
        val screen = CellarFlow.openOperation<Activity>(server, "21SHZ01", CellarOperation.Addition)
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, screen.getString(R.string.label_field, "Additive"))
        search(screen, "Tartaric", "Tartaric acid")
        tap(screen, "Amount")
        enterNumber(screen, "2")
        return screen
    }

    /** A transfer on 21SHZ01 past its source page: 1000 from T1, then Next. */
    private fun transferOf1000FromT1(): Activity {
        val screen = CellarFlow.openOperation<Activity>(server, "21SHZ01", CellarOperation.Transfer)
        tap(screen, "T1")
        enterNumber(screen, "1000")
        tap(screen, screen.getString(R.string.nextStep))
        return screen
    }

    @Test
    fun addition() {
        val screen = additionOfTartaric()
        submit(screen, "addition/save")
        val tartaric = server.store.stockItem("304")!!
        assertEquals(38.0, tartaric.objs("distributions").sumOf { it.d("quantity")!! }, 0.001)
    }

    /** An additive section added by mistake comes off in the page's edit mode (the toolbar item, the section's delete, Done); one additive is saved. */
    @Test
    fun anAdditiveSectionAddedByMistakeIsRemovedInEditMode() {
        val screen = additionOfTartaric()
        tap(screen, screen.getString(R.string.add_section))
        shadowOf(screen).clickMenuItem(R.id.live_search)
        CellarFlow.idle()
        // the second section's header as the list shows it once its rows are redrawn for the mode
        val second = screen.resources.getQuantityString(R.plurals.additive_count_pl, 2, 2)
        fun header() = CellarFlow.views(CellarFlow.shown(screen)).first { (it as? TextView)?.text == second }.parent as View
        val list = header().parent as RecyclerView
        CellarFlow.await { !list.isAnimating }
        header().findViewById<View>(R.id.button).performClick()
        shadowOf(screen).clickMenuItem(R.id.action_submit)
        CellarFlow.idle()
        CellarFlow.await { !list.isAnimating }
        assertFalse(CellarFlow.texts(list).toString(), second in CellarFlow.texts(list))
        submit(screen, "addition/save")
        assertEquals(1, (received(server, "addition/save").single()["additives"] as List<*>).size)
        assertEquals(38.0, server.store.stockItem("304")!!.objs("distributions").sumOf { it.d("quantity")!! }, 0.001)
    }

    /** Part of the batch's tank (its amount from the keypad) moved into an empty tank picked by live search. */
    @Test
    fun transfer() {
        val screen = transferOf1000FromT1()
        intoT3(screen, screen.getString(R.string.label_amount))
        submit(screen, "transfer/save")
        assertEquals(7000.0, volume(1), 0.001)
        assertEquals(1000.0, volume(3), 0.001)
    }

    /** Into a tank that holds another batch (T2, 22CHD01), the user picks the transfer's own batch: the save carries it. */
    @Test
    fun transferIntoAnotherBatchsTankTakesTheChosenBatch() {
        val screen = transferOf1000FromT1()
        tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.label_barrel)))
        search(screen, "t2", "T2")
        fun choice() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            ?.let { d -> CellarFlow.views(d).firstOrNull { it.isClickable && (it as? TextView)?.text?.toString() == "21SHZ01" } }
        CellarFlow.await { choice() != null }
        choice()!!.performClick()
        CellarFlow.await { screen.getString(R.string.label_pre_dip) in CellarFlow.texts(CellarFlow.shown(screen)) }
        tap(screen, screen.getString(R.string.label_amount))
        enterNumber(screen, "1000")
        tap(screen, screen.getString(R.string.submit))
        tap(screen, screen.getString(R.string.submit))
        CellarFlow.await { received(server, "transfer/save").isNotEmpty() }
        val dest = received(server, "transfer/save").first().asObj()!!.objs("destVessels").single()
        assertEquals(101, dest.o("batch")?.o("searchResult")?.i("id"))
    }

    /** A source vessel's volume sent as a whole number (8000, an Integer to org.json) shows on its row as it is. */
    @Test
    fun aWholeNumberVolumeIsShown() {
        // the form as the server gives it, T1's volume sent as 8000 rather than 8000.0
        val start = server.routes.first { it.method == "GET" && it.regex.matches("transfer/start") }
        server.routes.add(0, Route("GET", null, "transfer/start") { c ->
            (start.handler(c) as J).also { form -> form.objs("sourceVessels").forEach { it["currentVolume"] = it.d("currentVolume")!!.toInt() } }
        })
        val screen = CellarFlow.openOperation<Activity>(server, "21SHZ01", CellarOperation.Transfer)
        val row = CellarFlow.views(CellarFlow.shown(screen)).first { (it as? TextView)?.text == "T1" }.parent as View
        assertTrue(CellarFlow.texts(row).toString(), screen.getString(R.string.vessel_details, "8000", "L") in CellarFlow.texts(row))
    }

    /** The batch's barrels (picked for topping on the second page) topped from a tank picked by live search. */
    @Test
    fun topping() {
        val screen = CellarFlow.openOperation<Activity>(server, "21CAB01", CellarOperation.Topping)
        tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.dip_barrel)))
        search(screen, "t1", "T1")
        CellarFlow.await { screen.getString(R.string.dip_pre_dip) in CellarFlow.texts(CellarFlow.shown(screen)) } // T1's dip table read
        tap(screen, screen.getString(R.string.vessel_name))
        enterNumber(screen, "16")
        tap(screen, screen.getString(R.string.nextStep))
        submit(screen, "topping/save")
        assertEquals(7984.0, volume(1), 0.001)
        assertEquals(listOf(224.0, 224.0, 222.0, 225.0), (11..14).map { volume(it) })
    }

    /**
     * Topping's rules: an empty vessel is refused as the source (its error shows and the search stays
     * open for another pick); a source amount as large as what the topped barrels hold is stopped at
     * submit with a warning, and nothing is saved.
     */
    @Test
    fun toppingRefusesAnEmptySourceAndAnAmountAsLargeAsTheToppedVessels() {
        val screen = CellarFlow.openOperation<Activity>(server, "21CAB01", CellarOperation.Topping)
        fun dialogTexts() = CellarFlow.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.dip_barrel)))
        search(screen, "t3", "T3")
        CellarFlow.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(screen.getString(R.string.error_entering_vessel) in dialogTexts())
        ShadowDialog.getLatestDialog().dismiss()
        search(screen, "t1", "T1")
        CellarFlow.await { screen.getString(R.string.dip_pre_dip) in CellarFlow.texts(CellarFlow.shown(screen)) }
        tap(screen, screen.getString(R.string.vessel_name))
        enterNumber(screen, "879")
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, screen.getString(R.string.submit))
        CellarFlow.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(screen.resources.getQuantityString(R.plurals.destination_equal_label, 4, 4) in dialogTexts())
        assertTrue(received(server, "topping/save").isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun bulkDispatch() {
        val screen = CellarFlow.openOperation<Activity>(server, "22SHZ02", CellarOperation.BulkDispatch)
        tap(screen, "TK1")
        enterNumber(screen, "1000")
        tap(screen, screen.getString(R.string.nextStep))
        assertTrue(java.util.Date(server.store.now()).formatDateMedium() in CellarFlow.texts(CellarFlow.shown(screen)))
        submit(screen, "bulkdispatch/save")
        assertEquals(500.0, volume(30), 0.001)
    }

    @Test
    fun bottling() {
        val screen = CellarFlow.openOperation<Activity>(server, "21SHZ01", CellarOperation.Bottling)
        tap(screen, "T1")
        enterNumber(screen, "1500")
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, "Units bottled")
        enterNumber(screen, "2000")
        submit(screen, "bottling/save")
        assertEquals(6500.0, volume(1), 0.001)
        assertEquals(3200.0, server.store.stockItem("306")!!.objs("distributions").sumOf { it.d("quantity")!! }, 0.001)
    }

    /** A press on 21SHZ01 up to its last step: 1000 L from T1, then [into] L into T3 with the first fraction type. */
    private fun pressOf1000FromT1(into: String): Activity {
        val screen = CellarFlow.openOperation<Activity>(server, "21SHZ01", CellarOperation.PressMust)
        tap(screen, screen.getString(R.string.value_with_unit, "8000", "L"))
        enterNumber(screen, "1000")
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, screen.getString(R.string.nextStep))
        intoT3(screen, screen.getString(R.string.value_with_unit, "", "L"), into)
        tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.label_fraction_type)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.decrementButton).performClick() // the first fraction type
        return screen
    }

    @Test
    fun press() {
        val screen = pressOf1000FromT1("1000")
        submit(screen, "press/save")
        assertEquals(7000.0, volume(1), 0.001)
        assertEquals(1000.0, volume(3), 0.001)
    }

    /** Destinations that take more than the pressed tank gives (1200 L of 1000 L): the summary says 200 L too little. */
    @Test
    fun pressIntoMoreThanItsSourceGivesShowsTooLittle() {
        val screen = pressOf1000FromT1("1200")
        tap(screen, screen.getString(R.string.submit))
        val shown = CellarFlow.texts(CellarFlow.shown(screen))
        assertTrue(shown.toString(), screen.getString(R.string.summary_too_little, "200", "L") in shown)
    }

    /**
     * The rules every operation rests on: a step with an empty mandatory field keeps the summary
     * shut; a server warning is shown, and once confirmed the save goes again with its code in
     * exceptionList.
     */
    @Test
    fun stepsValidateAndWarningsAreConfirmedAndResent() {
        val screen = CellarFlow.openOperation<Activity>(server, "21SHZ01", CellarOperation.Addition)
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, screen.getString(R.string.submit))
        assertTrue(screen.getString(R.string.label_field, "Additive") in CellarFlow.texts(CellarFlow.shown(screen)))
        assertFalse(screen.getString(R.string.addition_mode_summary_header) in CellarFlow.texts(CellarFlow.shown(screen)))

        tap(screen, screen.getString(R.string.label_field, "Additive"))
        search(screen, "Tartaric", "Tartaric acid")
        tap(screen, "Amount")
        enterNumber(screen, "50")
        tap(screen, screen.getString(R.string.submit))
        tap(screen, screen.getString(R.string.submit))
        CellarFlow.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog()
        CellarFlow.views(warning.window!!.decorView).first { (it as? TextView)?.text == screen.getString(R.string.confirm_button) }.performClick()
        CellarFlow.await { received(server, "addition/save").size == 2 }
        assertEquals(listOf<Any?>(), received(server, "addition/save")[0]["exceptionList"])
        assertEquals(listOf("NEGATIVE_STOCK_304"), received(server, "addition/save")[1]["exceptionList"])
        CellarFlow.await { screen.isFinishing }
    }

    /** A topping source row kept through a parcel, as saved state keeps it: its amount and vessel label come back. */
    @Test
    fun aSourceRowKeepsItsAmountThroughAParcel() {
        val row = DipFieldGroup("L", "Amount").apply { amount.amount = 16.0; amount.label = "T1" }
        val parcel = Parcel.obtain().apply { writeParcelable(row, 0); setDataPosition(0) }
        val back = parcel.readParcelable<DipFieldGroup>(DipFieldGroup::class.java.classLoader)!!
        assertEquals(16.0 to "T1", back.amount.amount to back.amount.label)
    }

    /** A lab metric field, as a ferment page builds it, and a dip field copied: metric, job, constraint, flag, side and dip results come back. */
    @Test
    fun aMetricAndADipFieldKeepTheirPartsThroughACopy() {
        val metric = ProductMetric(7, "Brix", "Bx", "", canAddValue = true)
        val field = object : ClassifyFieldsContract { override val metrics = listOf(ProductMetric2(metric, emptyList(), "12")) }
            .defaultFields[0].apply { jobId = "J1"; isConstrained = true; isFlagged = true }
        val dip = FieldModel(FieldType.Dip, "Post dip").apply { dipFieldType = SideType.VolumeSide; calculatedDipResults = DipResult("40", "L", "100") }
        val (a, b) = field.copy() to dip.copy()
        assertEquals(listOf(metric, "J1", true, true, SideType.VolumeSide, "100"),
            listOf(a.metric, a.jobId, a.isConstrained, a.isFlagged, b.dipFieldType, b.calculatedDipResults?.transferAmount))
    }
}
