/*
 * Callback that accepts any result, including null, and ignores it.
 */
package com.ixrozo.norvano

internal object NoOpConsumerLambda : (Any?) -> Unit {
    override fun invoke(result: Any?) {
    }
}
