package com.ixrozo.norvano.cellar

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DetailFormBinding2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.AdditionActivity
import com.ixrozo.norvano.activity.ProductActionListActivity.CellarOperation
import com.ixrozo.norvano.activity.ProductActivity
import com.ixrozo.norvano.activity.SimpleBarcodeScannerActivity
import com.ixrozo.norvano.cellar.CellarFlow.await
import com.ixrozo.norvano.cellar.CellarFlow.received
import com.ixrozo.norvano.cellar.CellarFlow.shown
import com.ixrozo.norvano.cellar.CellarFlow.tap
import com.ixrozo.norvano.cellar.CellarFlow.texts
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import norvano.server.J
import norvano.server.Route
import norvano.server.asObj
import norvano.server.d
import norvano.server.i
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Calendar

/**
 * The rules every cellar operation rests on, through an addition or a bulk dispatch
 * started from the product screen, against stubs/server: back-dating, vessel selection by scan,
 * attachments uploaded before the save, and the result handed back to the product screen.
 */
@RunWith(RobolectricTestRunner::class)
class OperationRulesTest {

    @get:Rule val stub = StubServer(signIn = false)
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        // a phone with a camera, its use allowed; the scanner's beep has no sound device here
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    }

    /** The addition's additive step (2 kg of tartaric acid), then the footer's submit, which opens the summary. */
    private fun addTartaric(screen: Activity) {
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, screen.getString(R.string.label_field, "Additive"))
        CellarFlow.search(screen, "Tartaric", "Tartaric acid")
        tap(screen, "Amount")
        CellarFlow.enterNumber(screen, "2")
        tap(screen, screen.getString(R.string.submit))
    }

    /** Taps the view of the latest dialog that shows [text]. */
    private fun tapInDialog(text: String) {
        var view = CellarFlow.views(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? TextView)?.text?.toString() == text }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        CellarFlow.idle()
    }

    /** The OK of the date or time picker [type] that [screen] shows, after [choose] set it. */
    private fun <D : DialogFragment> pickerOk(screen: AdditionActivity, type: Class<D>, choose: (D) -> Unit = {}) {
        await { screen.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
        val picker = type.cast(screen.supportFragmentManager.fragments.last { type.isInstance(it) })!!
        choose(picker)
        picker.requireView().findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        CellarFlow.idle()
    }

    /**
     * A date picked in the summary's back-date field goes with the save; a date before the batch's
     * last job comes back as a warning, and taking the server's suggested date saves at that date.
     */
    @Test
    fun aBackDateBeforeTheLastJobIsSavedAtTheSuggestedDate() {
        TestSession.logIn(server)
        // a job on the batch now: a measure of its tank, saved as another phone saves it
        val measure = java.net.URL(server.apiUrl + "/v6/measure").openConnection() as java.net.HttpURLConnection
        measure.requestMethod = "POST"
        measure.doOutput = true
        measure.setRequestProperty("Content-Type", "application/json")
        measure.setRequestProperty("Authorization", "Token " + PrefsStore.getAuthToken(PrefsStore.getPreferences(app)))
        measure.outputStream.use { it.write("""{"productId":101,"newMeasureValue":8000}""".toByteArray()) }
        assertEquals(200, measure.responseCode)
        val lastJob = (server.store.product(101)!!.objs("history").single()["completedDate"] as Number).toLong()

        val screen = CellarFlow.openOperation<AdditionActivity>(server, "21SHZ01", CellarOperation.Addition)
        addTartaric(screen)
        await { screen.findViewById<View>(R.id.back_date_view)?.isShown == true }
        CellarFlow.views(screen.findViewById(R.id.back_date_view)).first { it.hasOnClickListeners() }.performClick()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        pickerOk(screen, DatePickerDialog::class.java) { it.onDayOfMonthSelected(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH]) }
        pickerOk(screen, TimePickerDialog::class.java)
        tap(screen, screen.getString(R.string.submit))

        await { ShadowDialog.getLatestDialog()?.isShowing == true && received(server, "addition/save").isNotEmpty() }
        val picked = (received(server, "addition/save").single()["operationDate"] as Number).toLong()
        assertTrue("$picked is not a day before $lastJob", picked in lastJob - 25 * 3_600_000L..lastJob - 23 * 3_600_000L)
        tapInDialog(screen.getString(R.string.invalid_date_new))
        await { received(server, "addition/save").size == 2 }
        assertEquals(lastJob + 60_000, (received(server, "addition/save")[1]["operationDate"] as Number).toLong())
        await { screen.isFinishing }
        val addition = server.store.product(101)!!.objs("history").last()
        assertEquals("Addition", addition.s("operationName"))
        assertEquals(lastJob + 60_000, (addition["completedDate"] as Number).toLong())
    }

    /** An additive's rate unit sent with a whole-number conversion factor (g/L at 1, an Integer to org.json) is still offered, and taken as the default. */
    @Test
    fun aRateUnitWithAWholeNumberFactorIsOffered() {
        // the additive's units as the server gives them, g/L's factor sent as 1 rather than 1.0
        val additive = server.routes.first { it.method == "GET" && it.regex.matches("additives/304") }
        server.routes.add(0, Route("GET", null, "additives/{id}") { c ->
            (additive.handler(c) as J).also { item -> item.objs("volumeRateUnits").filter { it.d("conversionFactor") == 1.0 }.forEach { it["conversionFactor"] = 1 } }
        })
        val screen = CellarFlow.openOperation<AdditionActivity>(server, "21SHZ01", CellarOperation.Addition)
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, screen.getString(R.string.label_field, "Additive"))
        CellarFlow.search(screen, "Tartaric", "Tartaric acid")
        var unitRow = CellarFlow.views(shown(screen)).first { (it as? TextView)?.text == screen.getString(R.string.rate_unit) }
        while (unitRow.parent !is RecyclerView) unitRow = unitRow.parent as View
        assertTrue(texts(unitRow).toString(), "g/L" in texts(unitRow))
    }

    /** The scan button's camera scan, its code returned to the operation screen. */
    private fun scan(screen: Activity, code: String) {
        val button = CellarFlow.find<FloatingActionButton>(shown(screen))!!
        await { button.isShown }
        button.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult ?: error("no scanner started")
        val scanner = CellarFlow.start<SimpleBarcodeScannerActivity>(request.intent)
        scanner.handleResult(Result(code, null, null, BarcodeFormat.CODE_128))
        shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        CellarFlow.idle()
    }

    /**
     * A scanned code selects the batch's vessel of that name, and the operation is saved for that
     * vessel alone; a code naming no vessel of the list is reported.
     */
    @Test
    fun aScannedVesselIsSelected() {
        val screen = CellarFlow.openOperation<AdditionActivity>(server, "21CAB01", CellarOperation.Addition)
        scan(screen, "T1")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(screen.getString(R.string.plain_barcode_not_fount_in_list, "T1") in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()

        scan(screen, "B003")
        await { screen.resources.getQuantityString(R.plurals.n_selected_fmt, 1, 1) in texts(shown(screen)) }
        addTartaric(screen)
        tap(screen, screen.getString(R.string.submit))
        await { screen.isFinishing }
        val addition = server.store.product(103)!!.objs("history").last()
        assertTrue(addition.s("summary"), addition.s("summary")!!.endsWith(" to B003"))
    }

    /** A photo attached to the operation's note is uploaded (file/upload) before the save, which names it. */
    @Test
    fun attachmentsAreUploadedBeforeTheSave() {
        val screen = CellarFlow.openOperation<AdditionActivity>(server, "21SHZ01", CellarOperation.Addition)
        shadowOf(screen).clickMenuItem(R.id.action_notes)
        CellarFlow.idle()
        val editor = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<NorvanoNoteFragment>().single()
        val form = DetailFormBinding2.bind(editor.requireView())
        form.actionLayout.performClick()
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.linearLayout).getChildAt(1).performClick() // the gallery
        val gallery = shadowOf(screen).nextStartedActivityForResult
        val photo = java.io.File(screen.cacheDir, "lees.png")
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val picked = Intent().apply { clipData = android.content.ClipData.newRawUri("photo", android.net.Uri.fromFile(photo)) }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, picked)
        form.fab.performClick()
        CellarFlow.idle()

        addTartaric(screen)
        tap(screen, screen.getString(R.string.submit))
        await { screen.isFinishing }
        val paths = server.store.received.map { it.s("path") }
        assertTrue(paths.toString(), paths.indexOf("file/upload") in 0 until paths.indexOf("addition/save"))
        val file = received(server, "addition/save").single().asObj()!!.objs("attachments").single().i("id")
        assertTrue((server.store.files[file]!!["data"] as ByteArray).isNotEmpty())
        assertEquals(file, server.store.product(101)!!.objs("history").last().objs("attachments").single().i("id"))
    }

    /** After a save, the operation screen's result makes the product screen read the batch again and show its new volume. */
    @Test
    fun theSavedOperationIsShownOnTheProduct() {
        var product: ProductActivity? = null
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { if (activity is ProductActivity) product = activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val screen = CellarFlow.openOperation<Activity>(server, "22SHZ02", CellarOperation.BulkDispatch)
        val volume = product!!.findViewById<TextView>(R.id.valueOne)
        assertTrue(volume.text.toString(), volume.text.startsWith("1500"))
        tap(screen, "TK1")
        CellarFlow.enterNumber(screen, "1000")
        tap(screen, screen.getString(R.string.nextStep))
        tap(screen, screen.getString(R.string.submit))
        tap(screen, screen.getString(R.string.submit))
        await { screen.isFinishing }
        shadowOf(product).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        await { volume.text.startsWith("500") }
    }
}
