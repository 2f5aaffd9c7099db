/*
 * Passes the BooleanType's trueValue along with the received id to the callback; dataType must be
 * a ProductMetricDataType.BooleanType, or the cast throws ClassCastException on invoke.
 */
package com.ixrozo.norvano.activity

import app.model2.ProductMetricDataType

internal class PrimaryIdForwarder(
    private val callback: (Any?, Long?) -> Unit,
    private val dataType: ProductMetricDataType
) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        forwardValue(it)
    }

    private fun forwardValue(it: Long?) {
        callback((dataType as ProductMetricDataType.BooleanType).trueValue, it)
    }
}
