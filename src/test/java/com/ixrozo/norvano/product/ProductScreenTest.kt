/*
 * Opens ProductActivity for a batch looked up by barcode through ApiClient, then works its pager
 * pages under Robolectric against the stub server. The tests edit fields, tags, analysis results
 * and notes, reverse jobs, and list barrels, composition shares and job attachments. open does the
 * barcode lookup and builds the screen, and page moves the pager to the fragment of the requested
 * type. Lists are measured and laid out by hand at 1080×4000 px so that their rows have view
 * holders to click. Screens started for a result are built from the started intent, and their
 * results are passed back up the chain in order. The checks read the stub server's stored
 * products, files and received requests.
 */
package com.ixrozo.norvano.product

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model2.ProductBatch
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession.awaitMain
import com.ixrozo.norvano.activity.ChooseMetricActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.activity.ProductActivity
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.JobListFragment
import com.ixrozo.norvano.fragments.ProductAnalysisFragment
import com.ixrozo.norvano.fragments.ProductCompositionFragment
import com.ixrozo.norvano.fragments.ProductNotesFragment
import com.ixrozo.norvano.fragments.ProductDetailsFragment
import norvano.server.i
import norvano.server.l
import norvano.server.o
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The product screen, opened as a scan opens a batch, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class ProductScreenTest {
    /**
     * JUnit creates a new test-class instance for each test, so each test has its own StubServer.
     */
    @get:Rule val stub = StubServer()
    private val server get() = stub.server

    /** The batch read by its code, then its screen opened as MainActivity.openBatch does. */
    private fun open(code: String): ProductActivity {
        var product: ProductBatch? = null
        ApiClient.searchProductByBarcode(code) { p, _ -> product = p }
        awaitMain { product != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductActivity::class.java).putExtra("Product", product)
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ProductActivity::class.java, intent).setup().get().also { awaitMain { true } }
    }

    /**
     * reified lets `is F` check the fragment type at run time. The first adapter position holding
     * an F becomes the current page, and first throws if no page has that type.
     */
    private inline fun <reified F> ProductActivity.page(): F {
        val pager = findViewById<ViewPager>(R.id.pager2)
        pager.currentItem = (0 until pageAdapter.count).first { pageAdapter.getItem(it) is F }
        awaitMain { true }
        // The fragment is read after the wait, from the adapter's fragments at the current item.
        return pageAdapter.getPositionFragments()[pager.currentItem] as F
    }

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue. The also block
     * keeps that intent before the null check, so it is not lost.
     */
    private fun nextStarted(activity: android.app.Activity): Intent {
        var next: Intent? = null
        awaitMain { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * Collects text depth first in child order. An EditText counts as a TextView, and any other
     * non-group view adds nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets the screen's delayed steps run. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Measures exactly at 1080×4000 px and lays the list out, so the adapter binds rows. Only rows
     * that fit in the 4000 px height get view holders.
     */
    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    private fun RecyclerView.click(position: Int) {
        layOut()
        // The !! fails if the position was not laid out within the 4000 px.
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun fieldEditedThroughThePicker() {
        val details = open("22CHD01").page<ProductDetailsFragment>()
        val list = details.getRecyclerView()
        val field = details.product.fieldPairs.indexOfFirst { it.field == "Grading" }
        // The field rows fill the last fieldPairs.size positions of the adapter. For example, 10
        // items with 4 field pairs puts Grading at index 1 on position 10 − 4 + 1 = 7.
        list.click(list.adapter!!.itemCount - details.product.fieldPairs.size + field)
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<android.widget.NumberPicker>(R.id.numberPicker).value = 1 // "A Grade", after the empty choice
        picker.findViewById<View>(R.id.decrementButton).performClick()
        // Waits until the product-update request has reached the server.
        awaitMain { server.store.received.any { it.s("path") == "product-update" } }
        // The stored Grading is the picker index 1, not its label.
        assertEquals(1, server.store.product(102)!!.o("props")!!.i("Grading"))
    }

    @Test
    fun tagAddedAndRemoved() {
        val activity = open("22CHD01")
        val list = activity.page<ProductDetailsFragment>().getRecyclerView()
        list.layOut()
        // The row at position 2 opens the LiveSearchFragment used for tags.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        awaitMain { true }
        val search = activity.supportFragmentManager.fragments.filterIsInstance<LiveSearchFragment>().single()
        later() // the panel's opening search runs out before the text is typed
        // A null searchJob means the opening search has finished, so the typed search does not
        // race it.
        awaitMain { search.searchJob == null }
        search.view!!.findViewById<EditText>(R.id.searchInput).setText("Exp")
        val results = search.view!!.findViewById<RecyclerView>(R.id.resultsList)
        // the first row is Export once the typed search has answered (before, it is the opening search's Organic)
        awaitMain { results.layOut(); results.findViewHolderForAdapterPosition(0)?.takeIf { it.javaClass.simpleName == "EntryViewHolder" }?.itemView?.let { "Export" in com.ixrozo.norvano.cellar.CellarFlow.texts(it) } == true }
        // Picking Export sends the tag update.
        results.click(0)
        // Tags are compared as strings, so only a whole-number 3 matches.
        awaitMain { server.store.product(102)!!.l("tags").map { "$it" } == listOf("3") }
        // the row is added after a short delay
        awaitMain { later(); list.layOut(); list.findViewHolderForAdapterPosition(3)?.itemView?.findViewById<View>(R.id.close) != null }
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.close).performClick()
        // The confirm dialog's firstButton accepts the removal.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.firstButton).performClick()
        awaitMain { server.store.product(102)!!.l("tags").isEmpty() }
    }

    @Test
    fun resultAddedThroughTheMetricChooser() {
        val activity = open("22CHD01")
        val analysis = activity.page<ProductAnalysisFragment>()
        // The analysis page's action button starts ChooseMetricActivity.
        app.ui.binding.RecyclerScreenBinding.bind(analysis.view!!).actionButton.performClick()
        val chooserIntent = nextStarted(activity)
        val chooser = Robolectric.buildActivity(ChooseMetricActivity::class.java, chooserIntent).setup().get()
        val metrics = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        metrics.layOut()
        // Finds the first laid-out row whose texts contain the pH description. Rows that were not
        // laid out give null and do not match.
        val pH = (0 until metrics.adapter!!.itemCount).first { metrics.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> chooser.getString(R.string.product_metric_text_description, "pH", "pH") in texts(v) } == true }
        metrics.click(pH)
        val keypadIntent = nextStarted(chooser)
        val keypad = Robolectric.buildActivity(NumericInputActivity::class.java, keypadIntent).setup().get()
        for (key in listOf(R.id.keyButton6, R.id.keyButton3, R.id.keyButton7, R.id.keyButton4)) keypad.findViewById<View>(key).performClick() // 3.41
        keypad.findViewById<View>(R.id.clearButton).performClick()
        // The keypad's result goes to the chooser first, then the chooser's result goes to the
        // product screen. The chooser's result is only set after it receives the keypad's value.
        shadowOf(chooser).receiveResult(keypadIntent, shadowOf(keypad).resultCode, shadowOf(keypad).resultIntent)
        shadowOf(activity).receiveResult(chooserIntent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        // The value is stored as the string "3.41".
        awaitMain { server.store.product(102)!!.objs("results").any { it.s("value") == "3.41" } }
    }

    /** Taps the result cell [column] of the analysis row [row], then the action [action] (0 edit, 1 reverse) of its sheet. */
    private fun ProductAnalysisFragment.resultAction(row: Int, column: Int, action: Int) {
        val list = getRecyclerView()
        // tapped until the sheet opens: the rows are bound again while the analysis loads
        awaitMain {
            list.layOut()
            // takeIf skips the inner cell list until getItemCount2 covers the row, so a tap never
            // lands on a row that has not loaded.
            val cells = (list.findViewHolderForAdapterPosition(row) as? app.model2.ProductMetric2.MetricViewHolder)?.recycler?.takeIf { getItemCount2() > row }
            cells?.layOut()
            cells?.findViewHolderForAdapterPosition(column)?.itemView?.performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        // The sheet's actions are children of linearLayout, and action picks one by index.
        ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.linearLayout).getChildAt(action).performClick()
    }

    @Test
    fun resultEditedThenReversed() {
        val activity = open("22CHD01")
        val analysis = activity.page<ProductAnalysisFragment>()
        val results = { server.store.product(102)!!.objs("results") }
        analysis.resultAction(0, 0, 0)
        // Editing starts the keypad for a result, and the test checks it is NumericInputActivity.
        val keypad = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NumericInputActivity::class.java.name, keypad.intent.component!!.className)
        // The keypad is not built; the test hands back result code 100 with "4.4" under
        // numericInputValue.
        shadowOf(activity).receiveResult(keypad.intent, 100, Intent().putExtra("numericInputValue", "4.4"))
        // Waits until the result for metric 1 holds 4.4.
        awaitMain { results().any { it.i("metricId") == 1 && it.s("value") == "4.4" } }
        analysis.resultAction(0, 0, 1)
        // Confirms the reversal, which removes every result of metric 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.firstButton).performClick()
        awaitMain { results().none { it.i("metricId") == 1 } }
    }

    @Test
    fun noteAddedWithAPhoto() {
        val activity = open("21SHZ01")
        val notes = activity.page<ProductNotesFragment>()
        awaitMain { true }
        app.ui.binding.RecyclerScreenBinding.bind(notes.view!!).actionButton.performClick()
        awaitMain { true }
        // The note editor is a child fragment of one of the activity's fragments, so the search
        // looks at nested fragment managers.
        val editor = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<com.ixrozo.norvano.fragments.NorvanoNoteFragment>().single()
        val form = app.ui.binding.DetailFormBinding2.bind(editor.view!!)
        form.inputEdit.setText("Racked off lees")
        // a photo picked from the gallery
        form.actionLayout.performClick()
        // Child 1 of the sheet starts the gallery pick, as the ACTION_GET_CONTENT check below
        // shows.
        ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.linearLayout).getChildAt(1).performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val photo = java.io.File(activity.cacheDir, "lees.png")
        // A 40×30 PNG in the cache dir stands for the picked photo.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // The photo comes back as ClipData, not as the intent's data uri.
        val picked = Intent().apply { clipData = android.content.ClipData.newRawUri("photo", android.net.Uri.fromFile(photo)) }
        shadowOf(activity).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, picked)
        // The fab saves the note together with its photo.
        form.fab.performClick()
        awaitMain { server.store.product(101)!!.objs("notes").any { it.s("detail") == "Racked off lees" } }
        val attached = server.store.product(101)!!.objs("notes").single { it.s("detail") == "Racked off lees" }.objs("attachments").single()
        // The note's single attachment names a stored file with bytes.
        assertTrue((server.store.files[attached.i("id")]!!["data"] as ByteArray).isNotEmpty())
    }

    @Test
    fun noteEdited() {
        val activity = open("21SHZ01")
        val list = activity.page<ProductNotesFragment>().getRecyclerView()
        // Waits until the first note has a view holder before clicking it.
        awaitMain { list.layOut(); list.findViewHolderForAdapterPosition(0) != null }
        list.click(0)
        awaitMain { true }
        val editor = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<com.ixrozo.norvano.fragments.NorvanoNoteFragment>().single()
        val form = app.ui.binding.DetailFormBinding2.bind(editor.view!!)
        // The editor opens filled with the stored note's text.
        assertEquals("Tasted well; soft tannins.", form.inputEdit.text.toString())
        form.inputEdit.setText("Tasted well; soft tannins, long finish.")
        form.fab.performClick()
        awaitMain { server.store.product(101)!!.objs("notes").single().s("detail") == "Tasted well; soft tannins, long finish." }
    }

    @Test
    fun jobReversed() {
        // A measure is posted straight to the stub over HTTP before the screen opens, so the job
        // list includes it.
        val measure = java.net.URL(server.apiUrl.trimEnd('/') + "/v6/measure").openConnection() as java.net.HttpURLConnection
        measure.requestMethod = "POST"
        measure.doOutput = true
        measure.setRequestProperty("Content-Type", "application/json")
        // The request uses the auth token saved in the app's preferences.
        measure.setRequestProperty("Authorization", "Token " + com.ixrozo.norvano.PrefsStore.getAuthToken(com.ixrozo.norvano.PrefsStore.getPreferences(RuntimeEnvironment.getApplication())))
        measure.outputStream.use { it.write("""{"productId":101,"newMeasureValue":8010}""".toByteArray()) }
        assertEquals(200, measure.responseCode)
        val activity = open("21SHZ01")
        val jobs = activity.page<JobListFragment>()
        val list = jobs.getRecyclerView()
        // Both 8,010 and 8010 are accepted, since the number may be shown with or without
        // grouping.
        awaitMain { list.layOut(); texts(list).joinToString(" ").contains("8,010") || texts(list).joinToString(" ").contains("8010") }
        // Opens the action sheet of the first laid-out row whose text contains "Measure".
        list.click((0 until list.adapter!!.itemCount).first { list.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> texts(v).joinToString(" ").contains("Measure") } == true })
        // The sheet's last action is used to reverse the job.
        ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.linearLayout).let { it.getChildAt(it.childCount - 1) }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.firstButton).performClick()
        // Waits for both a shown dialog and a correction/save request before confirming.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true && server.store.received.any { it.s("path") == "correction/save" } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.firstButton).performClick() // the server's warnings confirmed
        awaitMain { server.store.product(101)!!.objs("history").any { it["reversed"] == true } }
        // The measure set T1 to 8010, so the reversal brings it back to 8000. The value is read
        // through toString so that either an Int or a Double parses.
        assertEquals(8000.0, server.store.vessels().first { it.s("code") == "T1" }["volume"].toString().toDouble(), 0.001)
    }

    @Test
    fun barrelGroupListsItsBarrels() {
        val activity = open("21CAB01")
        // Tapping valueTwo starts the barrel list for the group.
        activity.findViewById<View>(R.id.valueTwo).performClick()
        val barrels = com.ixrozo.norvano.cellar.CellarFlow.start<com.ixrozo.norvano.activity.DetailListActivity>(nextStarted(activity))
        val shown = com.ixrozo.norvano.cellar.CellarFlow.texts(com.ixrozo.norvano.cellar.CellarFlow.shown(barrels))
        // The list must show B001 and every code that barrelsOf(10) gives. The message prints all
        // shown texts if the check fails.
        assertTrue(shown.toString(), "B001" in shown && shown.containsAll(server.store.barrelsOf(10).map { it.s("code") }))
    }

    @Test
    fun compositionShown() {
        val composition = open("21SHZ01").page<ProductCompositionFragment>()
        val list = app.ui.binding.RecyclerScreenBinding.bind(composition.view!!).listView
        // Waits until the first share's name shows, then checks the second share.
        awaitMain { list.layOut(); texts(list).joinToString(" ").contains("2021 Shiraz Hill Block 3") }
        assertTrue(texts(list).joinToString(" ").contains("2021 Grenache Creek Flats"))
    }

    /** A composition share that the server sends as a whole number (an Integer to org.json) is listed too. */
    @Test
    fun wholeNumberShareShown() {
        // 85 is stored as an Int, not a Double, for the first share.
        server.store.product(101)!!.objs("composition").first()["value"] = 85
        val composition = open("21SHZ01").page<ProductCompositionFragment>()
        val list = app.ui.binding.RecyclerScreenBinding.bind(composition.view!!).listView
        // The order is reversed from compositionShown: the test waits for the other share first,
        // then checks that the changed share still shows.
        awaitMain { list.layOut(); texts(list).joinToString(" ").contains("2021 Grenache Creek Flats") }
        assertTrue(texts(list).joinToString(" ").contains("2021 Shiraz Hill Block 3"))
    }

    @Test
    fun jobAttachmentOpened() {
        // An 8×8 PNG's bytes serve as both the file data and its thumbnail.
        val photo = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // File 900 is stored before the measure that lists it among its attachments.
        server.store.files[900] = norvano.server.obj("id" to 900, "fileName" to "dip-before.jpg", "fileContext" to "PHOTO", "data" to photo, "thumb" to photo, "dateStamp" to server.store.now())
        val measure = java.net.URL(server.apiUrl.trimEnd('/') + "/v6/measure").openConnection() as java.net.HttpURLConnection
        measure.requestMethod = "POST"
        measure.doOutput = true
        measure.setRequestProperty("Content-Type", "application/json")
        measure.setRequestProperty("Authorization", "Token " + com.ixrozo.norvano.PrefsStore.getAuthToken(com.ixrozo.norvano.PrefsStore.getPreferences(RuntimeEnvironment.getApplication())))
        measure.outputStream.use { it.write("""{"productId":101,"newMeasureValue":8010,"attachments":[900]}""".toByteArray()) }
        assertEquals(200, measure.responseCode)
        val activity = open("21SHZ01")
        val list = activity.page<JobListFragment>().getRecyclerView()
        awaitMain { list.layOut(); texts(list).joinToString(" ").contains("8,010") || texts(list).joinToString(" ").contains("8010") }
        list.click((0 until list.adapter!!.itemCount).first { list.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> texts(v).joinToString(" ").contains("Measure") } == true })
        val actions = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.linearLayout)
        (0 until actions.childCount).map { actions.getChildAt(it) }.first { activity.getString(R.string.text_attachments) in texts(it) }.performClick()
        // the job's files open read-only in the note editor; a tap opens the viewer on that file
        var files: RecyclerView? = null
        // Polls down the nested fragment chain until its AttachmentFragment has a list. Each
        // singleOrNull gives null while a level is missing or repeated.
        awaitMain { files = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<com.ixrozo.norvano.fragments.NorvanoNoteFragment>().singleOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<com.ixrozo.norvano.fragments.AttachmentFragment>()?.singleOrNull()?.recyclerView; files != null }
        awaitMain { files!!.layOut(); files!!.findViewHolderForAdapterPosition(0) != null }
        // Taps the first file, which opens the viewer as the latest dialog.
        files!!.click(0)
        val viewer = ShadowDialog.getLatestDialog()
        // The viewer is showing and lists the file name.
        assertTrue(viewer.isShowing && "dip-before.jpg" in texts(viewer.window!!.decorView))
    }
}
