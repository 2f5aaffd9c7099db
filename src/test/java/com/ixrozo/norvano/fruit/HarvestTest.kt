/*
 * Drives the harvest screens under Robolectric against the stub server that the StubServer rule
 * provides. The screens covered are the booking calendar with its filters and saved filter
 * migration, booking edits, truck-scale receivals, and fruit processing. Each test taps the real
 * activities, fragments and dialogs, then checks what the screen shows and what the server stored.
 * Robolectric records a started activity without launching it, so a test takes the started intent,
 * builds the next screen itself, and passes that screen's result back with receiveResult before
 * the first screen carries on. Waits go through TestSession.awaitMain or CellarFlow, because much
 * of the work finishes later on the main thread.
 */
package com.ixrozo.norvano.fruit

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.ToolbarAction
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
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** Harvest calendar, bookings, fruit receival and processing, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class HarvestTest {

    /**
     * JUnit creates a new test-class instance for every test method, so each test gets its own
     * StubServer and starts from that rule's data.
     */
    @get:Rule val stub = StubServer()
    /**
     * A getter rather than a stored value, so it always reads the rule's current server.
     */
    private val server get() = stub.server

    @Test
    fun calendarListsTheDaysBookingsAndFiltersThem() {
        // Set before the calendar is built, so the calendar loads the changed figure. The !! fails
        // the test if booking 401 is missing from the store.
        server.store.booking(401)!!["expected"] = 7.25
        val calendar = calendar()
        // Both bookings are counted before any filter applies, so the plural is asked for with
        // quantity 2.
        assertEquals(calendar.resources.getQuantityString(R.plurals.bookings_selected_count, 2, 2), calendar.bottomTextView.text.toString())
        val list = calendar.findViewById<View>(R.id.bookingsSummaryListFragmentContainer)
        // Rows are compared in order, and each row is identified by its first text that starts
        // with "WBB".
        assertEquals(listOf("WBB-0401", "WBB-0402"), rows(list).map { r -> texts(r).first { it.startsWith("WBB") } })

        shadowOf(calendar).clickMenuItem(ToolbarAction.Filters.textResId)
        // Idling the main looper lets the filters fragment attach before getFragment() is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val filters = calendar.getFragment()!!.requireView()
        // Tapping the Status row opens a picker dialog, which becomes the latest dialog.
        rowWith(filters, calendar.getString(R.string.status)).performClick()
        val picker = ShadowDialog.getLatestDialog()
        views(picker.window!!.decorView).filterIsInstance<NumberPicker>().first().value = 2 // Accepted
        // The choice takes effect when the dialog's decrementButton is clicked. pickFirst in the
        // processing test confirms the same way.
        picker.findViewById<View>(R.id.decrementButton).performClick()
        // Hidden buttons are skipped, so this clicks the first visible button of the filter panel.
        views(filters).filterIsInstance<Button>().first { it.isShown }.performClick()
        // The list refreshes after main-thread work, so the test waits for one row instead of
        // asserting at once.
        TestSession.awaitMain { rows(list).size == 1 }
        // Only WBB-0401 passes the Accepted filter, so WBB-0402 holds some other status in the
        // store.
        assertEquals("WBB-0401", texts(rows(list)[0]).first { it.startsWith("WBB") })
        // the booking reads as the status it was filtered by, and its tonnes as stored
        assertTrue(texts(rows(list)[0]).toString(), texts(rows(list)[0]).containsAll(listOf(calendar.getString(R.string.accepted), "7.2 of 7.25 t")))
        assertEquals(calendar.resources.getQuantityString(R.plurals.bookings_selected_count, 1, 1), calendar.bottomTextView.text.toString())
    }

    /** Legacy bookings filters are rewritten in their own place; the saved work-order filters are left alone. */
    @Test
    fun legacyBookingsFiltersAreRewrittenWithoutTouchingWorkOrderFilters() {
        // The work-order filters are stored first, so the test can show that the bookings rewrite
        // leaves them byte for byte as written.
        val prefs = PrefsStore.getPreferences(RuntimeEnvironment.getApplication())
        val workOrderFilters = """{"assignedTo":{"id":-1,"name":"MINE_ONLY"}}"""
        PrefsStore.setWorkOrderFilters(prefs, JSONObject(workOrderFilters))
        // The old form keeps status as a plain string; opening the calendar turns it into an array
        // of named objects.
        PrefsStore.setBookingsFilters(prefs, JSONObject("""{"status":"Any"}"""))
        calendar()
        assertEquals(workOrderFilters, PrefsStore.getWorkOrderFilters(prefs).toString())
        // optJSONArray returns null if status is still a string, so the safe calls make the
        // assertion fail with null instead of an exception.
        assertEquals("ANY", PrefsStore.getBookingsFilters(prefs)!!.optJSONArray("status")?.getJSONObject(0)?.getString("name"))
    }

    @Test
    fun bookingOpensFromTheCalendarAndSavesItsEdits() {
        val booking = booking("WBB-0402")
        // Enters 7.5 in the row labelled "Expected tonnes" of the booking screen opened from the
        // calendar.
        enter(booking, rowWith(booking.window.decorView, "Expected tonnes"), "7.5")
        // The footer's secondary button saves the booking, and the screen finishes once the save
        // is done.
        booking.findViewById<Button>(R.id.footerSecondaryButton).performClick()
        TestSession.awaitMain { booking.isFinishing }
        // The delta of 0.0 requires the stored value to be exactly 7.5.
        assertEquals(7.5, server.store.booking(402)!!.d("expected")!!, 0.0)
    }

    /** A booking's new receival on the truck scale, gross and tare entered, submitted. */
    private fun truckReceival(gross: String, tare: String): NewFruitReceivalActivity {
        val receival = receival(R.string.fruit_receival_choose_scale_type_option_truck_scales)
        // The first TruckScaleFragment's view holds the Gross and Tare rows.
        val truck = receival.supportFragmentManager.fragments.filterIsInstance<TruckScaleFragment>().first().requireView()
        // The "weight" row is tapped before the weights are entered.
        rowWith(truck, "weight").performClick()
        enter(receival, rowWith(truck, "Gross"), gross)
        enter(receival, rowWith(truck, "Tare"), tare)
        // Submits the receival. The caller waits for the outcome, because the server answers
        // later.
        receival.findViewById<View>(R.id.pager_action_button).performClick()
        return receival
    }

    @Test
    fun aReceivalTheServerRejectsStaysOpenWithItsMessage() {
        // A gross of 8 is below the tare of 10.2, so the server rejects the receival.
        val receival = truckReceival("8", "10.2")
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Gross weight must be more than the tare."))
        assertEquals(false, receival.isFinishing)
        // The intake the receival created is still the last one stored, and it is still a draft.
        assertEquals("draft", server.intakes().map { it as Map<*, *> }.last()["state"])
        // No parcel weight is written to block 202 when the intake is rejected.
        assertTrue(server.store.block(202)!!.objs("parcels").isEmpty())
    }

    @Test
    fun fruitIsProcessedFromTheCalendarIntoAnEmptyTank() {
        val calendar = calendar()
        // frames as often as a phone draws them (the submit progress redraws every frame)
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16)); ShadowChoreographer.setPaused(true)
        shadowOf(calendar).clickMenuItem(ToolbarAction.Add.textResId)
        // Picks the clickable view in the Add dialog whose texts include the process-fruit label.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it.hasOnClickListeners() && calendar.getString(R.string.harvest_process_fruit) in texts(it) }.performClick()
        // CellarFlow.next takes the intent the calendar started, and the process screen is built
        // from it.
        val screen = start(NewFruitProcessActivity::class.java, CellarFlow.next(calendar)).also { CellarFlow.idle() }
        val nextStep = screen.getString(R.string.nextStep)
        // a pick list's first option, chosen in its dialog
        fun pickFirst() = ShadowDialog.getLatestDialog().run { views(window!!.decorView).filterIsInstance<NumberPicker>().first().let { it.value = it.minValue }; findViewById<View>(R.id.decrementButton).performClick() }
        CellarFlow.tap(screen, screen.getString(R.string.label_field, "Extraction type"))
        pickFirst()
        CellarFlow.tap(screen, nextStep)
        CellarFlow.tap(screen, "Hill Block 3") // ticks the block's parcels
        // Two Next taps move through two steps without changing anything.
        CellarFlow.tap(screen, nextStep)
        CellarFlow.tap(screen, nextStep)
        CellarFlow.tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.enter_vessel_id)))
        // Searches for T3 and takes the result that shows the tank holding 0 of 8000 L, the empty
        // tank the test name refers to.
        CellarFlow.search(screen, "T3", "Tank 0 / 8000 L")
        CellarFlow.tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.enter_batch_id)))
        CellarFlow.type(screen, "26SHZJ9")
        shadowOf(screen).clickMenuItem(R.id.action_save)
        CellarFlow.tap(screen, screen.getString(R.string.label_field, screen.getString(R.string.enter_fraction_type)))
        pickFirst()
        // A transfer of 3000 into the empty tank should leave it holding exactly 3000.
        CellarFlow.tap(screen, screen.getString(R.string.enter_transfer_amount))
        CellarFlow.enterNumber(screen, "3000")
        // "Free run" is the fraction type pickFirst chose, so this checks the summary before it is
        // submitted.
        assertTrue(listOf("T3", "26SHZJ9", "Free run").all { it in texts(CellarFlow.shown(screen)) })
        CellarFlow.tap(screen, screen.getString(R.string.submit))
        // Submit is tapped twice before the screen finishes.
        CellarFlow.tap(screen, screen.getString(R.string.submit))
        CellarFlow.await { screen.isFinishing }
        val tank = server.store.vessel(3)!!
        // Vessel 3 now holds 3000 and a product whose batch code is the one typed in.
        assertEquals(3000.0 to "26SHZJ9", tank.d("volume") to server.store.product(tank.i("productId"))?.s("batchCode"))
        // The processed parcel 501 of block 201 is marked completed.
        assertEquals("completed", server.store.block(201)!!.objs("parcels").first { it.i("id") == 501 }.s("status"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature's strokes are drawn into the ink bitmap
    fun fruitIsReceivedOnTheTruckScaleAndItsDocketSignedAndSent() {
        // Gross 16.4 and tare 10.2 give a net of 16.4 − 10.2 = 6.2, the figure checked below.
        val receival = truckReceival("16.4", "10.2")
        var docket: View? = null
        // Finds the docket row whose text starts with the signature label. It gives null until the
        // docket fragment exists.
        fun signatureRow() = docket?.let { d -> rows(d).firstOrNull { r -> texts(r).any { it.startsWith(receival.getString(R.string.signature)) } } }
        // Docket is assigned inside the wait, because the DocketDeliveryFragment only appears
        // after the submitted receival moves on.
        TestSession.awaitMain { docket = receival.supportFragmentManager.fragments.filterIsInstance<DocketDeliveryFragment>().firstOrNull()?.view; signatureRow() != null }
        signatureRow()!!.performClick()
        val signing = next(receival)
        // Intent(signing) copies the started intent, and SignatureActivity is built from that
        // copy.
        val signature = start(SignatureActivity::class.java, Intent(signing))
        val ink = CellarFlow.shown(signature).findViewById<View>(R.id.ink_view)
        assertEquals(signature.getString(R.string.signature_title), signature.supportActionBar?.title)
        // One stroke made of down, move and up events at x = 40, 200 and 320. Since y = x / 3 +
        // 40, the y values are about 53.3, 106.7 and 146.7.
        listOf(android.view.MotionEvent.ACTION_DOWN to 40f, android.view.MotionEvent.ACTION_MOVE to 200f, android.view.MotionEvent.ACTION_UP to 320f).forEach { (action, x) ->
            ink.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, x / 3 + 40, 0))
        }
        shadowOf(signature).clickMenuItem(R.id.menu_confirm)
        TestSession.awaitMain { signature.isFinishing }
        // Passes the signature screen's result back to the receival as if it had returned, which
        // fills the signature row.
        shadowOf(receival).receiveResult(signing, shadowOf(signature).resultCode, shadowOf(signature).resultIntent)
        // the signature row shows the signature just made
        TestSession.awaitMain { signatureRow()!!.findViewById<android.widget.ImageView>(R.id.avatarImage).drawable != null }
        // A second tap on the pager action button sends the signed docket and finishes the
        // receival.
        receival.findViewById<View>(R.id.pager_action_button).performClick()
        TestSession.awaitMain { receival.isFinishing }
        val intake = server.intakes().map { it as Map<*, *> }.last()
        // The last intake is submitted with the net 6.2 worked out from the gross and the tare.
        assertEquals("submitted" to 6.2, intake["state"] to intake["net"])
        // Block 202 holds exactly one parcel, and its weight is the net 6.2.
        assertEquals(6.2, server.store.block(202)!!.objs("parcels").single().d("weight")!!, 0.0)
        // received against booking WBB-0402, which the receival was started from
        assertEquals(6.2 to 1, server.store.booking(402)!!.let { it.d("received") to it.i("loadsMade") })
        val file = (intake["signature"] as Map<*, *>)["id"]
        // The intake's signature names a stored file whose bytes are not empty.
        assertTrue((server.store.files[file as Int]!!["data"] as ByteArray).isNotEmpty())
        // Exactly one deliverydocket/save request was received, and its user object carries the
        // expected email.
        assertEquals("anna@hillside.example", (CellarFlow.received(server, "deliverydocket/save").single()["user"] as Map<*, *>)["email"])
    }
}
