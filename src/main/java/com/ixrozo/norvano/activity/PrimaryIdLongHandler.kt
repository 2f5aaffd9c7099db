/*
 * Passes the boolean type's true value and the id to onResult. A data type other than BooleanType
 * makes the cast throw.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductMetricDataType

class PrimaryIdLongHandler(
    private val onResult: (Any?, Long?) -> Unit,
    private val dataType: ProductMetricDataType
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        onResult((dataType as ProductMetricDataType.BooleanType).trueValue, id)
    }
}
