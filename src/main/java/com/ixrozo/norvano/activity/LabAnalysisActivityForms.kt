package com.ixrozo.norvano.activity

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.Context
import android.view.View
import app.main.ActivityHelper
import app.ui.binding.ScaffoldBinding
import bridenia.LabAnalysisTicket
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.fragments.BrideNiaFragment

val LabAnalysisActivity.ticketData: LabAnalysisTicket get() = getTicketData()

/** Whether the ticket's metrics can be edited now. */
class TicketEditState(private val ticket: LabAnalysisTicket) {
    var editable: Boolean
        get() = ticket.productMetricDataList.any { it.canEdit }
        set(value) {
            ticket.productMetricDataList.forEach { it.canEdit = value }
        }
}

val LabAnalysisTicket.editState: TicketEditState get() = TicketEditState(this)

val LabAnalysisTicket.noMetricHasValue: Boolean get() = noMetricHasValue()

val LabAnalysisTicket.allMetricsHaveValues: Boolean get() = allMetricsHaveValues()

fun BrideNiaFragment.Companion.newInstance(): BrideNiaFragment = create()

/** The header area of the scaffold, below which the page sits. */
val ScaffoldBinding.contentView: View get() = listLayout

/** A sheet offering [actions] by name. */
fun DialogHelper.DialogBuilder.showActionDialog(
    context: Context,
    title: String,
    helpText: CharSequence?,
    actions: List<Pair<String, () -> Unit>>
): BottomSheetDialog = actionSheet(context, title, helpText, actions)

/** A sheet with two or three buttons; returned unshown. */
fun DialogHelper.DialogBuilder.createDialog(
    context: Context,
    title: String,
    prompt: CharSequence,
    first: DialogHelper.DialogAction,
    second: DialogHelper.DialogAction,
    third: DialogHelper.DialogAction? = null
): BottomSheetDialog = buttonSheet(context, title, prompt, first, second, third)

fun DialogHelper.DialogBuilder.createInfoDialog(context: Context, title: String, prompt: CharSequence): AlertDialog =
    createAlert(context, title, prompt)

/** Shows (or ends) a screen's busy state: its content takes no touches meanwhile. */
fun ActivityHelper.Companion.setLoading(activity: Activity, loading: Boolean) {
    activity.findViewById<View>(android.R.id.content)?.alpha = if (loading) 0.5f else 1f
}
