package com.ixrozo.norvano.fruit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.ToolbarAction
import com.ixrozo.norvano.activity.BookingsActivity
import com.ixrozo.norvano.activity.HarvestCalendarActivity
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.activity.NewFruitProcessActivity
import com.ixrozo.norvano.activity.NewFruitReceivalActivity
import com.ixrozo.norvano.cellar.CellarFlow
import com.ixrozo.norvano.activity.SignatureActivity
import com.ixrozo.norvano.fragments.newFruitReceival.DocketDeliveryFragment
import com.ixrozo.norvano.fragments.newFruitReceival.TruckScaleFragment
import norvano.server.d
import norvano.server.i
import norvano.server.intakes
import norvano.server.objs
import norvano.server.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** J33–J36: harvest calendar, bookings, fruit receival and processing, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class HarvestTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()


    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The screen the program goes to next, waiting while its requests run. */
    private fun next(activity: Activity): Intent {
        var started: Intent? = null
        TestSession.awaitMain(15_000) { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private fun texts(v: View): List<String> = views(v).filterIsInstance<TextView>().map { it.text.toString() }
    private fun rows(root: View): List<View> = views(root).filterIsInstance<RecyclerView>().maxByOrNull { it.adapter?.itemCount ?: 0 }?.let { r ->
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED); r.layout(0, 0, 1000, r.measuredHeight)
        (0 until r.childCount).map(r::getChildAt)
    } ?: emptyList()
    private fun rowWith(root: View, text: String) = rows(root).first { text in texts(it) }

    /** The harvest calendar as the home screen's bookings card opens it. */
    private fun calendar(): HarvestCalendarActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.bookingsInsightCard.performClick()
        return start(HarvestCalendarActivity::class.java, next(main)).also { c -> TestSession.awaitMain { c.bottomTextView.text.isNotEmpty() } }
    }

    @Test
    fun calendarListsTheDaysBookingsAndFiltersThem() {
        val calendar = calendar()
        assertTrue(calendar.bottomTextView.text.endsWith("2"))
        val list = calendar.findViewById<View>(R.id.bookingsSummaryListFragmentContainer)
        assertEquals(listOf("WBB-0401", "WBB-0402"), rows(list).map { r -> texts(r).first { it.startsWith("WBB") } })

        shadowOf(calendar).clickMenuItem(ToolbarAction.Filters.textResId)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val filters = calendar.getFragment()!!.requireView()
        rowWith(filters, calendar.getString(R.string.status)).performClick()
        val picker = ShadowDialog.getLatestDialog()
        views(picker.window!!.decorView).filterIsInstance<NumberPicker>().first().value = 2 // Underway
        picker.findViewById<View>(R.id.decrementButton).performClick()
        views(filters).filterIsInstance<Button>().first { it.isShown }.performClick()
        TestSession.awaitMain { rows(list).size == 1 }
        assertEquals("WBB-0401", texts(rows(list)[0]).first { it.startsWith("WBB") })
        assertTrue(calendar.bottomTextView.text.endsWith("1"))
    }

    /** A booking as the calendar's list opens it. */
    private fun booking(number: String): BookingsActivity {
        val calendar = calendar()
        rowWith(calendar.findViewById(R.id.bookingsSummaryListFragmentContainer), number).performClick()
        return start(BookingsActivity::class.java, next(calendar))
    }

    /** Types a number into a field's editor as the numeric input screen returns it. */
    private fun enter(screen: Activity, row: View, value: String) {
        row.performClick()
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, 100, Intent().putExtra("numericInputValue", value))
    }

    @Test
    fun bookingOpensFromTheCalendarAndSavesItsEdits() {
        val booking = booking("WBB-0402")
        enter(booking, rowWith(booking.window.decorView, "expected"), "7.5")
        booking.findViewById<Button>(R.id.footerSecondaryButton).performClick()
        TestSession.awaitMain { booking.isFinishing }
        assertEquals(7.5, server.store.booking(402)!!.d("expected")!!, 0.0)
    }

    /** A booking's new receival on the truck scale, gross and tare entered, submitted. */
    private fun truckReceival(gross: String, tare: String): NewFruitReceivalActivity {
        val booking = booking("WBB-0402")
        booking.findViewById<Button>(R.id.footerPrimaryButton).performClick()
        val receival = start(NewFruitReceivalActivity::class.java, next(booking))
        rowWith(receival.window.decorView, receival.getString(R.string.fruit_receival_choose_scale_type_option_truck_scales)).performClick()
        TestSession.awaitMain { receival.receival != null }
        val truck = receival.supportFragmentManager.fragments.filterIsInstance<TruckScaleFragment>().first().requireView()
        rowWith(truck, "weight").performClick()
        enter(receival, rowWith(truck, "gross"), gross)
        enter(receival, rowWith(truck, "tare"), tare)
        receival.findViewById<View>(R.id.pager_action_button).performClick()
        return receival
    }

    @Test
    fun aReceivalTheServerRejectsStaysOpenWithItsMessage() {
        val receival = truckReceival("8", "10.2")
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Gross weight must be more than the tare."))
        assertEquals(false, receival.isFinishing)
        assertEquals("draft", server.intakes().map { it as Map<*, *> }.last()["state"])
        assertTrue(server.store.block(202)!!.objs("parcels").isEmpty())
    }

    @Test
    fun fruitIsProcessedFromTheCalendarIntoAnEmptyTank() {
        val calendar = calendar()
        // frames as often as a phone draws them (the submit progress redraws every frame)
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16)); ShadowChoreographer.setPaused(true)
        shadowOf(calendar).clickMenuItem(ToolbarAction.Add.textResId)
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it.hasOnClickListeners() && calendar.getString(R.string.harvest_process_fruit) in texts(it) }.performClick()
        val screen = start(NewFruitProcessActivity::class.java, CellarFlow.next(calendar)).also { CellarFlow.idle() }
        val nextStep = screen.getString(R.string.nextStep)
        // a pick list's first option, chosen in its dialog
        fun pickFirst() = ShadowDialog.getLatestDialog().run { views(window!!.decorView).filterIsInstance<NumberPicker>().first().let { it.value = it.minValue }; findViewById<View>(R.id.decrementButton).performClick() }
        CellarFlow.tap(screen, screen.getString(R.string.label_field, "extractionType"))
        pickFirst()
        CellarFlow.tap(screen, nextStep)
        CellarFlow.tap(screen, "Hill Block 3") // ticks the block's parcels
        CellarFlow.tap(screen, nextStep)
        CellarFlow.tap(screen, nextStep)
        CellarFlow.tap(screen, screen.getString(R.string.label_field, "Enter vessel id"))
        CellarFlow.search(screen, "T3", "Tank 0 / 8000 L")
        CellarFlow.tap(screen, screen.getString(R.string.label_field, "Enter batch id"))
        CellarFlow.type(screen, "26SHZJ9")
        shadowOf(screen).clickMenuItem(R.id.action_save)
        CellarFlow.tap(screen, screen.getString(R.string.label_field, "Enter fraction type"))
        pickFirst()
        CellarFlow.tap(screen, "Enter transfer amount")
        CellarFlow.enterNumber(screen, "3000")
        assertTrue(listOf("T3", "26SHZJ9", "Free run").all { it in texts(CellarFlow.shown(screen)) })
        CellarFlow.tap(screen, screen.getString(R.string.submit))
        CellarFlow.tap(screen, screen.getString(R.string.submit))
        CellarFlow.await { screen.isFinishing }
        val tank = server.store.vessel(3)!!
        assertEquals(3000.0 to "26SHZJ9", tank.d("volume") to server.store.product(tank.i("productId"))?.s("batchCode"))
        assertEquals("completed", server.store.block(201)!!.objs("parcels").first { it.i("id") == 501 }.s("status"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature's strokes are drawn into the ink bitmap
    fun fruitIsReceivedOnTheTruckScaleAndItsDocketSignedAndSent() {
        val receival = truckReceival("16.4", "10.2")
        var docket: View? = null
        fun signatureRow() = docket?.let { d -> rows(d).firstOrNull { r -> texts(r).any { it.startsWith(receival.getString(R.string.signature)) } } }
        TestSession.awaitMain { docket = receival.supportFragmentManager.fragments.filterIsInstance<DocketDeliveryFragment>().firstOrNull()?.view; signatureRow() != null }
        signatureRow()!!.performClick()
        val signing = next(receival)
        val signature = start(SignatureActivity::class.java, Intent(signing))
        val ink = CellarFlow.shown(signature).findViewById<View>(R.id.ink_view)
        listOf(android.view.MotionEvent.ACTION_DOWN to 40f, android.view.MotionEvent.ACTION_MOVE to 200f, android.view.MotionEvent.ACTION_UP to 320f).forEach { (action, x) ->
            ink.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, x / 3 + 40, 0))
        }
        shadowOf(signature).clickMenuItem(R.id.menu_confirm)
        TestSession.awaitMain { signature.isFinishing }
        shadowOf(receival).receiveResult(signing, shadowOf(signature).resultCode, shadowOf(signature).resultIntent)
        receival.findViewById<View>(R.id.pager_action_button).performClick()
        TestSession.awaitMain { receival.isFinishing }
        val intake = server.intakes().map { it as Map<*, *> }.last()
        assertEquals("submitted" to 6.2, intake["state"] to intake["net"])
        assertEquals(6.2, server.store.block(202)!!.objs("parcels").single().d("weight")!!, 0.0)
        val file = (intake["signature"] as Map<*, *>)["id"]
        assertTrue((server.store.files[file as Int]!!["data"] as ByteArray).isNotEmpty())
        assertEquals("anna@hillside.example", (CellarFlow.received(server, "deliverydocket/save").single()["user"] as Map<*, *>)["email"])
    }
}
