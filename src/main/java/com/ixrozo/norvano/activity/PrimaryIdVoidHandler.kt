/*
 * Passes the boolean type's true value and a null id to onResult. The data type must be
 * BooleanType.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductMetricDataType

class PrimaryIdVoidHandler(
    private val onResult: (Any?, Long?) -> Unit,
    private val dataType: ProductMetricDataType
) : () -> Unit {
    override fun invoke() {
        onResult((dataType as ProductMetricDataType.BooleanType).trueValue, null)
    }
}
