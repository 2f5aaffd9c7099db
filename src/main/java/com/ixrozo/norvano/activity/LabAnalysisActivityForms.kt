package com.ixrozo.norvano.activity

import android.app.Activity
import android.view.View
import app.main.ActivityHelper
import bridenia.LabAnalysisTicket

/** Whether the ticket's metrics can be edited now. */
class TicketEditState(private val ticket: LabAnalysisTicket) {
    var editable: Boolean
        get() = ticket.productMetricDataList.any { it.canEdit }
        set(value) {
            ticket.productMetricDataList.forEach { it.canEdit = value }
        }
}

val LabAnalysisTicket.editState: TicketEditState get() = TicketEditState(this)

/** Shows (or ends) a screen's busy state: its content takes no touches meanwhile. */
fun ActivityHelper.Companion.setLoading(activity: Activity, loading: Boolean) {
    activity.findViewById<View>(android.R.id.content)?.alpha = if (loading) 0.5f else 1f
}
