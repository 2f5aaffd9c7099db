package com.ixrozo.norvano.screens

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.StepsActivity
import com.ixrozo.norvano.getAppPreferences
import com.ixrozo.norvano.getDisplayedTooltips
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import com.ixrozo.norvano.workorders.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import workorder.WorkOrderModel

/** A screen's spotlight tooltip is shown, and remembered so it is not shown again. */
@RunWith(RobolectricTestRunner::class)
class SpotlightTest {

    @get:Rule val stub = StubServer()


    private fun openJob(): StepsActivity {
        var workOrder: WorkOrderModel? = null
        ApiClient.getWorkorderByBarcode("TWL-0601") { w, _ -> workOrder = w }
        TestSession.awaitMain { workOrder != null }
        val jobs = Screen.start(JobsListActivity.newIntent(Screen.app, workOrder!!), JobsListActivity::class.java)
        Screen.await(jobs, "Transfer 500 L from T1 to T3")
        val list = jobs.findViewById<RecyclerView>(R.id.itemsList)!!
        (0 until list.childCount).map { list.getChildAt(it) }.first { v -> Screen.texts(v).any { "Transfer 500 L" in it } }.performClick()
        val steps = Screen.next(jobs)
        // The spotlight's pulse asks for a frame again and again while it shows, and the spotlight can
        // come up during the start's own idling: from here frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        return Screen.start(steps, StepsActivity::class.java)
    }

    @Test
    fun attachmentsSpotlightIsShownAndRemembered() {
        val first = openJob()
        // The main looper's clock moves a frame at a time until the spotlight shows; it comes once the
        // paperclip is laid out and the job's half-second check off the main thread has found it.
        val end = System.currentTimeMillis() + TestSession.WAIT_CEILING_MS
        while (!first.isSpotlightShowing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
            Thread.sleep(10)
        }
        assertTrue("no spotlight over the job's steps", first.isSpotlightShowing)
        assertEquals(setOf(AppScreen.WorkOrderAttachments), Screen.app.getAppPreferences().getDisplayedTooltips())
    }
}
