package com.ixrozo.norvano.blocks

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model2.SimpleSearchResult
import app.model2.VineyardBlock
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.BlockActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.fragments.BlockSummaryFragment
import com.ixrozo.norvano.setDisplayedTooltips
import norvano.server.J
import norvano.server.l
import norvano.server.o
import norvano.server.s
import norvano.server.NorvanoServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J28–J32: the block screen and its tabs, map and location, samples, assessments, add a block. */
@RunWith(RobolectricTestRunner::class)
class BlockScreensTest {

    private lateinit var server: NorvanoServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun startServer() {
        server = NorvanoServer(port = 0).start()
        TestSession.logIn(server)
        // the one-time tooltips were seen (their overlay animates for as long as it shows)
        PrefsStore.getPreferences(app).setDisplayedTooltips(AppScreen.values().toSet())
    }
    @After fun stopServer() = server.stop()

    private fun storedBlock(id: Int): J = server.store.block(id)!!

    /** The block as the app loads it (search result / scan / QR link all read `blocks/summary/{id}`). */
    private fun block(id: Int): VineyardBlock {
        var block: VineyardBlock? = null
        ApiClient.getBlockTab(id) { b, e -> block = b; check(e == null) { "$e" } }
        TestSession.awaitMain { block != null }
        return block!!
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun view(activity: Activity, idName: String): View =
        activity.window.decorView.findViewById(activity.resources.getIdentifier(idName, "id", activity.packageName))

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun open(id: Int): BlockActivity =
        Robolectric.buildActivity(BlockActivity::class.java, BlockActivity.getIntent(app, block(id))).setup().get().also { settle() }

    @Test
    fun viewABlockAndEditItsVintageFieldAndTags() {
        val screen = open(201)
        val shown = texts(screen.window.decorView)
        assertTrue(shown.toString(), listOf("Hill Block 3", "Shiraz", "Estimated yield (t)", "Organic").all { it in shown })

        view(screen, "bfp_counted_at_dock").performClick()
        val editor = shadowOf(screen).nextStartedActivity
        assertEquals(NumericInputActivity::class.java.name, editor.component!!.className)
        shadowOf(screen).receiveResult(editor, 100, Intent().putExtra("numericInputValue", "14.5"))
        TestSession.awaitMain { storedBlock(201).o("fieldValues")?.s("1") == "14.5" }

        val summary = screen.pageAdapter.fragmentMap.values.filterIsInstance<BlockSummaryFragment>().single()
        summary.onLiveSearchResult(SimpleSearchResult(3, "Export", "Tag", ""))
        TestSession.awaitMain { storedBlock(201).l("tags").contains(3) }
        settle()
        assertTrue("Export" in texts(screen.window.decorView))
    }
}
