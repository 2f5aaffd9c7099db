/*
 * Orders pairs by their second string; a null sorts before any string.
 */
package com.ixrozo.norvano.activity

class PairKeyComparator : Comparator<Pair<*, String?>> {
    override fun compare(o1: Pair<*, String?>, o2: Pair<*, String?>): Int =
        compareValues(o1.second, o2.second)
}
