/*
 * Drives the barrel-move screens for product 103 through Compose semantics and view-model state,
 * then checks the stub server's vessel records after submitting. The helpers share one flow: tap
 * waits for a node, climbs to its clickable ancestor and idles; moveTo goes through the location
 * page; submit goes through the summary. Waits go through CellarFlow or TestSession, so that state
 * changed off the test thread has settled before each assertion.
 */
package com.ixrozo.norvano.workorders

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixrozo.norvano.fragments.LiveSearchFragment
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import barrel.ScannerOption
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.cellar.CellarFlow
import com.ixrozo.norvano.ui.prinoZa.PrinoZaActivity
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel
import com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveFragment
import com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveViewModel
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel.Intent as Location
import norvano.server.i
import norvano.server.s
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import java.util.concurrent.TimeUnit

/**
 * A batch's barrels moved through the Compose screens' semantics: selected by tap or by a
 * device scan, given a destination, moved back (undo), submitted; a taken position is
 * refused with the server's 422 messages listed, and moved once they are confirmed. The camera
 * scanners open with no camera here.
 */
@RunWith(RobolectricTestRunner::class)
class MoveBarrelsTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server
    private lateinit var screen: PrinoZaActivity
    /**
     * It comes from the activity's ViewModelProvider, so it is the same view model the screens
     * use, and its state tells when a step is done.
     */
    private lateinit var barrels: BralaZaViewModel

    @Before fun start() {
        screen = Screen.start(Intent().putExtra("prinoZaProductId", "103"), PrinoZaActivity::class.java)
        barrels = ViewModelProvider(screen)[BralaZaViewModel::class.java]
        // Every test starts only once all four barrels of the product are loaded.
        TestSession.awaitMain { barrels.state.value.numberOfBarrels == 4 }
    }

    /** The composed nodes that lie on the screen, laid out as on a phone (a pager keeps its next page beside it). */
    private fun nodes(): List<SemanticsNode> = CellarFlow.views(CellarFlow.shown(screen)).filterIsInstance<ViewRootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
        .filter { it.boundsInRoot.run { width > 0 && left >= 0 && left < screen.window.decorView.width } }
    /**
     * Matches a node whose text or content description equals text exactly; partial matches do not
     * count.
     */
    private fun SemanticsNode.shows(text: String) = config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it == text }

    /** Taps what shows [text] (a text or an icon's description): the nearest clickable node around it. */
    private fun tap(text: String) {
        // A failure to find the text becomes an assertion listing every text on screen, so the
        // report shows what was there instead.
        runCatching { CellarFlow.await { nodes().any { it.shows(text) } } }
            .onFailure { throw AssertionError("no '$text' in ${nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty() }}") }
        // The last match is taken, so when a text appears more than once the one later in the
        // semantics lists wins. The loop then climbs parents until one has a click action.
        var n: SemanticsNode? = nodes().last { it.shows(text) }
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        CellarFlow.idle()
    }

    /** Taps the row of [barrel], its group opened first. */
    private fun tapBarrel(barrel: String) {
        CellarFlow.await { nodes().any { it.shows("Header action") } }
        CellarFlow.idle()
        // The header is tapped only when the barrel's row is not on screen, so an already open
        // group is left as it is.
        if (nodes().none { it.shows(barrel) }) tap("Header action")
        tap(barrel)
    }

    /** The manifest's provider, which starts ML Kit with the process: once, whichever test comes first. */
    private fun startMlKit() {
        // ML Kit is set up once per process, so the provider runs only while getInstance still
        // throws, whichever test runs first.
        if (runCatching { MlKitContext.getInstance() }.isFailure) Robolectric.setupContentProvider(MlKitInitProvider::class.java)
    }

    /**
     * Collects fragments depth first, each followed by those in its child manager, so nested
     * panels such as the live search are found.
     */
    private fun panels(m: FragmentManager): List<Fragment> = m.fragments.flatMap { listOf(it) + panels(it.childFragmentManager) }

    /** The selected barrels moved to [area] (picked in the live search) at [bay]/[stack]; [onPage] runs as the location page opens. */
    private fun moveTo(area: String, bay: String = "", stack: String = "", onPage: () -> Unit = {}) {
        // The move button's label carries the count unless exactly one barrel is selected. With 2
        // selected it is select_barrel_move_many formatted with 2; with 1 it is
        // select_barrel_move_one.
        tap(getLocalizedString(R.string.select_barrel_move_many, barrels.state.value.numberOfSelectedBarrels).takeIf { barrels.state.value.numberOfSelectedBarrels != 1 }
            ?: getLocalizedString(R.string.select_barrel_move_one))
        onPage()
        val location = ViewModelProvider(screen)[SelectLocationViewModel::class.java]
        TestSession.awaitMain { location.state.value.buildings.isNotEmpty() }
        location.onIntent(Location.OnBuildingSelected(location.state.value.buildings.indexOfFirst { it.name == "Barrel Hall" })) // a picker dialog
        tap("${getLocalizedString(R.string.live_search_title)}:")
        val panel = panels(screen.supportFragmentManager).filterIsInstance<LiveSearchFragment>().single()
        // The panel's first search must be done before text is typed, so the results waited for
        // below come from the typed area.
        CellarFlow.await { panel.searchJob == null }
        CellarFlow.idle(1000) // the opening search has run out
        CellarFlow.find<EditText>(panel.requireView()) { it.isShown }!!.setText(area)
        // The EditText is left out because it now reads area as well; the last shown TextView with
        // that exact text is the result row.
        fun hit() = CellarFlow.views(CellarFlow.shown(screen)).lastOrNull { it is TextView && it !is EditText && it.isShown && it.text.toString() == area }
        CellarFlow.await { hit() != null }
        var row: View = hit()!!
        // The text itself may not be clickable, so the row is its nearest clickable ancestor.
        while (!row.isClickable && row.parent is View) row = row.parent as View
        row.performClick()
        CellarFlow.await { location.state.value.storageAreaTextField.text == area }
        val fields = nodes().filter { SemanticsActions.SetText in it.config } // bay, level, (to stack,) stack
        // Bay goes into the first settable field and stack into the last, whatever fields lie
        // between; the empty defaults clear them.
        fields.first().config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(bay))
        fields.last().config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(stack))
        CellarFlow.await { location.state.value.stackTextField.text == stack && location.state.value.bayTextField.text == bay }
        tap(getLocalizedString(R.string.send))
    }

    /** The camera scanner behind the page's scan icon: with no camera it shows its [title] and [prompt], then hands back. */
    private fun scanWithNoCamera(title: Int, prompt: Int) {
        tap("Barcode scan icon")
        // Both texts are awaited, so the check holds only for the scanner page that shows this
        // pair.
        CellarFlow.await { nodes().any { it.shows(getLocalizedString(title)) } && nodes().any { it.shows(getLocalizedString(prompt)) } }
        tap("back icon")
        // Waiting for the title to disappear confirms that the back tap returned to the page that
        // opened the scanner.
        CellarFlow.await { nodes().none { it.shows(getLocalizedString(title)) } }
    }

    private fun submit() {
        tap(getLocalizedString(R.string.next))
        TestSession.awaitMain { Screen.texts(screen).contains(getLocalizedString(R.string.submit)) }
        Screen.click(screen.window.decorView, getLocalizedString(R.string.submit))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the summary starts its uploads after half a second
    }

    /**
     * Two barrels are selected, one by tap and one by scan, and both are moved to Hall B. The
     * moved tab then lists them with a count of 2.
     */
    @Test
    fun selectMoveUndoAndSubmit() {
        tapBarrel("B001")
        App.instance.frontScreen.register("B002", BarcodeNameResolver("1")) // the device scanner's scan
        // The scan adds to the tapped selection, taking the count from 1 to 2.
        TestSession.awaitMain { barrels.state.value.numberOfSelectedBarrels == 2 }
        moveTo("Hall B")
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 2 }

        tap(getLocalizedString(R.string.select_barrel_moved_tab, 2))
        tapBarrel("B002")
        // Id 12 is the row checked by tapping B002, which the undo below moves back.
        TestSession.awaitMain { barrels.state.value.barrels.single { it.id == 12 }.isChecked }
        tap(getLocalizedString(R.string.select_barrel_undo_one))
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 1 }

        submit()
        // Only the barrel still moved reaches the server: vessel 11 gets area 13, while vessel 12
        // keeps area 12 and bay A1.
        TestSession.awaitMain { server.store.vessel(11)?.i("area") == 13 }
        assertEquals(12, server.store.vessel(12)?.i("area"))
        assertEquals("A1", server.store.vessel(12)?.s("bay"))
    }

    /**
     * B003 is sent to a position already held by a barrel, a warning dialog names it, and the move
     * is written only after confirming.
     */
    @Test
    fun aTakenPositionIsListedAndMovedOnceConfirmed() {
        tapBarrel("B003")
        TestSession.awaitMain { barrels.state.value.numberOfSelectedBarrels == 1 }
        moveTo("Hall A", "A1", "2") // B002's place
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 1 }
        submit()
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(true, Screen.texts(warning).contains("Hall A A1/2 already holds a barrel; move B003 there anyway?"))
        // Before confirming, vessel 13 still has bay A2, so the refusal changed nothing on the
        // server.
        assertEquals("A2", server.store.vessel(13)?.s("bay"))
        Screen.click(warning, getLocalizedString(R.string.confirm_button))
        TestSession.awaitMain { server.store.vessel(13)?.s("stack") == "2" }
        // After confirming, vessel 13 holds area 12, bay A1 and stack 2, the position the dialog
        // named.
        assertEquals(listOf(12, "A1"), listOf(server.store.vessel(13)?.i("area"), server.store.vessel(13)?.s("bay")))
    }

    @Test
    fun theCameraScannersOpenWithNoCamera() {
        // Camera permission, ML Kit and media info for the beep are set up so the scanner pages
        // can open without a camera.
        shadowOf(Screen.app).grantPermissions(Manifest.permission.CAMERA)
        startMlKit()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) } // the beep: no sound device here
        tapBarrel("B001")
        scanWithNoCamera(R.string.post_scanner_title, R.string.scan_barrels_title)
        App.instance.frontScreen.register("B002", BarcodeNameResolver("1"))
        TestSession.awaitMain { barrels.state.value.numberOfSelectedBarrels == 2 }
        // The location page's own scanner is opened and closed before the location is filled in.
        moveTo("Hall B") { scanWithNoCamera(R.string.global_select_location_toolbar_title, R.string.global_select_location_success) }
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 2 }
        barrels.onIntent(BralaZaViewModel.BralaZaIntent.OnScannerOptionPressed(ScannerOption.ScanToMove)) // its menu shows with a device scanner
        scanWithNoCamera(R.string.select_and_move_title, R.string.action_required_scan_barrel)
        submit()
        TestSession.awaitMain { server.store.vessel(12)?.i("area") == 13 }
        assertEquals(13, server.store.vessel(11)?.i("area"))
    }

    /**
     * Moves two barrels, checks B001 on the moved tab, then opens scan to move, which clears the
     * selection once the dialog is confirmed. An undo of B002 afterwards must leave B001 moved.
     */
    @Test
    fun anUndoAfterTheSelectionIsClearedMovesBackOnlyTheCheckedBarrel() {
        shadowOf(Screen.app).grantPermissions(Manifest.permission.CAMERA)
        startMlKit()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        tapBarrel("B001")
        tapBarrel("B002")
        moveTo("Hall B")
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 2 }
        tap(getLocalizedString(R.string.select_barrel_moved_tab, 2))
        tapBarrel("B001")
        barrels.onIntent(BralaZaViewModel.BralaZaIntent.OnScannerOptionPressed(ScannerOption.ScanToMove))
        tap("Barcode scan icon") // the selection is cleared, once confirmed, before the scanner opens
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Confirming the dialog opens the scanner, whose title is awaited before going back.
        Screen.click(ShadowDialog.getLatestDialog().window!!.decorView, getLocalizedString(R.string.yes))
        CellarFlow.await { nodes().any { it.shows(getLocalizedString(R.string.select_and_move_title)) } }
        tap("back icon")
        tap(getLocalizedString(R.string.select_barrel_moved_tab, 2))
        tapBarrel("B002")
        tap(getLocalizedString(R.string.select_barrel_undo_one))
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 1 }
        // Vessel 11 stays moved, so the cleared check on B001 did not carry into the undo.
        assertEquals(true, barrels.state.value.barrels.single { it.id == 11 }.isMoved)
    }

    /**
     * After the summary is shown and the screen pauses and resumes, a registered scan of B003 must
     * not check its row on the barrels page below.
     */
    @Test
    fun aDeviceScanDoesNotReachTheBarrelsUnderTheSummaryAfterTheScreenResumes() {
        tapBarrel("B001")
        moveTo("Hall B")
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 1 }
        tap(getLocalizedString(R.string.next))
        TestSession.awaitMain { Screen.texts(screen).contains(getLocalizedString(R.string.submit)) }
        reflector(ActivityReflector::class.java, screen).run { performPause(); performResume(true, "resume") } // the device sleeps and wakes
        App.instance.frontScreen.register("B003", BarcodeNameResolver("1"))
        CellarFlow.idle()
        // Vessel 13 is B003's row, and it stays unchecked.
        assertEquals(false, barrels.state.value.barrels.single { it.id == 13 }.isChecked)
    }

    /** Scan to move: a barrel's label (its code after "A00") still in view on the next frames is not read as its location. */
    @Test
    fun aBarrelLabelStillInViewIsNotReadAsALocation() {
        shadowOf(Screen.app).grantPermissions(Manifest.permission.CAMERA)
        startMlKit()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        barrels.onIntent(BralaZaViewModel.BralaZaIntent.OnScannerOptionPressed(ScannerOption.ScanToMove))
        tap("Barcode scan icon")
        CellarFlow.await { panels(screen.supportFragmentManager).any { it is ScannerSelectAndMoveFragment } }
        val scanner = ViewModelProvider(panels(screen.supportFragmentManager).filterIsInstance<ScannerSelectAndMoveFragment>().single())[ScannerSelectAndMoveViewModel::class.java]
        CellarFlow.await { scanner.state.value.barrels.isNotEmpty() }
        repeat(3) { // the label in view, frame after frame
            scanner.dispatch(ScannerSelectAndMoveViewModel.UiIntent.OnBarcodeScanned("A00B001"))
            CellarFlow.idle()
        }
        // The barrel-scanned message shows, while the location-not-found message does not.
        assertEquals(listOf(true, false), listOf(getLocalizedString(R.string.barrel_scanned, "B001"), getLocalizedString(R.string.location_not_found_on_server))
            .map { text -> nodes().any { it.shows(text) } })
    }
}
