/*
 * Defines what a host provides to a transfer destination screen: the destination lists, the
 * current selections, editability and an optional quantity limit.
 */
package com.ixrozo.norvano.fragments.press

import app.model2.PickListItem

interface ITransferDestinationModelFragmentListener {
    val destinations: List<PickListItem>
    val destinationName: String
    val destinationId: Int?
    val sourceItems: List<PickListItem> get() = sourceOptions
    val sourceOptions: List<PickListItem> get() = emptyList()
    val destinationType: PickListItem?
    val transferItems: List<PickListItem>
    val availableOptions: List<PickListItem>
    val selectedItems: List<PickListItem>
    /**
     * Editability is the inverse of isReadOnly, so items are editable unless isReadOnly is
     * overridden.
     */
    val isEditable: Boolean get() = !isReadOnly
    val isReadOnly: Boolean get() = false

    val maxQuantity: Int?
}
