/*
 * Robolectric tests that drive the block screens against a stub server, which the rule starts,
 * signs in to and marks tips seen on before each test. A test loads a block through ApiClient,
 * builds BlockActivity from it, and then acts on its views, menu items and bottom sheets. When the
 * screen starts another activity, the test either builds that activity from the started intent or
 * hands a result back with receiveResult. Each test waits through TestSession.awaitMain until the
 * server's store or received log shows the change, and only then checks what the screen shows.
 */
package com.ixrozo.norvano.blocks

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model.site.Place2
import app.model2.SimpleSearchResult
import com.google.android.gms.maps.model.LatLng
import app.model2.VineyardBlock
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.cellar.CellarFlow
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.AddBlockActivity
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.activity.AddBlockAssessmentActivity
import com.ixrozo.norvano.activity.ChooseMetricActivity
import com.ixrozo.norvano.fragments.BlockAnalysisFragment
import com.ixrozo.norvano.fragments.BlockAssessmentHistoryFragment
import com.ixrozo.norvano.fragments.BlockDetailsFragment
import app.model2.ProductMetric
import org.robolectric.shadows.ShadowDialog
import norvano.server.objs
import norvano.server.i
import com.ixrozo.norvano.activity.BlockMapsEditActivity
import com.ixrozo.norvano.activity.MapsActivity
import com.ixrozo.norvano.R
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.activity.NumericInputActivity
import norvano.server.J
import norvano.server.l
import norvano.server.o
import norvano.server.s
import java.time.Duration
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

/** The block screen and its tabs, map and location, samples, assessments, add a block. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class BlockScreensTest {

    /**
     * tipsSeen keeps the tips overlay from showing, so settle and awaitMain are not held up by its
     * animation.
     */
    @get:Rule val stub = StubServer(tipsSeen = true)
    /**
     * This is a getter because stub.server is lateinit and is set only in the rule's before().
     * Reading it while the test class is constructed would throw.
     */
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * This is the server's own record of the block, which tests read to see what the app saved.
     * The !! fails the test at once for an id the store does not hold.
     */
    private fun storedBlock(id: Int): J = server.store.block(id)!!

    /** The block as the app loads it (search result / scan / QR link all read `blocks/summary/{id}`). */
    private fun block(id: Int): VineyardBlock {
        // Stays null until the API callback runs on the main looper, which awaitMain keeps idling.
        var block: VineyardBlock? = null
        // The check throws if the callback reports an error, so a failed load stops the test
        // instead of leaving it to wait.
        ApiClient.getBlockTab(id) { b, e -> block = b; check(e == null) { "$e" } }
        TestSession.awaitMain { block != null }
        return block!!
    }

    /**
     * Buttons and EditTexts count here as TextView subclasses. Unlike the visibility-aware walk
     * used elsewhere, this one also returns hidden and empty texts.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The id is looked up by name at runtime, so tests can reach views without importing the
     * generated ids.
     */
    private fun view(activity: Activity, idName: String): View =
        activity.window.decorView.findViewById(activity.resources.getIdentifier(idName, "id", activity.packageName))

    /**
     * Moves the main looper's clock one second ahead and runs whatever falls due, so delayed posts
     * such as animations and debounces complete.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * The intent carries the block as ApiClient loaded it, the same object the app's own entry
     * points pass on.
     */
    private fun open(id: Int): BlockActivity =
        Robolectric.buildActivity(BlockActivity::class.java, BlockActivity.getIntent(app, block(id))).setup().get().also { settle() }

    @Test
    fun viewABlockAndEditItsVintageFieldAndTags() {
        val screen = open(201)
        val shown = texts(screen.window.decorView)
        assertTrue(shown.toString(), listOf("Hill Block 3", "Shiraz", "Estimated yield (t)", "Organic").all { it in shown })

        // Tapping the field starts the numeric editor, and the test then plays its result back
        // instead of running it.
        view(screen, "bfp_counted_at_dock").performClick()
        val editor = shadowOf(screen).nextStartedActivity
        assertEquals(NumericInputActivity::class.java.name, editor.component!!.className)
        shadowOf(screen).receiveResult(editor, 100, Intent().putExtra("numericInputValue", "14.5"))
        // Field 1 is the field this test edits; the wait ends once the server has stored the typed
        // value.
        TestSession.awaitMain { storedBlock(201).o("fieldValues")?.s("1") == "14.5" }

        // the summary's add-tag button opens the live search panel: type, then tap the tag
        tap(screen.window.decorView, app.getString(R.string.addTag))
        CellarFlow.search(screen, "Exp", "Export")
        // settle runs inside the condition, so each poll also advances the clock for the panel's
        // updates.
        TestSession.awaitMain { settle(); storedBlock(201).l("tags").contains(3) && "Export" in texts(screen.window.decorView) }
    }

    /** The details tab heads its rows with their group's title. */
    @Test
    fun theDetailsTabHeadsItsRowsWithWords() {
        val screen = open(201)
        // Selecting the tab builds its fragment, which the page adapter's fragmentMap then holds.
        screen.binding.tabs.getTabAt(BlockActivity.Tab.Details.index)!!.select()
        settle()
        val shown = texts(screen.pageAdapter.fragmentMap.values.filterIsInstance<BlockDetailsFragment>().single().requireView())
        assertTrue(shown.toString(), "Row spacing (m)" in shown && "3" !in shown && "4" !in shown)
        // Texts come in tree order, so the text just before a row's title is its group heading.
        assertEquals("Spacing", shown[shown.indexOf("Row spacing (m)") - 1])
    }

    /** Back while the tag search is open closes the panel and leaves the block screen open. */
    @Test
    fun backClosesTheTagSearchPanel() {
        val screen = open(201)
        tap(screen.window.decorView, app.getString(R.string.addTag))
        CellarFlow.type(screen, "Exp")
        screen.onBackPressed()
        CellarFlow.await { screen.supportFragmentManager.fragments.none { it is com.ixrozo.norvano.fragments.LiveSearchFragment } }
        assertTrue(!screen.isFinishing)
    }

    /** The screen the program starts next, built from the intent it started. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's queue, so a later call sees the
        // next start. The !! fails if nothing was started.
        val intent = shadowOf(from).nextStartedActivity!!
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /**
     * Lists the views depth-first with the root first, hidden views included.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun setTheBlockLocationOnTheMap() {
        val screen = open(202)
        view(screen, "subFab").performClick()
        val maps = next(screen, MapsActivity::class.java)
        // the block's place in the list, then its card's edit button
        all(maps.window.decorView).filterIsInstance<RecyclerView>().first { it.childCount > 0 }.getChildAt(0).performClick()
        settle()
        view(maps, "secondaryButton").performClick()
        val editor = next(maps, BlockMapsEditActivity::class.java)
        // no tiles here: the pin stays on the block's coordinates, which Done saves
        shadowOf(editor).clickMenuItem(R.id.doneBtn)
        TestSession.awaitMain { editor.isFinishing }
        // This is the last updateLocation request in the server's log. Its body is what the app
        // sent, not what the store kept.
        val sent = server.store.received.last { it["path"] == "blocks/updateLocation" }.o("body")!!
        assertEquals("Block", sent["addressType"])
        assertEquals(-34.6531, sent.o("coordinates")!!["latitude"])
        // The stored address text shows three decimals: latitude -34.6531 becomes -34.653.
        assertEquals("-34.653, 139.084", storedBlock(202).o("address")!!.s("addressText"))
    }

    /** A block at whole-number coordinates keeps them: the map opens straight on the block's place. */
    @Test
    fun aBlockAtWholeNumberCoordinatesOpensOnTheMapAtThem() {
        // The coordinates are stored as integers, -34 and 138. The intent's place must still carry
        // them as the doubles -34.0 and 138.0.
        storedBlock(201).o("address")!!.apply { this["latitude"] = -34; this["longitude"] = 138 }
        val screen = open(201)
        view(screen, "subFab").performClick()
        val maps = shadowOf(screen).nextStartedActivity
        assertEquals(LatLng(-34.0, 138.0), maps?.getParcelableArrayListExtra<Place2>("locations")?.single()?.location)
    }

    /** Taps the row that shows [text] (a sheet's action, a list row). */
    private fun tap(root: View, text: String) {
        // Re-scanned on each poll, because the row may appear only after a load or an animation.
        fun shown() = all(root).firstOrNull { it is TextView && it.text.toString() == text }
        TestSession.awaitMain { shown() != null }
        var v: View? = shown()
        // The match is often a label inside a clickable row, so the loop climbs to the nearest
        // ancestor with a click listener. If there is none, v ends null and the !! fails.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        settle()
    }

    /**
     * The bottom sheet or dialog opened most recently. After a sheet opens another, this returns
     * the newer one.
     */
    private fun sheet(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Only samples of metric 2 are kept, the metric this test picks in the chooser.
     */
    private fun samples(blockId: Int) = storedBlock(blockId).objs("samples").filter { it.i("metricId") == 2 }

    @Test
    fun addEditAndReverseABlockSample() {
        val screen = open(202)
        shadowOf(screen).clickMenuItem(R.id.action_options)
        tap(sheet(), app.getString(R.string.page_display_action_labs))
        // peek leaves the intent queued, so the next line can still take it.
        TestSession.awaitMain { shadowOf(screen).peekNextStartedActivity() != null }
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(ChooseMetricActivity::class.java.name, chooser.component!!.className)
        // Every extra is scanned for a list holding the ProductMetric with id 2, so the test does
        // not depend on the extra's key. firstNotNullOf throws if no extra holds it.
        val ph = chooser.extras!!.keySet().firstNotNullOf { k -> (chooser.extras!!.get(k) as? List<*>)?.filterIsInstance<ProductMetric>()?.firstOrNull { it.id == 2 } }
        shadowOf(screen).receiveResult(chooser, 100, Intent().putExtra(ChooseMetricActivity.RESULT_METRIC_KEY, ph).putExtra(ChooseMetricActivity.RESULT_VALUE_KEY, "3.52"))
        TestSession.awaitMain { samples(202).any { it.s("value") == "3.52" } }

        // the new result in the labs tab: edit it, then reverse it
        screen.binding.tabs.getTabAt(BlockActivity.Tab.Labs.index)!!.select()
        settle()
        val labs = screen.pageAdapter.fragmentMap.values.filterIsInstance<BlockAnalysisFragment>().single()
        tap(labs.requireView(), "3.52")
        tap(sheet(), app.getString(R.string.label_edit))
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(NumericInputActivity::class.java.name, edit.component!!.className)
        shadowOf(screen).receiveResult(edit, 100, Intent().putExtra("numericInputValue", "3.55"))
        TestSession.awaitMain { samples(202).any { it.s("value") == "3.55" } }
        settle()
        tap(labs.requireView(), "3.55")
        tap(sheet(), app.getString(R.string.reverse_button_label))
        // The second tap lands on the sheet that the first tap opened, since sheet() returns the
        // latest dialog.
        tap(sheet(), app.getString(R.string.reverse_button_label))
        TestSession.awaitMain { samples(202).isEmpty() }
        // the reversed sample leaves the tab, which shows the block's other sample
        TestSession.awaitMain { settle(); texts(labs.requireView()).let { "3.55" !in it && "11.9" in it } }
    }

    @Test
    fun addAnAssessmentAndSeeItInTheHistory() {
        val screen = open(202)
        shadowOf(screen).clickMenuItem(R.id.action_options)
        tap(sheet(), app.getString(R.string.assessment))
        // Peeked before next() takes it off the queue, so the add screen's result can be handed
        // back for this intent.
        val started = shadowOf(screen).peekNextStartedActivity()
        val add = next(screen, AddBlockAssessmentActivity::class.java)
        assertTrue(texts(add.window.decorView).contains("Creek Flats 1"))
        tap(add.window.decorView, app.getString(R.string.submit))
        TestSession.awaitMain { add.isFinishing }
        val created = storedBlock(202).objs("assessments").single()
        // If the extra were missing, the default -1 would fail the comparison with the stored id.
        assertEquals(created.i("id"), shadowOf(add).resultIntent.getIntExtra("ADDED_ASSESSMENT_ID", -1))
        shadowOf(screen).receiveResult(started, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        settle()
        // Receiving the new assessment's result switches the block screen to its history tab.
        assertEquals(BlockActivity.Tab.History.index, screen.binding.tabs.selectedTabPosition)
    }

    /** Main screen → its add button → the add-block form. */
    private fun openAddBlock(): AddBlockActivity {
        // Built with no intent, as the launcher opens it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.rightIcon.performClick()
        TestSession.awaitMain { shadowOf(main).peekNextStartedActivity() != null }
        return next(main, AddBlockActivity::class.java)
    }

    /** Main screen → add block → the form filled as the pickers and keyboard leave it. */
    private fun addBlockForm(blockName: String): AddBlockActivity {
        val add = openAddBlock()
        // The record's fields are set directly, which skips the live-search panels used in
        // addABlockFromTheMainScreen.
        with(add.getBlockRecord()) {
            name.stringValue = blockName
            // The ids 2, 1 and 1 are the ones the server is expected to store, as that test
            // asserts.
            variety.searchResult = SimpleSearchResult(2, "Chardonnay", "VARIETAL", "")
            grower.searchResult = SimpleSearchResult(1, "Own Vineyards", "Grower", "")
            vineyard.searchResult = SimpleSearchResult(1, "Hillside", "Vineyard", "")
        }
        return add
    }

    @Test
    fun addABlockFromTheMainScreen() {
        val add = openAddBlock()
        add.getBlockRecord().name.stringValue = "River Bend 4"
        // each live-search row: its panel, a typed query, the pick; the panel closes on the pick
        // (the vineyard row shows once a grower is picked)
        for ((row, query, pick) in listOf(Triple("Variety", "Char", "Chardonnay"), Triple("Grower", "Own", "Own Vineyards"), Triple("Vineyard", "Hill", "Hillside"))) {
            CellarFlow.tap(add, add.getString(R.string.label_field, row))
            CellarFlow.search(add, query, pick)
            CellarFlow.await { add.supportFragmentManager.fragments.none { it is com.ixrozo.norvano.fragments.LiveSearchFragment } }
        }
        tap(add.window.decorView, app.getString(R.string.submit_items))
        TestSession.awaitMain { add.isFinishing }
        val saved = server.store.blocks().single { it["name"] == "River Bend 4" }
        // Variety, grower and vineyard are saved as the ids of the picked results.
        assertEquals(listOf(2, 1, 1), listOf(saved["variety"], saved["grower"], saved["vineyard"]))
    }

    @Test
    fun aBlockNamedLikeAnotherIsRefusedWithTheServersMessage() {
        // This reuses the name of block 201, which viewABlockAndEditItsVintageFieldAndTags shows.
        val add = addBlockForm("Hill Block 3")
        tap(add.window.decorView, app.getString(R.string.submit_items))
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { "already exists" in it })
        // The form stays open and the store still holds only its two blocks, so the refused block
        // was not added.
        assertTrue(!add.isFinishing && server.store.blocks().size == 2)
    }

    /** The assessments tab (its list), continuing an assessment there, a quick observation. */
    private fun historyTab(screen: BlockActivity): BlockAssessmentHistoryFragment {
        screen.binding.tabs.getTabAt(BlockActivity.Tab.History.index)!!.select()
        settle()
        // single() fails if the adapter holds no history fragment or more than one.
        return screen.pageAdapter.fragmentMap.values.filterIsInstance<BlockAssessmentHistoryFragment>().single()
    }

    @Test
    fun continueAnAssessmentListedInTheHistoryTab() {
        val screen = open(201)
        val history = historyTab(screen)
        // the block's assessment is listed; one with forecasts reopens in the editor, to be finished and saved again
        tap(history.requireView(), "Even ripening, low disease pressure.")
        // Opening the assessment may take a load first, so the test waits until the start shows
        // up.
        TestSession.awaitMain { settle(); shadowOf(screen).peekNextStartedActivity() != null }
        val started = shadowOf(screen).peekNextStartedActivity()
        val edit = next(screen, AddBlockAssessmentActivity::class.java)
        assertTrue(texts(edit.window.decorView).containsAll(listOf(app.getString(R.string.edit_block_assessment), "A Grade")))
        tap(edit.window.decorView, app.getString(R.string.submit))
        TestSession.awaitMain { edit.isFinishing }
        val saved = storedBlock(201).objs("assessments").single()
        // The request ids match, so the edit went to update rather than creating a second
        // assessment. The single() above confirms there is still only one.
        assertEquals(saved.i("id"), server.store.received.last { it["path"] == "block-assessments/update" }.o("body")!!.i("id"))
        assertEquals("Yield 12.5 t, A Grade", saved.s("summary"))
        // The editor's result is handed back to the block screen, which then reloads the history
        // tab.
        shadowOf(screen).receiveResult(started, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        TestSession.awaitMain { settle(); "Yield 12.5 t, A Grade" in texts(history.requireView()) }
    }

    @Test
    fun addAQuickObservationFromTheHistoryTab() {
        // the window has focus, as on a phone (the saved note refreshes the tab in view then)
        val screen = Robolectric.buildActivity(BlockActivity::class.java, BlockActivity.getIntent(app, block(202))).setup().windowFocusChanged(true).get()
        val history = historyTab(screen)
        tap(history.requireView(), app.getString(R.string.add_observation))
        tap(sheet(), app.getString(R.string.quick_observation))
        // the note editor opens on the block screen itself
        fun input() = all(screen.window.decorView).firstOrNull { it is android.widget.EditText && it.isShown } as android.widget.EditText?
        TestSession.awaitMain { settle(); input() != null }
        input()!!.setText("Powdery mildew on the east rows")
        // The save control is found by its content description rather than by any text it shows.
        all(screen.window.decorView).first { it.contentDescription == app.getString(R.string.save_note) }.performClick()
        // the tab's list reloads with the saved note (its rows are read from its adapter: the list, empty
        // until now, has no size of its own under Robolectric and lays out no row)
        val list = all(history.requireView()).filterIsInstance<RecyclerView>().single()
        // Waits for both the adapter's row and the block's reloaded summaries, so the note reached
        // the screen's model as well as the list.
        TestSession.awaitMain { settle(); list.adapter?.itemCount == 1 && screen.block.assessmentSummaries.single().comments == "Powdery mildew on the east rows" }
        val sent = server.store.received.single { it["path"] == "block-assessments/create" }.o("body")!!
        assertEquals(202, sent.o("block")!!.i("id"))
        // A quick observation is sent with no forecast or grading fields at all, not even empty
        // ones.
        assertTrue(sent.keys.none { it == "producingForecast" || it == "grading" })
    }
}
