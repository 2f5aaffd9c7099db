package com.ixrozo.norvano.fragments.common

/**
 * getAmount may return null, while getAmountValue always returns a plain Double.
 */
interface IItemAmount {
    fun getUnitName(): String?
    fun getDisplayName(): String?
    fun setAmount(amount: Double?)
    fun getAmount(): Double?
    fun getAmountValue(): Double
    fun setEditable(editable: Boolean)
    fun isEditable(): Boolean
    fun getCount(): Int
    fun getLabel(): String?
}
