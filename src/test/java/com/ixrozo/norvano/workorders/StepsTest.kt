package com.ixrozo.norvano.workorders

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.getAppPreferences
import com.ixrozo.norvano.setDisplayedTooltips
import com.ixrozo.norvano.activity.StepsActivity
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import norvano.server.NorvanoServer
import norvano.server.d
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J45: a job done step by step from its work order's jobs: take it, submit it, the cellar changes. */
@RunWith(RobolectricTestRunner::class)
class StepsTest {

    private lateinit var server: NorvanoServer

    @Before fun startServer() { server = NorvanoServer(port = 0).start(); TestSession.logIn(server) }
    @After fun stopServer() = server.stop()

    private fun row(list: RecyclerView, text: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { v -> Screen.texts(v).any { text in it } }

    @Test
    fun takeAndSubmitATransferJob() {
        // the attachments tutorial seen before (its pulse would run on for ever)
        Screen.app.getAppPreferences().setDisplayedTooltips(setOf(AppScreen.WorkOrderAttachments))
        var workOrder: workorder.WorkOrderModel? = null
        com.ixrozo.norvano.ApiClient.getWorkorderByBarcode("TWL-0601") { w, _ -> workOrder = w }
        TestSession.awaitMain { workOrder != null }
        val jobs = Screen.start(JobsListActivity.newIntent(Screen.app, workOrder!!), JobsListActivity::class.java)
        Screen.await(jobs, "Transfer 500 L from T1 to T3")
        row(jobs.findViewById(R.id.itemsList)!!, "Transfer 500 L").performClick()
        val steps = Screen.start(Screen.next(jobs), StepsActivity::class.java)
        Screen.await(steps, "Take it")

        steps.findViewById<View>(R.id.steps_button_start_take)!!.performClick()
        TestSession.awaitMain { server.store.job(701)?.get("assignedTo") == "anna" && !Screen.shows(steps, "Take it") }
        steps.findViewById<View>(R.id.steps_button_next_submit)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestSession.awaitMain { steps.findViewById<View>(R.id.navigationFragment)!!.let { Screen.texts(it).contains("Submit") } }
        Screen.click(steps.findViewById(R.id.navigationFragment)!!, "Submit")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the summary starts its uploads after half a second
        TestSession.awaitMain { server.store.job(701)?.get("status") == "SUBMITTED" }
        assertEquals(7500.0, server.store.vessel(1)!!.d("volume")!!, 0.001)
        assertEquals(500.0, server.store.vessel(3)!!.d("volume")!!, 0.001)
    }
}
