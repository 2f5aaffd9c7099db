/*
 * Drives the main screen the way the app reaches it, starting at the splash screen with a
 * signed-in session, and checks what it shows and opens against the stub server. Each test builds
 * the screen with mainScreen(), acts on its views or on the app's scan entry point, then waits on
 * the main thread for the result. Screens it opens are read as the next started intent rather than
 * run. Text checks walk the view tree and gather the text of every TextView.
 */
package com.ixrozo.norvano

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import com.ixrozo.norvano.activity.MainActivity
import app.loadup.WineLoadupOperation
import app.model2.FieldConfig
import norvano.block.BlockRecord
import norvano.server.i
import com.symbol.emdk.barcode.ScanDataCollection
import androidx.appcompat.view.menu.MenuBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The main screen, reached through the program's own start (SplashScreen with a signed-in
 * session), against stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server
    private val app get() = RuntimeEnvironment.getApplication()

    /** SplashScreen → MainActivity, as the launcher does with a stored session. */
    private fun mainScreen(): MainActivity {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        // The splash screen must have routed to MainActivity, which it does only with a stored
        // session.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // ready once its session has loaded (the load empties the search): its menu is there
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { m -> TestSession.awaitMain { m.binding.navigationView.menu.size() > 0 } }
    }

    /**
     * Waits until the activity starts another one and returns that intent. If the wait fails,
     * runCatching swallows the failure and null comes back, so callers that expect a screen use
     * !!.
     */
    private fun next(activity: Activity): Intent? {
        var started: Intent? = null
        runCatching { TestSession.awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null } }
        return started
    }

    /**
     * Buttons are TextViews too, so their labels are included; the walk goes depth first over
     * every child.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun insightCardsShowTheServersCounts() {
        val main = mainScreen()
        val count = server.store.workOrders().size.toString()
        // Waits until some text in the card equals the number of work orders the stub server
        // holds.
        TestSession.awaitMain { texts(main.workOrdersInsightCard).any { it == count } }
        // a new sign-in: the bookings card shows once the server answers the bookings count (today's bookings)
        val bookings = server.store.bookings().count { it.i("day") == 0 }.toString()
        TestSession.awaitMain { main.bookingsInsightCard.visibility == View.VISIBLE && texts(main.bookingsInsightCard).any { it == bookings } }
    }

    /** Types [text] into the search and taps the result row that shows [row]. */
    private fun searchAndOpen(main: MainActivity, text: String, row: String): Intent {
        main.binding.insightBinding.searchInput.setText(text)
        val list = main.binding.insightBinding.itemList
        // The search must have run for this exact text and filled the list before a row can be
        // picked.
        TestSession.awaitMain { main.pageQuery == text && (list.adapter?.itemCount ?: 0) > 0 }
        // The list is measured and laid out by hand so that its rows exist as child views. The row
        // clicked is the first one whose texts include row.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { row in texts(it) }.performClick()
        return next(main)!!
    }

    @Test
    fun quickSearchOpensTheWineBlockAndStockItemFound() {
        val main = mainScreen()
        assertEquals("com.ixrozo.norvano.activity.ProductActivity", searchAndOpen(main, "Shiraz", "21SHZ01").component!!.className)
        assertEquals("com.ixrozo.norvano.activity.BlockActivity", searchAndOpen(main, "Hill", "Hill Block 3").component!!.className)
        assertEquals("com.ixrozo.norvano.activity.StockActivity", searchAndOpen(main, "Bottle", "Bottle 750 mL flint").component!!.className)
    }

    /** An unknown code's error, then a block, a stock item and a wine scanned one after the other, each opened. */
    @Test
    fun unknownScanShowsTheErrorAndScanningResumesAfterIt() {
        val main = mainScreen()
        // The device scanner's scans reach the screen in front through App.frontScreen (ScannerController
        // is armed only on a Zebra device, so the test takes the scan result path).
        val code128 = BarcodeNameResolver(ScanDataCollection.LabelType.CODE128)
        // The unknown code is registered as a CODE128 scan, taking the same path the device
        // scanner's results take.
        App.instance.frontScreen.register("99NOPE9", code128)
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).any { "99NOPE9" in it })
        // Finds the first visible Button, depth first, in the error dialog.
        fun button(v: View): View? = if (v is Button && v.isShown) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { button(g.getChildAt(it)) } }
        button(dialog.window!!.decorView)!!.performClick()
        // Advances the main looper's clock two seconds, so tasks posted with a delay in that time
        // run before the next scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // ctx names the current session when one is set, and the link names block 201 in row 1.
        val blockQr = "https://norvano.example/qr?ctx=${SessionManager.sessionName ?: "hillside"}&dn=Hill%20Block%203&t=BL&id=201&row=1"
        App.instance.frontScreen.register(blockQr, BarcodeNameResolver(ScanDataCollection.LabelType.QRCODE))
        assertEquals("com.ixrozo.norvano.activity.BlockActivity", next(main)!!.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        App.instance.frontScreen.register("SI302", code128) // stock item 302
        assertEquals("com.ixrozo.norvano.activity.StockActivity", next(main)!!.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        App.instance.frontScreen.register("21SHZ01", code128)
        assertEquals("com.ixrozo.norvano.activity.ProductActivity", next(main)!!.component!!.className)
    }

    @Test
    fun drawerShowsWhoIsSignedInAndResetsAppData() {
        val main = mainScreen()
        TestSession.awaitMain { main.binding.navigationView.menu.size() > 0 }
        main.binding.menuButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Anna Berg", main.binding.headerText.text.toString())
        val menu = main.binding.navigationView.menu
        // The reset item is found by its title rather than by its position in the menu.
        val reset = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == main.getString(R.string.reset_app_data) }
        // a file the app keeps in its cache (a downloaded attachment, a photo taken for upload)
        val cached = java.io.File(main.cacheDir, "attachment.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        (menu as MenuBuilder).performItemAction(reset, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(main.getString(R.string.reset_app_message) in texts(dialog.window!!.decorView))
        // The cached file is already gone while the confirmation dialog shows, so the clearing
        // happens when the item is chosen, not when the dialog's button is pressed.
        assertTrue(!cached.exists())
        dialog.findViewById<View>(R.id.firstButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Pressing firstButton closes the dialog.
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun addWineAndAddBlockStartTheirFormsWithTheServersOperation() {
        val main = mainScreen()
        // The add button shows only once the screen is ready, so the test waits for it before
        // clicking.
        TestSession.awaitMain { main.binding.insightBinding.addButton.visibility == View.VISIBLE }
        main.binding.insightBinding.addButton.performClick()
        val loadUp = next(main)!!
        assertEquals("com.ixrozo.norvano.activity.WineLoadUpActivity", loadUp.component!!.className)
        // The load-up form receives the server's operation as a parcelable extra.
        assertNotNull(loadUp.getParcelableExtra<WineLoadupOperation>("LIVE_OPERATION_DATA"))
        // the add-block button shows (its image, laid out) and opens the form
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(main.binding.rightIcon.isShown && main.binding.rightIcon.drawable != null && main.binding.rightIcon.width > 0)
        main.binding.rightIcon.performClick()
        val addBlock = next(main)!!
        assertEquals("com.ixrozo.norvano.activity.AddBlockActivity", addBlock.component!!.className)
        assertNotNull(addBlock.getParcelableExtra<BlockRecord>("ADD_BLOCK_OPERATION"))
        // The add-block form gets both a block record and a field configuration.
        assertNotNull(addBlock.getParcelableExtra<FieldConfig>("ADD_VESSEL_MODE"))
    }
}
