/*
 * Calls the callback with trueValue and a null id; a dataType that is not BooleanType makes the
 * cast throw ClassCastException.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductMetricDataType

internal class PrimaryIdNullForwarder(
    private val callback: (Any?, Long?) -> Unit,
    private val dataType: ProductMetricDataType
) : () -> Unit {
    override fun invoke() {
        callback((dataType as ProductMetricDataType.BooleanType).trueValue, null)
    }
}
