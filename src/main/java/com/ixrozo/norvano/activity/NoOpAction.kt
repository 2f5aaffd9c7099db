package com.ixrozo.norvano.activity

/**
 * A singleton no-argument function value whose invoke does nothing.
 */
object NoOpAction : () -> Unit {
    override fun invoke() { }
}
