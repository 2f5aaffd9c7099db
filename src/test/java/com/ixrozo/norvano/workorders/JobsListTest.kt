/*
 * Walks from the home screen to a work order's jobs with the offline-mode flag on, assigns the
 * order to the signed-in user and saves it offline. Each screen is reached by starting the
 * activity its predecessor recorded. Each effect on the server or the database is awaited on the
 * main looper before the next step.
 */
package com.ixrozo.norvano.workorders

import android.database.sqlite.SQLiteDatabase
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.MainActivity
import org.robolectric.Robolectric
import com.ixrozo.norvano.ui.workOrder.WorkOrdersListActivity
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import com.launchdarkly.sdk.android.LDClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.appcompat.widget.Toolbar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A work order's jobs, opened from the list (the home screen's work-orders card, then a tap on the row): view, assign to me, save offline (flag OFFLINE_MODE). */
@RunWith(RobolectricTestRunner::class)
class JobsListTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server

    /**
     * Delivers null for the flag after each test, undoing the value the test sets.
     */
    @After fun resetFlag() { LDClient.deliverFlag("offline-mode", null) }

    @Test
    fun viewAssignToMeAndSaveOffline() {
        // The flag is delivered before MainActivity is built, so its value is in place when the
        // screens set up.
        LDClient.deliverFlag("offline-mode", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.workOrdersInsightCard.performClick()
        val list = Screen.start(Screen.next(main), WorkOrdersListActivity::class.java)
        Screen.await(list, "TWL-0601")
        // The row is picked by its text rather than by position, among the children the list has
        // laid out.
        val rows = list.findViewById<RecyclerView>(R.id.list)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { v -> Screen.texts(v).any { "TWL-0601" in it } }.performClick()
        val jobs = Screen.start(Screen.next(list), JobsListActivity::class.java)
        Screen.await(jobs, "Transfer 500 L from T1 to T3")
        jobs.findViewById<RecyclerView>(R.id.itemsList)!!.scrollToPosition(1) // below the work order's summary, on a small screen
        Screen.await(jobs, "Add 2 kg tartaric acid to T2")

        // The assignment is checked on the server's store first, then by the assignee's name
        // appearing on screen.
        jobs.findViewById<View>(R.id.retryButton2)!!.performClick()
        TestSession.awaitMain { server.store.workOrder(601)?.get("assignedTo") == "anna" }
        Screen.await(jobs, "Anna Berg")

        assertTrue(Screen.first(jobs.window.decorView, Toolbar::class.java)!!.menu.performIdentifierAction(R.id.workOrderOfflineToggle, 0))
        // the app's own database file, read as the table it keeps: work_order(id, work_order_json)
        val file = jobs.getDatabasePath("norvano.db").path
        var saved = emptyMap<Int, String>()
        // The file or its table may not exist yet while the save runs, so any failure counts as an
        // empty map and the wait tries again until a row is read.
        TestSession.awaitMain {
            saved = runCatching { SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT id, work_order_json FROM work_order", null).use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) to c.getString(1) else null }.toMap() }
            } }.getOrDefault(emptyMap())
            saved.isNotEmpty()
        }
        // Exactly one work order is saved, and its stored JSON carries the code shown in the list.
        assertEquals(setOf(601), saved.keys)
        assertEquals("TWL-0601", JSONObject(saved[601]!!).getString("code"))
    }
}
