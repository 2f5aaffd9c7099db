/*
 * Drives the dip calculator and vessel details screens under Robolectric, against a stub server
 * that a JUnit rule provides. Helpers walk the view tree from each window's decor view, pick out
 * the Compose roots, and read their unmerged semantics nodes to find fields by test tag, read
 * shown text, and run SetText or OnClick actions directly. Dip tests open the calculator through
 * CellarFlow and wait for derived fields while its clock moves on. Vessel tests follow each
 * started-activity intent and build the target screen from it, and a feature flag set by one test
 * is cleared after every test.
 */
package com.ixrozo.norvano.vessels

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import app.result.ApiResult2
import app.vessel3.toModel
import app.winery.vessel.fromBarrelGroup
import com.ixrozo.norvano.QuameNexError
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession.awaitMain
import com.ixrozo.norvano.activity.DetailListActivity
import com.ixrozo.norvano.activity.MainActivity
import com.launchdarkly.sdk.android.LDClient
import org.junit.After
import com.ixrozo.norvano.activity.ProductActionListActivity
import com.ixrozo.norvano.cellar.CellarFlow
import com.ixrozo.norvano.ui.evdeVex.EvdeVexActivity
import com.ixrozo.norvano.ui.vessel.VesselActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import norvano.server.Route
import java.util.concurrent.CountDownLatch

/** Dip calculator and vessel details, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class VesselsTest {

    /**
     * server and app are getters, so each use reads the rule's current server and Robolectric's
     * current application.
     */
    @get:Rule val stub = StubServer()
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first and pre-order: the view itself comes first, then each child's subtree in child
     * order. A view that is not a group gives a one-element list.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** What the screen's composition shows, node by node. */
    private fun nodes(a: Activity): List<SemanticsNode> =
        views(a.window.decorView).filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    /**
     * first throws when no node carries the tag, so a missing tag fails the test at once.
     */
    private fun node(a: Activity, tag: String) = nodes(a).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    /**
     * The editable text may sit on the tagged node itself or on a direct child, as when a field is
     * wrapped in a tagged container. The first of these with EditableText wins, and firstNotNullOf
     * throws if none has it.
     */
    private fun field(a: Activity, tag: String) = node(a, tag).let { n -> (listOf(n) + n.children).firstNotNullOf { it.config.getOrNull(SemanticsProperties.EditableText)?.text } }
    /**
     * Flattens every node's Text list into plain strings in node order; orEmpty makes nodes
     * without text add nothing.
     */
    private fun texts(a: Activity) = nodes(a).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun type(a: Activity, tag: String, text: String) {
        // Same search as field, but for the node that offers SetText.
        val n = node(a, tag).let { n -> (listOf(n) + n.children).first { SemanticsActions.SetText in it.config } }
        // The action is run as input would run it, and CellarFlow.idle() follows so the next step
        // reads the screen after the change.
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        CellarFlow.idle()
    }

    /** The dip calculator of tank T1 (3000 mm for 10000 L), opened from its batch's operation list. */
    private fun dipCalculator(): EvdeVexActivity =
        CellarFlow.openOperation(server, "21SHZ01", ProductActionListActivity.CellarOperation.DipCalculator)

    /** The operation flow draws frames only as the main looper's clock moves on, so the clock moves while waiting. */
    private fun awaitShown(until: () -> Boolean) = CellarFlow.await(until)

    /**
     * The tank holds 10000 L over 3000 mm, so 10/3 L per mm: 1500 mm gives 5000 L, 2500 L gives
     * 750 mm, and dips of 600 and 1200 mm differ by 600 mm, which is 2000 L.
     */
    @Test
    fun dipCalculatorConvertsBothWaysAndBetweenTwoDips() {
        val a = dipCalculator()
        type(a, "evdeVexDipTextField", "1500")
        // The derived volume shows only after the flow moves on, so the test polls instead of
        // asserting once.
        awaitShown { field(a, "evdeVexVolumeTextField") == "5000" }
        type(a, "evdeVexVolumeTextField", "2500")
        awaitShown { field(a, "evdeVexDipTextField") == "750" }
        type(a, "dipCalcDip1TextField", "600")
        type(a, "dipCalcDip2TextField", "1200")
        awaitShown { field(a, "evdeVexTwoDipVolumeField") == "2000" }
    }

    /** The dip rules: keywords, a dip past the table, text that is no dip, a volume over the capacity. */
    @Test
    fun dipRulesKeywordsOutOfRangeAndOverfill() {
        val a = dipCalculator()
        type(a, "evdeVexDipTextField", "full")
        // The keyword full stands for the tank's whole capacity, 10000 L.
        awaitShown { field(a, "evdeVexVolumeTextField") == "10000" }
        type(a, "evdeVexDipTextField", "3500")
        // 3500 mm lies past the 3000 mm top of the table; the expected text is built from the same
        // error type with the range 0 to 3000, so it must match word for word.
        awaitShown { QuameNexError.DipOutOfRangeError(0.0..3000.0).description in texts(a) }
        type(a, "evdeVexDipTextField", "deep")
        // Text that is no number gives InvalidDipError, and its description with a null argument
        // is what must appear.
        awaitShown { QuameNexError.InvalidDipError(null).description in texts(a) }
        type(a, "evdeVexVolumeTextField", "12000")
        // 12000 L is over the 10000 L capacity, so the error string shows and the dip field must
        // be empty.
        awaitShown { a.getString(com.ixrozo.norvano.R.string.evde_vex_error) in texts(a) && field(a, "evdeVexDipTextField") == "" }
    }

    /**
     * Runs after every test, so a flag turned on in one test does not carry over into the next.
     */
    @After fun resetFlag() { LDClient.deliverFlag("empty-vessels", null) }

    /** With empty vessels on, the home screen's search lists empty tank T3 as a row that opens its details. */
    @Test
    fun anEmptyTankFoundOnTheMainScreenOpensItsDetails() {
        // Delivered before MainActivity is built, so the flag is already in place while the screen
        // sets up.
        LDClient.deliverFlag("empty-vessels", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { main.binding.navigationView.menu.size() > 0 } // its session loaded, which empties the search
        main.binding.insightBinding.searchInput.setText("T3")
        val list = main.binding.insightBinding.itemList
        // The list fills after the search text changes, so wait until the adapter has rows.
        awaitMain { (list.adapter?.itemCount ?: 0) > 0 }
        // The list is measured and laid out by hand, since a RecyclerView creates its child rows
        // on layout and the click below needs one.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Only a direct child row of the list whose subtree holds a TextView reading exactly T3 is
        // clicked.
        views(list).first { v -> v.parent === list && views(v).any { it is android.widget.TextView && it.text.toString() == "T3" } }.performClick()
        var opened: Intent? = null
        // nextStartedActivity takes the intent off the queue, so it is kept the first time it is
        // not null.
        awaitMain { shadowOf(main).nextStartedActivity?.also { opened = it } != null }
        // The captured intent is used to build VesselActivity here.
        val a = Robolectric.buildActivity(VesselActivity::class.java, opened).setup().get()
        awaitMain { "T3" in texts(a) && "Della Toffola" in texts(a) } // its name and brand, from the server's tank details
    }

    /** The details screen of barrel group BG1 (id 10), opened with the details the server gives for it. */
    private fun barrelGroupScreen(): VesselActivity {
        // The network stack is put together by calling the generated module factories by hand with
        // the app component's preferences, so the details come from the stub server through the
        // vessel data source.
        var details: app.vessel3.VesselDetailsModel? = null
        val prefs = ((app as com.ixrozo.norvano.BaseApplication).generatedComponent() as providers.FeatureProvider).preferencesStore
        val client = network.HttpClientModule_ProvideHttpClientFactory.provideHttpClient(prefs, com.ixrozo.norvano.SessionManager,
            network.ApiInterceptorModule_ProvideApiInterceptorFactory.provideApiInterceptor(network.AuthModule_ProvideAuthTokenStoreFactory.provideAuthTokenStore(prefs), network.ErrorReportingModule_ProvideErrorReporterFactory.provideErrorReporter()))
        val source = providers.VesselDataSourceModule_ProvideVesselDataSourceFactory.provideVesselDataSource(providers.VesselApiModule_ProvideVesselApiFactory.provideVesselApi(client), prefs)
        // The cast and the !! make a failed or empty answer throw here, failing the test before
        // any screen is built.
        runBlocking { (source.getBarrelGroup("10") as ApiResult2.Success).value!!.fromBarrelGroup().toModel().also { details = it } }
        // The fetched details are passed as the vesselDetails extra.
        val a = Robolectric.buildActivity(VesselActivity::class.java, Intent(app, VesselActivity::class.java).putExtra("vesselDetails", details)).setup().get()
        awaitMain { "BG1" in texts(a) }
        return a
    }

    /**
     * Gathers the content descriptions of this node and all its descendants, depth-first.
     */
    private fun SemanticsNode.described(): List<String> = config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + children.flatMap { it.described() }
    /**
     * Takes the first clickable node, in node order, that is not described as Back anywhere in its
     * subtree.
     */
    private fun pressBarrelList(a: Activity) = nodes(a).first { SemanticsActions.OnClick in it.config && "Back" !in it.described() }.config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun barrelGroupDetailsOpenItsBarrelList() {
        val a = barrelGroupScreen()
        // Reads the text two nodes after BG1 in node order.
        assertEquals("4", texts(a)[texts(a).indexOf("BG1") + 2]) // the barrel count under the name
        pressBarrelList(a)
        var list: Intent? = null
        awaitMain { shadowOf(a).nextStartedActivity?.also { list = it } != null }
        val barrels = Robolectric.buildActivity(DetailListActivity::class.java, list).setup().get()
        val rows = views(barrels.window.decorView).filterIsInstance<RecyclerView>().first()
        // Measured exactly at 1080 by 2000 and laid out, so the rows exist before their text is
        // read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)); rows.layout(0, 0, 1080, 2000)
        val shown = views(rows).filterIsInstance<android.widget.TextView>().map { it.text.toString() }
        // Filtering the expected codes by what is shown passes only when all four appear; any
        // other text is ignored.
        assertEquals(listOf("B001", "B002", "B003", "B004"), listOf("B001", "B002", "B003", "B004").filter { it in shown })
    }

    /** While the barrel list loads (the server's answer held), the loading overlay dims the details. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen is drawn to see what shows
    fun theLoadingOverlayDimsTheDetailsWhileTheBarrelListLoads() {
        // The latch holds the details request open until the loading state has been drawn.
        val held = CountDownLatch(1)
        val list = server.routes.first { it.regex.matches("barrelgroups/details/10") }
        // Inserted at index 0, ahead of the route it copies; it calls that route's handler only
        // once the latch is released.
        server.routes.add(0, Route(list.method, list.version, "barrelgroups/details/{id}") { held.await(); list.handler(it) })
        val a = barrelGroupScreen()
        // Draws the screen into a bitmap and samples one pixel near the bottom centre, so the same
        // point is compared before and during loading.
        fun drawn() = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888).also { CellarFlow.shown(a).draw(Canvas(it)) }.getPixel(540, 2100)
        val before = drawn()
        pressBarrelList(a)
        awaitShown { nodes(a).any { "Loading screen" in it.described() } }
        CellarFlow.idle(600) // the scrim fades in over 400 ms
        val during = drawn()
        // Releases the held request so the server thread is not left waiting.
        held.countDown()
        // The red channel must fall below three quarters of its earlier value: from 255 it must
        // drop below 191 in integer math. The message shows both colours in hex.
        assertTrue("${Integer.toHexString(before)} -> ${Integer.toHexString(during)}", Color.red(during) < Color.red(before) * 3 / 4)
    }

    /** Made again from its saved state (turned, or brought back after the system ended it), the dip calculator shows its form once. */
    @Test
    fun theDipCalculatorShowsOneFormWhenMadeAgain() {
        val saved = android.os.Bundle()
        val intent = dipCalculator().intent
        // The first instance saves its state into the bundle.
        Robolectric.buildActivity(EvdeVexActivity::class.java, intent).setup().saveInstanceState(saved)
        // setup(saved) builds the screen from that state, as after a turn or after the system ends
        // it.
        val again = Robolectric.buildActivity(EvdeVexActivity::class.java, intent).setup(saved).get()
        // One fragment means no second form was added beside the restored one.
        assertEquals(1, again.supportFragmentManager.fragments.size)
    }
}
