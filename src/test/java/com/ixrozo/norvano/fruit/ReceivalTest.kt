/*
 * Tests fruit receivals under Robolectric against the stub server: bins entered on the bin scale,
 * a weighbridge receival with two camera photos when bin mode is off, and receivals that are
 * suspended or deleted. setUp gives the device a camera app and the camera permission before each
 * test, so the camera button can start an image capture. Intents passed between screens go through
 * a parcel, so each screen reads copied extras as it would on a device. Each test taps the real
 * screens, then reads the intakes, files and requests the server stored.
 */
package com.ixrozo.norvano.fruit

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.model2.ItemCategory
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.ToolbarAction
import com.ixrozo.norvano.activity.AddBinsActivity
import com.ixrozo.norvano.activity.FruitReceivalActivity
import com.ixrozo.norvano.activity.LiveSearchFragment2
import com.ixrozo.norvano.cellar.CellarFlow
import com.ixrozo.norvano.fragments.newFruitReceival.BinScaleFragment
import com.ixrozo.norvano.fragments.newFruitReceival.TruckScaleFragment
import norvano.server.asObj
import norvano.server.d
import norvano.server.i
import norvano.server.intakes
import norvano.server.l
import norvano.server.o
import norvano.server.objs
import norvano.server.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** A receival on the bin scale with its bins, one with photos on the weighbridge form, and a receival suspended or deleted, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class ReceivalTest {

    /**
     * A new StubServer for each test method, because JUnit builds a new test-class instance for
     * every test.
     */
    @get:Rule val stub = StubServer()
    private val server get() = stub.server

    /**
     * Runs before every test.
     */
    @Before fun setUp() {
        // a phone with a camera app, its use allowed
        val app = RuntimeEnvironment.getApplication()
        val camera = ComponentName("com.example.camera", "Camera")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        // An implicit intent only resolves to activities that declare CATEGORY_DEFAULT, so the
        // capture filter needs that category.
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // With the permission already granted, the camera button can start a capture instead of
        // asking for the permission first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** An intent as another screen gets it on a device: its extras are copies, read from a parcel. */
    private fun parceled(intent: Intent): Intent {
        // The parcel comes from the shared pool and is recycled in the finally block, even if
        // reading it back throws.
        val parcel = android.os.Parcel.obtain()
        return try {
            // The read position is reset to 0 after writing. Without the reset, createFromParcel
            // would read from the end of the data.
            intent.writeToParcel(parcel, 0); parcel.setDataPosition(0)
            // A class loader is set on the copy so that its Parcelable extras can be read back.
            Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) }
        } finally { parcel.recycle() }
    }

    @Test
    fun binsEnteredOnTheAddBinsScreenAreReceived() {
        // Opens a receival with the bin-scale option chosen.
        val receival = receival(R.string.fruit_receival_choose_scale_type_option_bin_scales)
        val binPage = receival.supportFragmentManager.fragments.filterIsInstance<BinScaleFragment>().first().requireView()
        rowWith(binPage, receival.getString(R.string.bin_scale_gross_weight)).performClick()
        // Tapping the gross-weight row starts AddBinsActivity; next takes the intent it started.
        val adding = next(receival)
        // The bins screen is built from a parcelled copy, so it cannot share objects with the
        // receival.
        val bins = start(AddBinsActivity::class.java, parceled(adding))
        // the first line's bin (BIN1 preselected) changed by the search
        rows(CellarFlow.shown(bins)).first { bins.getString(R.string.label_field, bins.getString(R.string.bin)) in texts(it) }.performClick()
        CellarFlow.idle()
        CellarFlow.search(bins, "BIN2", "BIN2")
        // Gross 2.4 for the first line.
        enter(bins, rowWith(CellarFlow.shown(bins), bins.getString(R.string.gross_quantity)), "2.4")
        // a second line: a bin found by the search, one bin of it, its gross
        rowWith(CellarFlow.shown(bins), bins.getString(R.string.addbin_add_bin_btn_title)).performClick()
        rows(CellarFlow.shown(bins)).last { bins.getString(R.string.label_field, bins.getString(R.string.bin)) in texts(it) }.performClick()
        CellarFlow.idle()
        CellarFlow.search(bins, "BIN2", "BIN2")
        // A container count of 1 for the second line.
        enter(bins, rows(CellarFlow.shown(bins)).last { bins.getString(R.string.container) in texts(it) }, "1")
        enter(bins, rows(CellarFlow.shown(bins)).last { bins.getString(R.string.gross_quantity) in texts(it) }, "3")
        // Apply finishes the screen at once, which is why the next line checks isFinishing without
        // waiting.
        bins.findViewById<View>(R.id.applyButton).performClick()
        assertTrue(bins.isFinishing)
        // The result intent is parcelled too, so the receival reads copied bins.
        shadowOf(receival).receiveResult(adding, shadowOf(bins).resultCode, parceled(shadowOf(bins).resultIntent))
        receival.findViewById<View>(R.id.pager_action_button).performClick()
        // Waits until the last intake has reached submitted.
        TestSession.awaitMain { server.intakes().last().asObj()?.s("state") == "submitted" }
        val intake = server.intakes().last().asObj()!!
        // Both lines end up on BIN2, and each asserted net is 0.05 below its gross: 2.4 to 2.35
        // and 3.0 to 2.95.
        assertEquals(listOf(Triple("BIN2", 2.4, 2.35), Triple("BIN2", 3.0, 2.95)), intake.objs("bins").map { Triple(it.o("bin")?.s("name"), it.d("gross"), it.d("net")) })
    }

    /** Without bin mode the calendar's receival opens the weighbridge form, which takes photos: uploaded first, then named by the intake. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as the README's start draws (a recycled bitmap is checked)
    fun aReceivalWithPhotosIsSavedWithBinModeOff() {
        // a winery that receives without bin mode
        server.store.data.l("features").remove("FRUIT_INTAKE_BIN_MODE")
        // Login happens only after the feature is removed, so the session starts without bin mode.
        TestSession.logIn(server)

        val calendar = calendar()
        shadowOf(calendar).clickMenuItem(ToolbarAction.Add.textResId)
        CellarFlow.idle()
        // Picks the clickable view in the Add dialog whose texts include the add-receival label.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it.hasOnClickListeners() && calendar.getString(R.string.harvest_add_receival) in texts(it) }.performClick()
        CellarFlow.idle()
        val panel = calendar.supportFragmentManager.fragments.filterIsInstance<LiveSearchFragment2>().single()
        // Typing into the live search panel's first EditText starts the search for "Creek".
        views(panel.requireView()).filterIsInstance<EditText>().first().setText("Creek")
        // EditText is itself a TextView, so it is excluded. Only a result label that reads exactly
        // "Creek Flats 1" counts, and the last such label is taken.
        fun hit() = views(CellarFlow.shown(calendar)).lastOrNull { it !is EditText && (it as? TextView)?.text?.toString() == "Creek Flats 1" }
        TestSession.awaitMain { hit() != null }
        var row: View = hit()!!
        // Climbs from the label to the nearest ancestor that has a click listener, which is the
        // row to tap. The cast fails if no ancestor up to the root has a listener.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val screen = start(FruitReceivalActivity::class.java, next(calendar))

        // Fields are matched by their hint, so a row counts when any TextView inside it has that
        // hint.
        fun weight(name: String) = rows(CellarFlow.shown(screen)).first { r -> views(r).any { (it as? TextView)?.hint?.toString() == name } }
        enter(screen, weight("Gross"), "16.4")
        // Gross 16.4 and tare 10.2 give the net 6.2 checked below.
        enter(screen, weight("Tare"), "10.2")
        // Two rounds of camera, category and capture produce the two attachments asserted at the
        // end.
        repeat(2) {
            screen.findViewById<View>(R.id.cameraButton).performClick()
            CellarFlow.idle()
            views(ShadowDialog.getLatestDialog().window!!.decorView).first { it.hasOnClickListeners() && ItemCategory.ReceivedFruit.getLabel() in texts(it) }.performClick()
            // Takes started activities off the shadow's queue until the image-capture intent turns
            // up. The sequence ends at null, and first then throws if no capture was started.
            val capture = generateSequence { shadowOf(screen).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
            // Writes a 40×30 PNG to the EXTRA_OUTPUT uri, as a camera app would.
            screen.contentResolver.openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            // The result data is null, because the photo already sits at the output uri.
            shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null)
        }
        // The footer's secondary button saves the receival.
        screen.findViewById<View>(R.id.footerSecondaryButton).performClick()
        TestSession.awaitMain { screen.isFinishing }
        val intake = server.intakes().last().asObj()!!
        assertEquals("submitted" to 6.2, intake.s("state") to intake.d("net"))
        // Each attachment id must name a stored file, or the !! fails.
        val files = intake.objs("attachments").map { server.store.files[it.i("id")]!! }
        assertEquals(2, files.size)
        assertTrue(files.all { (it["data"] as ByteArray).isNotEmpty() })
        // both photos uploaded before the intake that names them
        val posts = server.store.received.mapNotNull { it.s("path")?.substringBefore('/') }
        // Only file and intake posts are compared, and in order, so an intake posted before either
        // photo upload fails the test.
        assertEquals(listOf("file", "file", "intake"), posts.filter { it == "file" || it == "intake" })
    }

    @Test
    fun aReceivalIsSuspendedOrDeleted() {
        val suspended = receival(R.string.fruit_receival_choose_scale_type_option_truck_scales)
        val truck = suspended.supportFragmentManager.fragments.filterIsInstance<TruckScaleFragment>().first().requireView()
        // As in a truck receival, the "weight" row is tapped before a weight is entered.
        rowWith(truck, "weight").performClick()
        // Only the gross is entered; the receival is suspended before any tare is given.
        enter(suspended, rowWith(truck, "Gross"), "16.4")
        shadowOf(suspended).clickMenuItem(R.id.suspendItem)
        TestSession.awaitMain { suspended.isFinishing }
        val kept = server.intakes().last().asObj()!!
        // The suspended intake keeps the gross of 16.4.
        assertEquals("suspended" to 16.4, kept.s("state") to kept.d("gross"))

        val deleted = receival(R.string.fruit_receival_choose_scale_type_option_truck_scales)
        // The operationId is read before the delete, so the test can check afterwards that no
        // intake with it remains.
        val id = deleted.receival!!.operationId
        shadowOf(deleted).clickMenuItem(R.id.delItem)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // The delete sheet is confirmed through its button labelled with the delete title.
        views(sheet).filterIsInstance<Button>().first { it.text == deleted.getString(R.string.receival_delete_title) }.performClick()
        TestSession.awaitMain { deleted.isFinishing }
        assertTrue(server.intakes().none { it.asObj()?.i("operationId") == id })
        // Map equality compares contents, so the suspended intake must be unchanged after the
        // second receival is deleted.
        assertEquals(kept, server.intakes().single { it.asObj()?.s("state") == "suspended" })
    }
}
