/*
 * Orders cellar operations by their enum declaration order, since compareValues uses the enum's
 * natural ordering.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.activity.ProductActionListActivity.CellarOperation

class OperationComparator : Comparator<CellarOperation> {
    override fun compare(left: CellarOperation, right: CellarOperation) = compareValues(left, right)
}
