/*
 * Orders barrels by name in natural order, with a null name first.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import barrel.Barrel

internal class BarrelIndexComparator : Comparator<Barrel> {

    override fun compare(o1: Barrel, o2: Barrel): Int = compareValues(o1.name, o2.name)

}
