/*
 * Orders barrels by name; SetFilterReducer sorts its barrel list with it.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel

internal class BarrelSortComparator : Comparator<Barrel> {

    override fun compare(o1: Barrel, o2: Barrel): Int = compareValues(o1.name, o2.name)

}
