package com.ixrozo.norvano.cellar

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.AddBarrelKegGlassActivity
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.activity.WineLoadUpActivity
import com.ixrozo.norvano.activity.WineLoadUpAddTankActivity
import com.ixrozo.norvano.activity.WineLoadUpCompositionActivity
import com.ixrozo.norvano.cellar.CellarFlow.enterNumber
import com.ixrozo.norvano.cellar.CellarFlow.next
import com.ixrozo.norvano.cellar.CellarFlow.shown
import com.ixrozo.norvano.cellar.CellarFlow.start
import com.ixrozo.norvano.cellar.CellarFlow.tap
import com.ixrozo.norvano.cellar.CellarFlow.texts
import com.ixrozo.norvano.fragments.LiveSearchFragment
import norvano.server.J
import norvano.server.Route
import norvano.server.d
import norvano.server.i
import norvano.server.o
import norvano.server.obj
import norvano.server.objs
import norvano.server.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Wine load-up from the main screen's add wine, with its composition and new vessels, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class WineLoadUpTest {

    @get:Rule val stub = StubServer(tipsSeen = true)
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    /** The main screen's add wine: product-import/start, then the load-up screen. */
    private fun loadUp(): WineLoadUpActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSession.awaitMain { main.binding.insightBinding.addButton.visibility == View.VISIBLE }
        main.binding.insightBinding.addButton.performClick()
        return start<WineLoadUpActivity>(next(main)).also { CellarFlow.idle() }
    }

    /** A screen's result as the system hands it over: written to a parcel and read back. */
    private fun handedOver(result: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            result.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally { parcel.recycle() }
    }

    /** Sends the result [screen] finished with back to the page of [host] that opened it with [opened]. */
    private fun returnTo(host: Activity, opened: Intent, screen: Activity) {
        shadowOf(host).receiveResult(opened, shadowOf(screen).resultCode, handedOver(shadowOf(screen).resultIntent))
        CellarFlow.idle()
    }

    private fun pick(index: Int) = ShadowDialog.getLatestDialog().run {
        findViewById<NumberPicker>(R.id.numberPicker).value = index
        findViewById<View>(R.id.decrementButton).performClick()
    }

    /** Types [text] into the text box of the row labelled [label]. */
    private fun edit(screen: Activity, label: String, text: String) {
        var row: View = CellarFlow.views(shown(screen)).last { it.isShown && (it as? TextView)?.text?.toString() == label }
        while (CellarFlow.find<EditText>(row) == null) row = row.parent as View
        CellarFlow.find<EditText>(row)!!.setText(text)
        CellarFlow.idle()
    }

    /** Opens the composition of [label], picks its one part at 100% with [choose], and brings it back. */
    private fun compose(screen: Activity, label: String, choose: (WineLoadUpCompositionActivity) -> Unit) {
        tap(screen, label)
        val editor = shadowOf(screen).nextStartedActivityForResult.intent
        val form = start<WineLoadUpCompositionActivity>(editor).also { CellarFlow.idle() }
        choose(form)
        tap(form, app.getString(R.string.done))
        returnTo(screen, editor, form)
    }

    /**
     * On a new load-up's vessel page, types a new vessel's [code] into the search of [group] and creates it
     * there: the add screen, filled in by [fill], is submitted and hands the vessel back; the page then shows [shows].
     */
    private fun <T : Activity> newVessel(group: String, code: String, shows: String, fill: (T) -> Unit) {
        val screen = loadUp()
        tap(screen, app.getString(R.string.nextStep))
        tap(screen, app.getString(R.string.nextStep))
        tap(screen, group)
        val panel = screen.supportFragmentManager.fragments.filterIsInstance<LiveSearchFragment>().single()
        CellarFlow.await { panel.searchJob == null }
        CellarFlow.find<EditText>(panel.requireView())!!.setText(code)
        CellarFlow.idle(1000)
        tap(screen, app.getString(R.string.menu_save))
        val add = shadowOf(screen).nextStartedActivityForResult.intent
        val form = start<T>(add).also { CellarFlow.idle() }
        fill(form)
        tap(form, app.getString(R.string.submit_items))
        CellarFlow.await { form.isFinishing }
        returnTo(screen, add, form)
        assertTrue(texts(shown(screen)).toString(), shows in texts(shown(screen)))
    }

    /** A new load-up filled in up to its summary: batch 24LDU01, colour White, a composition for fruit vintage, variety and region, tank T3 with 1500 L and barrel B005. */
    private fun toSummary(): WineLoadUpActivity {
        val screen = loadUp()
        tap(screen, "Wine")
        edit(screen, app.getString(R.string.label_field, "Batch code"), "24LDU01")
        tap(screen, app.getString(R.string.label_field, "Colour"))
        pick(1)
        tap(screen, app.getString(R.string.nextStep))
        compose(screen, "Fruit vintage") { form -> tap(form, app.getString(R.string.label_field, "Fruit vintage")); pick(1) }
        compose(screen, "Variety") { form -> tap(form, app.getString(R.string.label_field, "Variety")); CellarFlow.search(form, "Shir", "Shiraz") }
        compose(screen, "Region") { form -> tap(form, app.getString(R.string.label_field, "Region")); CellarFlow.search(form, "Bar", "Barossa") }
        tap(screen, app.getString(R.string.nextStep))
        tap(screen, app.getString(R.string.vessel_type_tank))
        CellarFlow.search(screen, "t3", "T3")
        tap(screen, "T3")
        enterNumber(screen, "1500")
        tap(screen, app.getString(R.string.vessel_type_barrel))
        CellarFlow.search(screen, "b005", "B005")
        tap(screen, app.getString(R.string.submit))
        return screen
    }

    /** Details, a composition for fruit vintage, variety and region, an empty tank and an empty barrel: product-import/save makes the wine. */
    @Test
    fun loadUpSavesANewWineWithItsComposition() {
        val screen = toSummary()
        tap(screen, app.getString(R.string.submit))
        CellarFlow.await { screen.isFinishing }
        val wine = server.store.products().single { it.s("batchCode") == "24LDU01" }
        assertEquals(listOf(mapOf("key" to "Shiraz", "value" to 100.0)), wine["composition"])
        assertEquals("Barossa", wine.s("region"))
        assertEquals(listOf(1500.0, 225.0), listOf(3, 15).map { server.store.vessel(it)!!.d("volume") })
        assertEquals(listOf(wine.i("id")), listOf(3, 15).map { server.store.vessel(it)!!.i("productId") }.distinct())
    }

    /** The summary shows each detail's chosen value: the colour picked from its list. */
    @Test
    fun summaryShowsTheChosenColour() {
        val screen = toSummary()
        val colour = CellarFlow.views(shown(screen)).single { it.id == R.id.card_secondary_text && (it as TextView).text.toString() == "Colour" }
        assertEquals("White", (colour.parent as View).findViewById<TextView>(R.id.card_primary_text).text.toString())
    }

    /** A tax state that asks for a tax class ("In bond" here) brings the tax class field in after it. */
    @Test
    fun aTaxStateThatNeedsATaxClassAddsTheTaxClassField() {
        val start = server.routes.first { it.method == "GET" && it.regex.matches("product-import/start") }
        server.routes.add(0, Route("GET", null, "product-import/start") { c ->
            (start.handler(c) as J).also { form ->
                form.o("taxDetails")!!.o("taxState")!!.objs("availableOptions").first()["additionalDetails"] = obj("requiresTaxClass" to "true")
            }
        })
        val screen = loadUp()
        tap(screen, "Wine")
        tap(screen, "Tax state")
        pick(0)
        val shown = texts(shown(screen))
        assertTrue(shown.toString(), "Tax class" in shown)
        assertEquals(shown.toString(), 1, shown.count { it == "Tax state" })
    }

    /** In the vessel page's edit mode (its menu item) a vessel's icon takes it off the load-up, and Done keeps that. */
    @Test
    fun aVesselIsTakenOffInEditMode() {
        val screen = loadUp()
        tap(screen, app.getString(R.string.nextStep))
        tap(screen, app.getString(R.string.nextStep))
        tap(screen, app.getString(R.string.vessel_type_tank))
        CellarFlow.search(screen, "t3", "T3")
        shadowOf(screen).clickMenuItem(R.id.live_search)
        CellarFlow.idle()
        val icon = CellarFlow.views(shown(screen)).single { it.id == R.id.imageView && it.isShown }
        assertTrue(icon.isClickable)
        icon.performClick()
        shadowOf(screen).clickMenuItem(R.id.action_submit)
        CellarFlow.idle()
        assertFalse("T3" in texts(shown(screen)))
    }

    /** A tank typed into the vessel search that isn't there is made on its own screen (tank/create) and joins the load-up. */
    @Test
    fun addTank() {
        newVessel<WineLoadUpAddTankActivity>(app.getString(R.string.vessel_type_tank), "T9", "T9") { tank ->
            tap(tank, "0") // the section of its fields
            tap(tank, app.getString(R.string.field_capacity_label))
            enterNumber(tank, "5000")
        }
        assertEquals(5000.0, server.store.vesselByCode("T9")!!.d("capacity")!!, 0.001)
    }

    /** A new barrel made on the barrel/keg/glass screen (barrel/create), its code from the typed prefix, joins the load-up. */
    @Test
    fun addBarrel() {
        newVessel<AddBarrelKegGlassActivity>(app.getString(R.string.vessel_type_barrel), "B9", app.getString(R.string.volume_units_string, "225", "L")) { barrel ->
            tap(barrel, "1") // the section of its fields
            tap(barrel, app.getString(R.string.volume))
            enterNumber(barrel, "225")
            tap(barrel, app.getString(R.string.barrel_year))
            enterNumber(barrel, "2024")
            tap(barrel, app.getString(R.string.label_field, app.getString(R.string.oak_field_title)))
            pick(0)
            edit(barrel, app.getString(R.string.label_field, app.getString(R.string.barrel_prefix)), "NB")
        }
        val made = server.store.vesselByCode("NB001")!!
        assertEquals(listOf("BARREL", 225.0, 2024, "French Oak"), listOf(made.s("type"), made.d("capacity"), made.i("year"), made.s("oakType")))
    }

    /** The composition editor gives back only a composition that totals 100%: short of it or over it, it says so and stays open. */
    @Test
    fun compositionMustTotalAHundredPercent() {
        val screen = loadUp()
        tap(screen, app.getString(R.string.nextStep))
        tap(screen, "Variety")
        val form = start<WineLoadUpCompositionActivity>(shadowOf(screen).nextStartedActivityForResult.intent).also { CellarFlow.idle() }
        tap(form, app.getString(R.string.label_field, "Variety"))
        CellarFlow.search(form, "Shir", "Shiraz")
        for ((percent, message) in listOf("60" to form.getString(R.string.incomplete_composition, "60%"), "160" to form.getString(R.string.too_large_composition))) {
            tap(form, app.getString(R.string.amount_title))
            enterNumber(form, percent)
            tap(form, app.getString(R.string.done))
            assertTrue(message in texts(ShadowDialog.getLatestDialog().window!!.decorView))
            ShadowDialog.getLatestDialog().dismiss()
            assertFalse(form.isFinishing)
        }
    }
}
