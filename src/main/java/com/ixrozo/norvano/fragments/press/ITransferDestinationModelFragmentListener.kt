package com.ixrozo.norvano.fragments.press

import app.model2.PickListItem

interface ITransferDestinationModelFragmentListener {
    fun getDestinations(): List<PickListItem>
    fun getDestinationName(): String
    /**
     * Nullable, so callers must handle a missing destination id.
     */
    fun getDestinationId(): Int?
    val sourceItems: List<PickListItem>
    val destinationType: PickListItem
    val transferItems: List<PickListItem>
    val availableOptions: List<PickListItem>
    val selectedItems: List<PickListItem>
    fun isEditable(): Boolean

    /**
     * Nullable, so callers must handle an absent maximum.
     */
    val maxQuantity: Int?
}
