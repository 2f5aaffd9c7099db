/*
 * Describes an item with a nullable editable amount, its unit, name, count and label.
 */
package com.ixrozo.norvano.fragments.common

interface IItemAmount {
    val unitName: String?
    val displayName: String?
    var amount: Double?
    val amountValue: Double
    var isEditable: Boolean
    val count: Int
    val label: String?
}
