/*
 * Calls the callback with falseValue and a null id; the dataType must be BooleanType, or the cast
 * fails with ClassCastException.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductMetricDataType

internal class SecondaryIdNullForwarder(
    private val callback: (Any?, Long?) -> Unit,
    private val dataType: ProductMetricDataType
) : () -> Unit {
    override fun invoke() {
        callback((dataType as ProductMetricDataType.BooleanType).falseValue, null)
    }
}
