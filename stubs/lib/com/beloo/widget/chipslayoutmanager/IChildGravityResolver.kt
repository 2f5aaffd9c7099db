// Part of the ChipsLayoutManager stand-in (see ChipsLayoutManager.kt): the gravity of the item at
// a position within its row.
package com.beloo.widget.chipslayoutmanager

fun interface IChildGravityResolver {
    fun getItemGravity(position: Int): Int
}
