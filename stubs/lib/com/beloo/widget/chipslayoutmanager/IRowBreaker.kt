// Part of the ChipsLayoutManager stand-in (see ChipsLayoutManager.kt): whether a new row starts
// after the item at a position.
package com.beloo.widget.chipslayoutmanager

fun interface IRowBreaker {
    fun isItemBreakRow(position: Int): Boolean
}
