/*
 * Base for calendar screens: inflates the detail-screen layout, makes itself the navigation
 * control's delegate, and wires two buttons that change the control's date. One sets it to the
 * current moment. The other opens a date picker seeded with the control's selected date.
 * Subclasses can use the binding, progress bar and bottom text view once super.onCreate has
 * returned.
 */
package com.ixrozo.norvano.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import app.ui.binding.DetailScreenBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.CalendarNavigationControl
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.SpotlightActivity
import java.util.Date

abstract class BaseCalendarActivity : SpotlightActivity(), CalendarNavigationControl.DelegateListener {
    private lateinit var calendarNavControl: CalendarNavigationControl
    private lateinit var todayButton: Button
    private lateinit var jumpToButton: Button
    protected lateinit var binding: DetailScreenBinding
    lateinit var progressBar: ProgressBar
    lateinit var bottomTextView: AutoSizeTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DetailScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        calendarNavControl = binding.calendarNavigation.apply {
            // Callbacks from the navigation control reach the subclass's DelegateListener
            // implementation.
            delegate = this@BaseCalendarActivity
        }
        todayButton = binding.selectionParkingHistory
        jumpToButton = binding.selectionViewMap

        progressBar = binding.progressBarDetail
        bottomTextView = binding.subText

        todayButton.setOnClickListener {
            calendarNavControl.setCurrentDate(Date())
        }
        jumpToButton.setOnClickListener {
            DialogHelper.showDatePicker(
                this,
                calendarNavControl.currentSelectedDate
            ) { success: Boolean, formattedDate: Date? ->
                if (success && formattedDate != null) {
                    // A cancelled or failed pick, or a null date, leaves the control's selected
                    // date unchanged.
                    calendarNavControl.setCurrentDate(formattedDate)
                }
            }
        }
    }
}
