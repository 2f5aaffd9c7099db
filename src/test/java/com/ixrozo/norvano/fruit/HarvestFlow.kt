package com.ixrozo.norvano.fruit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.BookingsActivity
import com.ixrozo.norvano.activity.HarvestCalendarActivity
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.activity.NewFruitReceivalActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// For the harvest and receival tests: the screens as the program opens them, from the home screen's bookings card.

internal fun <T : Activity> start(type: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

/** The screen the program goes to next, waiting while its requests run. */
internal fun next(activity: Activity): Intent {
    var started: Intent? = null
    TestSession.awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
    return started!!
}

internal fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
internal fun texts(v: View): List<String> = views(v).filterIsInstance<TextView>().map { it.text.toString() }
internal fun rows(root: View): List<View> = views(root).filterIsInstance<RecyclerView>().maxByOrNull { it.adapter?.itemCount ?: 0 }?.let { r ->
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED); r.layout(0, 0, 1000, r.measuredHeight)
    (0 until r.childCount).map(r::getChildAt)
} ?: emptyList()
internal fun rowWith(root: View, text: String) = rows(root).first { text in texts(it) }

/** Types a number into a field's editor as the numeric input screen returns it. */
internal fun enter(screen: Activity, row: View, value: String) {
    row.performClick()
    shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, 100, Intent().putExtra("numericInputValue", value))
}

/** The harvest calendar as the home screen's bookings card opens it. */
internal fun calendar(): HarvestCalendarActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    TestSession.awaitMain { main.bookingsInsightCard.isShown } // shown once the server answers the bookings count
    main.bookingsInsightCard.performClick()
    return start(HarvestCalendarActivity::class.java, next(main)).also { c -> TestSession.awaitMain { c.bottomTextView.text.isNotEmpty() } }
}

/** A booking as the calendar's list opens it. */
internal fun booking(number: String): BookingsActivity {
    val calendar = calendar()
    rowWith(calendar.findViewById(R.id.bookingsSummaryListFragmentContainer), number).performClick()
    return start(BookingsActivity::class.java, next(calendar))
}

/** Booking WBB-0402's new receival, on the scale type chosen by its option's title. */
internal fun receival(scaleType: Int): NewFruitReceivalActivity {
    val booking = booking("WBB-0402")
    booking.findViewById<Button>(R.id.footerPrimaryButton).performClick()
    val receival = start(NewFruitReceivalActivity::class.java, next(booking))
    rowWith(receival.window.decorView, receival.getString(scaleType)).performClick()
    TestSession.awaitMain { receival.receival != null }
    return receival
}
