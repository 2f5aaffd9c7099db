package com.ixrozo.norvano.workorders

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.AppScreen
import com.ixrozo.norvano.getAppPreferences
import com.ixrozo.norvano.setDisplayedTooltips
import com.ixrozo.norvano.activity.StepsActivity
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import norvano.server.d
import android.widget.NumberPicker
import app.model2.ChoiceOption
import com.ixrozo.norvano.activity.BarrelsActivity
import com.ixrozo.norvano.activity.RoutingActivity
import com.ixrozo.norvano.model.BarrelFieldViewHolder
import com.ixrozo.norvano.model.TransferFieldViewHolder
import norvano.server.l
import norvano.server.o
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A job done step by step from its work order's jobs: take it, fill its steps (barrel list, routes), submit it, the cellar changes. */
@RunWith(RobolectricTestRunner::class)
class StepsTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server

    private fun row(list: RecyclerView, text: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { v -> Screen.texts(v).any { text in it } }

    /** Opens the job reading [job] of work order [code] from its jobs screen and takes it. */
    private fun takeJob(code: String, job: String, id: Int): StepsActivity {
        // the attachments tutorial seen before (its pulse would run on for ever)
        Screen.app.getAppPreferences().setDisplayedTooltips(setOf(AppScreen.WorkOrderAttachments))
        var workOrder: workorder.WorkOrderModel? = null
        com.ixrozo.norvano.ApiClient.getWorkorderByBarcode(code) { w, _ -> workOrder = w }
        TestSession.awaitMain { workOrder != null }
        val jobs = Screen.start(JobsListActivity.newIntent(Screen.app, workOrder!!), JobsListActivity::class.java)
        Screen.await(jobs, job)
        row(jobs.findViewById(R.id.itemsList)!!, job).performClick()
        val steps = Screen.start(Screen.next(jobs), StepsActivity::class.java)
        Screen.await(steps, Screen.app.getString(R.string.take_it))
        steps.findViewById<View>(R.id.steps_button_start_take)!!.performClick()
        TestSession.awaitMain { server.store.job(id)?.get("assignedTo") == "anna" && !Screen.shows(steps, Screen.app.getString(R.string.take_it)) }
        return steps
    }

    /** Submits the job open on [steps] from its last step, through the submit summary. */
    private fun submit(steps: StepsActivity, id: Int) {
        steps.findViewById<View>(R.id.steps_button_next_submit)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestSession.awaitMain { steps.findViewById<View>(R.id.navigationFragment)!!.let { Screen.texts(it).contains(Screen.app.getString(R.string.submit)) } }
        Screen.click(steps.findViewById(R.id.navigationFragment)!!, Screen.app.getString(R.string.submit))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the summary starts its uploads after half a second
        TestSession.awaitMain { server.store.job(id)?.get("status") == "SUBMITTED" }
    }

    /** The row holder of type [T] shown on the steps screen's field list. */
    private fun <T> field(steps: StepsActivity, type: Class<T>): T {
        val list = steps.findViewById<RecyclerView>(R.id.steps_recyclerview)!!
        // a step slides in: the screen's clock runs on while waiting
        TestSession.awaitMain { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); (0 until list.childCount).any { type.isInstance(list.getChildViewHolder(list.getChildAt(it))) } }
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance(type).first()
    }

    /** Picks option [index] of the route picker sheet. */
    private fun pickRoute(index: Int) = ShadowDialog.getLatestDialog().run {
        findViewById<NumberPicker>(R.id.numberPicker).value = index; findViewById<View>(R.id.decrementButton).performClick()
    }

    @Test
    fun takeAndSubmitATransferJob() {
        val steps = takeJob("TWL-0601", "Transfer 500 L from T1 to T3", 701)
        submit(steps, 701)
        assertEquals(7500.0, server.store.vessel(1)!!.d("volume")!!, 0.001)
        assertEquals(500.0, server.store.vessel(3)!!.d("volume")!!, 0.001)
    }

    @Test
    fun rackBarrelsByRoutes() {
        val steps = takeJob("TWL-0604", "Rack B001 and B002 to tank", 705)
        // step 1: the barrel list, where the job's two barrels are confirmed emptied
        field(steps, BarrelFieldViewHolder::class.java).listView.performClick()
        val barrelsIntent = Screen.next(steps)
        val barrels = Screen.start(barrelsIntent, BarrelsActivity::class.java)
        val list = barrels.findViewById<RecyclerView>(R.id.listView)!!
        Screen.await(barrels, "B002")
        for (code in listOf("B001", "B002")) row(list, code).performClick()
        shadowOf(barrels).clickMenuItem(R.id.menu_confirm)
        shadowOf(steps).receiveResult(barrelsIntent, shadowOf(barrels).resultCode, shadowOf(barrels).resultIntent)

        // step 2: the volume goes by two routes, 300 L to T3 and the rest but 10 L of lees to T4
        steps.findViewById<View>(R.id.steps_button_next_submit)!!.performClick()
        // the fields slide in as a layout animation, whose end (the step's header and buttons) comes with a drawn frame: none are drawn here
        steps.findViewById<RecyclerView>(R.id.steps_recyclerview)!!.layoutAnimationListener.onAnimationEnd(null)
        field(steps, TransferFieldViewHolder::class.java).routingView.performClick()
        val routingIntent = Screen.next(steps)
        val routing = Screen.start(routingIntent, RoutingActivity::class.java)
        pickRoute(0)
        val routes = routing.findViewById<RecyclerView>(R.id.recyclerView)!!
        fun amount(index: Int, value: String) {
            (routes.findViewHolderForAdapterPosition(index) as ChoiceOption.ChoiceOptionHolder).valueView.performClick()
            shadowOf(routing).receiveResult(Screen.next(routing), 100, Intent().putExtra("numericInputValue", value))
        }
        amount(0, "300")
        routing.findViewById<View>(R.id.primaryButton)!!.performClick()
        TestSession.awaitMain { routes.findViewHolderForAdapterPosition(1) != null }
        (routes.findViewHolderForAdapterPosition(1) as ChoiceOption.ChoiceOptionHolder).nameView.performClick()
        pickRoute(1)
        amount(1, "130")
        Screen.await(routing, "130 L")
        shadowOf(routing).clickMenuItem(R.id.confirm)
        shadowOf(steps).receiveResult(routingIntent, shadowOf(routing).resultCode, shadowOf(routing).resultIntent)

        submit(steps, 705)
        assertEquals(listOf("B001", "B002"), server.store.job(705)!!.o("values")!!.l("barrels"))
        assertEquals(listOf(0.0, 0.0, 218.0), listOf(11, 12, 13).map { server.store.vessel(it)!!.d("volume") })
        assertEquals(listOf(300.0, 130.0), listOf(3, 4).map { server.store.vessel(it)!!.d("volume") })
    }
}
