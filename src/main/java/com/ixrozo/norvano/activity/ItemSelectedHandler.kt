/*
 * Applies a picked fill type to one barrel and refreshes that barrel's row.
 */
package com.ixrozo.norvano.activity

import app.model2.BarrelModel

private class ItemSelectedHandler(
    private val barrel: BarrelModel,
    private val activity: BarrelsActivity,
    private val index: Int
) : (Pair<Int, String>) -> Unit {
    override fun invoke(selectedItem: Pair<Int, String>) {
        applySelection(selectedItem)
    }

    private fun applySelection(selectedItem: Pair<Int, String>) {
        barrel.setFillType(selectedItem.second)
        val fieldModel = BarrelsActivity.getFieldModel(activity)!!
        // The first value indexes fillTypeDisplayOptions and the second is stored as the fill
        // type. The field model must already be loaded, or the !! throws.
        barrel.setFillTypeDisplay(fieldModel.fillTypeDisplayOptions[selectedItem.first])
        BarrelsActivity.getAdapter(activity).updateItem(index)
        BarrelsActivity.onSelectionApplied(activity)
    }
}
