package com.ixrozo.norvano.screens

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.R
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.StepsActivity
import com.ixrozo.norvano.getAppPreferences
import com.ixrozo.norvano.getDisplayedTooltips
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import com.ixrozo.norvano.workorders.Screen
import norvano.server.NorvanoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import workorder.WorkOrderModel

/** J53: a screen's spotlight tooltip is shown, and remembered so it is not shown again. */
@RunWith(RobolectricTestRunner::class)
class SpotlightTest {

    private lateinit var server: NorvanoServer

    @Before fun startServer() { server = NorvanoServer(port = 0).start(); TestSession.logIn(server) }
    @After fun stopServer() = server.stop()

    private fun openJob(): StepsActivity {
        var workOrder: WorkOrderModel? = null
        ApiClient.getWorkorderByBarcode("TWL-0601") { w, _ -> workOrder = w }
        TestSession.awaitMain { workOrder != null }
        val jobs = Screen.start(JobsListActivity.newIntent(Screen.app, workOrder!!), JobsListActivity::class.java)
        Screen.await(jobs, "Transfer 500 L from T1 to T3")
        val list = jobs.findViewById<RecyclerView>(R.id.itemsList)!!
        (0 until list.childCount).map { list.getChildAt(it) }.first { v -> Screen.texts(v).any { "Transfer 500 L" in it } }.performClick()
        return Screen.start(Screen.next(jobs), StepsActivity::class.java)
    }

    @Test
    fun attachmentsSpotlightIsShownAndRemembered() {
        val first = openJob()
        // The main looper is stepped task by task: once shown, the spotlight's pulse runs for ever.
        val end = System.currentTimeMillis() + 10_000
        while (!first.isSpotlightShowing && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle) shadowOf(Looper.getMainLooper()).runOneTask() else Thread.sleep(20)
        }
        assertTrue(first.isSpotlightShowing)
        assertEquals(setOf(AppScreen.WorkOrderAttachments), Screen.app.getAppPreferences().getDisplayedTooltips())
    }
}
