/*
 * Refreshes one barrel's row in the activity and scrolls the list to it.
 */
package com.ixrozo.norvano.activity

import app.model2.BarrelModel

private class RefreshItemAction(
    private val barrel: BarrelModel,
    private val activity: BarrelsActivity,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // A barrel that is not yet set but has extra detail text goes through updateRow. All other
        // barrels only notify the adapter of the change.
        if (barrel.hasExtraDetailText() && !barrel.isSet()) {
            BarrelsActivity.updateRow(activity, index)
        } else {
            BarrelsActivity.getAdapter(activity).notifyItemChanged(index)
        }
        val recyclerView = BarrelsActivity.getRecyclerView(activity)!!
        recyclerView.smoothScrollToPosition(index)
    }
}
