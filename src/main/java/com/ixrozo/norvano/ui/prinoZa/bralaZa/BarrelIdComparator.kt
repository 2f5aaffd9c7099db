/*
 * Orders barrel headers by groupId in natural order; compareValues puts a null groupId first.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.BarrelHeaders

internal class BarrelIdComparator : Comparator<BarrelHeaders> {

    override fun compare(o1: BarrelHeaders, o2: BarrelHeaders): Int =
        compareValues(o1.groupId, o2.groupId)

}
