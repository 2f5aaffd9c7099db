/*
 * A shared do-nothing action for any parameter typed () -> Unit.
 */
package com.ixrozo.norvano.activity

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
