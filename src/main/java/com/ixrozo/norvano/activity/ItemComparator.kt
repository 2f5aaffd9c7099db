/*
 * Orders BarrelModel items by code using compareValues, which treats a null code as smallest.
 */
package com.ixrozo.norvano.activity

import app.model2.BarrelModel

private class ItemComparator : Comparator<BarrelModel> {
    override fun compare(a: BarrelModel, b: BarrelModel): Int {
        return compareValues(a.code, b.code)
    }
}
