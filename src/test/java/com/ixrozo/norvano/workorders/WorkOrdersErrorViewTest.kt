/*
 * Sets errors on a WorkOrdersErrorView built inside a bare themed activity, then reads its title,
 * button and secondary text after each one. The same view is reused across errors, so each
 * assertion also shows that the previous error's texts and visibility were replaced.
 */
package com.ixrozo.norvano.workorders

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.R
import com.ixrozo.norvano.WorkOrdersErrorView
import com.ixrozo.norvano.getLocalizedString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The error panel over the work-order and job screens: what it tells and offers per error. */
@RunWith(RobolectricTestRunner::class)
class WorkOrdersErrorViewTest {

    /**
     * The app theme is set on the activity that the view then takes as its context.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        .apply { setTheme(R.style.AppTheme) }
    private val view = WorkOrdersErrorView(activity, Robolectric.buildAttributeSet().build())

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun noDataOffersMoreAndOtherErrorsOfferRetry() {
        view.error = AppError.NoDataError()
        assertEquals(getLocalizedString(R.string.txt_work_orders_no_data), text(R.id.titleText9))
        assertEquals(getLocalizedString(R.string.txt_view_more), view.findViewById<Button>(R.id.filterCreate).text.toString())
        // Only the no-data case shows valueText5; the wrapped error below hides it again.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.valueText5).visibility)

        view.error = AppError.WrappedError(Exception("offline"))
        assertEquals(getLocalizedString(R.string.txt_connection_error), text(R.id.titleText9))
        assertEquals(getLocalizedString(R.string.txt_retry), view.findViewById<Button>(R.id.filterCreate).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.valueText5).visibility)

        // OfflineError gets the generic title, not the connection-error title of the wrapped
        // exception.
        view.error = AppError.OfflineError()
        assertEquals(getLocalizedString(R.string.txt_generic_error), text(R.id.titleText9))

        view.error = null
        // After a null error, the hiding is checked only once the main looper has run.
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, view.visibility)
    }
}
