/*
 * Queues actions on the activity, then taps the row so its click handler can read them.
 */
package com.ixrozo.norvano.activity

import androidx.recyclerview.widget.RecyclerView

private class AddNotPreferredAndClickAction(
    private val count: Int?,
    private val position: Int,
    private val activity: BarrelsActivity,
    private val viewHolder: RecyclerView.ViewHolder
) : () -> Unit {
    override fun invoke() {
        // Count is queued first only when count equals this row's position, for example 3 and 3. A
        // null count skips it.
        if (count != null && count == position) {
            BarrelsActivity.getActions(activity).add(BarrelsActivity.Action.Count)
        }
        BarrelsActivity.getActions(activity)
            .add(BarrelsActivity.Action.NotPreferred)
        viewHolder.itemView.performClick()
    }
}
