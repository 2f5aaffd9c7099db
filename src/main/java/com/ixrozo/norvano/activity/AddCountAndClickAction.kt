/*
 * Records a Count action in the activity's action list, then fires the row's click so the click
 * handler sees it.
 */
package com.ixrozo.norvano.activity

import androidx.recyclerview.widget.RecyclerView

private class AddCountAndClickAction(
    private val activity: BarrelsActivity,
    private val viewHolder: RecyclerView.ViewHolder
) : () -> Unit {
    override fun invoke() {
        BarrelsActivity.getActions(activity).add(BarrelsActivity.Action.Count)
        viewHolder.itemView.performClick()
    }
}
