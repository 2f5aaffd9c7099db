package com.ixrozo.norvano

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrozo.norvano.activity.MainActivity
import com.symbol.emdk.barcode.ScanDataCollection
import norvano.server.NorvanoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J06–J10: the main screen, reached through the program's own start (SplashScreen with a signed-in
 * session), against stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private lateinit var server: NorvanoServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun startServer() {
        server = NorvanoServer(port = 0).start()
        TestSession.logIn(server)
    }

    /** The client's session lives as long as the process: each test ends it, as a sign-out does. */
    @After fun stopServer() { ApiClient.clearSession(); server.stop() }

    /** SplashScreen → MainActivity, as the launcher does with a stored session. */
    private fun mainScreen(): MainActivity {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun next(activity: Activity): Intent? {
        var started: Intent? = null
        runCatching { TestSession.awaitMain(15_000) { shadowOf(activity).nextStartedActivity?.also { started = it } != null } }
        return started
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun insightCardsShowTheServersCounts() {
        val main = mainScreen()
        val count = server.store.workOrders().size.toString()
        TestSession.awaitMain { texts(main.workOrdersInsightCard).any { it == count } }
    }

    @Test
    fun quickSearchOpensTheWineFound() {
        val main = mainScreen()
        main.binding.insightBinding.searchInput.setText("Shiraz")
        val list = main.binding.insightBinding.itemList
        TestSession.awaitMain { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        assertEquals("com.ixrozo.norvano.activity.ProductActivity", next(main)!!.component!!.className)
    }

    @Test
    fun scanOpensTheWineItNames() {
        val main = mainScreen()
        // The device scanner's scans reach the screen in front through App.frontScreen (ScannerController
        // is armed only on a Zebra device, so the test takes the scan result path).
        App.instance.frontScreen.register("21SHZ01", BarcodeNameResolver(ScanDataCollection.LabelType.CODE128))
        assertEquals("com.ixrozo.norvano.activity.ProductActivity", next(main)!!.component!!.className)
    }

    @Test
    fun drawerSignsOut() {
        val main = mainScreen()
        main.binding.menuButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = main.binding.navigationView.menu
        val signOut = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == main.getString(R.string.sign_out) }
        menu.performIdentifierAction(signOut.itemId, 0)
        assertEquals(SplashScreen::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun addWineAndAddBlockStartTheirForms() {
        val main = mainScreen()
        TestSession.awaitMain { main.binding.insightBinding.addButton.visibility == View.VISIBLE }
        main.binding.insightBinding.addButton.performClick()
        assertEquals("com.ixrozo.norvano.activity.WineLoadUpActivity", next(main)!!.component!!.className)
        main.binding.rightIcon.performClick()
        assertEquals("com.ixrozo.norvano.activity.AddBlockActivity", next(main)!!.component!!.className)
    }
}
